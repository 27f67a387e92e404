/*
 * Creates and reads paser.db, a file of its own with the same id and NMEA sentence table layout as
 * NmeaDb. Nothing here inserts rows. loadSentences opens and closes its own helper on each call
 * and returns the NMEA strings of one page.
 */
package com.norritec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norritec.misc.Logout;

import java.util.ArrayList;

public class ParserDb {
    public static void initialize(Context ctx) {
        createTable(ctx);
    }

        /*  Log of all nmea sentence
    create table if not exists sentence(id INTEGER PRIMARY KEY AUTOINCREMENT, NMEA TEXT)
    */

    public static void createTable(Context ctx) {
        Logout.logVerbose("nmea", "");
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "paser.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            String createSql = "CREATE TABLE IF NOT EXISTS sentence(id INTEGER PRIMARY KEY "
                    + "AUTOINCREMENT, NMEA TEXT)";

            helper.execSql(db, createSql);
            helper.close();
            db.close();
        }
    }

    /**
     * SELECT * FROM sentence LIMIT limit OFFSET offset, returns the NMEA column as an array
     */
    public static ArrayList<String> loadSentences(Context ctx, int limit, long offset) {
        ArrayList<String> array_nmea = new ArrayList<String>();
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "paser.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null)) {
            String s_limit_offset;
            // This clause is always appended, so limit 0 returns nothing. With limit 20 and offset
            // 40 the call yields at most 20 strings after skipping 40 rows, in no set order.
            s_limit_offset = String.format(" limit %d offset %d", limit, offset);

            try {
                String sql = "SELECT * FROM sentence" + s_limit_offset;
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do {
                        String nmea = cursor.getString(cursor.getColumnIndex("NMEA"));
                        array_nmea.add(nmea);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                // If initialize never ran, the table is missing and the query throws; the message
                // is logged and an empty list is returned.
                Log.i("nmea", e.getMessage());
            }

            helper.close();
            db.close();
        }

        return array_nmea;
    }
}
