/*
 * Records NMEA sentences while a toggle is on. It shows up to six configurable GPS readouts in
 * three rows, draws the collected track on a Google map and lists recent sentences in a scrolling
 * text view. Sentences arrive by broadcast in NmeaReceiver and go to onNmeaSentence, which
 * normalizes the line ending and hands them to the Myapp parser; on a valid fix it feeds
 * processFix, which updates readouts and track points, and the saved sentence list. Two handlers
 * drive the screen: one ticks the elapsed-time readout while logging, and the other refreshes the
 * sentence count and redraws the path every second. Logging state is kept in the newest summary
 * row of nmea.db so onCreateView can resume it, and stopping leads through save or discard dialogs
 * that clear the track and the sentence table.
 */
package com.norritec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.database.NmeaDb;
import com.norritec.database.SummaryDb;
import com.norritec.database.TableUtils;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.MyLatLng;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.misc.DatabaseExporter;
import com.norritec.misc.DateUtil;
import com.norritec.misc.DialogHelper;
import com.norritec.misc.FileShare;
import com.norritec.misc.Logout;
import com.norritec.misc.StorageUtil;
import com.norritec.misc.Utils;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.text.SimpleDateFormat;

/**
 * The fragment is itself the click listener for the debug buttons and the follow-path button wired
 * in initViews; the log toggle uses its own listener.
 */
