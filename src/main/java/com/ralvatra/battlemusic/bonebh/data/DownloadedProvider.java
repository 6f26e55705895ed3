package com.ralvatra.battlemusic.bonebh.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ralvatra.battlemusic.bonebh.support.AppConfig;
import com.ralvatra.battlemusic.bonebh.support.DatabaseHelperBase;
import com.ralvatra.battlemusic.bonebh.support.Logger;

/**
 * Serves the downloaded-songs table through a content provider built on
 * DownloadedContract.CONTENT_URI. Match code 1 stands for the whole table and 2 for one row by
 * numeric id. Its helper keeps the database at a path built from AppConfig's database directory
 * and calls back into createTable and dropTable. Insert, query, update and delete catch their own
 * exceptions and return null or 0. A successful insert notifies observers of the given URI; update
 * and delete notify them whenever the URI matches.
 */
public class DownloadedProvider extends ContentProvider {


	/**
	 * Computed once when the class loads, as AppConfig's database directory followed by mdd.db.
	 * DownloadedDbHelper passes this name to its base class.
	 */
	static final String databaseName = AppConfig.getDatabaseDir() + "mdd.db";

	private static final UriMatcher uriMatcher;

	/**
	 * Stays null if the helper constructor throws. onCreate then returns false without logging
	 * anything, and later calls fail inside their try blocks.
	 */
	private DatabaseHelperBase dbHelper = null;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DownloadedContract.CONTENT_URI.getAuthority(), DownloadedContract.CONTENT_URI.getLastPathSegment(), 1);
		uriMatcher.addURI(DownloadedContract.CONTENT_URI.getAuthority(), DownloadedContract.CONTENT_URI.getLastPathSegment() + "/#", 2);
	}

	@Override
	public boolean onCreate() {
		boolean canCreate = false;
		try {
			dbHelper = new DownloadedDbHelper(this);
			canCreate = true;
		} catch (Exception e) {
		}
		return canCreate;
	}

	@Override
	public String getType(Uri uri) {
		final int matchCode = uriMatcher.match(uri);
		switch (matchCode) {
		case 1:
			return "vnd.android.cursor.dir/vnd." + DownloadedContract.CONTENT_URI.getAuthority();
		case 2:
			return "vnd.android.cursor.item/vnd." + DownloadedContract.CONTENT_URI.getAuthority();
		}
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			final int matchCode = uriMatcher.match(uri);
			switch (matchCode) {
			case 1:
				long rowId = db.insert(DownloadedContract.CONTENT_URI.getLastPathSegment(), null, values);
				if (rowId != -1) {
					result = Uri.parse(DownloadedContract.CONTENT_URI + "/" + rowId);
					getContext().getContentResolver().notifyChange(uri, null);
				} else {
					Logger.logDebug("MuzicWizard", "couldn't insert into CommentListCache database");
				}
				break;
			default:
				Logger.logDebug("MuzicWizard", "calling insert on an unknown/invalid URI: " + uri);
				throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			final int matchCode = uriMatcher.match(uri);

			switch (matchCode) {
			case 1: {
				queryBuilder.setTables(DownloadedContract.CONTENT_URI.getLastPathSegment());
				break;
			}
			case 2: {
				queryBuilder.setTables(DownloadedContract.CONTENT_URI.getLastPathSegment());
				// The id is path segment 1, already checked to be digits by the matcher.
				// SQLiteQueryBuilder ANDs it with the caller's selection.
				queryBuilder.appendWhere("_id=");
				queryBuilder.appendWhere(uri.getPathSegments().get(1));
				break;
			}
			default:
				Logger.logVerbose("MuzicWizard", "querying unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

			if (cursor != null) {
				cursor = new CursorWrapper(cursor);
			}
			if (cursor != null) {
				// Lets insert, update and delete reach this cursor's observers through
				// notifyChange on the same URI.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			} else {
				Logger.logVerbose("MuzicWizard", "query failed in Downloaded database");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			final int matchCode = uriMatcher.match(uri);
			switch (matchCode) {
			case 1:
			case 2:
				// For a row URI with selection artist=?, the clause becomes "( artist=? ) AND  (
				// _id = 4 ) ". An empty clause on the table URI updates every row.
				String theclause = "";
				if (selection != null) {
					if (matchCode == 1) {
						theclause = "( " + selection + " )";
					} else {
						theclause = "( " + selection + " ) AND ";
					}
				}
				if (matchCode == 2) {
					// A digit string too large for a long throws; the exception is caught and 0 is
					// returned.
					theclause += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}

				// Empty values skip the update, since SQLite needs at least one column to set, but
				// observers are still notified.
				if (values.size() > 0) {
					count = db.update(DownloadedContract.CONTENT_URI.getLastPathSegment(), values, theclause, selectionArgs);
				} else {
					count = 0;
				}
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				Logger.logDebug("MuzicWizard", "updating unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot update URI: " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String qualifier = "";
			final int matchCode = uriMatcher.match(uri);
			switch (matchCode) {
			case 1:
			case 2:
				// Same clause building as update. For the table URI with no selection, the empty
				// qualifier deletes every row.
				if (selection != null) {
					if (matchCode == 1) {
						qualifier = "( " + selection + " )";
					} else {
						qualifier = "( " + selection + " ) AND ";
					}
				}
				if (matchCode == 2) {
					qualifier += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}
				count = db.delete(DownloadedContract.CONTENT_URI.getLastPathSegment(), qualifier, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				Logger.logDebug("MuzicWizard", "deleting unknown/invalid URI: " + uri);
				throw new UnsupportedOperationException("Cannot delete URI: " + uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * mimetype, _data and uri are NOT NULL, so an insert without any one of them fails and insert
	 * returns null. A failure here is logged and rethrown, so opening the database fails.
	 */
	final void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + DownloadedContract.CONTENT_URI.getLastPathSegment() + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"mimetype TEXT not null, _data TEXT not null, uri TEXT not null, lastmod BIGINT, artist TEXT, title TEXT, " +
					"pic TEXT, lyric TEXT, album TEXT);");
		} catch (SQLException ex) {
			Logger.logError("MuzicWizard", "couldn't create table in downloads database");
			throw ex;
		}
	}

	/**
	 * IF EXISTS lets DownloadedDbHelper rebuild the table even when it is absent.
	 */
	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + DownloadedContract.CONTENT_URI.getLastPathSegment());
		} catch (SQLException ex) {
			Logger.logError("MuzicWizard", "couldn't drop table in downloads database");
			throw ex;
		}
	}
}
