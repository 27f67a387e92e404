/*
 * Drives the about screen, the developer screen it unlocks and the more-apps list under
 * Robolectric. The tests click real views, then read back the intents, dialogs and toasts the
 * activities produce. Each test builds a fresh about activity after TestHosts installs storage and
 * the documents provider. Whether a store app exists is set per test: noStore makes unresolved
 * intents fail, and installStore registers a resolver for one exact intent.
 */
package com.norritec.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.TestHosts;
import com.norritec.database.SqlOpenHelper;
import com.norritec.misc.AppPrefs;
import com.norritec.more_app.Activity_moreapp;
import com.norritec.nmeapaserpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    Activity_about about;

    @Before
    public void setUp() {
        TestHosts.install();
        about = Robolectric.buildActivity(Activity_about.class).setup().get();
    }

    /**
     * From here on an intent that no app takes throws ActivityNotFoundException, as on a device.
     */
    static void noStore() {
        // It has to be called before the click under test; without it Robolectric records any
        // started intent, and the no-store branch is never reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    static void installStore(Intent link) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // The resolver is registered for this one intent, so the link the screen builds must match
        // it for the store branch to be taken.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(link, store);
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share and support both go through a chooser, so its action is checked first and the
        // wrapped intent is then read from EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareMoreAppsAndSupport() {
        about.findViewById(R.id.btn_share).performClick();
        Intent share = chosen(shadowOf(about).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the app's own package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.norritec.nmeapaserpro"));

        about.findViewById(R.id.btn_moreapp).performClick();
        Intent more = shadowOf(about).getNextStartedActivity();
        assertEquals(Activity_moreapp.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getBooleanExtra("EN_APP", false));

        about.findViewById(R.id.btn_support).performClick();
        Intent mail = chosen(shadowOf(about).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void rateOpensTheStoreOrSaysThereIsNone() {
        noStore();
        about.findViewById(R.id.btn_rate).performClick();
        // With no store, nothing is started and an alert shows the cannot-launch message instead.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(about.getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        installStore(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norritec.nmeapaserpro")));
        about.findViewById(R.id.btn_rate).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=com.norritec.nmeapaserpro", market.getDataString());
        // After the store link has been launched, the rated flag is expected in the preferences.
        assertTrue(AppPrefs.isRated(about));
    }

    @Test
    public void timeCodeOpensTheDeveloperScreen() throws Exception {
        about.findViewById(R.id.tv_appname).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = dialog.findViewById(R.id.et_password);
        code.setText("9999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong code leaves the dialog open and starts nothing.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(about).getNextStartedActivity());

        while (Calendar.getInstance().get(Calendar.SECOND) > 57) Thread.sleep(500);
        // The loop above waits out the last seconds of a minute, so the hour and minute read here
        // do not roll over before the click; e.g. at 14:07 the code typed is 1407.
        Calendar now = Calendar.getInstance();
        code.setText(String.format("%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The current time as HHmm closes the dialog and opens the developer screen.
        assertFalse(dialog.isShowing());
        assertEquals(Activity_developer.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void developerExportsDatabasesAndClearsPreferences() {
        Context ctx = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"nmea.db", "paser.db", "viewer.db", "cutter.db"}) {
            // Each of the four databases is created and closed, so the export has a file for every
            // name in the report.
            SQLiteDatabase db = new SqlOpenHelper(ctx, name, null, 1).getWritableDatabase();
            db.close();
        }
        // The NMEA_Tool folder is made ready as the export target checked below.
        new File(Environment.getExternalStorageDirectory(), "NMEA_Tool").mkdirs();
        AppPrefs.setLaunchCount(ctx, 5);

        Activity_developer dev = Robolectric.buildActivity(Activity_developer.class).setup().get();
        TextView info = dev.findViewById(R.id.tv_info);
        // The info text shows the launch count stored just before the screen was built.
        assertTrue(info.getText().toString().contains("LaunchCount : 5"));

        dev.findViewById(R.id.btn_database).performClick();
        String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The report lists the databases in this order, each line ending in CRLF, so a change in
        // order or separator fails this exact match.
        assertEquals("nmea.db -> OK\r\npaser.db -> OK\r\nviewer.db -> OK\r\ncutter.db -> OK\r\n", report);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NMEA_Tool/viewer.db").length() > 0);

        dev.findViewById(R.id.btn_clear_pref).performClick();
        // Clearing preferences leaves the launch count at 1 rather than 0, and the info text no
        // longer mentions it.
        assertEquals(1, AppPrefs.getLaunchCount(ctx));
        assertFalse(info.getText().toString().contains("LaunchCount"));
    }

    @Test
    public void moreAppsOpensTheTappedAppsStoreLink() {
        Activity_moreapp more = Robolectric.buildActivity(Activity_moreapp.class).setup().get();
        // No-store mode is switched on only after the screen is built.
        noStore();
        ListView list = more.findViewById(R.id.moreapp_lv);
        assertFalse(list.getAdapter().isEnabled(0));  // the first category's header
        // Position 1 is the first app of the first category, because position 0 is that category's
        // header.
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(more).getNextStartedActivity());
        // On this screen the failure shows as a toast, not a dialog.
        assertEquals(more.getString(R.string.MOREAPP_CANNOT_LAUNCH_GOOGLE_PLAY), ShadowToast.getTextOfLatestToast());

        Intent securedelete = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.devapps.securedelete"));
        installStore(securedelete);
        shadowOf(list).performItemClick(1);
        // Once a resolver exists for that store link, the same tap starts it.
        assertEquals(securedelete.getData(), shadowOf(more).getNextStartedActivity().getData());
    }
}
