/*
 * Keeps two tables in cutter.db: sentence, for raw NMEA text, and cutter_tbl, whose rows map onto
 * CutData. Methods taking a Context open a fresh SqlOpenHelper on cutter.db, run one statement or
 * query, then close it. Methods taking an SQLiteDatabase use a connection the caller opened and
 * leave it open. Only the create methods issue CREATE TABLE, so initialize must run before any
 * load or insert. resetDatabase deletes the file and calls initialize again to return to two empty
 * tables.
 */
package com.norritec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.act_cutter.CutData;
import com.norritec.act_cutter.CutSentenceData;
import com.norritec.misc.Logout;
import com.norritec.misc.StorageUtil;

import java.io.File;
import java.util.ArrayList;

public class CutterDb {

    public static void initialize(Context ctx) {
        // Both creates use IF NOT EXISTS, so their order does not matter and calling initialize
        // again on an existing file keeps its rows.
        createSentenceTable(ctx);
        createCutterTable(ctx);
    }

    /**
     * create table if not exists sentence(id INTEGER PRIMARY KEY AUTOINCREMENT, NMEA TEXT,
     * DATETIME double)
     */
    public static void createSentenceTable(Context ctx) {
        Logout.logVerbose("nmea", "");
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "cutter.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            // The DATETIME column is declared, but neither insertSentences nor loadSentences
            // touches it, so it stays NULL for rows written here.
            String createSql =
                    "CREATE TABLE IF NOT EXISTS sentence(id INTEGER PRIMARY KEY "
                            + "AUTOINCREMENT, "
                            + "NMEA TEXT, DATETIME double)";
            helper.execSql(db, createSql);
            helper.close();
            db.close();
        }
    }

    public static ArrayList<CutSentenceData> loadSentences(Context ctx, int limit, long offset) {
        ArrayList<CutSentenceData> array_sentence = new ArrayList<>();
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "cutter.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null)) {
            String s_limit_offset;
            // This clause is appended whatever limit is, so limit 0 gives an empty list here,
            // unlike loadCutData; in SQLite a negative limit means no upper bound. For example,
            // limit 50 with offset 100 yields up to 50 rows after skipping 100, in whatever order
            // SQLite scans them, since no ORDER BY is given.
            s_limit_offset = String.format(" limit %d offset %d", limit, offset);
            try {
                String sql = "SELECT * FROM sentence" + s_limit_offset;
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do {
                        CutSentenceData s = new CutSentenceData();
                        // Only id and NMEA are read into CutSentenceData; columns are looked up by
                        // name, so the column order of SELECT * does not matter.
                        s.id = cursor.getLong(cursor.getColumnIndex("id"));
                        s.text = cursor.getString(cursor.getColumnIndex("NMEA"));
                        array_sentence.add(s);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                // A query failure is only logged, and the rows gathered before it are still
                // returned.
                Log.i("nmea", e.getMessage());
            }

            helper.close();
            db.close();
        }

        return array_sentence;
    }

    public static ArrayList<CutSentenceData> querySentences(Context ctx, SQLiteDatabase db,
                                                            String fields, String where,
                                                            String end) {
        ArrayList<CutSentenceData> array_sentence = new ArrayList<CutSentenceData>();

        // db stays open for the caller to close; a null db returns an empty list without querying.
        if (db != null) {
            try {
                // The three parts are joined after the table name with spaces, so where must carry
                // its own WHERE keyword. For example, fields "", where "WHERE id > 10" and end
                // "LIMIT 5" give SELECT * FROM sentence WHERE id > 10 LIMIT 5.
                String sql = "SELECT * FROM sentence " + fields + "  " + where + "  " + end + " ";
                Cursor cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do {
                        CutSentenceData s = new CutSentenceData();
                        s.id = cursor.getLong(cursor.getColumnIndex("id"));
                        s.text = cursor.getString(cursor.getColumnIndex("NMEA"));
                        array_sentence.add(s);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                Log.i("nmea", e.getMessage());
            }
        }

        return array_sentence;
    }

    /**
     * db must be non-null and open for writing; the caller keeps ownership and closes it.
     */
    public static void insertSentences(SQLiteDatabase db, ArrayList<String> array_sentence) {
        String sql = "insert into sentence (NMEA) values(?)";
        SQLiteStatement stmt = db.compileStatement(sql);
        // All inserts share one transaction and are written in one commit. An exception from any
        // execute skips setTransactionSuccessful, so endTransaction rolls back every row of the
        // batch.
        db.beginTransaction();

        try {
            for (int i = 0; i < array_sentence.size(); i++) {
                // The statement is compiled once and reused, and clearBindings resets the single
                // parameter before each sentence is bound. An empty list commits an empty
                // transaction.
                stmt.clearBindings();
                stmt.bindString(1, array_sentence.get(i));
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful(); //set Transaction Successful
        } finally {
            db.endTransaction(); //End Transaction
        }
    }

    // *** Cutter table *** ///

    /**
     * <br> create table cutter_tbl(id INTEGER PRIMARY KEY AUTOINCREMENT, SENTENCE_ID INTEGER,
     * DATETIME INTEGER, LAT INTEGER, LNG INTEGER)
     */
    public static void createCutterTable(Context ctx) {
        Logout.logVerbose("nmea", "");
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "cutter.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            String createSql =
                    "CREATE TABLE IF NOT EXISTS cutter_tbl(id INTEGER PRIMARY KEY "
                            + "AUTOINCREMENT, "
                            + "SENTENCE_ID INTEGER, DATETIME INTEGER, LAT  INTEGER, "
                            + "LNG  INTEGER)";
            helper.execSql(db, createSql);
            helper.close();
            db.close();
        }
    }

    /**
     * SELECT * FROM cutter_tbl LIMIT limit OFFSET offset (all rows when limit is 0)
     */
    public static ArrayList<CutData> loadCutData(Context ctx, int limit, long offset) {
        ArrayList<CutData> datalist = new ArrayList<CutData>();
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "cutter.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null)) {
            String s_limit_offset = "";
            // Paging needs a non-zero limit. For example, limit 10 with offset 0 returns the first
            // 10 rows, and limit 0 the whole table.
            if (limit != 0) {
                s_limit_offset = String.format(" limit %d offset %d", limit, offset);
            }

            try {
                String sql = "SELECT * FROM cutter_tbl" + s_limit_offset;
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        CutData d = new CutData();
                        d.firstId = cursor.getLong(cursor.getColumnIndex("id"));
                        // Columns map onto CutData under other names: id into firstId, SENTENCE_ID
                        // into startId, DATETIME into startTime, and LAT and LNG into startMode
                        // and endMode. This matches the bind order in insertCutData.
                        d.startId = cursor.getLong(cursor.getColumnIndex("SENTENCE_ID"));

                        d.startTime = cursor.getLong(cursor.getColumnIndex("DATETIME"));

                        d.startMode = cursor.getInt(cursor.getColumnIndex("LAT"));
                        d.endMode = cursor.getInt(cursor.getColumnIndex("LNG"));
                        datalist.add(d);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                Log.i("nmea", e.getMessage());
            }

            helper.close();
            db.close();
        }

        return datalist;
    }

    /**
     * Fast insert using sqliteStatement
     */
    public static void insertCutData(SQLiteDatabase db, ArrayList<CutData> datalist) {
        // The caller owns db. Like insertSentences, the batch commits as a whole or rolls back. id
        // is not bound, so AUTOINCREMENT assigns it and d.firstId is left unchanged.
        String sql =
                "insert into cutter_tbl (SENTENCE_ID,DATETIME ,LAT, LNG) values(?,"
                        + "?,?,?)";
        SQLiteStatement stmt = db.compileStatement(sql);

        db.beginTransaction(); // Begin transaction

        try {
            for (int i = 0; i < datalist.size(); i++) {
                CutData d = datalist.get(i);
                stmt.clearBindings();
                // The mode values are ints widened to long for bindLong; the columns are INTEGER,
                // so loadCutData reads them back with getInt.
                stmt.bindLong(1, d.startId);
                stmt.bindLong(2, d.startTime);
                stmt.bindLong(3, d.startMode);
                stmt.bindLong(4, d.endMode);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful(); //set Transaction Successful
        } finally {
            db.endTransaction(); //End Transaction
        }
    }

    ///////  Misc ////////////

    public static void resetDatabase(Context ctx) {
        // getDatabasePath gives the location where the helper opens cutter.db, so deleting this
        // file drops both tables and their rows.
        File f_cutter = ctx.getDatabasePath("cutter.db");
        if (StorageUtil.fileExists(f_cutter.getAbsolutePath())) {
            if (f_cutter.delete()) {
                Log.d("nmea", "Delete cutter.db success");
            } else {
                Log.d("nmea", "Error in deleting cutter.db");
            }
        }
        // initialize runs even when deletion failed or the file was absent; with IF NOT EXISTS, a
        // file that was not deleted keeps its tables and rows.
        initialize(ctx);
    }
}
