/*
 * Round-trips rows through the three database helpers: NmeaDb sentences with paging, counted and
 * emptied through TableUtils; SummaryDb records updated and read back newest first; and CutterDb
 * sentences and cut records up to a reset. Each test calls the helper's initialize first. It then
 * writes through an open SQLiteDatabase or the helper's own methods and reads back through its
 * load methods.
 */
package com.norritec.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.act_cutter.CutData;
import com.norritec.act_cutter.CutSentenceData;
import com.norritec.data.SummaryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void nmeaSentencesRoundTripWithPaging() {
        NmeaDb.initialize(ctx);
        // Opens the same nmea.db that the static load and count helpers later read by name; the
        // connection is closed before they do.
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        NmeaDb.insertSentences(ctx, db, new ArrayList<>(Arrays.asList("$A*00", "$B*00", "$C*00")));
        db.close();

        // An empty where clause counts every row.
        assertEquals(3, TableUtils.countRows(ctx, "nmea.db", "sentence", ""));
        // Arguments 10 and 1 act as a page of up to ten rows starting after the first, giving B
        // and C.
        assertEquals(Arrays.asList("$B*00", "$C*00"), NmeaDb.loadSentences(ctx, 10, 1));
        TableUtils.deleteAllRows(ctx, "nmea.db", "sentence");
        assertEquals(0, TableUtils.countRows(ctx, "nmea.db", "sentence", ""));
    }

    @Test
    public void summaryRoundTrip() {
        SummaryDb.initialize(ctx);
        SummaryData s = new SummaryData();
        s.timestamp = 1000000L;
        SummaryDb.insertSummary(ctx, s);
        // insertSummary writes startTime back into the object it was given.
        assertTrue(s.startTime > 0);

        SummaryData newer = new SummaryData();
        newer.timestamp = 2000000L;
        SummaryDb.insertSummary(ctx, newer);
        newer.logging = true;
        SummaryDb.updateSummary(ctx, newer);

        // Ordering by STARTTIME_MS descending with limit 1 picks the newer summary; its file name
        // is the display form of its time, and its logging flag comes from the update.
        SummaryData latest = SummaryDb.loadSummary(ctx, "nmea.db", "", "order by STARTTIME_MS desc", "limit 1", "");
        assertEquals(newer.startTime, latest.startTime);
        assertEquals(2000000L, latest.timestamp);
        assertEquals(newer.displayTime(), latest.fileName);
        assertTrue(latest.logging);
    }

    @Test
    public void cutterTables() {
        CutterDb.initialize(ctx);
        SqlOpenHelper helper = new SqlOpenHelper(ctx, "cutter.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Row ids start at 1, so the second sentence comes back with id 2.
        CutterDb.insertSentences(db, new ArrayList<>(Arrays.asList("$A*00", "$B*00")));
        CutData cut = new CutData();
        cut.startId = 2;
        cut.startTime = 1234567L;
        cut.startMode = 481173000;
        cut.endMode = 115166666;
        // The same CutData object is inserted twice, giving two rows.
        CutterDb.insertCutData(db, new ArrayList<>(Arrays.asList(cut, cut)));
        db.close();

        ArrayList<CutSentenceData> sentences = CutterDb.loadSentences(ctx, 10, 0);
        assertEquals(2, sentences.size());
        assertEquals("$B*00", sentences.get(1).text);
        assertEquals(2, sentences.get(1).id);

        CutData back = CutterDb.loadCutData(ctx, 0, 0).get(0);
        // firstId reads back row id 1, and endId, never set, reads -1.
        assertEquals(1, back.firstId);
        assertEquals(2, back.startId);
        assertEquals(1234567L, back.startTime);
        assertEquals(481173000, back.startMode);
        assertEquals(115166666, back.endMode);
        assertEquals(-1, back.endId);
        assertEquals(1, CutterDb.loadCutData(ctx, 1, 0).size());   // the first page

        // resetDatabase empties the cut table, so a later load returns nothing.
        CutterDb.resetDatabase(ctx);
        assertEquals(0, CutterDb.loadCutData(ctx, 0, 0).size());
    }
}
