package com.norritec.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.database.NmeaDb;
import com.norritec.database.TableUtils;
import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUriUtil;
import com.norritec.misc.FileShare;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Activity_save extends AppCompatActivity {
    Context context = this;
    Myapp myApp;

    final int requestCodeLegacy = 1;
    final int requestCodeSaf = 2;

    Uri fileUri;
    boolean legacyStorage;
    final int handlerMessageSave = 1000;
    final int handlerMessageDone = 1001;
    /**
     * savedPath and savedFileSize are set in updateMediaAndFinish and read later by the
     * handlerMessageDone branch of the handler.
     */
    String savedPath = "";
    long savedFileSize = 0;
    Handler handler;

    public Activity_save() {
        // This default is replaced in onCreate by the SDK check.
        legacyStorage = true;

        // Dispatches on msg.arg1, not msg.what. handlerMessageSave starts the media rescan, and
        // handlerMessageDone stores the file size in MediaStore and finishes with RESULT_OK.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if( msg.arg1 == handlerMessageSave) {
                    Log.v("nmea", "handler()");
                    updateMediaAndFinish();
                }
                else if ( msg.arg1 == handlerMessageDone) {
                    Log.v("nmea", String.format("Path=%s, filesize=%d", savedPath, savedFileSize));
                    SafUriUtil.updateMediaStoreFileSize(context, savedPath, savedFileSize);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };


    }

    public void prepareSave() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // The result stays CANCELED unless a write completes, so every cancel or error path
        // reports CANCELED.
        setResult(RESULT_CANCELED);
        prepareSave();
        myApp = (Myapp) context.getApplicationContext();
        this.setTitle(R.string.SAVE);

        //get filter from intent
        String filter = "";

        // Without extras the filter stays empty. With extras but no KEY_FILE_EXT it becomes "txt".
        Bundle b = getIntent().getExtras();
        if (b != null) {
            filter = b.getString("KEY_FILE_EXT");
            if (filter == null) filter = "txt";
        }

        // Below API 21 the app's own file chooser is used, and from 21 on the SAF chooser.
        if (Build.VERSION.SDK_INT < 21) legacyStorage = true;
        else legacyStorage = false;

        if (legacyStorage == true)    //openFile use file manager
        {
            Intent intent = new Intent(context, fileManager_activity.class);
            Bundle b2 = new Bundle();

            b2.putInt("TYPE", 1);
            b2.putString("FILTER", filter);
            b2.putString("DEF_FILE_OR_PATH", myApp.getSelectedFile());
            // This second put of the same key replaces the selected file, so the chooser opens at
            // the NMEA folder.
            b2.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
            b2.putInt("FLAG", 1);
            b2.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b2.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b2.putString("SDCARD_FOLDER", "NMEA_Tool");

            intent.putExtras(b2);
            startActivityForResult(intent, requestCodeLegacy);
        } else                //use our saf file manager
        {
            //create filter array
            String[] filter_array = {filter};

            Bundle b2 = new Bundle();
            b2.putString("APPNAME", this.getString(R.string.SAVE));
            b2.putInt("ICON", R.drawable.ic_launcher);
            b2.putInt("TYPE", 1);
            b2.putStringArray("FILTER", filter_array);
            b2.putString("TREE_URI", "");

            Intent intent = new Intent(context, Activity_SAF_fm.class);
            intent.putExtras(b2);
            startActivityForResult(intent, requestCodeSaf);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case requestCodeLegacy:
                String filename = (intent == null) ? null : intent.getStringExtra("FILENAME");
                if (filename == null) filename = "";
                if (filename.length() != 0) {
                    myApp.setSelectedFile(filename);
                    Uri filename_uri = Uri.parse("file://" + filename);
                    startSaving(filename_uri, "");
                } else        //cancel or back button
                {
                    finish();
                }
                break;

            case requestCodeSaf:

                if (resultCode != RESULT_OK) //cancel or back button
                {
                    finish();
                }
                if (intent != null) {
                    Bundle b = intent.getExtras();
                    if (null != b) {
                        String filename1 = b.getString("FILENAME");
                        String folder_uri_str = b.getString("DOC_URI_FOLDER");
                        // DOC_URI_FOLDER is the parent document under which the new file is
                        // created.
                        Uri folder_uri = Uri.parse(folder_uri_str);
                        Uri file_uri = null;

                        //if user select folder, save current treeUri
                        String uri_str = b.getString("TREE_URI");
                        // The tree Uri is saved only when the result carries a non-empty one.
                        if (uri_str != null) {
                            if (uri_str.length() != 0) {
                                Uri save_treeUri = Uri.parse(uri_str);
                                myApp.saveTreeUri(context, save_treeUri);
                            }
                        }

                        //create file
                        ContentResolver resolver = context.getContentResolver();
                        try {
                            // If the document cannot be created (an exception, or null before
                            // Android 10), nothing is written and the screen closes.
                            file_uri = DocumentsContract.createDocument(resolver, folder_uri, "*/*", filename1);
                        } catch (FileNotFoundException e) {
                            Log.e("nmea", "onActivityResult: " + e.getMessage());
                        }
                        if (file_uri == null) {
                            finish();
                            break;
                        }
                        startSaving(file_uri, filename1);
                    }
                }
                break;
        }

    }  //end of on_activityResult()

    public void startSaving(Uri uri, String filename) {
        // Kept for updateMediaAndFinish, which needs the Uri after the task ends.
        fileUri = uri;
        // The row count of the sentence table sets the progress maximum. For example, 250 rows
        // give a maximum of 250.
        int num_rec = TableUtils.countRows(context, "nmea.db", "sentence", "");
        SaveTask save_task = new SaveTask();
        save_task.maxProgress = num_rec;
        save_task.targetUri = uri;
        save_task.execute("");
    }


    //Update file size into MediaStore
    public void updateMediaAndFinish() {
        Log.v("nmea", "Update_file_size_in_MediaStore()");

        String path = SafUriUtil.getPathFromUri(fileUri);
        // The same path is given twice in the list passed to FileShare.scanFiles.
        String[] scan = {path, path};
        FileShare.scanFiles(context, scan);

        if( legacyStorage == true) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            savedPath = path;
            long filesize = SafUriUtil.getFileSize(context, fileUri);
            savedFileSize = filesize;

            //send message to set final result
            Message msg = new Message();
            msg.arg1 = handlerMessageDone;
            // Below API 26, finishing is deferred 250 ms through handlerMessageDone, which also
            // stores savedFileSize in MediaStore. From 26 on it finishes at once, without that
            // update.
            if (Build.VERSION.SDK_INT < 26)
                handler.sendMessageDelayed(msg, 250);
            else
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private class SaveTask extends AsyncTask<String, Integer, Void> {
        int maxProgress = 0;
        Uri targetUri;
        /**
         * Set on the background thread and read in onPostExecute. AsyncTask orders these calls, so
         * the UI thread sees the final value.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            ProgressBar pb = findViewById(R.id.progressBar2);
            pb.setVisibility(View.VISIBLE);
            pb.setMax(maxProgress);
            pb.setProgress(0);

            TextView tv = findViewById(R.id.saving_file_tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(getString(R.string.SAVING));
        }

        protected Void doInBackground(String... urls) {
            writeFileContents();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateWriteProgress(progress);
        }

        @Override
        protected void onPostExecute(Void result) {
            onWriteComplete(result);
        }

        //write everything to uri
        protected void writeFileContents() {
            OutputStreamWriter oswriter;

            int pos;
            ArrayList<String> list = new ArrayList<String>();

            ContentResolver resolver = context.getContentResolver();
            int blocksize = 100;

            try {
                // Mode "rwt" truncates the target, so saving over a longer existing file leaves
                // none of its old tail.
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(targetUri, "rwt");
                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                // Sentences are encoded as windows-1252 and appended exactly as stored, with no
                // separator added between them.
                oswriter = new OutputStreamWriter(fos, "windows-1252");
                // Pages through the table with offset pos. With 250 rows it reads blocks of 100,
                // 100 and 50, then an empty block ends the loop, publishing progress 0, 100 and
                // 200 along the way.
                for (pos = 0; ; ) {
                    list.clear();
                    list = NmeaDb.loadSentences(context, blocksize, pos);
                    if (list.size() == 0) break;


                    String sentence;

                    // Write to file and increment progress.
                    for (int i = 0; i < list.size(); i++) {
                        sentence = list.get(i);
                        oswriter.append(sentence);
                    }
                    publishProgress(pos);
                    pos += list.size();
                }
                oswriter.close();
                fos.close();
                pfd.close();
                Log.v("nmea", "AyncTask nmea write completed");
            } catch (Exception e) {
                Log.e("AyncTask nmea Error", e.getMessage());
                failed = true;
            }
        }

        //update write progress
        protected void updateWriteProgress(Integer... progress) {
            int val = progress[0];
            ProgressBar pb = findViewById(R.id.progressBar2);
            pb.setProgress(val);
        }

        //callback function after write file is completed
        protected void onWriteComplete(Void param) {
            ProgressBar pb = findViewById(R.id.progressBar2);
            pb.setVisibility(View.GONE);

            TextView tv = findViewById(R.id.saving_file_tv);
            tv.setVisibility(View.GONE);

            // A failed write closes the screen with RESULT_CANCELED, so the log is kept.
            if (failed) {
                Toast.makeText(context, getString(R.string.ERROR), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            //post a message to update 250 ms later
            Message msg = new Message();
            msg.arg1 = handlerMessageSave;
            handler.sendMessageDelayed(msg, 250);
        }
    }

}
