package com.ralvatra.battlemusic.bonebh.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ralvatra.battlemusic.bonebh.service.DownloadService;
import com.ralvatra.battlemusic.bonebh.support.Logger;

/**
 * Exposes the download queue table through a content provider built on
 * DownloadQueueContract.CONTENT_URI. Match code 1 stands for the whole table and 2 for one row by
 * numeric id. The helper created in onCreate calls back into createTable and dropTable, and the
 * table is named by the URI's last path segment. Insert, and any update that carries a control
 * value, start DownloadService. Insert, query, update and delete catch their own exceptions and
 * return null or 0, so a caller cannot tell an unknown URI from a failed write.
 */
public class DownloadQueueProvider extends ContentProvider {
	
	/**
	 * Registered once when the class loads. The "/#" pattern matches only a numeric last segment,
	 * so mdq/5 gives 2 and mdq/abc gives NO_MATCH.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Stays null if the helper constructor throws; later calls then fail inside their try blocks
	 * and return null or 0.
	 */
	private SQLiteOpenHelper dbHelper = null;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DownloadQueueContract.CONTENT_URI.getAuthority(),
				DownloadQueueContract.CONTENT_URI.getLastPathSegment(), 1);
		uriMatcher.addURI(DownloadQueueContract.CONTENT_URI.getAuthority(),
				DownloadQueueContract.CONTENT_URI.getLastPathSegment() + "/#", 2);
	}
	
	@Override
	public boolean onCreate() {
		// Returning false tells the platform that the provider could not start.
		boolean canCreate = false;
		try {
			dbHelper = new QueueDbHelper(this);
			canCreate = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canCreate;
	}

	@Override
	public String getType(Uri uri) {
		// Both MIME types are built from the authority; a row URI gives
		// vnd.android.cursor.item/vnd.com.ralvatra.battlemusic.bonebh.mdq.
		final int matchCode = uriMatcher.match(uri);
		switch (matchCode) {
		case 1:
			return "vnd.android.cursor.dir/vnd." + DownloadQueueContract.CONTENT_URI.getAuthority();
		case 2:
			return "vnd.android.cursor.item/vnd." + DownloadQueueContract.CONTENT_URI.getAuthority();
		}
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}
	
	/**
	 * Called by QueueDbHelper when the database is first created or rebuilt. AUTOINCREMENT keeps
	 * SQLite from reusing the ids of deleted rows, so a row URI never points at a different entry
	 * later. A failure is logged and rethrown, so opening the database fails.
	 */
	final void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + DownloadQueueContract.CONTENT_URI.getLastPathSegment() + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "uri TEXT, method INTEGER, hint TEXT, _data TEXT, mimetype TEXT, visibility INTEGER, "
					+ "control INTEGER, status INTEGER, numfailed INTEGER, lastmod BIGINT, total_bytes INTEGER, "
					+ "current_bytes INTEGER, etag TEXT, title TEXT, album TEXT, artist TEXT, lyric TEXT, scaned BOOLEAN);");
		} catch (SQLException ex) {
			Logger.logError("MuzicWizard", "couldn't create table in downloads database");
			throw ex;
		}
	}

	/**
	 * IF EXISTS lets a rebuild run even when the table was never created.
	 */
	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + DownloadQueueContract.CONTENT_URI.getLastPathSegment());
		} catch (SQLException ex) {
			Logger.logError("MuzicWizard", "couldn't drop table in downloads database");
			throw ex;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			final int matchCode = uriMatcher.match(uri);
			// Only the table URI accepts inserts. A row URI such as mdq/5 falls to default, its
			// exception is caught below, and the caller gets null.
			switch (matchCode) {
			case 1:
				final Context ctx = getContext();
				ctx.startService(new Intent(ctx, DownloadService.class));
				
				long rowId = db.insert(DownloadQueueContract.CONTENT_URI.getLastPathSegment(), null, values);
				if (rowId != -1) {
					ctx.startService(new Intent(ctx, DownloadService.class));
					result = Uri.parse(DownloadQueueContract.CONTENT_URI + "/" + rowId);
					ctx.getContentResolver().notifyChange(uri, null);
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
				queryBuilder.setTables(DownloadQueueContract.CONTENT_URI.getLastPathSegment());
				break;
			}
			case 2: {
				queryBuilder.setTables(DownloadQueueContract.CONTENT_URI.getLastPathSegment());
				// Path segment 1 is the id, e.g. 7 from mdq/7; the matcher has already required it
				// to be digits. The builder ANDs this condition with the caller's selection.
				queryBuilder.appendWhere("_id=");
				queryBuilder.appendWhere(uri.getPathSegments().get(1));
				break;
			}
			default:
				Logger.logVerbose("MuzicWizard", "querying unknown URI: " + uri);
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			// No grouping or having is used; projection, selection, arguments and sort order pass
			// through unchanged.
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

			if (cursor != null) {
				cursor = new CursorWrapper(cursor);
			}
			if (cursor != null) {
				// Registering the notification URI lets a later notifyChange on the same URI, sent
				// by insert, update or delete, tell the cursor's observers that the data changed.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
				Logger.logVerbose("MuzicWizard", "created cursor " + cursor);
			} else {
				Logger.logVerbose("MuzicWizard", "query failed in downloads database");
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
	
			// Read before the switch: only when the values carry a non-null control entry is
			// DownloadService started after the update. Null values throw here and are caught, so
			// the call returns 0.
			boolean controlUpdate = values.getAsInteger("control") != null;

			final int matchCode = uriMatcher.match(uri);
			switch (matchCode) {
			case 1:
			case 2:
				// For a row URI with selection status=?, the clause becomes "( status=? ) AND  (
				// _id = 7 ) ". With no selection it is only the id term. For the table URI with no
				// selection it stays empty, which updates every row.
				String theclause = "";
				if (selection != null) {
					if (matchCode == 1) {
						theclause = "( " + selection + " )";
					} else {
						theclause = "( " + selection + " ) AND ";
					}
				}
				if (matchCode == 2) {
					// An all-digit segment too large for a long makes parseLong throw; the
					// exception is caught and the count stays 0.
					theclause += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
				}
	
				// Empty values skip the database call, because SQLite needs at least one column to
				// set. Observers are still notified below.
				if (values.size() > 0) {
					count = db.update(DownloadQueueContract.CONTENT_URI.getLastPathSegment(), values, theclause, selectionArgs);
				} else {
					count = 0;
				}
				// Observers are notified whatever the count, even when no row changed.
				getContext().getContentResolver().notifyChange(uri, null);
				if (controlUpdate) {
					final Context ctx = getContext();
					ctx.startService(new Intent(ctx, DownloadService.class));
				}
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
				// Builds the clause the same way as update does. An empty qualifier deletes every
				// row of the table.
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
				count = db.delete(DownloadQueueContract.CONTENT_URI.getLastPathSegment(), qualifier, selectionArgs);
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
}
