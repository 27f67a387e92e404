package com.norritec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.misc.Logout;

import java.util.ArrayList;

/**
 * Creates viewer.db with the same id/NMEA sentence layout as NmeaDb and reads its sentences back;
 * the viewer fills it through LoadDbTask.
 */
public class ViewerDb {
    public static void initialize(Context ctx) {
        createTable(ctx);
    }

    /*  Log of all nmea sentence
    create table if not exists sentence(id INTEGER PRIMARY KEY AUTOINCREMENT, NMEA TEXT)
     */
    public static void createTable(Context ctx) {
        Logout.logVerbose("nmea", "");
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "viewer.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null)) {
            String createSql =
                    "CREATE TABLE IF NOT EXISTS sentence(id INTEGER PRIMARY KEY "
                            + "AUTOINCREMENT, NMEA TEXT)";
            helper.execSql(db, createSql);
            helper.close();
            db.close();
        }
    }

    /**
     * Every stored sentence, in the order it was stored.
     */
    public static ArrayList<String> loadSentences(Context ctx) {
        ArrayList<String> sentences = new ArrayList<String>();
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "viewer.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT NMEA FROM sentence ORDER BY id", null);
        while (cursor.moveToNext()) {
            sentences.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        helper.close();
        return sentences;
    }
}
