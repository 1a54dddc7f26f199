/*
 * Opens a single shared SQLite helper over sandbox.db, built on the application context, and reads
 * one column of the row stored for a given path. getInstance makes the helper on first use and is
 * synchronized, so concurrent first calls still get one instance. Each lookup runs a parameterised
 * query and closes its cursor before returning, falling back to 0 or null when no row has that
 * path.
 */
package com.renbenix.camera360.save.sandbox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renbenix.camera360.PgCameraApplication;

/**
 * The app's SQLite record of its photos: one table keyed by path.
 */
public class SandBoxSql extends SQLiteOpenHelper {
    private static SandBoxSql sInstance;

    /**
     * Relies on PgCameraApplication.onCreate having stored the application context before the
     * first getInstance call.
     */
    private SandBoxSql() {
        super(PgCameraApplication.getAppContext(), "sandbox.db", null, 1);
    }

    public static synchronized SandBoxSql getInstance() {
        if (sInstance == null) {
            sInstance = new SandBoxSql();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so each path has at most one row and moveToFirst lands on it.
        db.execSQL("CREATE TABLE sandbox (path TEXT PRIMARY KEY, taken_time INTEGER, location TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getTakenTimeFromPath(String path) {
        try (Cursor cursor = query("taken_time", path)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public String getLocationFromPath(String path) {
        try (Cursor cursor = query("location", path)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private Cursor query(String column, String path) {
        return getReadableDatabase().query("sandbox", new String[]{column}, "path = ?",
                new String[]{path}, null, null, null);
    }
}
