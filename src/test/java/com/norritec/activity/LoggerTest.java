/*
 * Exercises the logger tab against Robolectric's simulated location services. The log toggle
 * starts LogNMEAService, which the test builds and destroys itself as the host would. Sentences
 * are pushed through the shadow LocationManager, then the tiles, map, sentence database and saved
 * files are checked. AsyncTasks run inline, and idle advances the main looper explicitly, so
 * posted updates and timers run only when a test asks. Save flows chain the stop dialog, extension
 * dialog, save screen and SAF picker, with each result delivered back by hand.
 */
package com.norritec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norritec.Service.LogNMEAService;
import com.norritec.TestHosts;
import com.norritec.data.GpsStatusData;
import com.norritec.database.NmeaDb;
import com.norritec.database.TableUtils;
import com.norritec.misc.DateUtil;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*61";
    /**
     * GGA2 comes one second after GGA and lies south and west, which the position tiles show as
     * negative values.
     */
    static final String GGA2 = "$GPGGA,123520,4807.038,S,01131.000,W,1,08,0.9,545.4,M,46.9,M,,*42";
    /**
     * A GLL is logged only when the Other sentence type is ticked in the settings.
     */
    static final String GLL = "$GPGLL,4807.038,N,01131.000,E,123519,A,A*48";

    Application app = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
    /**
     * Kept so tearDown can undo the zone change one test makes.
     */
    TimeZone zone = TimeZone.getDefault();
    ActivityController<Activity_logger_tab> tabController;
    Activity_logger_tab tab;
    Activity_Logger logger;
    Activity_save save;
    ServiceController<LogNMEAService> service;

    @Before
    public void setUp() {
        TestHosts.install();
        // AsyncTask work runs on the calling thread, so only main-looper posts need idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        // The permissions, the location feature and an enabled GPS provider are all set before the
        // tab is built below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tabController = Robolectric.buildActivity(Activity_logger_tab.class).setup();
        tab = tabController.get();
        // Page 0 of the tab's adapter is the logger fragment; page 1 is the GPS status fragment
        // used further down.
        logger = (Activity_Logger) tab.loggerAdapter.getItem(0);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        TimeZone.setDefault(zone);
    }

    void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String tile(int id) {
        return ((TextView) logger.getView().findViewById(id)).getText().toString();
    }

    /**
     * Log on: the service that the logger starts is run as the host runs it.
     */
    void startLogging() {
        tab.findViewById(R.id.tbtn_log).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogNMEAService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the service is built from it and given
        // create and startCommand here.
        service = Robolectric.buildService(LogNMEAService.class, started).create().startCommand(0, 1);
    }

    void feed(String... sentences) {
        // The second argument is the message timestamp; the 10 ms of looper time afterwards
        // delivers the posted UI updates.
        for (String s : sentences) shadowOf(lm).simulateNmeaMessage(s, 0);
        idle(10);
    }

    /**
     * Log off: the stop dialog shows; the host then destroys the stopped service.
     */
    AlertDialog stopLogging() {
        tab.findViewById(R.id.tbtn_log).performClick();
        assertEquals(LogNMEAService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping only records the service as stopped, so destroy is called here; that flushes
        // the buffered sentences before any rows are counted.
        service.destroy();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loggingShowsTilesCountsStoresAndTracks() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));   // summer time on the time tile's date
        startLogging();
        feed(GGA, RMC, GLL, GGA2);   // Other is not ticked: the GLL is not logged

        assertEquals("8", tile(R.id.tv1_btm));                           // satellites
        Myapp myApp = (Myapp) app;
        // The date tile pairs the RMC date with GGA2's later time, 12:35:20.
        assertEquals(DateUtil.formatDate(2024, 3, 23, 12, 35, 20, true), tile(R.id.tv3_top));
        assertEquals(DateFormat.getTimeInstance().format(Date.from(Instant.parse("2016-07-01T12:35:20Z"))), tile(R.id.tv3_btm));
        // RMC's 22.4 knots times 1.852 gives 41.5 km/h, since metric units are the default.
        assertEquals(String.format("%.1f %s/%s", 22.4 * 1.852, app.getString(R.string.KM), app.getString(R.string.HOUR)),
                tile(R.id.tv4_btm));
        // GGA2's latitude 48° 07.038' S is 48 + 7.038 / 60 = 48.1173, negative for south; its
        // longitude 11° 31' W is 11.51666..., so only the prefix -11.5166 is checked.
        assertTrue(tile(R.id.tv5_top).startsWith(String.format("%.4f", -48.1173)));
        assertTrue(tile(R.id.tv5_btm).startsWith(String.format("%.4f", -11.5166)));
        assertTrue(((TextView) logger.getView().findViewById(R.id.tv_nmea)).getText().toString().contains(RMC));

        assertEquals(2, myApp.getTrackPointCount());
        // 1000 ms of looper time lets the map refresh draw the track.
        idle(1000);
        assertEquals(2, logger.map.getPolylines().get(0).getPoints().size());
        // The first marker is at GGA2's southern latitude.
        assertEquals(-48.1173, logger.map.getMarkers().get(0).getPosition().latitude, 1e-4);

        stopLogging();
        // GGA, RMC and GGA2 are stored, while the GLL is not, giving 3 rows.
        assertEquals(3, TableUtils.countRows(app, "nmea.db", "sentence", ""));
        // Stored sentences keep a trailing CRLF.
        assertEquals(GGA + "\r\n", NmeaDb.loadSentences(app, 1, 0).get(0));
        idle(1000);
        // After the looper runs, the log button's label carries the number of stored sentences.
        assertEquals(app.getString(R.string.LOG) + " 3", ((ToggleButton) tab.findViewById(R.id.tbtn_log)).getText().toString());
    }

    @Test
    public void theDurationTileStopsWithTheLoggerView() {
        startLogging();
        TextView duration = logger.getView().findViewById(R.id.tv2_btm);
        idle(10);
        assertEquals("00:00:00", duration.getText().toString());   // the timer shows the duration
        tabController.pause().stop().destroy();
        // Blanking the text after the tab is destroyed, then waiting 100 ms, shows whether a timer
        // tick still rewrites it.
        duration.setText("");
        idle(100);
        assertEquals("", duration.getText().toString());
    }

    /**
     * Log GGA and RMC, stop, save as .nmea, and name the file "log" in the SAF picker.
     */
    Intent saveLogAsNmea() {
        startLogging();
        feed(GGA, RMC);
        AlertDialog stop = stopLogging();
        stop.findViewById(R.id.btn_save).performClick();
        AlertDialog ext = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) ext.findViewById(R.id.rg_fileExt)).check(R.id.rad_nmea);
        ext.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);

        Intent toSave = shadowOf(tab).getNextStartedActivity();
        // The extension picked in the dialog reaches the save screen as KEY_FILE_EXT.
        assertEquals("nmea", toSave.getStringExtra("KEY_FILE_EXT"));
        save = Robolectric.buildActivity(Activity_save.class, toSave).setup().get();
        // The target folder is created before the picker runs, so the tree it hands back exists.
        new File(Environment.getExternalStorageDirectory(), "NMEA_Tool").mkdirs();
        TestHosts.useSafPicker(save, 0, "log");
        // 300 ms of looper time lets the save finish and the save screen set its result.
        idle(300);
        return toSave;
    }

    @Test
    public void aSaveThatCannotWriteKeepsTheLog() {
        // Because a directory holds that name, writing the file fails and the save ends as
        // cancelled.
        new File(Environment.getExternalStorageDirectory(), "NMEA_Tool/log.nmea").mkdirs();   // a folder has the name
        Intent toSave = saveLogAsNmea();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
        shadowOf(tab).receiveResult(toSave, Activity.RESULT_CANCELED, null);
        // A cancelled save must leave both logged sentences in the table.
        assertEquals(2, TableUtils.countRows(app, "nmea.db", "sentence", ""));
    }

    @Test
    public void stopAndSaveAsNmeaWritesTheLogAndClearsIt() throws Exception {
        Intent toSave = saveLogAsNmea();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

        File saved = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool/log.nmea");
        // The file holds exactly the two logged sentences with CRLF endings, decoded byte for byte
        // as windows-1252.
        assertEquals(GGA + "\r\n" + RMC + "\r\n", new String(Files.readAllBytes(saved.toPath()), "windows-1252"));

        shadowOf(tab).receiveResult(toSave, Activity.RESULT_OK, null);
        // Once the OK result reaches the tab, the log table and the in-memory track are empty and
        // a completion message shows.
        assertEquals(0, TableUtils.countRows(app, "nmea.db", "sentence", ""));
        assertEquals(0, ((Myapp) app).getTrackPointCount());
        assertEquals(app.getString(R.string.SAVE_COMPLETED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gpsStatusListsAndSortsSatellites() {
        startLogging();
        // Arguments after the PRN are signal strength, elevation, azimuth, then ephemeris, almanac
        // and used-in-fix: PRN 5 has all three flags, PRN 12 only ephemeris, and PRN 2 none.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30f, 45f, 90f, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 40f, 10f, 200f, true, false, false, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 20f, 70f, 10f, false, false, false, false, 0, false, 0)
                .build();
        shadowOf(lm).simulateGnssStatus(status);
        idle(10);

        View statusView = ((android.support.v4.app.Fragment) tab.loggerAdapter.getItem(1)).getView();
        ListView list = statusView.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(Arrays.asList(2, 5, 12), prns(list));               // PRN ascending at first
        // Index 1 in ascending PRN order is satellite 5.
        GpsStatusData five = (GpsStatusData) list.getAdapter().getItem(1);
        assertEquals("GPS", five.name);
        assertEquals("EAU", five.flags);
        assertEquals(45f, five.elevation, 0);

        ((RadioGroup) statusView.findViewById(R.id.rg_col)).check(R.id.rad_snr);
        ((RadioGroup) statusView.findViewById(R.id.rg_order)).check(R.id.rad_desc);
        // Sorted by signal strength, descending: 12 at 40, 5 at 30, then 2 at 20.
        assertEquals(Arrays.asList(12, 5, 2), prns(list));
        ((RadioGroup) statusView.findViewById(R.id.rg_col)).check(R.id.rad_azim);
        // Sorted by azimuth, descending: 12 at 200, 5 at 90, then 2 at 10, which is the same
        // order.
        assertEquals(Arrays.asList(12, 5, 2), prns(list));
        ((RadioGroup) statusView.findViewById(R.id.rg_order)).check(R.id.rad_asc);
        // Ascending azimuth reverses that to 2, 5, 12.
        assertEquals(Arrays.asList(2, 5, 12), prns(list));
    }

    static List<Integer> prns(ListView list) {
        Integer[] p = new Integer[list.getAdapter().getCount()];
        // Reads each row's PRN in display order, so the list reflects the adapter's current sort.
        for (int i = 0; i < p.length; i++) p[i] = ((GpsStatusData) list.getAdapter().getItem(i)).prn;
        return Arrays.asList(p);
    }

    @Test
    public void aTileShowsWhatTheUserPicksAndRowsAreAdded() {
        tab.findViewById(R.id.ll_item1).performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) pick.findViewById(R.id.radioGroup1)).check(R.id.radio3);   // altitude
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        // Picking altitude relabels the first tile at once.
        assertEquals(app.getString(R.string.ALTITUDE), tile(R.id.tv1_top));

        startLogging();
        feed(GGA);
        assertEquals(String.format("%.1f %s", 545.0, app.getString(R.string.METER)), tile(R.id.tv1_btm));

        // The second row of tiles stays hidden until the add menu item is clicked.
        assertEquals(View.GONE, tab.findViewById(R.id.ll_line2).getVisibility());
        shadowOf(tab).clickMenuItem(R.id.menu_add);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_line2).getVisibility());
    }

    @Test
    public void settingsChangeWhatTheLoggerShows() {
        shadowOf(tab).clickMenuItem(R.id.menu_setting);
        Intent toSettings = shadowOf(tab).getNextStartedActivity();
        Activity_setting settings = Robolectric.buildActivity(Activity_setting.class, toSettings).setup().get();
        ((RadioGroup) settings.findViewById(R.id.rg_unit)).check(R.id.rad_imperial);
        ((RadioGroup) settings.findViewById(R.id.rg_latlng)).check(R.id.rad_min);
        settings.findViewById(R.id.cb_map).performClick();       // map off
        settings.findViewById(R.id.cb_gga).performClick();       // GGA no longer logged
        settings.findViewById(R.id.cb_other).performClick();     // other types logged
        shadowOf(settings).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Done returns OK, and that result is fed back to the tab by hand so it applies the new
        // settings.
        shadowOf(tab).receiveResult(toSettings, Activity.RESULT_OK, null);

        assertEquals(View.GONE, tab.findViewById(R.id.gmap_layout).getVisibility());
        startLogging();
        // Changing the checksum to 00 makes the second GLL invalid, and GGA is now off, so only
        // two of the four sentences are saved.
        feed(GGA, RMC, GLL, GLL.replace("*48", "*00"));
        // In imperial units, 22.4 knots * 1.852 * 0.621371 gives 25.8 mph.
        assertEquals(String.format("%.1f %s/%s", 22.4 * 1.852 * 0.621371, app.getString(R.string.MILE), app.getString(R.string.HOUR)),
                tile(R.id.tv4_btm));
        // In degrees-and-minutes form, 4807.038 N becomes 48°7.038'N; replacing commas lets a
        // locale with a decimal comma pass.
        assertEquals("48°7.038'N", tile(R.id.tv5_top).replace(',', '.'));
        assertEquals(2, ((Myapp) app).getSavedSentenceCount());   // RMC and the GLL with its right checksum
        assertTrue(((TextView) logger.getView().findViewById(R.id.tv_nmea)).getText().toString().contains(GLL));
        stopLogging();
        // The stored rows are RMC then GLL, in the order they were fed.
        assertEquals(Arrays.asList(RMC + "\r\n", GLL + "\r\n"), NmeaDb.loadSentences(app, 10, 0));
    }

    @Test
    public void debugLoadPutsAFilesSentencesIntoTheLog() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool/in.txt");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(GGA + "\r\n" + RMC + "\r\n");
        }
        tab.findViewById(R.id.btn_load_nmea).performClick();
        Intent toPicker = shadowOf(tab).getNextStartedActivity();
        // The load button is expected to open the picker with TYPE 2.
        assertEquals(2, toPicker.getIntExtra("TYPE", 0));
        // The picker's result is faked with the file's absolute path in FILENAME, so no picker
        // screen is built.
        shadowOf(tab).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("FILENAME", file.getAbsolutePath()));
        idle(10);
        assertEquals(Arrays.asList(GGA + "\r\n", RMC + "\r\n"), NmeaDb.loadSentences(app, 10, 0));
        assertEquals("NMEA file is loaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        tab.findViewById(R.id.btn_export_db).performClick();
        // The export is found by its nmea_ prefix alone, since the rest of its name is not set by
        // this test.
        File[] exported = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool").listFiles((d, n) -> n.startsWith("nmea_"));
        assertEquals(1, exported.length);
        // The exported copy must not be empty.
        assertFalse(exported[0].length() == 0);
    }
}
