/*
 * Opens a SQLite database at an absolute path, creating the parent folder when needed. It then
 * brings the schema to the requested version inside one transaction, with onCreate for a new file
 * and onUpgrade otherwise, before caching the open handle. getWritableDatabase is synchronized, so
 * concurrent first calls open the file only once. Subclasses supply the two schema callbacks.
 */
package com.ralvatra.battlemusic.bonebh.support;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but for a database file at a full path, such as one on external storage.
 * The file and its folder are created on first use; onCreate runs on a new database and onUpgrade
 * when the stored version differs from the one given.
 */
public abstract class DatabaseHelperBase {
	private final String path;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public DatabaseHelperBase(String path, SQLiteDatabase.CursorFactory factory, int version) {
		this.path = path;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase() {
		// An open cached handle is returned as it is; a closed one is reopened and checked again.
		if (database != null && database.isOpen()) {
			return database;
		}
		new File(path).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory);
		int oldVersion = db.getVersion();
		if (oldVersion != version) {
			db.beginTransaction();
			try {
				// A new SQLite file reports version 0, which is how a new database is told apart
				// from an old one.
				if (oldVersion == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, oldVersion, version);
				}
				// The version is set inside the transaction, so a failing onCreate or onUpgrade
				// rolls back both the schema and the version, and the next call tries again.
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}

	/**
	 * The same database as getWritableDatabase.
	 */
	public SQLiteDatabase getReadableDatabase() {
		// Returns the same writable handle; no read-only mode exists here.
		return getWritableDatabase();
	}
}
