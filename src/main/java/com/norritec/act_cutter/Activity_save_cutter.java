/*
 * Chooses where a cut file will be saved without writing it. On start it immediately opens a
 * legacy file browser below Lollipop, or an SAF browser otherwise. When the browser returns, it
 * sends the destination URI and storage flag back in the extras m_DocUri and bUseInternalStorage.
 * With SAF, it first creates a new document in the chosen folder and returns that document's URI.
 * A handler also provides its own delayed chain that scans a file, updates its MediaStore size and
 * finishes with RESULT_OK.
 */
package com.norritec.act_cutter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUriUtil;
import com.norritec.misc.FileShare;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.io.FileNotFoundException;

public class Activity_save_cutter extends AppCompatActivity {
    final String logTag = "nmea";
    Context context = this;

    Uri docUri;
    /**
     * True for the legacy browser and false for SAF. It is returned to the caller and decides
     * whether updateFileSize takes the MediaStore step.
     */
    boolean useInternalStorage = true;
    Myapp myApp;

    final int requestFileManager = 1;
    final int requestSaf = 2;

    /**
     * msgUpdateSize has the same value as the literal 1000 tested in the handler.
     */
    final int msgUpdateSize = 1000;
    final int msgSaveComplete = 1001;
    String savedPath = "";
    long savedFileSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_cutter);
        // Cancelled by default, so backing out of the browser, or any finish before onFileChosen,
        // reports no destination.
        setResult(RESULT_CANCELED);
        initViews();
        myApp = (Myapp) context.getApplicationContext();

        setTitle(R.string.SAVE);

        // get fileExt as input parameter
        String fileExt = "";
        Bundle b =  getIntent().getExtras();
        if (b != null){
            fileExt = b.getString("KEY_FILE_EXT");
            // A bundle without KEY_FILE_EXT falls back to "txt". With no extras at all, fileExt
            // stays "".
            fileExt = (fileExt==null)? "txt": fileExt;
        }

        // The browser choice depends only on the API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            useInternalStorage = true;
        } else {
            useInternalStorage = false;
        }

        // pick the file manager based on internal / external storage
        if (useInternalStorage) {
            Intent s = new Intent(context, fileManager_activity.class);
            b = new Bundle();
            b.putInt("TYPE", 1);
            // The legacy browser takes FILTER as a single string, while the SAF browser below
            // takes a string array.
            b.putString("FILTER", fileExt);
            b.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
            b.putInt("FLAG", 1);
            b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b.putString("SDCARD_FOLDER", "NMEA_Tool");
            s.putExtras(b);
            startActivityForResult(s, requestFileManager);
        } else {
            String[] filt = {fileExt};
            b = new Bundle();
            b.putString("APPNAME", getString(R.string.SAVE));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putInt("TYPE", 1);
            b.putStringArray("FILTER", filt);
            Uri treeUri = myApp.loadTreeUri(context);
            String treeUriText = (treeUri == null) ? "" : treeUri.toString();
            b.putString("TREE_URI", treeUriText);

            Intent s = new Intent(context, Activity_SAF_fm.class);
            s.putExtras(b);
            startActivityForResult(s, requestSaf);
        }

    }

    public void initViews() {

    }


    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // This case does not check resultCode. A missing intent or an empty FILENAME ends the
            // activity cancelled.
            case requestFileManager:
                String path = (intent == null) ? null : intent.getStringExtra("FILENAME");
                path = (path == null) ? "" : path;
                if (path.length() != 0) {
                    // The chosen path is remembered as the selected file, which Activity_cutter's
                    // open action uses as its starting point.
                    myApp.setSelectedFile(path);
                    Uri uri = Uri.parse("file://" + path);
                    onFileChosen(uri, "");
                } else {
                    finish();
                }
                break;
            case requestSaf:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) return;
                    String filename = bundle.getString("FILENAME");
                    String folderUriText = bundle.getString("DOC_URI_FOLDER");
                    // The folder in which the new document is created below.
                    Uri sel_folder_uri = Uri.parse(folderUriText);

                    // save tree uri
                    String treeUri = bundle.getString("TREE_URI");
                    // The tree is stored only when non-empty, so the next browse starts in the
                    // same place.
                    if (treeUri != null && treeUri.length() != 0) {
                        Uri uri = Uri.parse(treeUri);
                        myApp.saveTreeUri(context, uri);
                    }

                    // new file
                    ContentResolver resolver = context.getContentResolver();
                    Uri childUri = null;

                    try {
                        // Creates a new document with the picked name inside the chosen folder,
                        // and that document becomes the save target. If creation fails (an
                        // exception, or null before Android 10), the activity closes cancelled.
                        childUri = DocumentsContract.createDocument(resolver, sel_folder_uri, "*/*", filename);
                    } catch (FileNotFoundException e) {
                        Log.e(logTag, "onActivityResult: " + e.getMessage());
                    }
                    if (childUri == null) {
                        finish();
                        return;
                    }

                    onFileChosen(childUri, filename);
                }
                break;
        }

    }


    // save parameters to intent, and return
    public void onFileChosen(Uri uri, String filename) {
        // Kept in a field because updateFileSize reads it.
        docUri = uri;

        Bundle b = new Bundle();

        b.putParcelable("m_DocUri", docUri);
        b.putBoolean("bUseInternalStorage", useInternalStorage);

        Intent intent = new Intent();
        intent.putExtras(b);
        // Activity_cutter reads these extras when the result arrives under its requestSaveCutter
        // code.
        setResult(RESULT_OK, intent);
        finish();
    }

    // async handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1000 runs updateFileSize, which for SAF saves posts msgSaveComplete after
            // 250 ms.
            if (msg.arg1 == 1000) {
                Log.v(logTag, "handler()");
                updateFileSize();
            } else if (msg.arg1 == msgSaveComplete) {
                Log.v(logTag, String.format("Path=%s, filesize=%d", savedPath, savedFileSize));
                // Writes the recorded size into MediaStore, then finishes with RESULT_OK and no
                // extras.
                SafUriUtil.updateMediaStoreFileSize(context, savedPath, savedFileSize);
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    public void updateFileSize() {
        Log.v(logTag, "Update_file_size_in_MediaStore()");
        String path = SafUriUtil.getPathFromUri(docUri);
        // Scans the file at the path derived from docUri, which is placed twice in the array.
        FileShare.scanFiles(context, new String[]{path, path});

        // Only SAF saves record the size and wait one more message. Internal saves finish with
        // RESULT_OK at once.
        if (!useInternalStorage) { //external storage
            savedPath = path;
            savedFileSize = SafUriUtil.getFileSize(context, docUri);
            Message msg = new Message();
            msg.arg1 = msgSaveComplete; //update status
            handler.sendMessageDelayed(msg, 250);
        } else {//internal storage
            setResult(RESULT_OK);
            finish();
        }
    }


}
