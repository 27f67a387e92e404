/*
 * Lets a user open an NMEA log, see its cut points drawn as a track on a Google map, choose a time
 * window with a two-thumb range bar, remove windows from the track, and save the result. Opening
 * goes through a legacy file browser below Lollipop or an SAF browser otherwise. The chosen path
 * and URI go to CutFileImportTask, and the handler replaces cutDataList when a message with arg1
 * 1000 arrives. The bar's percentages pass through SeekBarData into millisecond bounds, which
 * cutting and selection drawing both compare with each point's startTime. Saving asks
 * Activity_save_cutter for a destination, runs CutFileSaveTask, then follows a chain of delayed
 * handler messages that refresh MediaStore.
 */
package com.norritec.act_cutter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.guilhe.rangeseekbar.SeekBarRangedView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.data.MyLatLng;
import com.norritec.database.CutterDb;
import com.norritec.database.TableUtils;
import com.norritec.dialog.ThreeButtonDialog;
import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUriUtil;
import com.norritec.misc.AppNavigator;
import com.norritec.misc.DateUtil;
import com.norritec.misc.DialogHelper;
import com.norritec.misc.FileShare;
import com.norritec.misc.StorageUtil;
import com.norritec.misc.Utils;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;
import com.norritec.preferences.DialogListeners;

import java.util.ArrayList;

public class Activity_cutter extends AppCompatActivity implements View.OnClickListener {
    final String logTag = "nmea";
    Context context = this;
    Myapp myApp;

    /**
     * Destination returned by Activity_save_cutter. updateFileSizeInMediaStore reads it again
     * after the save task reports success, so it must stay set until that message chain ends.
     */
    Uri saveUri;
    Uri fileUri;
    /**
     * Either "txt" or "nmea". saveFile overwrites it from the dialog choice and passes it on as
     * KEY_FILE_EXT.
     */
    String fileExt = "txt";
    boolean useInternalStorage;

    /**
     * These codes must differ from each other so that onActivityResult can tell the open, SAF-open
     * and save results apart.
     */
    final int requestFileManager = 3;
    final int requestSafOpen = 4;
    final int requestSaveCutter = 5;

    GoogleMap googleMap;
    Marker marker;
    /**
     * Camera target used at zoom 0 before any file is loaded.
     */
    private LatLng defaultCenter = new LatLng(39.0, -100.0);

    /**
     * clearPolylines treats a non-null trackPolyline as the sign that the whole map must be wiped.
     */
    Polyline trackPolyline;
    Polyline selectionPolyline;

    SeekBarRangedView rangeSeekBar;
    TextView startDateView;
    TextView startTimeView;
    TextView endDateView;
    TextView endTimeView;
    SeekBarData seekBarData;

    /**
     * Cut points in load order. The seek bar time range, the track, the selection and cutting all
     * read this list, and cutting removes entries from it.
     */
    ArrayList<CutData> cutDataList = new ArrayList<>();

    /**
     * First and last copies of each window the user cut, handed to CutFileSaveTask. The list is
     * cleared on every load and on reset.
     */
    ArrayList<CutRangeData> cutRanges = new ArrayList<>();
    ImageButton resetButton;
    ImageButton cutButton;

