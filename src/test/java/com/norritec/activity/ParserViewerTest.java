/*
 * Drives the parser and viewer screens end to end on a three-sentence track file. setUp writes the
 * file to external storage and starts the main menu first. Each test then opens the file through
 * the picker helper and checks labels, list rows, map overlays and the app's track state.
 * AsyncTask work is forced to run inline for every test and reset afterwards. Playback still needs
 * real waits, because its timer runs on its own thread.
 */
package com.norritec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norritec.TestHosts;
import com.norritec.nmeapaserpro.ActivityMain;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ParserViewerTest {
    /**
     * 4807.038 N parses as 48 degrees plus 7.038/60, about 48.1173, and 01131.000 E as 11 + 31/60,
     * about 11.5167.
     */
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*61";
    /**
     * Same position in the southern and western hemispheres, so the last fix after a full playback
     * has negative latitude and longitude.
     */
    static final String GGA2 = "$GPGGA,123520,4807.038,S,01131.000,W,1,08,0.9,545.4,M,46.9,M,,*42";

    Myapp app = (Myapp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHosts.install();
        // Runs AsyncTask bodies synchronously on the calling thread so loading has finished before
        // the asserts; the override stays in place until tearDown resets it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File file = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool/track.nmea");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            // CRLF line ends as in an NMEA stream; the file order GGA, RMC, GGA2 is what the count
            // and last-fix asserts depend on.
            w.write(GGA + "\r\n" + RMC + "\r\n" + GGA2 + "\r\n");
        }
        Robolectric.buildActivity(ActivityMain.class).setup();   // the start creates the databases
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Taps open on the screen and picks track.nmea in the SAF picker.
     */
    static void openTrack(Activity screen) {
        screen.findViewById(R.id.btn_open).performClick();
        TestHosts.useSafPicker(screen, 0, null);
        // Drains tasks posted to the main looper so the picker result has been handled before the
        // caller reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The playback timer ticks once a second on its own thread and posts to the main thread.
     */
    static void waitTick() throws InterruptedException {
        // 1300 ms is longer than one one-second tick, so a tick has fired before the looper is
        // drained and its posted updates run.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openPlayPauseAndStop() throws Exception {
        Activity_Parser parser = Robolectric.buildActivity(Activity_Parser.class).setup().get();
        openTrack(parser);
        assertEquals("track.nmea", text(parser, R.id.status_tv));
        // Before playback the count label carries a leading space: " 0 / 3".
        assertEquals(" 0 / 3", text(parser, R.id.tv_count));

        ((SeekBar) parser.findViewById(R.id.seekBar1)).setProgress(99);   // 100 sentences a second
        // The label shows progress plus one: 99 gives 100, and 0 further down gives 1.
        assertEquals("100", text(parser, R.id.tv_playbackspeed));
        parser.findViewById(R.id.ibtn_play).performClick();
        waitTick();
        // At 100 sentences a second one tick plays all three, so the last fix shown is GGA2: 8
        // satellites, latitude -48.1173, with the RMC text still in the sentence log.
        assertEquals("3 / 3", text(parser, R.id.tv_count));
        assertEquals("8", text(parser, R.id.tv1_btm));
        assertTrue(text(parser, R.id.tv5_top).startsWith(String.format("%.4f", -48.1173)));
        assertTrue(text(parser, R.id.tv_nmea).contains(RMC));
        // Three sentences leave two track points and two route points, and the marker sits on
        // GGA2's western longitude.
        assertEquals(2, app.getTrackPointCount());
        assertEquals(2, parser.routeLine.getPoints().size());
        assertEquals(-11.5166, parser.lastMarker.getPosition().longitude, 1e-4);

        parser.findViewById(R.id.ibtn_stop).performClick();
        assertEquals("", text(parser, R.id.tv_nmea));
        // Stop clears the sentence log and the app's track points, so the next run starts again
        // from the first sentence.
        assertEquals(0, app.getTrackPointCount());

        ((SeekBar) parser.findViewById(R.id.seekBar1)).setProgress(0);   // 1 sentence a second
        parser.findViewById(R.id.ibtn_play).performClick();
        waitTick();
        // At one sentence a second one tick plays one sentence; pausing holds the count at 1
        // through a full tick, and resuming moves on to 2 rather than restarting.
        assertEquals("1 / 3", text(parser, R.id.tv_count));
        parser.findViewById(R.id.ibtn_play).performClick();              // pause
        waitTick();
        assertEquals("1 / 3", text(parser, R.id.tv_count));
        parser.findViewById(R.id.ibtn_play).performClick();              // go on
        waitTick();
        assertEquals("2 / 3", text(parser, R.id.tv_count));
        parser.findViewById(R.id.ibtn_stop).performClick();
    }

    @Test
    public void viewerListsTheFilesSentences() {
        Activity_viewer viewer = Robolectric.buildActivity(Activity_viewer.class).setup().get();
        openTrack(viewer);
        ListView list = viewer.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());
        // Rows keep file order, so index 1 is the RMC line.
        assertEquals(RMC, list.getAdapter().getItem(1));
        assertEquals(viewer.getString(R.string.SENTENCES) + " : 3", text(viewer, R.id.tv_count));
        assertEquals("track.nmea", text(viewer, R.id.status_tv));
    }
}
