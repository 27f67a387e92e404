package com.norritec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.misc.Logout;

/**
 * Creates viewer.db with the same id/NMEA sentence layout as NmeaDb. This class only creates the
 * table.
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
}
