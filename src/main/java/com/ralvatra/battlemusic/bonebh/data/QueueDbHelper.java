package com.ralvatra.battlemusic.bonebh.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens vdq.db in the provider's context at schema version 1 and delegates table creation to
 * DownloadQueueProvider. On an upgrade where either version differs from 1, it drops and recreates
 * the queue table, which discards queued rows.
 */
final class QueueDbHelper extends SQLiteOpenHelper {

	final DownloadQueueProvider provider;

	public QueueDbHelper(DownloadQueueProvider provider) {
		super(provider.getContext(), "vdq.db", null, 1);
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
