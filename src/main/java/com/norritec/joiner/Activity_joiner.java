/*
 * Provides a screen for building an ordered list of NMEA or text files and concatenating them into
 * one output file. The options menu opens a file picker: the legacy fileManager_activity below
 * Lollipop, otherwise Activity_SAF_fm. Each picked file is appended to joinItems, which the list
 * adapter displays and a row tap can remove. The join button asks for an extension, opens a save
 * picker, resolves an output Uri and starts JoinTask. JoinTask reports back through resultHandler,
 * and onJoinResult then shows success or the error text. The Myapp instance holds the last saved
 * file and the SAF tree Uri between picker launches.
 */
package com.norritec.joiner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUriUtil;
import com.norritec.misc.DialogHelper;
import com.norritec.misc.Utils;
import com.norritec.misc.FileShare;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class Activity_joiner extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used for the output unless the txt radio button is checked in the save dialog.
     */
    final String defaultExt = "nmea";
    /**
     * The four request codes let onActivityResult tell apart open and save results from the legacy
     * file manager (1000, 1002) and from the SAF picker (1001, 1003).
     */
    final int requestOpenFile = 1000;
    final int requestSafOpen = 1001;
    final int requestSaveFile = 1002;
    final int requestSafSave = 1003;
    Button joinButton;
    TextView saveFileView;
    /**
     * The same list instance is given to JoinListAdapter and JoinTask, so its order is both the
     * displayed order and the order the files are written to the output.
     */
    ArrayList<JoinItem> joinItems;
    JoinListAdapter listAdapter;
    ProgressDialog progressDialog;
    Handler resultHandler;
    Context context = this;
    Myapp app;
    /**
     * Set by startJoin and read later by onJoinResult, after the task has finished.
     */
    Uri outputUri;

    ListView listView;

    public Activity_joiner() {
    }

    /**
     * Must run after setContentView, because the views are looked up in the inflated layout; the
     * save-info view starts hidden.
     */
    public void initViews() {
        listView = findViewById(R.id.lv);

        joinButton = findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);

        saveFileView = findViewById(R.id.tv_savefile);
        saveFileView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == joinButton) {
            showSaveDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joiner);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getString(R.string.NMEA_JOINER));
        initViews();

        // The application object keeps the last saved file name and the SAF tree Uri, which the
        // picker launchers read and onActivityResult updates.
        app = (Myapp) context.getApplicationContext();
        joinItems = new ArrayList<JoinItem>();
        listAdapter = new JoinListAdapter(context, joinItems);
        listView.setAdapter(listAdapter);
        // A tap on a row asks whether to remove that file from the list rather than opening it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                confirmDelete(position);
            }
        });

        progressDialog = new ProgressDialog(context);
        // Created on the main thread in onCreate, so messages sent by JoinTask.onPostExecute are
        // handled on the UI thread; only messages tagged MESSAGE_SUCCESS reach onJoinResult.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    if (message.arg1 == JoinTask.MESSAGE_SUCCESS) {
                        onJoinResult(message);
                    }
                }
            }
        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_joiner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_joiner:
                launchOpenPicker();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    //====================== OPEN  =============================
    public void launchOpenPicker() {
        // Below Lollipop the path-based file manager is used; from Lollipop on, the SAF picker
        // returns document Uris.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent i = new Intent(context, fileManager_activity.class);
            Bundle b = new Bundle();
            b.putInt("TYPE", 2);
            b.putString("FILTER", "txt,nmea");

            String sel_file = app.getSelectedFile();
            // With no file saved yet, the picker starts in the NMEA folder with FLAG 1; otherwise
            // it starts at the last saved file with FLAG 0.
            if (sel_file.length() == 0) {
                b.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
                b.putInt("FLAG", 1);
            } else {
                b.putString("DEF_FILE_OR_PATH", sel_file);
                b.putInt("FLAG", 0);
            }
            b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b.putString("SDCARD_FOLDER", "NMEA_Tool");
            b.putBoolean("HideLocationSpinner", true);

            i.putExtras(b);
            startActivityForResult(i, requestOpenFile);
        } else {


            String filter[] = {"txt", "nmea"};
            Bundle b = new Bundle();
            b.putString("APPNAME", getString(R.string.NMEA_JOINER));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putInt("TYPE", 2);
            b.putStringArray("FILTER", filter);
            Uri u = app.loadTreeUri(context);
            // With no stored tree Uri an empty string is passed rather than null.
            b.putString("TREE_URI", (u == null) ? "" : u.toString());
            Intent i = new Intent(context, Activity_SAF_fm.class);
            i.putExtras(b);
            startActivityForResult(i, requestSafOpen);
        }
    }

    /**
     * add to the joinList view
     *
     * @param filename
     * @param uri
     */
    public void addItem(String filename, Uri uri) {
        // Appends without checking for duplicates, so a file picked twice is written twice;
        // notifyDataSetChanged refreshes the ListView because the adapter holds this same list.
        joinItems.add(new JoinItem(filename, uri));
        listAdapter.notifyDataSetChanged();
    }

    public void confirmDelete(final int position) {
        // The position comes from a list click, but it is checked anyway so that an out-of-range
        // index shows no dialog.
        if ((position >= 0) && (position < joinItems.size())) {
            JoinItem ji = joinItems.get(position);
            String s = getString(R.string.DEL_CONFRIM) + "\r\n\r\n";
            s += Utils.getFileName(ji.fileName) + "\r\n";

            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.DELETE))
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(s)
                    .setPositiveButton(context.getResources().getString(R.string.OK)
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The captured position is used; removeItem checks it again
                                    // against the current list size.
                                    removeItem(position);
                                }
                            })
                    .setNegativeButton(context.getResources().getString(R.string.CANCEL)
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setCancelable(false).show();
        }
    }

    /**
     * Out-of-range indexes are ignored, leaving the list and the view unchanged.
     */
    public void removeItem(int i) {
        if ((i >= 0) && (i < joinItems.size())) {
            joinItems.remove(i);
            listAdapter.notifyDataSetChanged();
        }

    }

    //==================== SAVE ==========
    public void showSaveDialog() {
        // With nothing to join, no dialog is shown.
        if (joinItems.size() == 0) return;
        LayoutInflater inflater = this.getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_file_ext, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(getString(R.string.SAVE));
        alertDialog.setView(v);
        final RadioGroup radioGroup = v.findViewById(R.id.rg_fileExt);

        alertDialog.setPositiveButton(context.getResources().getString(R.string.OK)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        String ext = defaultExt;
                        // Any selection other than the txt button, including none, keeps the nmea
                        // extension.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.rad_txt) {
                            ext = "txt";
                        }
                        launchSaveChooser(ext);
                    }
                });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.CANCEL)
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public void launchSaveChooser(String ext) {
        // Checked again, since the list may have been emptied while the dialog was open.
        if (joinItems.size() == 0) return;
        // The legacy branch does not use ext; its picker gets the fixed filter "txt,nmea" and
        // starts in the NMEA folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent i = new Intent(context, fileManager_activity.class);
            Bundle b = new Bundle();
            b.putInt("TYPE", 1);  //save file
            b.putString("FILTER", "txt,nmea");
            String sel_file = app.getSelectedFile();
            b.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
            b.putInt("FLAG", 1);
            b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b.putString("SDCARD_FOLDER", "NMEA_Tool");
            i.putExtras(b);
            startActivityForResult(i, requestSaveFile);
        } else {
            // The SAF picker is limited to the single extension chosen in the dialog.
            String filter[] = {ext};
            Bundle b = new Bundle();
            b.putString("APPNAME", getString(R.string.SAVE));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putInt("TYPE", 1);
            b.putStringArray("FILTER", filter);
            Uri u = app.loadTreeUri(context);
            b.putString("TREE_URI", (u == null) ? "" : u.toString());
            Intent i = new Intent(context, Activity_SAF_fm.class);
            i.putExtras(b);
            startActivityForResult(i, requestSafSave);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //data may have null pointer!!
        if (data == null) return;
        if (requestCode == requestOpenFile && resultCode == fileManager_activity.RESULT_OK) {
            String filename = data.getStringExtra("FILENAME");
            if (filename == null) filename = "";
            if (!filename.equals("")) {
                addItem(filename, Uri.parse("file://" + filename));
            }
        } else if (requestCode == requestSafOpen && resultCode == Activity_SAF_fm.RESULT_OK) {
            Bundle b = data.getExtras();
            if (b == null) return;
            Uri uri = Uri.parse(b.getString("DOC_URI_FILE"));
            // The list shows the document's display name, while reading uses the document Uri.
            String filename = SafUriUtil.getDisplayName(uri);
            String s = b.getString("TREE_URI");
            // A non-empty tree Uri is stored so the next SAF picker launch can start in the same
            // tree.
            if (s != null) {
                if (s.length() != 0) {
                    Uri treeUri = Uri.parse(s);
                    app.saveTreeUri(context, treeUri);
                }
            }
            addItem(filename, uri);
        } else if (requestCode == requestSaveFile && resultCode == fileManager_activity.RESULT_OK) {
            String filename = data.getStringExtra("FILENAME");
            if (filename == null) filename = "";
            if (filename.length() != 0) {
                // Remembered so the next open picker starts at this file; the empty second
                // argument to startJoin is only shown in the info text.
                app.setSelectedFile(filename);
                startJoin(Uri.parse("file://" + filename), "");
            }
        } else if (requestCode == requestSafSave && resultCode == Activity_SAF_fm.RESULT_OK) {
            Bundle b = data.getExtras();
            if (b == null) return;
            String filename = b.getString("FILENAME");
            // For a save the SAF picker returns the target folder and the file name separately.
            Uri docUri = Uri.parse(b.getString("DOC_URI_FOLDER"));
            String s = b.getString("TREE_URI");
            if (s != null) {
                if (s.length() != 0) {
                    Uri treeUri = Uri.parse(s);
                    app.saveTreeUri(context, treeUri);
                }
            }
            ContentResolver cr = context.getContentResolver();
            Uri uri = null;
            try {
                // The SAF save result is a folder, so the output document is created inside it
                // under the given name. On FileNotFoundException, or a null Uri (before Android
                // 10), no join starts.
                uri = DocumentsContract.createDocument(cr, docUri, "*/*", filename);
            }catch(FileNotFoundException e) {
                Log.e("nmea", "onActivityResult: " + e.getMessage());
                return;
            }
            if (uri == null) return;
            startJoin(uri, filename);
        }
    }

    //=======joining task =============================
    public void startJoin(Uri outUri, String outFilename) {
        // Stored before the task starts so that onJoinResult can pass the same Uri to scanFiles.
        outputUri = outUri;
        String s = "uri = " + outputUri.toString() + "\r\n";
        s += "filename = " + outFilename;
        // The Uri and name are written to a view that initViews hides.
        saveFileView.setText(s);

        // The task gets the live list, the shared progress dialog and the result handler.
        JoinTask jt = new JoinTask(context, this, resultHandler, progressDialog, joinItems, outputUri);
        // doInBackground reads the first argument, so execute needs at least one, even though its
        // value is not used.
        jt.execute("");
    }

    public void onJoinResult(Message message) {
        // JoinTask leaves obj null when no exception message was recorded, and that case counts as
        // success.
        if (message.obj == null) {
            if (outputUri != null) {
                // The output Uri is given to FileShare.scanFiles twice, in a two-element array.
                String uri_files[] = {outputUri.toString(), outputUri.toString()};
                FileShare.scanFiles(context, uri_files);
            }

            DialogHelper.showMessage(context, getString(R.string.JOIN), getString(R.string.SAVE_COMPLETED));
        } else {
            // Otherwise obj holds the exception message recorded by JoinTask.
            String message_error = (String) message.obj;
            DialogHelper.showMessage(context, getString(R.string.ERROR), message_error);
        }
    }
}
