/*
 * Tests the track cutter end to end. A file of six one-second NMEA fixes is written, opened
 * through the SAF picker, trimmed with the range bar, and saved back through the extension dialog,
 * the save screen and the picker. The saved bytes are then compared line for line with the input.
 * AsyncTasks run inline and the main looper is advanced by hand, so each step has finished before
 * the next assertion.
 */
package com.norritec.act_cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritec.TestHosts;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeapaserpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    File folder = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool");
    List<String> lines = new ArrayList<String>();
    Activity_cutter cutter;

    /**
     * Adds a valid checksum: the XOR of every character in the body, written as two upper-case hex
     * digits; e.g. the one-character body A gives $A*41.
     */
    static String nmea(String body) {
        int c = 0;
        for (char ch : body.toCharArray()) c ^= ch;
        return String.format("$%s*%02X", body, c);
    }

    /**
     * Seconds 0 to 5 each have a GGA, RMC, GSA and VTG, so the file starts with a GGA before the
     * first dated sentence and ends with a full second; the track moves north.
     */
    @Before
    public void setUp() throws Exception {
        TestHosts.install();
        // Background AsyncTask work runs on the calling thread, so loads and saves finish during
        // the click, and idle only has to drain the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int s = 0; s <= 5; s++) {
            // The minutes of latitude equal the second, e.g. 4803.000 at second 3.
            String lat = String.format("48%02d.000", s);
            // The time field is 12000 plus one digit, so the loop cannot go past second 9 without
            // changing this format.
            lines.add(nmea(String.format("GPGGA,12000%d,%s,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,", s, lat)));
            lines.add(nmea(String.format("GPRMC,12000%d,A,%s,N,01131.000,E,001.0,010.0,230324,,", s, lat)));
            lines.add(nmea("GPGSA,A,3,04,05,09,12,,,,,,,,,2.5,1.3,2.1"));
            // Four lines per second put second s at list indexes 4s to 4s + 3, which the index
            // lists passed to without rely on.
            lines.add(nmea("GPVTG,010.0,T,,M,001.0,N,001.9,K,A"));
        }
        folder.mkdirs();
        try (FileWriter w = new FileWriter(new File(folder, "track.nmea"))) {
            // Lines end in CRLF, the separator the saved files are compared against.
            for (String l : lines) w.write(l + "\r\n");
        }
        cutter = Robolectric.buildActivity(Activity_cutter.class).setup().get();
        shadowOf(cutter).clickMenuItem(R.id.menu_open);
        // The first picker row is expected to be the track file just written.
        TestHosts.useSafPicker(cutter, 0, null);
        idle();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    static void idle() {
        // 600 ms of main-looper time lets posted and delayed callbacks from a load or save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Drags a thumb of the range bar from one value to another (0 to 100), as a finger does.
     */
    void drag(float from, float to) {
        View bar = cutter.findViewById(R.id.seekbarRange);
        // The bar keeps an inset of 12 dp at each end, so a value v lands at r + v / 100 * w; e.g.
        // at density 1 on a 480-pixel bar, 30 gives 12 + 0.3 * 456 = 148.8.
        float r = 12 * cutter.getResources().getDisplayMetrics().density;
        float w = bar.getWidth() - 2 * r;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and a y of 5 pixels inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + from / 100 * w, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r + to / 100 * w, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r + to / 100 * w, 5, 0));
    }

    String text(int id) {
        return ((TextView) cutter.findViewById(id)).getText().toString();
    }

    /**
     * Save as .nmea through the file extension dialog, the save screen and the SAF picker.
     */
    String saveAs(String name) throws Exception {
        shadowOf(cutter).clickMenuItem(R.id.menu_done);
        AlertDialog ext = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) ext.findViewById(R.id.rg_fileExt)).check(R.id.rad_nmea);
        ext.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent toSave = shadowOf(cutter).getNextStartedActivity();
        Activity_save_cutter save = Robolectric.buildActivity(Activity_save_cutter.class, toSave).setup().get();
        // The save screen is expected to ask the picker to filter on the chosen nmea extension.
        assertEquals("nmea", shadowOf(save).peekNextStartedActivity().getStringArrayExtra("FILTER")[0]);
        TestHosts.useSafPicker(save, 0, name);
        // The save screen's result is handed back to the cutter by hand, as the host would do when
        // that screen finishes.
        shadowOf(cutter).receiveResult(toSave, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        idle();
        assertEquals(cutter.getString(R.string.SAVE_COMPLETED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Decoding as windows-1252 maps each byte to one character, whatever the platform default
        // charset, so the comparison checks the exact bytes.
        return new String(Files.readAllBytes(new File(folder, name + ".nmea").toPath()), "windows-1252");
    }

    String without(Integer... indexes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            // The indexes are boxed Integers, so contains compares them with the loop index by
            // value.
            if (!Arrays.asList(indexes).contains(i)) sb.append(lines.get(i)).append("\r\n");
        }
        return sb.toString();
    }

    @Test
    public void cutSaveResetAndCutAgain() throws Exception {
        assertEquals("track.nmea", cutter.getSupportActionBar().getTitle());
        assertTrue(text(R.id.tv_startTime).endsWith(":00:00"));
        assertTrue(text(R.id.tv_endTime).endsWith(":00:05"));
        assertEquals(6, cutter.trackPolyline.getPoints().size());
        // Saving the untouched track must reproduce the input exactly.
        assertEquals(without(), saveAs("all"));

        // Bar values scale over the 5 s between the first and last fix, i.e. v / 100 * 5 seconds.
        drag(0, 30);      // 1.5 s
        drag(100, 70);    // 3.5 s: seconds 2 and 3 are selected
        assertEquals(2, cutter.selectionPolyline.getPoints().size());
        cutter.findViewById(R.id.ibtn_cut).performClick();
        // Six points minus the two cut seconds leaves four.
        assertEquals(4, cutter.trackPolyline.getPoints().size());
        // Seconds 2 and 3 are list indexes 8 to 15, at four lines per second.
        assertEquals(without(8, 9, 10, 11, 12, 13, 14, 15), saveAs("cut"));

        cutter.findViewById(R.id.ibtn_reset).performClick();
        // Reset brings back all six points of the loaded file.
        assertEquals(6, cutter.trackPolyline.getPoints().size());
        assertEquals(without(), saveAs("reset"));
        // Only the start thumb moves here, and the range closes at the end thumb's value of 100.
        drag(0, 70);      // 3.5 s to the end: the last seconds 4 and 5 are selected
        cutter.findViewById(R.id.ibtn_cut).performClick();
        // Seconds 4 and 5 are indexes 16 to 23, the last eight lines.
        assertEquals(without(16, 17, 18, 19, 20, 21, 22, 23), saveAs("cut2"));
    }

    @Test
    public void aFileGoneBeforeItIsReadShowsAnError() {
        shadowOf(cutter).clickMenuItem(R.id.menu_open);
        Intent toPicker = shadowOf(cutter).getNextStartedActivity();
        Activity_SAF_fm picker = Robolectric.buildActivity(Activity_SAF_fm.class, toPicker).setup().get();
        // The file is deleted after the picker has listed it but before a row is tapped, so the
        // load fails when it reads.
        new File(folder, "track.nmea").delete();
        shadowOf((ListView) picker.findViewById(R.id.lv_files)).performItemClick(0);
        shadowOf(cutter).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(cutter.getString(R.string.ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The failed load leaves no cut data behind.
        assertEquals(0, cutter.cutDataList.size());
    }
}
