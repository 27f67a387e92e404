/*
 * Two helpers that act on any table of any database file by name, each opening its own
 * SqlOpenHelper. countRows returns a row count and deleteAllRows empties a table.
 */
package com.norritec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

public class TableUtils {

    /**
     * COUNT SELECT COUNT(*) FROM<br>
     *
     */
    public static int countRows(Context ctx, String filename, String table, String where) {
        int cnt = 0;
        SqlOpenHelper helper = new SqlOpenHelper(ctx, filename, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null)) {
            try {
                // where is placed straight after the table name, so it must include WHERE; for
                // example, table "sentence" with where "" counts every row.
                String sql = "SELECT count(*) FROM " + table + " " + where;
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    cnt = (int) cursor.getLong(0); // count* num result at col 0
                }
                cursor.close();
            } catch (Exception e) {
                // Toast.makeText needs a thread with a Looper. On error cnt stays 0.
                Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
                Log.i("nmea", e.getMessage());
            }
            helper.close();
            db.close();
        }

        return cnt;
    }

    /**
     * DELETE  Delete all rows in a table
     */
    public static void deleteAllRows(Context ctx, String filename, String table) {
        SqlOpenHelper helper = new SqlOpenHelper(ctx, filename, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((helper != null) && (db != null)) {
            // With no WHERE clause every row is removed, but SQLite keeps the AUTOINCREMENT
            // counter, so new ids continue from the old highest.
            String sql = String.format("DELETE FROM %s ", table);
            helper.execSql(db, sql);
            db.close();
        }
    }
}
