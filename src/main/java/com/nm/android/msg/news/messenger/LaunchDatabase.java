/*
 * Wraps a SQLite file, launch.db at schema version 1, whose launch_record table is keyed by
 * package name. addLaunch bumps one package's row, queryRecord reads it back as an
 * AppLaunchRecord, and resetTable deletes every row. Callers open a helper for each use and close
 * it afterwards.
 */
package com.nm.android.msg.news.messenger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nm.android.msg.news.messenger.model.AppLaunchRecord;

/**
 * One row a package: how often it was launched and when last.
 */
public class LaunchDatabase extends SQLiteOpenHelper {

    public LaunchDatabase(Context context) {
        super(context, "launch.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE launch_record (package_name TEXT PRIMARY KEY,"
                + " launch_count INTEGER NOT NULL, last_launch_time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds one launch of the package at the given time.
     */
    public void addLaunch(String packageName, long time) {
        SQLiteDatabase db = getWritableDatabase();
        // INSERT OR IGNORE adds a zeroed row only when none exists, and the update then counts the
        // launch. A first launch at 500 gives count 1 and time 500; a second launch at 900 gives
        // count 2 and time 900.
        db.execSQL("INSERT OR IGNORE INTO launch_record VALUES (?, 0, 0)", new Object[]{packageName});
        db.execSQL("UPDATE launch_record SET launch_count = launch_count + 1, last_launch_time = ?"
                + " WHERE package_name = ?", new Object[]{time, packageName});
    }

    /**
     * The package's record, or null when it has none.
     */
    public AppLaunchRecord queryRecord(String packageName) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT launch_count, last_launch_time"
                + " FROM launch_record WHERE package_name = ?", new String[]{packageName});
        try {
            // Only the first row is read, because the primary key allows one at most, and the
            // cursor is closed even if reading throws.
            return cursor.moveToFirst() ? new AppLaunchRecord(packageName, cursor.getInt(0), cursor.getLong(1)) : null;
        } finally {
            cursor.close();
        }
    }

    public void resetTable() {
        getWritableDatabase().delete("launch_record", null, null);
    }
}