public class Activity_Logger extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares this LocationManager; each GPS check fetches it again
     * before reading the GPS provider state.
     */
    static LocationManager locationManager = null;

    TextView tv1_top, tv1_bottom, tv2_top, tv2_bottom;
    TextView tv3_top, tv3_bottom, tv4_top, tv4_bottom;
    TextView tv5_top, tv5_bottom, tv6_top, tv6_bottom;

    Context context = null;
    Myapp app;
    TextView tvNmea;
    ToggleButton log_toggle;

    /**
     * Display bit mask from Myapp: bit 0x0001 shows the map layout and bit 0x1000 shows the NMEA
     * text, as decoded in showHideItems.
     */
    int showFlags;
    LinearLayout nmeaLayout, gmapLayout, debugLayout;

    /**
     * Three readout rows, each holding two of the six item slots; slot i lives in row i/2.
     */
    LinearLayout ll_row[] = new LinearLayout[3];
    LinearLayout ll_item[] = new LinearLayout[6];
    /**
     * Per-slot type code from 0 to 8, shared by refreshItem, updateItemViews, updateElapsed and
     * showItemDialog: 0 date and time, 1 duration, 2 latitude/longitude, 3 altitude, 4 compass, 5
     * satellites, 6 PDOP, 7 HDOP, 8 speed.
     */
    int ll_item_idx[] = new int[6];
    /**
     * In-memory row visibility, copied from app.showItems by loadItemSettings and back by
     * saveItemSettings.
     */
    boolean ll_row_visible[] = new boolean[3];

    //map
    MapView mapView;
    /**
     * Assigned only in the onMapReady callback, so it stays null until the map has loaded.
     */
    GoogleMap map;
    /**
     * Line and marker from the previous drawPath call, kept so the next redraw can remove them
     * first.
     */
    Polyline pathline;
    Marker end_marker;
    /**
     * Runs timerRunnable, the duration readout ticker.
     */
    private Handler timerHandler = new Handler();
    Runnable statusRunnable;
    /**
     * Runs statusRunnable, the one-second status refresh.
     */
    Handler refreshHandler;
    MyLatLng last_latlng;
    boolean gps_enabled;
    /**
     * When true, drawPath moves the camera to the newest track point; onFollowPathClick flips it.
     */
    boolean follow_path;
    /**
     * Guards startTime so a later start or resume keeps the first start time; only clearTrack
     * resets it, and only while logging is off.
     */
    boolean start_time_set = false;


    Button btn_load_nmea, btn_test, btn_export_db;
    TextView tv_count;

    int display_mode;
    private LatLng defaultPosition = new LatLng(39, -100);
    /**
     * Extension passed to Activity_save; set to "txt" or "nmea" by the choice made in
     * Save_DB_and_Export_CSV.
     */
    String file_ext = "txt";

    /**
     * Request codes that let onActivityResult tell a display-settings result from a save result.
     */
    final int MY_REQ_CODE_SHOWDIALOG = 1;
    final int MY_REQ_CODE_SAVING = 2;


    /**
     * Wall-clock start of the current log in milliseconds: either the current time on a fresh
     * start or the stored summary timestamp on resume.
     */
    private long startTime;
    private long elapsedTime;
    /**
     * Last hour, minute and second shown, reused as the time part when only the date is refreshed
     * in updateItemViews.
     */
    int last_h, last_m, last_s;
    Runnable timerRunnable;
    private final int MAX_LLROW = 5;
    private NmeaReceiver mNmeaReceiver;
    ImageButton btn_follow_path;


    final String LOG_TAG = "NMEALogger";
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * Binds every view field. It must run first in onCreateView because every later step reads
     * these fields. The debug button row starts hidden.
     */
    public void initViews(View view) {
        tvNmea = (TextView) view.findViewById(R.id.tv_nmea);
        tvNmea.setMovementMethod(new ScrollingMovementMethod());
        log_toggle = (ToggleButton) view.findViewById(R.id.tbtn_log);

        ll_row[0] = (LinearLayout) view.findViewById(R.id.ll_line0);
        ll_row[1] = (LinearLayout) view.findViewById(R.id.ll_line1);
        ll_row[2] = (LinearLayout) view.findViewById(R.id.ll_line2);

        ll_item[0] = (LinearLayout) view.findViewById(R.id.ll_item1);
        ll_item[1] = (LinearLayout) view.findViewById(R.id.ll_item2);
        ll_item[2] = (LinearLayout) view.findViewById(R.id.ll_item3);
        ll_item[3] = (LinearLayout) view.findViewById(R.id.ll_item4);
        ll_item[4] = (LinearLayout) view.findViewById(R.id.ll_item5);
        ll_item[5] = (LinearLayout) view.findViewById(R.id.ll_item6);

        tv1_top = (TextView) view.findViewById(R.id.tv1_top);
        tv1_bottom = (TextView) view.findViewById(R.id.tv1_btm);
        tv2_top = (TextView) view.findViewById(R.id.tv2_top);
        tv2_bottom = (TextView) view.findViewById(R.id.tv2_btm);
        tv3_top = (TextView) view.findViewById(R.id.tv3_top);
        tv3_bottom = (TextView) view.findViewById(R.id.tv3_btm);
        tv4_top = (TextView) view.findViewById(R.id.tv4_top);
        tv4_bottom = (TextView) view.findViewById(R.id.tv4_btm);
        tv5_top = (TextView) view.findViewById(R.id.tv5_top);
        tv5_bottom = (TextView) view.findViewById(R.id.tv5_btm);
        tv6_top = (TextView) view.findViewById(R.id.tv6_top);
        tv6_bottom = (TextView) view.findViewById(R.id.tv6_btm);

        nmeaLayout = (LinearLayout) view.findViewById(R.id.nmea_layout);
        gmapLayout = (LinearLayout) view.findViewById(R.id.gmap_layout);
        debugLayout = (LinearLayout) view.findViewById(R.id.ll_debug);
        btn_load_nmea = (Button) view.findViewById(R.id.btn_load_nmea);
        btn_test = (Button) view.findViewById(R.id.btn_test);
        btn_export_db = (Button) view.findViewById(R.id.btn_export_db);
        btn_load_nmea.setOnClickListener(this);
        btn_test.setOnClickListener(this);
        btn_export_db.setOnClickListener(this);

        tv_count = (TextView) view.findViewById(R.id.tv_count);

        debugLayout.setVisibility(View.GONE);
        btn_follow_path = (ImageButton) view.findViewById(R.id.ibtn_follow_path);
        btn_follow_path.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity; each button is a distinct view, so at most one handler runs per
        // click.
        if (v == btn_load_nmea) onLoadNmeaClick();
        if (v == btn_test) onTestClick();
        if (v == btn_export_db) onExportDbClick();
        if (v == btn_follow_path) onFollowPathClick();
    }


    /**
     * Listens on the filter built in onCreateView. ACTION_GPS and ACTION_STATUS are registered
     * too, but only ACTION_NMEA is acted on, and only while the toggle is checked.
     */
    private class NmeaReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( (log_toggle.isChecked()==true) && (intent.getAction().compareTo("ACTION_NMEA")==0) )
            {
                // A missing TIME extra gives 0; the sentence text comes from the NMEA extra.
                long time = intent.getLongExtra("TIME",0);
                String input = intent.getStringExtra("NMEA");
                onNmeaSentence(time, input);
            }
        }
    }


    /**
     * Empties the sentence text and puts every slot back to its heading and placeholder value.
     */
    public void clearDisplay() {
        tvNmea.setText("");
        refreshAllItems();
    }

    public void refreshAllItems() {
        for (int i = 0; i < 6; i++) {
            refreshItem(i);
        }
    }

    /**
     * The arrays map a slot index to its top and bottom views, and indexes outside 0..5 are
     * ignored. The slot is reset to the heading for its type with a placeholder; for example, type
     * 1 shows 00:00:00. A type code outside 0..8 leaves both texts unchanged.
     */
    public void refreshItem(int index) {
        TextView tvs_top[] = new TextView[]{tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView tvs_btm[] = new TextView[]{tv1_bottom, tv2_bottom, tv3_bottom, tv4_bottom, tv5_bottom, tv6_bottom};
        if ((index < 0) || (index > 5)) return;

        switch (ll_item_idx[index]) {
            case 0:
                tvs_top[index].setText(context.getString(R.string.DATE));
                tvs_btm[index].setText("--");
                break;
            case 1:
                tvs_top[index].setText(context.getString(R.string.DURATION));
                tvs_btm[index].setText("00:00:00");
                break;
            case 2:
                tvs_top[index].setText(context.getString(R.string.LATLNG_SHORT));
                tvs_btm[index].setText("---");
                break;
            case 3:
                tvs_top[index].setText(context.getString(R.string.ALTITUDE));
                tvs_btm[index].setText("---");
                break;
            case 4:
                tvs_top[index].setText(context.getString(R.string.COMPASS));
                tvs_btm[index].setText("---");
                break;
            case 5:
                tvs_top[index].setText(context.getString(R.string.SAT));
                tvs_btm[index].setText("---");
                break;
            case 6:
                tvs_top[index].setText("PDOP");
                tvs_btm[index].setText("---");
                break;
            case 7:
                tvs_top[index].setText("HDOP");
                tvs_btm[index].setText("---");
                break;
            case 8:
                tvs_top[index].setText(context.getString(R.string.SPEED));
                tvs_btm[index].setText("---");
                break;


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.logVerbose("nmea", "DetialMap:onCreateView");
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_logger, container, false);
        initViews(view);
        app = (Myapp) getActivity().getApplication();

        //mapView
        try {
            // Initializes the Maps SDK before the MapView is used; a failure is only printed and
            // the view is still built.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView = (MapView) view.findViewById(R.id.map);
        // MapView needs its host to forward lifecycle calls, beginning with onCreate here; the
        // matching calls are in onResume, onPause, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);

        //get map async
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // The my-location layer is shown but its recenter button is turned off; following
                // is handled by drawPath instead.
                map.setMyLocationEnabled(true);
            }
        });

        if (savedInstanceState != null) {
            Log.v("nmea", "savedInstanceState restore:");
            clearPending();
        }

        checkGpsAvailable();
        // Preferences must be loaded before the display mode and the item settings are read from
        // app.
        app.loadPreferences(getActivity(), context);
        showFlags = app.getDisplayMode();
        showHideItems(showFlags);

        //gps_items
        loadItemSettings();
        // Rows are shown and slots reset only after loadItemSettings has filled ll_row_visible and
        // ll_item_idx.
        updateRowVisibility();
        clearDisplay();

        // Recomputes the elapsed time from startTime on every tick, so a late tick does not make
        // the readout drift. It reposts itself every 5 ms until its callbacks are removed.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                elapsedTime = System.currentTimeMillis() - startTime;
                updateElapsed(elapsedTime);
                timerHandler.postDelayed(this, 5);
            }
        };

        // The toggle gets its own listener instead of the fragment's onClick.
        log_toggle.setOnClickListener(toggleClickListener);

        // Registered here and unregistered in onDestroyView, so sentences are only handled while
        // the view exists.
        mNmeaReceiver=new NmeaReceiver();
        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction("ACTION_NMEA");
        filter.addAction("ACTION_GPS");
        filter.addAction("ACTION_STATUS");
        getActivity().registerReceiver(mNmeaReceiver,filter);

        //check log mode
        SummaryData latest_summary_data = SummaryDb.loadSummary(context, "nmea.db", "", "order by STARTTIME_MS desc", "limit 1", "");
        {
            // The sentence count is used only for the debug log line.
            int sen_cnt = TableUtils.countRows(context, "nmea.db", "sentence", "");
            Log.d(LOG_TAG, "Activity_Logger : onCreateView: " + latest_summary_data.describe() + ", sen cnt=" + sen_cnt);
        }
        // If the newest summary row by STARTTIME_MS still says logging, logging was on when the
        // view went away. The timer then restarts from that row's timestamp and the log service is
        // started again.
        if (latest_summary_data.logging == true) {
            resumeLogging(latest_summary_data.timestamp);
        }

        // statusRunnable first fires after one second and then reposts every second until
        // onDestroyView removes it.
        refreshHandler = new Handler();
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                refreshStatus();
                refreshHandler.postDelayed(this, 1000);
            }
        };
        refreshHandler.postDelayed(statusRunnable, 1000);

        // Following starts on each time the view is created, and the icon is set to match.
        follow_path = true;
        updateFollowIcon();
        return view;
    }

    /**
     * Runs after the toggle has already flipped, so isChecked is the new state. Starting needs the
     * GPS provider enabled; otherwise a message is shown and the toggle is turned back off.
     */
    public void toggleLogging() {
        clearPending();
        if (log_toggle.isChecked() == true) {
            //start logging

            locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps_enabled == false)
            {
                DialogHelper.showMessage(context, getString(R.string.app_name), getString(R.string.GPS_DISABLE));
                log_toggle.setChecked(false);

            } else {
                // Keeps an earlier start time across stop and start for as long as clearTrack has
                // not reset it.
                if (start_time_set == false) {
                    startTime = System.currentTimeMillis();
                    start_time_set = true;
                }
                // Removing before posting keeps only one copy of the ticker running.
                timerHandler.removeCallbacks(timerRunnable);
                timerHandler.postDelayed(timerRunnable, 0);

                // Marks the newest summary row as logging with the current time; onCreateView
                // later reads this to resume.
                SummaryData sd = SummaryDb.loadSummary(context, "nmea.db", "", "order by STARTTIME_MS desc", "limit 1", "");
                sd.timestamp = System.currentTimeMillis();
                sd.logging = true;
                SummaryDb.updateSummary(context, sd);
                ((Activity_logger_tab) getActivity()).startLogService();
            }
        } else {
            ((Activity_logger_tab) getActivity()).stopLogService();
            // Stops in this order: the service, then the ticker, then the logging flag in the
            // summary row, and finally the save-or-discard question.
            timerHandler.removeCallbacks(timerRunnable);
            SummaryData sd = SummaryDb.loadSummary(context, "nmea.db", "", "order by STARTTIME_MS desc", "limit 1", "");
            sd.logging = false;
            SummaryDb.updateSummary(context, sd);

            //popup dialog of save/discard/cancel
            showStopDialog();
        }
    }

    /**
     * Works like the start branch of toggleLogging but takes the start time from the stored
     * summary timestamp and does not write the summary row. For example, a stored time 60,000 ms
     * before now makes the duration readout start at 00:01:00.
     */
    public void resumeLogging(long time) {
        clearPending();
        log_toggle.setChecked(true);
        locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps_enabled == false)
        {
            DialogHelper.showMessage(context, getString(R.string.app_name), getString(R.string.GPS_DISABLE));
            log_toggle.setChecked(false);
        }
        else {
            if (start_time_set == false) {
                startTime = time;
                start_time_set = true;
            }
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 0);

            ((Activity_logger_tab) getActivity()).startLogService();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Display-settings result: the mode is read again from app and applied only if it differs
        // from showFlags.
        if (requestCode == MY_REQ_CODE_SHOWDIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                display_mode = app.getDisplayMode();
                if (showFlags != display_mode) {
                    showFlags = display_mode;
                    showHideItems(display_mode);
                }
            } else {
                Log.w("ActivityResult", "Unknown Activity Result! " + resultCode);
            }
        } else if (requestCode == MY_REQ_CODE_SAVING) {
            // Save result: the saved file is handed to a media scan, then the in-memory track and
            // the sentence table are cleared before the confirmation. A cancelled save keeps
            // everything.
            if (resultCode == Activity.RESULT_OK)
            {
                String[] filenames = new String[]{app.getSelectedFile()};
                FileShare.scanFiles(context, filenames);

                //delete sentences & track points
                clearTrack();
                // The track is cleared first and the table second, so both the map and the stored
                // rows are empty after a completed save.
                deleteSentences();

                DialogHelper.showMessage(context, getString(R.string.app_name), getString(R.string.SAVE_COMPLETED));
            }
        }
    }

    /**
     * For example, mode 0x1001 shows both views, with the text fixed at 85 dp and weight 0 so the
     * map takes the rest. Mode 0x1000 shows only the text, filling the space. Mode 0x0001 shows
     * only the map and leaves the text layout parameters as they were.
     */
    public void showHideItems(int mode) {
        Log.v("nmea", "ShowHideItems value=" + String.format("%04X", mode));
        boolean gmap_visible = false;
        boolean nmea_visible = false;

        gmap_visible = ((mode & 0x0001) == 0x0001) ? true : false;
        gmapLayout.setVisibility((gmap_visible) ? LinearLayout.VISIBLE : LinearLayout.GONE);
        nmea_visible = ((mode & 0x1000) == 0x1000) ? true : false;
        tvNmea.setVisibility((nmea_visible) ? LinearLayout.VISIBLE : LinearLayout.GONE);
        nmeaLayout.setVisibility((nmea_visible) ? LinearLayout.VISIBLE : LinearLayout.GONE);

        //if both views are visible, nmea view has weight 0.0 and fixed height 85
        if ((gmap_visible == true) && (nmea_visible == true)) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) nmeaLayout.getLayoutParams();
            ll.height = (int) FileShare.dpToPx(context, 85);
            ll.weight = 0.0f;
        } else if ((gmap_visible == false) && (nmea_visible == true)) { //if only nmea view visible, variable height and weight 1.0
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) nmeaLayout.getLayoutParams();
            ll.height = LinearLayout.LayoutParams.MATCH_PARENT;
            ll.weight = 1.0f;
        }
    }

    //check if gps available
    public void checkGpsAvailable(){
        //Is gps available?
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) == false) {
            // A device without the location feature only gets a message; otherwise the GPS
            // provider state is read and passed to handleGpsState.
            DialogHelper.showMessage(context, getString(R.string.app_name), getString(R.string.NO_GPS_SENSOR));
        } else {
            locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            handleGpsState(gps_enabled);
        }
    }


    private void handleGpsState(boolean gps_enabled) {
      }

    //process GPS for trackpoint
    public void processFix(NMEAData data) {
        // Readouts update for every valid sentence, even when no track point is added.
        updateItemViews(data);
        // A point is added only when both flag bits 0x02 and 0x04 are set, the same bits that gate
        // the latitude and longitude readouts in updateItemViews.
        if (((data.flags & 0x02) == 0x02) && ((data.flags & 0x04) == 0x04)) {

            //add to track point
            int size = app.getTrackPointCount();
            MyLatLng nextTrackPoint = new MyLatLng(data.latitude, data.longitude);
            if (size == 0) {
                app.addTrackPoint(nextTrackPoint);

            } else {
                last_latlng = app.getTrackPoint(size - 1);
                // Consecutive identical positions are stored once, so a receiver that is not
                // moving does not grow the list.
                if ((last_latlng.lat != nextTrackPoint.lat) || (last_latlng.lng != nextTrackPoint.lng)) {
                    app.addTrackPoint(nextTrackPoint);

                }
            }
        }
        // Trims by removing index 1 each time, which keeps index 0 as the first point of the
        // track; at 100 points one removal leaves 99.
        while (app.trackPoints.size() >= 100) {
            app.trackPoints.remove(1);

        }
    }



    /**
     * Entry point for each received sentence. Sentences shorter than two characters, and any
     * received while the toggle is off, are ignored; the length check also keeps the two-character
     * substring below in range.
     */
    public void onNmeaSentence(long time, String input_data) {
        boolean added_sentence = false;
        {
            if ( (log_toggle.isChecked()==false) || (input_data.length()<2) )
            {
                //do nothing
            }
            else
            {
                StringBuffer sb;
                int len = input_data.length();
                String s2_end;
                String s1_end = input_data.substring(len-1);

                //add end char
                s2_end = input_data.substring(len - 2);
                // Normalizes the ending to CRLF before parsing and display. For example, "...*47"
                // gains "\r\n", "...*47\r" gains "\n", and "...*47\n" gets "\r" inserted before
                // its final newline; an existing "\r\n" is kept.
                if (s2_end.compareTo("\r\n") == 0) {
                    //DO NOT
                } else if (s1_end.compareTo("\r") == 0) {
                    //ADD after \r
                    input_data = input_data + "\n";
                } else {
                    //ADD after
                    if (s1_end.compareTo("\n") == 0) {
                        //ADD before 0A
                        sb = new StringBuffer(input_data);
                        input_data = sb.insert(len - 1, "\r").toString();
                    } else {
                        input_data = input_data + "\r\n";
                    }

                }
                // Only a sentence that gives valid data with status 0 updates the readouts and
                // track; addSentenceIfMatches then decides whether it joins the saved list and the
                // text.
                app.parseNmeaSentence(context, input_data);
                if (app.hasValidNmea()) {
                    NMEAData data = app.getNmeaData(context);
                    if (data.status == 0) {
                        processFix(data);
                        clearPending();
                        added_sentence = app.addSentenceIfMatches(data, input_data);
                    }
                }
                // Once more than 15 sentences are saved, the text is emptied before this one is
                // appended, so the view restarts with the current sentence.
                if (app.getSavedSentenceCount() > 15) {

                    tvNmea.setText("");
                }
                if (added_sentence == true) {
                    tvNmea.append(input_data);
                }
                // This is the same bit as the NMEA view flag, since 0x1000 equals 4096, so the
                // text auto-scrolls whenever it is enabled.
                boolean autoscroll = ((app.getDisplayMode() & 0x1000) == 4096) ? true : false;
                if (autoscroll) {
                    // Full text height minus view height is how far the text overflows, and
                    // scrolling by that amount shows the last line. For example, 600 px of text in
                    // a 255 px view scrolls to 345; text shorter than the view scrolls back to 0.
                    final int hidden_height = tvNmea.getLayout().getLineTop(tvNmea.getLineCount()) -
                            tvNmea.getHeight();
                    if (hidden_height > 0) {
                        tvNmea.scrollTo(0, hidden_height);
                    } else {
                        tvNmea.scrollTo(0, 0);
                    }
                }
                if (app.getSavedSentenceCount() > 15) {

                    // Clearing the list restarts the count, so the text is emptied again after the
                    // next batch of more than 15 saved sentences.
                    app.savedSentences.clear();
                    clearPending();
                }
            }

        }

    }


    /**
     * Copies each listed database into the NMEA folder as basename_yyyyMMddHHmmss.db, with
     * basename taken from Utils.stripExtension. A result of 0 is logged as OK and any other value
     * as Fail; the outcome goes only to the log.
     */
    public void copyDbToSdcard() {
        final String[] SRC_FILENAME = new String[]{
                "nmea.db"
        };
        int RESULT[];
        String DTSTRING = "";
        StringBuilder sb = new StringBuilder();
        String basename;
        String dst_filename[];
        //remove extension
        dst_filename = new String[SRC_FILENAME.length];
        RESULT = new int[SRC_FILENAME.length];
        for (int i = 0; i < SRC_FILENAME.length; i++) {
            basename = Utils.stripExtension(SRC_FILENAME[i]);
            // The timestamp is taken inside the loop, once per file.
            DTSTRING = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
            dst_filename[i] = Myapp.getNmeaFolder() + "/" + basename + "_" + DTSTRING + ".db";
            RESULT[i] = DatabaseExporter.exportDatabase(context, SRC_FILENAME[i], dst_filename[i]);
            sb.append(SRC_FILENAME[i] + " -> " + ((RESULT[i] == 0) ? "OK" : "Fail") + "\r\n");

        }
        String slog = "copy_db_to_sdcard: ";
        Log.d(LOG_TAG, slog);
        Log.d(LOG_TAG, sb.toString());
    }

    /**
     * Empties the sentence table of nmea.db; the in-memory track is cleared separately by
     * clearTrack.
     */
    public void deleteSentences() {
        TableUtils.deleteAllRows(context, "nmea.db", "sentence");
        clearPending();
    }

    public void onLoadNmeaClick() {
        String sLog = "onLoadNMEA_click: ";
        Log.d(LOG_TAG, sLog);
        ((Activity_logger_tab) getActivity()).openFileManager();
    }

    /**
     * Debug action: times one row count of the sentence table and shows the count with the elapsed
     * milliseconds.
     */
    public void onTestClick() {
        String sLog = "onBtnTest_click: ";
        Log.d(LOG_TAG, sLog);

        long st = System.currentTimeMillis();
        int cnt = TableUtils.countRows(context, "nmea.db", "sentence", "");
        long et = System.currentTimeMillis();
        String message = String.format("DB : count=%d, access=%d ms", cnt,(et-st));
        DialogHelper.showMessage(context, "Message", message);
    }

    public void onExportDbClick() {
        String sLog = "onBtnExportDB_click: ";
        Log.d(LOG_TAG, sLog);

        copyDbToSdcard();
        DialogHelper.showMessage(context, "Message", "Export db to sdcard");
    }

    /**
     * Writes only the fields whose flag bit is set in data.flags, so a readout keeps its last
     * value when a sentence lacks that field. Type 1 is not handled here because updateElapsed
     * fills the duration.
     */
    public void updateItemViews(NMEAData data) {
        TextView tvs_top[] = new TextView[]{tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView tvs_btm[] = new TextView[]{tv1_bottom, tv2_bottom, tv3_bottom, tv4_bottom, tv5_bottom, tv6_bottom};

        for (int i = 0; i < ll_item_idx.length; i++) {
            switch (ll_item_idx[i]) {
                case 0: //date + time
                    if ((data.flags & 0x40) == 0x40)
                    {
                        // The date line reuses the last stored hour, minute and second, so a date
                        // can be shown even when no time arrives with it.
                        tvs_top[i].setText(DateUtil.formatDate(data.year, data.month, data.day, last_h, last_m, last_s, app.isLocalTime()));
                    }
                    if ((data.flags & 0x01) == 0x01)
                    {
                        // Only the time fields come from data; the year, month and day are
                        // constants here. Without local time, " (UTC)" is appended, and the time
                        // is kept for the next date update.
                        tvs_btm[i].setText("" + DateUtil.formatTime(2016, 7, 1, data.hour, data.minute, data.second, app.isLocalTime())  + ((app.isLocalTime()) ? "" : " (UTC)"));
                        last_h = data.hour;
                        last_m = data.minute;
                        last_s = data.second;
                    }

                    break;
                case 2: //latlng
                    if ((data.flags & 0x02) == 0x02) {
                        tvs_top[i].setText(data.formatLatitude());
                    }
                    if ((data.flags & 0x04) == 0x04) {
                        tvs_btm[i].setText(data.formatLongitude());
                    }
                    break;
                case 3: //altitude
                    if ((data.flags & 0x20) == 0x20) {
                        tvs_top[i].setText(context.getString(R.string.ALTITUDE));
                        tvs_btm[i].setText(data.formatAltitude(true));
                    }
                    break;
                case 4: //compass
                    if ((data.flags & 0x100) == 0x100) {
                        tvs_top[i].setText(context.getString(R.string.COMPASS));
                        tvs_btm[i].setText(String.format("%.1f\u00b0", data.course));
                    }
                    break;
                case 5: //sat + fix mode
                    // The heading is always set. When both bit 0x10 and bit 0x800 are set, the fix
                    // mode written second replaces the satellite count. fixType 2 shows 2D, 3
                    // shows 3D, and any other value shows No fix.
                    tvs_top[i].setText(context.getString(R.string.SAT));

                    if ((data.flags & 0x10) == 0x10) {
                        tvs_btm[i].setText(String.format("%d", data.satellites));
                    }

                    if ((data.flags & 0x800) == 0x800) {
                        String fixmode = "No fix";
                        if (data.fixType == 2)
                            fixmode = "2D fix";
                        else if (data.fixType == 3)
                            fixmode = "3D fix";

                        tvs_btm[i].setText(fixmode);
                    }
                    break;
                case 6: //PDOP
                    if ((data.flags & 0x400) == 0x400) {
                        tvs_top[i].setText("PDOP");
                        tvs_btm[i].setText(String.format("%.1f", data.pdop));
                    }
                    break;
                case 7: //HDOP
                    if ((data.flags & 0x200) == 0x200) {
                        tvs_top[i].setText("HDOP");
                        tvs_btm[i].setText(String.format("%.1f", data.hdop));
                    }
                    break;
                case 8: //SPEED
                    if ((data.flags & 0x80)== 0x80) {
                        tvs_top[i].setText(context.getString(R.string.SPEED));
                        tvs_btm[i].setText(data.formatSpeed(true ));
                    }
                    break;
            }
        }

    }


    /**
     * Runs each second from statusRunnable. It shows the LOG string, a space and the stored
     * sentence count on the toggle, redraws the path, and shows the track point count in the debug
     * row.
     */
    public void refreshStatus() {
        int cnt = TableUtils.countRows(context, "nmea.db", "sentence", "");
        log_toggle.setText(getString(R.string.LOG) + " " + cnt);
        drawPath();
        tv_count.setText("lnglng=" + app.trackPoints.size());
    }


    private void clearPending() {
    }



    public void openLocationSettings(View v) {
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(i);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds through a float count of seconds. For
     * example, 3,725,500 ms is 3725.5 s, giving h 1, m 2, s 5 and the text 01:02:05. Only slots of
     * type 1 are updated.
     */
    void updateElapsed(long elapsedTime) {
        float second = (float) (((float) elapsedTime) / 1000.0);
        long h = (long) (second / (3600.0f));
        long m = (long) ((second - h * 3600) / (60.0));
        long s = (long) (second - h * 3600 - m * 60);
        long ms = (long) ((second - h * 3600 - m * 60 - s) * 1000.0f);
        String elapsed_time = "";

        elapsed_time = String.format("%02d:%02d:%02d", h, m, s);
        TextView tvs_top[] = new TextView[]{tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView tvs_btm[] = new TextView[]{tv1_bottom, tv2_bottom, tv3_bottom, tv4_bottom, tv5_bottom, tv6_bottom};
        for (int i = 0; i < ll_item_idx.length; i++) {
            if (ll_item_idx[i] == 1) {
                tvs_btm[i].setText(elapsed_time);
            }
        }
    }

    /**
     * Opens Activity_save only when the sentence table has rows and external storage is mounted.
     * The chosen extension goes in KEY_FILE_EXT, and the result comes back as MY_REQ_CODE_SAVING.
     */
    public void startSaveActivity(View v) {

        int cnt = TableUtils.countRows(context, "nmea.db", "sentence", "");
        if (cnt == 0)
        {
            DialogHelper.showMessage(context,context.getString(R.string.app_name), context.getString(R.string.NO_DATA_TO_SAVE));
        } else if (StorageUtil.isExternalStorageMounted() == false)
        {
            Toast.makeText(context, context.getString(R.string.SDCardNotFound), Toast.LENGTH_LONG).show();
        } else {
            Intent i;
            i = new Intent(context, Activity_save.class);
            Bundle b = new Bundle();
            b.putString("KEY_FILE_EXT", file_ext);
            i.putExtras(b);
            startActivityForResult(i, MY_REQ_CODE_SAVING);
        }
    }



    /**
     * Rebuilds the whole overlay from app's track points on each call. The previous line and
     * marker are removed, a new polyline is built, and a red marker is placed on the last point;
     * with no points nothing changes.
     */
    public void drawPath() {
        MyLatLng nextTrackPoint = new MyLatLng(0,0);
        int size = app.getTrackPointCount();
        if (size != 0) {

            //remove previous track
            if (pathline != null) pathline.remove();

            if (end_marker != null) end_marker.remove();

            PolylineOptions po = new PolylineOptions();
            po.width(5);
            po.color(0xFF139E9C);
            for (int i = 0; i < size; i++) {
                nextTrackPoint = app.getTrackPoint(i);
                if (i == size - 1) {
                    // Stored coordinates are divided by 10,000,000 to give LatLng values; for
                    // example, 473977000 becomes 47.3977.
                    end_marker = map.addMarker(new MarkerOptions().position(new LatLng(nextTrackPoint.lat / 10000000.0, nextTrackPoint.lng / 10000000.0)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                }
                po.add(new LatLng(nextTrackPoint.lat / 10000000.0, nextTrackPoint.lng / 10000000.0));
            }
            pathline = map.addPolyline(po);
            // After the loop nextTrackPoint holds the last point, so the camera centers on the
            // newest position. With fewer than 10 points it zooms to 17; from 10 points on it
            // keeps the current zoom.
            if (follow_path == true) {
                CameraPosition.Builder cpb = new CameraPosition.Builder();
                cpb.target(new LatLng(nextTrackPoint.lat / 10000000.0, nextTrackPoint.lng / 10000000.0));
                if (size < 10) {
                    cpb.zoom(17.0f);
                } else {
                    cpb.zoom(map.getCameraPosition().zoom);
                }

                CameraPosition cp = cpb.build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            }
        }

    }


    /**
     * Each handler opens the item dialog for its zero-based slot, so Item1 maps to slot 0 and
     * Item6 to slot 5.
     */
    public void OnLL_Item1_Click(View v) {
        showItemDialog(0);
    }

    public void OnLL_Item2_Click(View v) {
        showItemDialog(1);
    }

    public void OnLL_Item3_Click(View v) {
        showItemDialog(2);
    }

    public void OnLL_Item4_Click(View v) {
        showItemDialog(3);
    }

    public void OnLL_Item5_Click(View v) {
        showItemDialog(4);
    }

    public void OnLL_Item6_Click(View v) {
        showItemDialog(5);
    }

    /**
     * Radio buttons radio0 to radio8 stand for type codes 0 to 8, and the current type of slot idx
     * is pre-checked. CHANGE writes the checked type to the slot, while DELETE hides the whole row
     * that holds the slot.
     */
    public void showItemDialog(final int idx) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_display_items, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final RadioGroup radioGroup;
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);

        final RadioButton radbtns[] = new RadioButton[9];
        int[] rad_btnIds = new int[]{
                R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5,
                R.id.radio6, R.id.radio7, R.id.radio8
        };

        for (int i = 0; i < rad_btnIds.length; i++) {
            radbtns[i] = (RadioButton) view.findViewById(rad_btnIds[i]);
        }


        switch (ll_item_idx[idx]) {
            case 0:
                radbtns[0].setChecked(true);
                break;
            case 1:
                radbtns[1].setChecked(true);
                break;
            case 2:
                radbtns[2].setChecked(true);
                break;
            case 3:
                radbtns[3].setChecked(true);
                break;
            case 4:
                radbtns[4].setChecked(true);
                break;
            case 5:
                radbtns[5].setChecked(true);
                break;
            case 6:
                radbtns[6].setChecked(true);
                break;
            case 7:
                radbtns[7].setChecked(true);
                break;
            case 8:
                radbtns[8].setChecked(true);
                break;
        }
        // Both buttons are standard dialog buttons, so the dialog closes after either handler
        // runs.
        builder.setPositiveButton(getString(R.string.CHANGE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selected_idx = 0;
                // If no button is checked, selected_idx stays 0, the date and time type.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio0:
                        selected_idx = 0;
                        break;
                    case R.id.radio1:
                        selected_idx = 1;
                        break;
                    case R.id.radio2:
                        selected_idx = 2;
                        break;
                    case R.id.radio3:
                        selected_idx = 3;
                        break;
                    case R.id.radio4:
                        selected_idx = 4;
                        break;
                    case R.id.radio5:
                        selected_idx = 5;
                        break;
                    case R.id.radio6:
                        selected_idx = 6;
                        break;
                    case R.id.radio7:
                        selected_idx = 7;
                        break;
                    case R.id.radio8:
                        selected_idx = 8;
                        break;
                }
                setItemType(idx, selected_idx);
            }
        });

        builder.setNegativeButton(context.getString(R.string.DELETE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Each row holds two slots: slots 0 and 1 are row 0, 2 and 3 are row 1, and 4 and
                // 5 are row 2. For example, slot 3 hides row 1. The change stays in memory until
                // saveItemSettings copies it to app.showItems.
                int ll_row = idx/2;
                Log.v("nmea", "gps item idx=" + idx + " , ll_row=" + ll_row);
                setRowVisible(ll_row, false);
                updateRowVisibility();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * No range check; callers pass row indexes 0 to 2.
     */
    public void setRowVisible(int idx, boolean visible) {
        ll_row_visible[idx] = visible;
    }

    public void updateRowVisibility() {
        for (int i = 0; i < 3; i++) {
            if (ll_row_visible[i] == true) {
                ll_row[i].setVisibility(LinearLayout.VISIBLE);
            } else {
                ll_row[i].setVisibility(LinearLayout.GONE);
            }
        }
    }

    /**
     * Out-of-range slots are ignored. The slot shows the new type's heading and placeholder until
     * the next sentence fills it.
     */
    public void setItemType(int idx, int type) {
        if ((idx < 0) || (idx > 5)) return;
        ll_item_idx[idx] = type;
        refreshItem(idx);
    }


    /**
     * A ToggleButton flips its checked state before calling this listener, so toggleLogging sees
     * the new state.
     */
    ToggleButton.OnClickListener toggleClickListener = new ToggleButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton tb = (ToggleButton) v;
            if (tb.equals(log_toggle)) {
                toggleLogging();
            }
        }
    };

    /**
     * Reveals the first hidden row, checking in order from 0 to 2, one row per call; when every
     * row is already visible only the views are refreshed.
     */
    public void showNextRow() {
        for (int i = 0; i < 3; i++) {
            if (ll_row_visible[i] == false) {
                ll_row_visible[i] = true;
                break;
            }
        }
        updateRowVisibility();
    }

    /**
     * Copies row visibility and slot types from app.showItems into the local arrays.
     * saveItemSettings writes them back and is called from onDestroyView before preferences are
     * saved.
     */
    public void loadItemSettings() {
        GPSShowItemsData obj = app.showItems;
        for (int i = 0; i < 3; i++) {
            ll_row_visible[i] = obj.lineVisible[i];
        }
        for (int i = 0; i < 6; i++) {
            ll_item_idx[i] = obj.itemIds[i];
        }
    }

    public void saveItemSettings() {
        for (int i = 0; i < 3; i++) {
            app.showItems.lineVisible[i] = ll_row_visible[i];
        }
        for (int i = 0; i < 6; i++) {
            app.showItems.itemIds[i] = ll_item_idx[i];
        }
    }

    /**
     * Shown after logging has stopped. Save leads to the extension choice, Discard asks for
     * confirmation, and Cancel only closes, leaving the data in place.
     */
    public void showStopDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_pause_stop, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.app_name));
        builder.setView(view);

        final Button btn_save = (Button) view.findViewById(R.id.btn_save);
        final Button btn_discard = (Button) view.findViewById(R.id.btn_discard);
        final Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        final AlertDialog dialog = builder.create();

        //save button
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Save_DB_and_Export_CSV();
            }
        });

        //discard
        btn_discard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                showDiscardDialog();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                dialog.cancel();
            }

        });


        dialog.show();
    }

    /**
     * Clears the in-memory saved sentence list, then asks for an extension: rad_txt gives "txt"
     * and any other choice gives "nmea" before startSaveActivity runs. The sentence table itself
     * is left as it is.
     */
    public void Save_DB_and_Export_CSV() {
        String slog = "Save_DB_and_Export_CSV";
        Log.v("nmea", slog);
        app.savedSentences.clear();
        clearPending();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_file_ext, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.SAVE));
        builder.setView(view);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_fileExt);


        builder.setPositiveButton(context.getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        if (selectedId == R.id.rad_txt) {
                            file_ext = "txt";
                        } else {
                            file_ext = "nmea";
                        }
                        // startSaveActivity does not read its view argument, so null is passed.
                        startSaveActivity(null);

                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Empties app's saved sentences and track points, resets the readouts and, when a path was
     * drawn, clears the map.
     */
    public void clearTrack() {
        app.clearSavedSentences();
        app.clearTrackPoints();
        clearDisplay();
        clearPending();
        if (pathline != null) {
            // The stored line and marker fields are then set to null, so the next drawPath starts
            // with nothing left to remove.
            map.clear();
            end_marker.remove();
            pathline.remove();
            pathline = null;
            end_marker = null;
        }

        // While logging continues, the ticker and start time are kept so the duration keeps
        // counting; once stopped, the next start takes a new start time.
        if (log_toggle.isChecked() == false) {
            timerHandler.removeCallbacks(timerRunnable);
            start_time_set = false;
        }
    }

    /**
     * A confirmation that cannot be cancelled by touching outside it. OK clears the track and
     * deletes every stored sentence, while Cancel keeps them.
     */
    public void showDiscardDialog() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.ASK_DISCARD))
                .setPositiveButton(context.getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                clearTrack();
                                deleteSentences();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Forwards the state so the MapView can restore itself when onCreate receives the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("nmea", "onSaveInstanceState:");
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Applies a new display mask only when it differs from the current one.
     */
    public void setShowFlags(int show_flags) {
        if (showFlags != show_flags) {
            showFlags = show_flags;
            showHideItems(showFlags);
        }
    }


    /**
     * Runs on every resume. It checks GPS again, initializes both databases and inserts a summary
     * row with logging off when no row has id>0, so the latest-summary lookups have a row to read.
     */
    @Override
    public void onResume() {
        Logout.logVerbose("nmea", "");
        checkGpsAvailable();

        NmeaDb.initialize(context);
        SummaryDb.initialize(context);

        {
            int cnt = TableUtils.countRows(context, "nmea.db", "summary", "where id>0");
            if (cnt == 0) {
                SummaryData sd = new SummaryData();
                sd.timestamp = System.currentTimeMillis();
                sd.logging = false;
                SummaryDb.insertSummary(context, sd);
            }
        }
        // The MapView is resumed before super.onResume.
        mapView.onResume();
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }

    /**
     * Undoes onCreateView: it stops both handlers, unregisters the receiver, saves item settings
     * and preferences, and empties the in-memory sentences and track.
     */
    @Override
    public void onDestroyView() {
        Logout.logVerbose(LOG_TAG, "");

        refreshHandler.removeCallbacksAndMessages(null);
        // onCreateView starts the duration timer again while logging is on.
        timerHandler.removeCallbacks(timerRunnable);
        getActivity().unregisterReceiver(mNmeaReceiver);
        saveItemSettings();
        app.savePreferences(getActivity(), context);
        app.clearSavedSentences();
        app.clearTrackPoints();
        // Looks up the map fragment by the map id and removes it through the activity's fragment
        // manager; any failure is only printed.
        Fragment fragment = (getChildFragmentManager().findFragmentById(R.id.map));
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }


    /**
     * Flips following; drawPath reads the flag on its next one-second run.
     */
    public void onFollowPathClick() {
        String sLog = "onFollow_path_click: ";
        Log.d(LOG_TAG, sLog);

        follow_path = !follow_path;
        updateFollowIcon();
    }

    public void updateFollowIcon() {
        // The icon is chosen from follow_path, so it always matches the current following state.
        btn_follow_path.setImageDrawable( ContextCompat.getDrawable(context,(follow_path)?R.drawable.icon_follow_path:R.drawable.icon_not_follow_path));
    }
}
