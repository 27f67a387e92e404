package com.norritec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Callers always pass version 1 and onUpgrade does nothing. Schema changes therefore rely on the
 * callers' CREATE ... IF NOT EXISTS statements.
 */
public class SqlOpenHelper extends SQLiteOpenHelper {
    public String createSql = "";

    public SqlOpenHelper(Context context, String name,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // Called when the database is created for the first time.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // createSql defaults to empty, so onCreate creates nothing unless it is set before the
        // first open. Tables come from execSql calls instead.
        if (!createSql.isEmpty()) {
            db.execSQL(createSql);
        }
    }

    public void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    // Called when the database needs to be upgraded.
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
    }
}
