/*
 * Drives the joiner screen. setUp writes three one-line files and opens Activity_joiner with
 * AsyncTask work forced inline. Each file is added through the menu and the SAF picker helper,
 * chosen by its row in the folder. The test removes one entry through a confirm dialog, then joins
 * the rest after picking an extension and a save name. It checks that the output joins the files
 * in list order, not folder order.
 */
package com.norritec.joiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritec.TestHosts;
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

@RunWith(RobolectricTestRunner.class)
public class JoinerTest {
    File folder = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool");
    Activity_joiner joiner;

    @Before
    public void setUp() throws Exception {
        TestHosts.install();
        // Runs AsyncTask work on the calling thread so its results are in place after each idle;
        // tearDown undoes this for other tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder.mkdirs();
        String[][] files = {{"a.nmea", "$A*00\r\n"}, {"b.txt", "$B*00\r\n"}, {"c.nmea", "$C*00\r\n"}};
        for (String[] f : files) {
            try (FileWriter w = new FileWriter(new File(folder, f[0]))) {
                w.write(f[1]);
            }
        }
        joiner = Robolectric.buildActivity(Activity_joiner.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Menu add, then the row tapped in the SAF picker.
     */
    void add(int row) {
        shadowOf(joiner).clickMenuItem(R.id.menu_joiner);
        TestHosts.useSafPicker(joiner, row, null);
    }

    String shown(ListView list, int i) {
        // Builds the row view through the adapter to read the name as the user sees it.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_file)).getText().toString();
    }

    @Test
    public void addRemoveAndJoinInListOrder() throws Exception {
        // Join does nothing on an empty list, so no dialog is shown.
        joiner.findViewById(R.id.btn_join).performClick();     // an empty list: nothing happens
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        add(2);   // c.nmea (the folder lists a.nmea, b.txt, c.nmea)
        add(0);   // a.nmea
        add(1);   // b.txt
        ListView list = joiner.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());
        // The list keeps the order the files were added in, not the folder's order.
        assertEquals("c.nmea", shown(list, 0));
        assertEquals("a.nmea", shown(list, 1));

        shadowOf(list).performItemClick(1);
        // Tapping a row asks first; the positive button removes a.nmea, leaving c.nmea and b.txt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("b.txt", shown(list, 1));

        joiner.findViewById(R.id.btn_join).performClick();
        AlertDialog ext = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) ext.findViewById(R.id.rg_fileExt)).check(R.id.rad_nmea);
        ext.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Row 0 and the name "joined" in the save picker; with the .nmea choice above, the output
        // is joined.nmea.
        TestHosts.useSafPicker(joiner, 0, "joined");
        idle();

        // The output holds each file's bytes in list order with their CRLFs kept, read back as
        // windows-1252.
        assertEquals("$C*00\r\n$B*00\r\n", new String(Files.readAllBytes(new File(folder, "joined.nmea").toPath()), "windows-1252"));
        assertEquals(joiner.getString(R.string.SAVE_COMPLETED),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
