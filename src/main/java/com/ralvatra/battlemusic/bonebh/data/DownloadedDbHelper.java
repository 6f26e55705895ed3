package com.ralvatra.battlemusic.bonebh.data;

import android.database.sqlite.SQLiteDatabase;

import com.ralvatra.battlemusic.bonebh.support.DatabaseHelperBase;

/**
 * Opens the database file named by DownloadedProvider.databaseName at schema version 1 and hands
 * table creation back to the provider. On an upgrade where either version differs from 1, it drops
 * and recreates the table, which discards every stored row.
 */
final class DownloadedDbHelper extends DatabaseHelperBase {
	
	final DownloadedProvider provider;
	
	public DownloadedDbHelper(DownloadedProvider provider) {
		super(DownloadedProvider.databaseName, null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != 1 || newVersion != 1) {
			provider.dropTable(db);
			provider.createTable(db);
		}
    }
}
