/*
 * Checks the main menu: databases and folder created on start, and the screen each button starts.
 * It also covers the permission flow behind the parser button, sharing through the picker and file
 * provider, a restart after a language change, and when the rate dialog appears. Started screens
 * are read from the activity shadow's queue of intents, and each read takes one off, so reads must
 * follow clicks in order. Permissions are granted up front where a test isn't about them.
 */
package com.norritec.nmeapaserpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.norritec.TestHosts;
import com.norritec.act_cutter.Activity_cutter;
import com.norritec.activity.Activity_Parser;
import com.norritec.activity.Activity_logger_tab;
import com.norritec.activity.Activity_viewer;
import com.norritec.about.Activity_about;
import com.norritec.fm.fileManager_activity;
import com.norritec.joiner.Activity_joiner;
import com.norritec.misc.AppPrefs;
import com.norritec.preferences.Activity_preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Fine and coarse location plus storage read and write, granted together so the buttons start
     * screens without asking.
     */
    static final String[] ALL = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHosts.install();
    }

    static ActivityMain launch() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    static String started(Activity a) {
        // Takes the next queued started intent off the shadow, so each call sees a new one.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startCreatesTheDatabasesAndEachButtonStartsItsScreen() {
        shadowOf(app).grantPermissions(ALL);
        ActivityMain main = launch();
        // The menu's start creates these three databases by name.
        for (String db : new String[]{"nmea.db", "paser.db", "viewer.db"}) {
            assertTrue(db, app.getDatabasePath(db).exists());
        }
        Object[][] buttons = {{R.id.btn_logger, Activity_logger_tab.class}, {R.id.btn_parser, Activity_Parser.class},
                {R.id.btn_viewer, Activity_viewer.class}, {R.id.btn_joiner, Activity_joiner.class},
                {R.id.btn_cutter, Activity_cutter.class}, {R.id.btn_share, fileManager_activity.class},
                {R.id.btn_language, Activity_preferences.class}, {R.id.btn_about, Activity_about.class}};
        // Each click is read back at once, so a button that started nothing fails on its own pass
        // rather than a later one.
        for (Object[] b : buttons) {
            main.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), started(main));
        }
        // The start also makes the NMEA_Tool folder in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NMEA_Tool").isDirectory());
    }

    @Test
    public void permissionsAskedThenRationaleOrSettings() {
        ActivityMain main = launch();
        // With nothing granted, the parser button asks for fine location first.
        main.findViewById(R.id.btn_parser).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int locationCode = shadowOf(main).getLastRequestedPermission().requestCode;

        shadowOf(main).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(locationCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once location is granted, storage is asked for next.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        int storageCode = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Denied while a rationale is wanted: the rationale dialog shows and no screen starts.
        main.onRequestPermissionsResult(storageCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            // Permission requests are queued as started intents too, so only those may be left.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, i.getAction());   // no screen started
        }
        assertEquals(main.getString(R.string.PERMISSION_STORAGE_FIRST),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // Denied with no rationale wanted: the dialog points to the app settings, and its positive
        // button opens the app details screen.
        main.onRequestPermissionsResult(storageCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.PERMISSION_STORAGE_POST_SETTING), shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(storageCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granted on the storage request, the parser screen that was asked for starts.
        assertEquals(Activity_Parser.class.getName(), started(main));
    }

    @Test
    public void sharedFileReachesTheChooserThroughTheFileProvider() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        File file = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool/log.nmea");
        file.getParentFile().mkdirs();
        file.createNewFile();
        ActivityMain main = launch();
        main.findViewById(R.id.btn_share).performClick();
        Intent toPicker = shadowOf(main).getNextStartedActivity();
        // A canceled picker shares nothing.
        shadowOf(main).receiveResult(toPicker, Activity.RESULT_CANCELED, null);   // picker closed: nothing shared
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("FILENAME", file.getAbsolutePath()));

        // The picked path goes out through a chooser wrapping ACTION_SEND_MULTIPLE, with a content
        // URI from the app's file provider rather than a file path.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Uri shared = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", shared.getScheme());
        assertEquals("com.example.nmeapaserpro.myfileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("NMEA_Tool/log.nmea"));
    }

    @Test
    public void anotherLanguageRestartsTheMainMenu() {
        ActivityMain main = launch();
        main.findViewById(R.id.btn_language).performClick();
        Intent toLanguage = shadowOf(main).getNextStartedActivity();
        // RESULT_CANCELED from the language screen leaves the menu in place.
        shadowOf(main).receiveResult(toLanguage, Activity.RESULT_CANCELED, null);   // same language
        assertNull(shadowOf(main).getNextStartedActivity());

        // With PREF_LOCALE set and RESULT_OK, the menu finishes itself and starts a new
        // ActivityMain.
        app.getSharedPreferences("pref", 0).edit().putInt("PREF_LOCALE", 2).commit();
        shadowOf(main).receiveResult(toLanguage, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        assertEquals(ActivityMain.class.getName(), started(main));
    }

    @Test
    public void rateAskedOnTheThirdLaunchWhenOnlineAndNotRated() {
        launch();
        // The first two launches show no rate dialog; the third shows it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ActivityMain third = launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(third.getString(R.string.RATE_DESC), shadowOf(rate).getMessage().toString());
        // Declining keeps the count going: it reads 4 afterwards.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, AppPrefs.getLaunchCount(app));   // counts on: next time at 6

        // Setting the count to 6 before a launch brings the dialog back; accepting opens the
        // market details link for the package and marks the app rated.
        AppPrefs.setLaunchCount(app, 6);
        ActivityMain sixth = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.norritec.nmeapaserpro", shadowOf(sixth).getNextStartedActivity().getDataString());
        assertTrue(AppPrefs.isRated(app));
    }
}
