/*
 * Keeps summary rows in the summary table of nmea.db, next to NmeaDb's sentence table.
 * SummaryData.startTime serves as the row id throughout: insertSummary stores the new id there,
 * querySummary fills it from the id column, and updateSummary matches on it. A record must
 * therefore be inserted or loaded before it can be updated. Every method opens and closes its own
 * helper except querySummary, which runs on the caller's connection.
 */
package com.norritec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norritec.data.SummaryData;

public class SummaryDb {

    public static void initialize(Context ctx) {
        createTable(ctx);
    }

    public static void createTable(Context ctx) {
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            String createSql =
                    "CREATE TABLE IF NOT EXISTS summary(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "STARTTIME_MS DOUBLE, STARTTIME TEXT, LOGGING INTEGER)";

            helper.execSql(db, createSql);
            helper.close();
            db.close();
        }
    }

    /**
     * SELECT * FROM summary where <>
     */
    public static SummaryData loadSummary(Context ctx, String db_filename, String fields, String where,
                                          String end, String orderby) {
        SummaryData s = new SummaryData();
        // Unlike the other methods, this one takes the file name as a parameter, so it can read a
        // summary table from a file other than nmea.db. If nothing is found, a new SummaryData
        // with its defaults is returned.
        SqlOpenHelper helper = new SqlOpenHelper(ctx, db_filename, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null)) {
            s = querySummary(ctx, db, fields, where, end, orderby);
            helper.close();
            db.close();
        }

        return s;
    }

    /**
     * SELECT * FROM summary where <>
     */
    public static SummaryData querySummary(Context ctx, SQLiteDatabase db, String fields,
                                           String where, String end, String orderby) {
        SummaryData s = new SummaryData();

        if (db != null) {
            try {
                // The parts are joined in the order fields, where, end, orderby. For example,
                // where "WHERE LOGGING=1" and orderby "ORDER BY id DESC", with the rest empty, put
                // the newest logging row first. Any LIMIT must follow ORDER BY, so it belongs in
                // orderby rather than end.
                String sql = "SELECT * FROM summary " + fields + "  " + where + "  " + end + "  " + orderby + " ";
                Cursor cursor = db.rawQuery(sql, null);

                // Only the first row is read; with no rows, s keeps the defaults of a fresh
                // SummaryData.
                if (cursor.moveToFirst()) {
                    s.startTime = cursor.getLong(cursor.getColumnIndex("id"));
                    // STARTTIME_MS is declared DOUBLE but read with getLong, so any fractional
                    // part is dropped.
                    s.timestamp = cursor.getLong(cursor.getColumnIndex("STARTTIME_MS"));
                    s.fileName = cursor.getString(cursor.getColumnIndex("STARTTIME"));
                    s.logging = (1 == (cursor.getInt(cursor.getColumnIndex("LOGGING")))) ? true : false;
                }
                cursor.close();
            } catch (Exception e) {
                Log.i("nmea", e.getMessage());
            }
        }

        return s;
    }

    /**
     * INSERT INTO summary
     */
    public static boolean insertSummary(Context ctx, SummaryData s) {
        boolean ret = false;
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            ContentValues v = new ContentValues();
            v.put("STARTTIME_MS", s.timestamp);
            v.put("STARTTIME", s.displayTime());
            v.put("LOGGING", s.logging?1:0);
            // SQLiteDatabase.insert returns -1 on failure, and that value lands in s.startTime. ret
            // still becomes true once the database has opened.
            s.startTime = db.insert("summary", null, v);
            helper.close();
            db.close();
            Log.v("nmea", "DB_summary : insert_record : " + s.startTime);
            ret = true;
        }
        return ret;
    }

    /**
     * UPDATE summary where id=id
     */
    public static boolean updateSummary(Context ctx, SummaryData s) {
        boolean ret = false;
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            ContentValues v = new ContentValues();
            v.put("STARTTIME_MS", s.timestamp);
            v.put("STARTTIME", s.displayTime());
            v.put("LOGGING", s.logging ? 1 : 0);
            // The id is spliced into the WHERE text from s.startTime. If no row has that id, rows
            // is 0, but ret is still true.
            int rows = db.update("summary", v, "id=" + s.startTime, null);
            helper.close();
            db.close();
            Log.v("nmea", "DB_summary : update id=: " + s.startTime + ", rows affected=" + rows);
            ret = true;
        }
        return ret;
    }
}