    ProgressDialog progressDialog;
    /**
     * These two fields carry the path and size from updateFileSizeInMediaStore to the delayed 1003
     * message.
     */
    long savedFileSize = 0;
    String savedPath = "";

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        CutterDb.initialize(context);
    }


    @Override
    protected void onDestroy() {
        //save preferences before exit
        myApp.savePreferences(this, context);
        // After the preferences are saved, the recent-file list is cleared and both cutter.db
        // tables are emptied, so the next session starts with no loaded data.
        myApp.clearRecentFiles();
        TableUtils.deleteAllRows(context, "cutter.db", "sentence");
        TableUtils.deleteAllRows(context, "cutter.db", "cutter_tbl");
        super.onDestroy();

        // Closes the shared progress dialog if a load or save task left it showing.
        dismissProgressDialog();

    }

    /**
     * Close dialog when app is closing
     */
    public void dismissProgressDialog() {
        // The null check covers a call made before onCreate has created the dialog.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }


    public void findViews() {
        startDateView = findViewById(R.id.tv_startDate);
        startTimeView = findViewById(R.id.tv_startTime);
        endDateView = findViewById(R.id.tv_endDate);
        endTimeView = findViewById(R.id.tv_endTime);
        resetButton = findViewById(R.id.ibtn_reset);
        cutButton = findViewById(R.id.ibtn_cut);
        // Both buttons route to onClick, which compares the view reference to pick the action.
        resetButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);

        rangeSeekBar = findViewById(R.id.seekbarRange);
    }

    @Override
    public void onClick(View v) {
        if (v == resetButton) {
            onResetClick();
        }
        if (v == cutButton) {
            onCutClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cutter);
        // Without the portrait lock, a rotation would recreate the activity and run onCreate
        // again, including the database reset below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitle(getString(R.string.NMEA_CUTTER));

        myApp = (Myapp) this.context.getApplicationContext();
        findViews();
        myApp.loadPreferences(this, context);

        // reset sql db
        CutterDb.resetDatabase(context);

        MapsInitializer.initialize(getApplicationContext());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously, so googleMap stays null until onMapReady runs. drawTrack
        // and drawSelection use it as soon as cutDataList is non-empty.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                Activity_cutter.this.googleMap = map;

                // Center the map
                CameraPosition cameraPosition = new CameraPosition.Builder().target(defaultCenter).zoom(0).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // clear polylines on track map
                clearPolylines();
            }
        });


        initSeekBarColor();

        // One dialog is shared by the import and save tasks.
        progressDialog = new ProgressDialog(context);

        seekBarData = new SeekBarData();
        // Only onChanging drives updates, so the labels and the selection redraw while a thumb is
        // still moving. onChanged does nothing.
        rangeSeekBar.setOnSeekBarRangedChangeListener(new SeekBarRangedView.OnSeekBarRangedChangeListener() {

            @Override
            public void onChanged(SeekBarRangedView seekBarRangedView, double a, double b) {

            }

            @Override
            public void onChanging(SeekBarRangedView seekBarRangedView, double a, double b) {
                Log.d(logTag, "onChanging: " + String.format("%.1f", a) + "," + String.format("%.1f", b));
                updateRange(a, b);
            }

        });

        // update time label
        updateTimeLabels();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_open:
                // Passes null because OnOpenBtn_Click never reads its view argument.
                OnOpenBtn_Click(null);
                break;
            case R.id.menu_done:
                // Starts the save flow: extension dialog, then saveFile, then
                // Activity_save_cutter, then onSaveUriReady.
                showSaveDialog();
                break;

            case R.id.menu_filemanager:
                AppNavigator.openFileManager(context);
                break;

            case R.id.menu_about:
                AppNavigator.openAbout(context);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1. Handle File Manager (API < 21)
        if (requestCode == requestFileManager && resultCode == RESULT_OK) {
            String path = intent.getStringExtra("FILENAME");
            path = (path == null) ? "" : path;

            if (!path.equals("")) {
                loadFile(path, Uri.parse("file://" + path));
            }
        }
        // 2. Handle SAF Open (Storage Access Framework)
        else if (requestCode == requestSafOpen && resultCode == RESULT_OK) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Uri docUri = Uri.parse(bundle.getString("DOC_URI_FILE"));
                    String filename = SafUriUtil.getPathFromUri(docUri);

                    String treeStr = bundle.getString("TREE_URI");
                    // The tree URI is stored only when non-empty. OnOpenBtn_Click sends it back as
                    // TREE_URI on the next open.
                    if (treeStr != null && treeStr.length() != 0) {
                        Uri treeUri = Uri.parse(treeStr);
                        myApp.saveTreeUri(context, treeUri);
                    }

                    // Pass the parsed path and the document URI
                    loadFile(filename, docUri);
                }
            }
        }
        // 3. Handle SAVE Cutter Navigation Results
        else if (requestCode == requestSaveCutter && resultCode == RESULT_OK && intent != null) {
            // A cancelled save or a missing intent matches none of the three branches, so nothing
            // is saved and no state changes.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // 1. Restore the destination URI from the Activity_save_cutter result
                saveUri = extras.getParcelable("m_DocUri");

                // 2. Restore the storage flag
                boolean isInternal = extras.getBoolean("bUseInternalStorage");

                Log.d("ActivityResult", "ACTIVITY_SAVE: uri=" + saveUri);

                // 3. Execute the save step with both items
                onSaveUriReady(saveUri, isInternal);
            }
        }
    }


    public void showExitDialog() {
        ThreeButtonDialog ev = new ThreeButtonDialog();
        ev.setup(context, this, getString(R.string.NMEA_CUTTER), getString(R.string.EXIT_PROGRAM), getString(R.string.OK), getString(R.string.CANCEL));
        ev.show();
        ev.setListener(new DialogListeners.LanguageListener() {
            @Override
            public void onLanguageSelected(String language, int idx) {
                // Only the positive button finishes the activity. Any other result leaves it open.
                if (idx == ThreeButtonDialog.RESULT_POSITIVE) {
                    Activity_cutter.this.finish();
                }

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on ACTION_DOWN and consumed by returning true, so the default back
        // action never runs. Every other key goes to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    showExitDialog();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void OnOpenBtn_Click(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent s = new Intent(context, fileManager_activity.class);
            Bundle b = new Bundle();
            // Opening uses TYPE 2 here, while Activity_save_cutter uses TYPE 1 when choosing where
            // to save.
            b.putInt("TYPE", 2);
            b.putString("FILTER", "txt,nmea");
            String selected_file = myApp.getSelectedFile();
            // With no previous file, the browser starts in the NMEA folder with FLAG 1. Otherwise
            // it starts at the previous file with FLAG 0.
            if (selected_file.length() == 0) {
                b.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
                b.putInt("FLAG", 1);
            } else {
                b.putString("DEF_FILE_OR_PATH", selected_file);
                b.putInt("FLAG", 0);
            }
            b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b.putString("SDCARD_FOLDER", "NMEA_Tool");
            b.putBoolean("HideLocationSpinner", true);
            s.putExtras(b);
            startActivityForResult(s, requestFileManager);
        } else {
            String[] filt = {"txt", "nmea"};
            Bundle b = new Bundle();
            b.putString("APPNAME", getString(R.string.NMEA_CUTTER));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putInt("TYPE", 2);
            b.putStringArray("FILTER", filt);
            Uri treeUri = myApp.loadTreeUri(context);
            // When no tree URI has been stored yet, an empty string is sent.
            String treeUriText = (treeUri == null) ? "" : treeUri.toString();
            b.putString("TREE_URI", treeUriText);

            Intent s = new Intent(context, Activity_SAF_fm.class);
            s.putExtras(b);
            startActivityForResult(s, requestSafOpen);
        }

    }

    public void loadFile(String path, Uri uri) {
        String filename = Utils.getFileName(path);
        ActionBar actionbar = getSupportActionBar();
        // The title is the file name taken from the path. This requires the action bar to exist.
        actionbar.setTitle(filename);

        fileUri = uri;
        // The import runs as a background task. The handler treats a message with arg1 1000 as its
        // result.
        new CutFileImportTask(context, this, progressDialog, path, handler, "cutter.db", uri).execute("");
    }

    public void clearPolylines() {
        // googleMap.clear() runs only when a track was drawn, and it wipes the marker and both
        // polylines together. The selection polyline is removed separately in case it exists
        // without a track.
        if (trackPolyline != null) {
            googleMap.clear();
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            if (trackPolyline != null) {
                trackPolyline.remove();
                trackPolyline = null;
            }

        }
        if (selectionPolyline != null) {
            selectionPolyline.remove();
            selectionPolyline = null;
        }
    }


    public void updateTimeLabels() {
        // The labels come from seekBarData, so seekBarData must be updated before this is called.
        startDateView.setText(seekBarData.startDateText());
        startTimeView.setText(seekBarData.startTimeText());
        endDateView.setText(seekBarData.endDateText());
        endTimeView.setText(seekBarData.endTimeText());
    }

    public void onFileLoaded() {
        Log.v(logTag, "post_LoadFile_Handler( ) ");
        clearPolylines();

        // Fewer than two points give no span, so seekBarData is reset. Otherwise the first and
        // last startTime become the range bounds, for example 1000 and 61000 give a 60-second
        // span.
        if (cutDataList.size() < 2) {
            seekBarData.reset();
        } else {
            CutData firstCut = cutDataList.get(0);
            CutData lastCut = cutDataList.get(cutDataList.size() - 1);
            seekBarData.setTimeRange(firstCut.startTime, lastCut.startTime);
            Log.d(logTag, "post_LoadFile_Handler: start= " + DateUtil.formatTimestamp(firstCut.startTime));
            Log.d(logTag, "post_LoadFile_Handler: end= " + DateUtil.formatTimestamp(lastCut.startTime));
        }

        // Update UI elements
        rangeSeekBar.setSelectedMinValue(seekBarData.startPercent);
        // Moves the thumbs to seekBarData's percentages so the bar agrees with the labels and with
        // the selection drawn below.
        rangeSeekBar.setSelectedMaxValue(seekBarData.endPercent);
        updateTimeLabels();
        drawTrack();
        drawSelection();
    }



    public void initSeekBarColor() {

        rangeSeekBar.setProgressColor(0xFFFF4081);

    }

    void updateRange(double a, double b) {
        Log.d(logTag, "update_range_handler: " + a + "~" + b);

        // The bar's doubles are narrowed to float before being stored. startMillis and endMillis
        // are later read back from seekBarData.
        seekBarData.setPercentRange((float) a, (float) b);

        updateTimeLabels();
        drawSelection();

    }



    public void onResetClick() {
        Log.d(logTag, "onBtnReset_Click: ");

        // reload from database; cutter_tbl keeps no end id, so each cut ends where the next starts
        cutDataList = CutterDb.loadCutData(context, 0, 0);
        // The loop stops at size - 1, so an empty or one-item list is left unchanged. For example,
        // startIds 10, 25 and 40 give endIds 24 and 39, and the last entry keeps the endId it was
        // loaded with.
        for (int i = 0; i < cutDataList.size() - 1; i++) {
            cutDataList.get(i).endId = cutDataList.get(i + 1).startId - 1;
        }
        // Reset also discards every recorded cut window.
        cutRanges.clear();
        onFileLoaded();
    }

    public void onCutClick() {
        /**
         *
         * Store cut range in cutRanges
         * Delete the cut data out of cutDataList
         */


        // Get the current time range from your seek bar
        long startTime = seekBarData.startMillis();
        // Both bounds are inclusive in the tests below.
        long endTime = seekBarData.endMillis();

        // Filter and collect data in the selected range
        CutData firstCut = null;
        CutData lastCut = null;
        // Because the walk goes in list order, firstCut ends as the earliest in-window point and
        // lastCut as the latest.
        for (int i = 0; i < cutDataList.size(); i++) {
            CutData data = cutDataList.get(i);
            if (data.startTime >= startTime && data.startTime <= endTime) {
                if (firstCut == null) {
                    firstCut = data;
                }
                lastCut = data;

            }
        }

        // Create and add the new CutRangeData (make sure to copy CutData)
        if (firstCut != null && lastCut != null) {
            // The range stores copies, so it shares no objects with cutDataList. If no point falls
            // in the window, no range is recorded and nothing is removed.
            cutRanges.add(new CutRangeData(firstCut.copy(), lastCut.copy()));
        }

        // Remove the cut points from the original list
        for (int i = cutDataList.size() - 1; i >= 0; i--) {
            // The walk runs backwards so that removing index i does not shift entries not yet
            // visited. A forward walk would skip the entry after each removal.
            CutData data = cutDataList.get(i);
            if (data.startTime >= startTime && data.startTime <= endTime) {
                cutDataList.remove(i);
            }
        }
        // Recomputes the seek bar range from the remaining first and last points and redraws the
        // track and selection.
        onFileLoaded();
    }

    public void drawTrack() {
        // Draw track
        MyLatLng loc = new MyLatLng(0, 0);
        myApp.getTrackPointCount();
        // An empty list returns here, before googleMap is touched and before
        // LatLngBounds.Builder.build, which needs at least one point.
        if (cutDataList.size() == 0) return;

        if (trackPolyline != null) {
            // The old line is removed so that repeated draws do not stack copies on the map.
            trackPolyline.remove();
        }
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.width(20.0f);
        lineOptions.color(0xFF139E9C);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < cutDataList.size(); i++) {
            CutData data = cutDataList.get(i);
            // Each point's coordinates come from startMode and endMode, each divided by 1e7. For
            // example, 374000000 becomes 37.4.
            loc = new MyLatLng(data.startMode, data.endMode);
            lineOptions.add(new LatLng(loc.lat / 1e7, loc.lng / 1e7));
            builder.include(new com.google.android.gms.maps.model.LatLng(loc.lat / 1e7, loc.lng / 1e7));
        }
        trackPolyline = googleMap.addPolyline(lineOptions);
        LatLngBounds bounds = builder.build();
        int padding = 50; // in pixels

        // Animates the camera to fit every point with 50 pixels of padding.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

    }

    public void drawSelection() {
        MyLatLng loc = new MyLatLng(0, 0);

        if (cutDataList.size() == 0) return;

        if (selectionPolyline != null) {
            selectionPolyline.remove();
        }
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.width(20.0f);
        lineOptions.color(ResourcesCompat.getColor(getResources(), R.color.SEL_POLYLINE, null));

        // Uses the same inclusive window test as onCutClick, so the highlighted points are exactly
        // the ones a cut would remove.
        long startTime = seekBarData.startMillis();
        long endTime = seekBarData.endMillis();

        // Filter and collect data in the selected range
        for (int i = 0; i < cutDataList.size(); i++) {
            CutData data = cutDataList.get(i);
            if (data.startTime >= startTime && data.startTime <= endTime) {
                loc = new MyLatLng(data.startMode, data.endMode);
                lineOptions.add(new LatLng(loc.lat / 1e7, loc.lng / 1e7));
            }
        }
        // If no point falls inside the window, an empty polyline is added.
        selectionPolyline = googleMap.addPolyline(lineOptions);
    }


    public void showSaveDialog() {
        FileExtDialog ev = new FileExtDialog();
        ev.setup(context, this, getString(R.string.SAVE),
                getString(R.string.OK), getString(R.string.CANCEL));
        ev.show();
        ev.setResultListener(new DialogListeners.LanguageListener() {
            @Override
            public void onLanguageSelected(String selectedChoice, int code) {
                // Only the positive choice saves. isTxtSelected picks "txt" over "nmea".
                if (code == FileExtDialog.CHOICE_POSITIVE) {
                    boolean isTxtSelected = ev.isTxtSelected();

                    Log.d(logTag, "onDialogOK: ok");

                    saveFile(isTxtSelected);
                }
            }
        });
    }

    public void saveFile(boolean bTXT) {
        /**
         *   Step1. Maintain File extension
         *   Step2. Check if there are any sentences to save
         *   Step3. Check if external storage is available
         *   Step4. Start the save activity, its result arrives in onActivityResult()
         */
        fileExt = (bTXT) ? "txt" : "nmea";

        // step 2
        if (TableUtils.countRows(context, "cutter.db", "sentence", "") == 0) {
            // An empty sentence table stops the flow here with a message, before any destination
            // is chosen.
            DialogHelper.showMessage(context, context.getString(R.string.app_name), context.getString(R.string.NO_DATA_TO_SAVE));
            return;
        }

        // Step3. Check if external storage is available
        if (!StorageUtil.isExternalStorageMounted()) {
            Toast.makeText(context, context.getString(R.string.SDCardNotFound), Toast.LENGTH_LONG).show();
            return;
        }

        Bundle b = new Bundle();
        b.putString("KEY_FILE_EXT", fileExt);

        // Activity_save_cutter only chooses the destination. The actual write starts in
        // onSaveUriReady once its result arrives.
        Intent s = new Intent(context, Activity_save_cutter.class).putExtras(b);
        startActivityForResult(s, requestSaveCutter);

    }

    public void onSaveUriReady(Uri uri, boolean useInternal) {
        // Both values are kept in fields because updateFileSizeInMediaStore reads them after the
        // save task ends.
        this.saveUri = uri;
        this.useInternalStorage = useInternal;

        // step 1. Get nmea sentence number and profile start/end
        int sentence_cnt = TableUtils.countRows(context, "cutter.db", "sentence", "");
        if (sentence_cnt == 0) return;
        // Returns without any message when there are no sentences or fewer than two cut points.
        if (cutDataList.size() < 2) return;

        // The first and last remaining points go to the save task as start and end, together with
        // cutRanges, the windows cut so far.
        CutData start = cutDataList.get(0);
        CutData end = cutDataList.get(cutDataList.size() - 1);

        // log the list of cut ranges
        for (int i = 0; i < cutRanges.size(); i++) {
            CutRangeData cutRange = cutRanges.get(i);
            Log.d(logTag, "cutRangeArray[" + i + "] id(" + cutRange.start.startId + "," + cutRange.end.startId + ")");

        }

        // async save to a file
        new CutFileSaveTask(context, this, progressDialog, handler, start, end, saveUri, cutRanges).execute("");
    }

    // async handler for loading and saving nmea files
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores a null message.
            if (msg == null) {
                return;
            }

            if (msg.arg1 == 1000) {
                Log.v(logTag, "Async read nmea");
                if (msg.obj != null) {
                    // The message's obj is cast to the cut-point list. A null obj becomes an empty
                    // list so later code needs no null checks. Cut ranges are cleared because they
                    // belong to the previous file.
                    cutDataList = (ArrayList<CutData>) msg.obj;
                } else {
                    cutDataList = new ArrayList<CutData>();
                }
                cutRanges.clear();
                onFileLoaded();
            } else if (msg.arg1 == 1001) {
                Log.v(logTag, "Async save NMEA");
                // arg2 0 means success and starts the delayed MediaStore steps. Any other value
                // shows obj as error text when obj is present.
                if (msg.arg2 == 0) {
                    sendUpdateFileSize();
                } else {

                    if (msg.obj != null) {
                        String msgString = (String) msg.obj;
                        DialogHelper.showMessage(context, getString(R.string.ERROR), msgString);
                    }
                }
            } else if (msg.arg1 == 1002) {
                updateFileSizeInMediaStore();
            } else if (msg.arg1 == 1003) {
                Log.v(logTag, String.format("Path=%s, filesize=%d", savedPath, savedFileSize));
                // This is the last step for SAF saves: it writes the recorded size into MediaStore
                // and reports completion.
                SafUriUtil.updateMediaStoreFileSize(context, savedPath, savedFileSize);
                DialogHelper.showMessage(context, getString(R.string.MESSAGE), getString(R.string.SAVE_COMPLETED));

            }

        }
    };

    /**
     * The delay between the steps of the save-completion chain.
     */
    final int msgDelayMs = 250;

    public void sendUpdateFileSize() {

        // A fresh Message is built each time. Only arg1 is set, and the handler dispatches on it.
        Message msg = new Message();
        msg.arg1 = 1002; //update status
        handler.sendMessageDelayed(msg, msgDelayMs);
    }

    public void updateFileSizeInMediaStore() {
        String path = SafUriUtil.getPathFromUri(saveUri);
        // Scans the saved path, which is placed twice in the array.
        FileShare.scanFiles(context, new String[]{path, path});

        Log.v(logTag, "Update_file_size_in_MediaStore()");
        // set file size in media store
        Log.v(logTag, "Update_file_size_in_MediaStore() internal = " + path);

        // Only non-internal saves record the path and size and take the extra 1003 step. Internal
        // saves report completion here. A full SAF chain runs: 1001 with arg2 0, then 250 ms, then
        // 1002, then 250 ms, then 1003 and the completion message.
        if (!useInternalStorage) {
            savedPath = path;
            savedFileSize = SafUriUtil.getFileSize(context, saveUri);
            Message msg = new Message();
            msg.arg1 = 1003; //update status
            handler.sendMessageDelayed(msg, msgDelayMs);
        } else {
            DialogHelper.showMessage(context, getString(R.string.MESSAGE), getString(R.string.SAVE_COMPLETED));
        }
    }

}
