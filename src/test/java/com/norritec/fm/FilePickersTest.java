/*
 * Exercises two file pickers on a fixed folder: a subfolder holding one file, an 11-byte a.nmea
 * and an empty b.db. The path picker, fileManager_activity, is driven by TYPE, FILTER and folder
 * extras for browsing, opening, saving and backing out, and returns absolute paths in FILENAME.
 * The storage-access picker, Activity_SAF_fm, takes a tree URI and asks for one when it is empty.
 * It returns tree, document and folder URIs instead of paths. Each result is read back through the
 * activity shadow.
 */
package com.norritec.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.TestHosts;
import com.norritec.activity.Activity_Parser;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUriUtil;
import com.norritec.nmeapaserpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FilePickersTest {
    File folder;

    @Before
    public void setUp() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "NMEA_Tool");
        new File(folder, "sub").mkdirs();
        new File(folder, "sub/inner.txt").createNewFile();
        try (FileWriter w = new FileWriter(new File(folder, "a.nmea"))) {
            // Nine characters plus CRLF make the 11 bytes that the size asserts expect.
            w.write("$GPGGA*00\r\n");
        }
        new File(folder, "b.db").createNewFile();
        TestHosts.install();
    }

    <T extends Activity> T start(Class<T> c, Bundle extras) {
        // Puts the extras in the start intent and runs the activity through create, start and
        // resume.
        return Robolectric.buildActivity(c, new Intent().putExtras(extras)).setup().get();
    }

    static String row(ListView list, int i) {
        FileItem item = (FileItem) list.getAdapter().getItem(i);
        return item.filename;
    }

    /**
     * Going by the tests below, TYPE 2 opens and TYPE 1 saves; DEF_FILE_OR_PATH makes the listing
     * start in the test folder.
     */
    Bundle pathExtras(int type, String filter) {
        Bundle b = new Bundle();
        b.putInt("TYPE", type);
        b.putString("FILTER", filter);
        b.putString("DEF_FILE_OR_PATH", folder.getAbsolutePath());
        b.putInt("FLAG", 1);
        b.putString("APP_NAME", "NMEA Tool");
        b.putString("SDCARD_FOLDER", "NMEA_Tool");
        return b;
    }

    @Test
    public void browseListsFoldersAndFilesWithDetails() {
        Activity_Parser parser = Robolectric.buildActivity(Activity_Parser.class).setup().get();
        shadowOf(parser).clickMenuItem(R.id.menu_filemanager);
        // The menu item only starts the file manager; its intent is then fed back to build that
        // screen, with TYPE 0 for plain browsing.
        Intent browse = shadowOf(parser).getNextStartedActivity();
        assertEquals(0, browse.getIntExtra("TYPE", -1));
        fileManager_activity a = Robolectric.buildActivity(fileManager_activity.class, browse).setup().get();
        ListView list = a.findViewById(R.id.lv_files);
        // ".." comes first, then folders, then files.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("..", row(list, 0));
        assertEquals("sub", row(list, 1));
        assertEquals("a.nmea", row(list, 2));
        assertEquals("b.db", row(list, 3));

        android.view.View folderRow = list.getAdapter().getView(1, null, list);
        // A folder row shows its entry count and a file row its size in bytes, each followed by ",
        // " and more text.
        assertTrue(((TextView) folderRow.findViewById(R.id.tv_filedate)).getText().toString().startsWith("1 items , "));
        android.view.View fileRow = list.getAdapter().getView(2, null, list);
        assertTrue(((TextView) fileRow.findViewById(R.id.tv_filedate)).getText().toString().startsWith("11 B , "));
        // The icon is chosen by the .nmea extension.
        assertEquals(R.drawable.fm_nmea, shadowOf(((android.widget.ImageView) fileRow.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        // Tapping a folder lists it in place; ".." at row 0 goes back up, and browsing does not
        // finish the screen.
        shadowOf(list).performItemClick(1);
        assertEquals(new File(folder, "sub").getAbsolutePath(), ((TextView) a.findViewById(R.id.tv_path)).getText().toString());
        assertEquals("inner.txt", row(list, 1));
        shadowOf(list).performItemClick(0);  // ".." goes up
        assertEquals(folder.getAbsolutePath(), ((TextView) a.findViewById(R.id.tv_path)).getText().toString());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void pathPickerOpenSaveAndBack() {
        fileManager_activity open = start(fileManager_activity.class, pathExtras(2, "txt,nmea"));
        ListView list = open.findViewById(R.id.lv_files);
        // The filter keeps folders and drops files whose extension isn't listed.
        assertEquals(3, list.getAdapter().getCount());  // "..", sub, a.nmea: b.db is filtered out
        shadowOf(list).performItemClick(2);
        ShadowActivity so = shadowOf(open);
        assertEquals(Activity.RESULT_OK, so.getResultCode());
        // Tapping a file in open mode finishes with RESULT_OK and the file's absolute path.
        assertEquals(new File(folder, "a.nmea").getAbsolutePath(), so.getResultIntent().getStringExtra("FILENAME"));

        fileManager_activity save = start(fileManager_activity.class, pathExtras(1, "txt,nmea"));
        ((EditText) save.findViewById(R.id.et_filename)).setText("out");
        save.findViewById(R.id.btn_save).performClick();
        // The typed name "out" comes back as out.txt in the listed folder.
        assertEquals(new File(folder, "out.txt").getAbsolutePath(), shadowOf(save).getResultIntent().getStringExtra("FILENAME"));

        fileManager_activity back = start(fileManager_activity.class, pathExtras(2, "*.*"));
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // Backing out cancels but still returns an intent, whose FILENAME is empty.
        assertEquals("", shadowOf(back).getResultIntent().getStringExtra("FILENAME"));
    }

    /**
     * This picker reads APPNAME and a String[] FILTER, unlike the path picker's APP_NAME and
     * comma-separated list.
     */
    Bundle safExtras(int type, String tree) {
        Bundle b = new Bundle();
        b.putString("APPNAME", "Open");
        b.putInt("TYPE", type);
        b.putStringArray("FILTER", new String[]{"txt", "nmea"});
        b.putString("TREE_URI", tree);
        return b;
    }

    @Test
    public void safPickerAsksForAFolderAndOpens() throws Exception {
        Activity_SAF_fm a = start(Activity_SAF_fm.class, safExtras(2, ""));
        Intent asked = shadowOf(a).getNextStartedActivity();
        // With no tree URI, the picker first asks the user to choose a folder.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        Uri tree = TestHosts.treeUri("NMEA_Tool");
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(tree));
        // The chosen tree's access is persisted through the content resolver.
        assertEquals(1, a.getContentResolver().getPersistedUriPermissions().size());

        ListView list = a.findViewById(R.id.lv_files);
        // Here files come before folders, folder names end in "/", and b.db is filtered out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.nmea", list.getAdapter().getItem(0));
        assertEquals("sub/", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(0);

        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(tree.toString(), result.getStringExtra("TREE_URI"));
        Uri doc = Uri.parse(result.getStringExtra("DOC_URI_FILE"));
        // The document URI maps back to the file's path and 11-byte size, and reading it gives the
        // file's first line.
        assertEquals(new File(folder, "a.nmea").getAbsolutePath(), SafUriUtil.getPathFromUri(doc));
        assertEquals(11, SafUriUtil.getFileSize(a, doc));
        try (InputStream in = a.getContentResolver().openInputStream(doc)) {
            assertEquals("$GPGGA*00", new Scanner(in).nextLine());
        }
    }

    @Test
    public void safPickerSavesAndBacks() throws Exception {
        Uri tree = TestHosts.treeUri("NMEA_Tool");
        // With a tree URI given, no folder is asked for and the save form is used at once.
        Activity_SAF_fm a = start(Activity_SAF_fm.class, safExtras(1, tree.toString()));
        ((EditText) a.findViewById(R.id.et_filename)).setText("joined");
        a.findViewById(R.id.btn_save).performClick();
        Intent result = shadowOf(a).getResultIntent();
        // The result names the file and its folder URI; the document is then created here from
        // them, and writing one byte shows up in the real file.
        assertEquals("joined.txt", result.getStringExtra("FILENAME"));
        Uri created = DocumentsContract.createDocument(a.getContentResolver(),
                Uri.parse(result.getStringExtra("DOC_URI_FOLDER")), "*/*", result.getStringExtra("FILENAME"));
        try (OutputStream out = a.getContentResolver().openOutputStream(created)) {
            out.write("x".getBytes());
        }
        assertEquals(1, new File(folder, "joined.txt").length());

        Activity_SAF_fm back = start(Activity_SAF_fm.class, safExtras(2, tree.toString()));
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // Backing out here returns no intent at all.
        assertNull(shadowOf(back).getResultIntent());
    }
}
