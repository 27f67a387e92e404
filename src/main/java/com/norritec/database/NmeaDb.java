/*
 * Stores raw NMEA sentences as single-column rows in the sentence table of nmea.db, the same file
 * that holds SummaryDb's summary table. createTable and loadSentences each open and close their
 * own helper. insertSentences writes a batch through a connection the caller holds open.
 * initialize has to run first so the table exists.
 */
package com.norritec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.misc.Logout;

import java.util.ArrayList;

public class NmeaDb {

    public static void initialize(Context ctx) {
        createTable(ctx);
    }

        /*  Log of all nmea sentence
    create table if not exists sentence(id INTEGER PRIMARY KEY AUTOINCREMENT, NMEA TEXT)
    */

    public static void createTable(Context ctx) {
        Logout.logVerbose("nmea", "");
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            String createSql = "CREATE TABLE IF NOT EXISTS sentence(id INTEGER PRIMARY KEY AUTOINCREMENT, NMEA TEXT)";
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
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null)) {
            String s_limit_offset;
            // The LIMIT clause is always appended, so limit 0 gives no rows and a negative limit
            // lifts the bound. For example, limit 100 with offset 200 returns up to 100 NMEA
            // strings after skipping 200 rows, in no guaranteed order, since there is no ORDER BY.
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
                // Failures are only logged, and the strings read before the failure are still
                // returned.
                Log.i("nmea", e.getMessage());
            }

            helper.close();
            db.close();
        }

        return array_nmea;
    }

    public static void insertSentences(Context ctx, SQLiteDatabase db,
                                       ArrayList<String> array_sentence) {
        // A null db makes the call a no-op; otherwise db stays open for the caller, and ctx is not
        // used.
        if (db != null) {
            String sql = "insert into sentence (NMEA) values(?)";
            SQLiteStatement stmt = db.compileStatement(sql);
            // One transaction covers the whole list, so a failing execute rolls back all of it,
            // and the exception propagates past the log line below.
            db.beginTransaction(); // Begin transaction

            try {
                for (int i = 0; i < array_sentence.size(); i++) {
                    stmt.clearBindings();
                    stmt.bindString(1, array_sentence.get(i));
                    stmt.execute();
                }
                stmt.close();
                db.setTransactionSuccessful(); //set Transaction Successful
            } finally {
                db.endTransaction(); //End Transaction
            }
            Log.v("nmea", "Fast write records=" + array_sentence.size());
        }
    }
}
