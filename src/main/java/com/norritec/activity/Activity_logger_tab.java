/*
 * Hosts a two-tab screen, with the logger fragment at index 0 and a GPS status fragment at index
 * 1, and sends menu, key and layout clicks to the logger fragment. onCreate initialises both
 * databases and adds a summary row when none has an id above 0. It also registers an "ACTION_GPS"
 * broadcast receiver and an orientation sensor listener, and onDestroy unregisters both. Each
 * location broadcast rebuilds a geomagnetic model, which can add declination to the azimuth taken
 * from rotation-vector or orientation sensor events. The activity also starts and stops the NMEA
 * logging service, and it loads NMEA files picked in a file manager through a background task that
 * reports back through the message handler.
 */
package com.norritec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;

import com.norritec.Service.LogNMEAService;
import com.norritec.database.NmeaDb;
import com.norritec.database.SummaryDb;
import com.norritec.database.TableUtils;
import com.norritec.dialog.FragmentTabAdapter;
import com.norritec.data.SummaryData;
import com.norritec.fm.fileManager_activity;
import com.norritec.gnss.GnssHelper;
import com.norritec.gnss.MathUtil;
import com.norritec.gpsstatus.GpsStatusFragment;
import com.norritec.misc.AppNavigator;
import com.norritec.misc.DialogHelper;
import com.norritec.misc.Logout;
import com.norritec.misc.Utils;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

public class Activity_logger_tab extends AppCompatActivity implements SensorEventListener {
    Context context = this;
    Myapp myApp;
    /**
     * From this SDK level on, startLogService uses startForegroundService instead of startService.
     */
    final int requiredSdkLevel = 26;

    final int requestCodeSettings = 1;
    final int requestCodeService = 2;
    final int requestCodeOpenFile = 1000;
    /**
     * requestCodeLoad is the only one of these codes in use: openFileManager starts with it and
     * onActivityResult matches it. The settings screen is started with a literal 1000.
     */
    final int requestCodeLoad = 1001;

    FragmentTabAdapter loggerAdapter;
    LogNMEAService logService;
    Handler messageHandler;
    ProgressDialog progressDialog;

    GpsReceiver gpsReceiver;
    final String logTag = "NMEALogger";

    private SensorManager sensorManager;
    /**
     * Static scratch buffers that every sensor event reuses. The 16-element matrix is the 4x4 form
     * that getRotationMatrixFromVector and getOrientation accept.
     */
    private static float[] rotationMatrix = new float[16];
    private static float[] remappedMatrix = new float[16];
    private static float[] orientationAngles = new float[3];
    private static float[] vectorBuffer = new float[4];
    /**
     * Static, so once it becomes true it stays true for the process. After that, every rotation
     * event is truncated through copyVectorValues.
     */
    private static boolean vectorsTruncated = false;
    private GeomagneticField geomagneticField;
    /**
     * When true and a geomagnetic field has been received, onSensorChanged adds the local
     * declination to the azimuth.
     */
    boolean declinationEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger_tab);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The result stays CANCELED unless other code changes it before finish.
        this.setResult(RESULT_CANCELED);
        myApp = (Myapp) context.getApplicationContext();
        this.setTitle(R.string.LOGGER);

        NmeaDb.initialize(context);
        SummaryDb.initialize(context);

        // Seeds one summary row, not logging and stamped with the current time, so the summary
        // table holds at least one row with a positive id after startup.
        if (TableUtils.countRows(context, "nmea.db", "summary", "where id>0") == 0) {
            SummaryData data = new SummaryData();
            data.timestamp = System.currentTimeMillis();
            data.logging = false;
            SummaryDb.insertSummary(context, data);
        }

        MyViewPager pager = findViewById(R.id.pager);
        loggerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        // The order of addFragment sets the tab indices. The titles below and every getItem(0)
        // cast in this class expect the logger at 0 and GPS status at 1.
        loggerAdapter.addFragment(new Activity_Logger());
        loggerAdapter.addFragment(new GpsStatusFragment());

        pager.setAdapter(loggerAdapter);


        TabLayout tab = findViewById(R.id.tabs);
        tab.setupWithViewPager(pager);
        tab.getTabAt(0).setText(getString(R.string.LOGGER));
        tab.getTabAt(1).setText(getString(R.string.GPS_STATUS));

        gpsReceiver = new GpsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GPS");
        // Must stay balanced with unregisterReceiver in onDestroy, which would throw if the
        // receiver were never registered.
        registerReceiver(gpsReceiver, filter);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Prefers the fused rotation vector, sampled every 16000 microseconds (16 ms). Otherwise
        // it falls back to the older orientation sensor, registered only if the device has one, so
        // some devices get no sensor events at all.
        if (GnssHelper.isRotationVectorAvailable(this)) {
            Sensor mSensor;
            mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.registerListener(this, mSensor, 16000);
        } else {
            Sensor mSensor;
            mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (null != mSensor) {
                sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        progressDialog = new ProgressDialog(context);
        // The handler is passed to NmeaLoadTask. A message whose what is 1000 shows the "loaded"
        // dialog, and any other code is ignored.
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (null == msg) return;

                if (msg.what == 1000) {
                    showLoadedMessage();
                }
            }
        };
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_logger, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Unknown items go to the superclass.
        switch (item.getItemId())
        {
            case R.id.menu_filemanager:
                AppNavigator.openFileManager(context);
                break;

            case R.id.menu_about:
                AppNavigator.openAbout(context);
                break;

            case R.id.menu_add:
                addNewItem();
                break;

            case R.id.menu_gps:
                OnGPSBtn_Click(null);
                break;

            case R.id.menu_setting:
                openSettings(context);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void openSettings(Context context) {
        Intent intent = new Intent(context, Activity_setting.class);
        // Request code 1000 matches the first case in onActivityResult, which reapplies the
        // display mode after settings return OK.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    int mode = myApp.getDisplayMode();
                    // Pushes the display mode, possibly just changed in settings, to the logger
                    // fragment so it can update what it shows.
                    Activity_Logger fragment1 = (Activity_Logger) loggerAdapter.getItem(0);
                    fragment1.setShowFlags(mode);
                }
                break;

            case requestCodeLoad:
                if (resultCode == RESULT_OK) {
                    String filename = intent.getStringExtra("FILENAME");
                    // A null or empty filename, as on cancel, loads nothing.
                    if( filename==null ) filename = "";
                    if( filename.length()!=0) loadNmeaFile(filename);
                }
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of Back is consumed to show the exit dialog. All other keys, and
        // the Back release, go to the superclass, so Back never finishes the activity directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    showExitDialog();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void showExitDialog() {
        // setCancelable(false) means only OK, which calls exitApp, or Cancel can close the dialog.
        new AlertDialog.Builder(context).setTitle(getString(R.string.NMEA_LOGGER)).setIcon(R.drawable.ic_launcher).setMessage(getString(R.string.EXIT_PROGRAM)).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        }).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false).show();
    }

    public void exitApp() {
        Activity_Logger fragment1 = (Activity_Logger) loggerAdapter.getItem(0);
        // Clears the logger's track before the activity finishes.
        fragment1.clearTrack();
        finish();
    }

    public void addNewItem() {
        Activity_Logger fragment1 = (Activity_Logger) loggerAdapter.getItem(0);
        fragment1.showNextRow();
    }

    public void OnGPSBtn_Click(View v) {
        Activity_Logger fragment1 = (Activity_Logger) loggerAdapter.getItem(0);
        // From the menu the view is null, and it is passed through to the fragment unchanged.
        fragment1.openLocationSettings(v);
    }


    @Override
    protected void onResume() {
        Logout.logVerbose("nmea", "");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logout.logVerbose("nmea", "Activity_logger_tab: onDestroy");
        // Undoes the sensor and receiver registrations made in onCreate and closes any open
        // progress dialog.
        sensorManager.unregisterListener(this);
        unregisterReceiver(gpsReceiver);
        dismissProgress();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    public void startLogService() {
        // Checks by fully qualified class name. If the service is already running it is not
        // started again, and logService is left unchanged.
        if (!Utils.isServiceRunning(context, "com.norritec.Service.LogNMEAService")) {
            logService = null;
            Intent intent = new Intent(context, LogNMEAService.class);
            // Before API 26 a plain background start is used. From 26 on, startForegroundService
            // requires the service to call startForeground soon after starting.
            if (Build.VERSION.SDK_INT < requiredSdkLevel)
                startService(intent);
            else
                startForegroundService(intent);
            Log.d(logTag, "start_background_service: ");
        } else {
            Log.v("nmea", "Start_log_Service() - service is started, start service is skipped !!!");
        }
    }

    public void stopLogService() {
        logService = null;
        stopService(new Intent(context, LogNMEAService.class));
        Log.d(logTag, "stop_background_service: ");
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Stays 0 only briefly: every handled sensor type sets it, and other types return early.
        double azimuth = 0;

        switch (event.sensor.getType()) {
            // Rotation vector
            case Sensor.TYPE_ROTATION_VECTOR:
                // Tries the full event vector first. If the platform rejects it with
                // IllegalArgumentException, it switches permanently to the four-value copy.
                if (!vectorsTruncated) {
                    try {
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                    } catch (IllegalArgumentException e) {
                        // On some Samsung devices, an exception is thrown if this vector > size 4
                        android.util.Log.e(logTag, "Samsung device error? Will truncate vectors - " + e);
                        vectorsTruncated = true;
                        copyVectorValues(event.values);
                    }
                } else {
                    copyVectorValues(event.values);
                }

                // Subject remap according to device rotation
                switch (((Activity) context).getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        SensorManager.getOrientation(rotationMatrix, orientationAngles);
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientationAngles);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientationAngles);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientationAngles);
                        break;
                    default:
                        SensorManager.getOrientation(rotationMatrix, orientationAngles);
                }

                // Must convert from Radians to Degrees
                azimuth = Math.toDegrees(orientationAngles[0]);
                double pitch = Math.toDegrees(orientationAngles[1]);
                break;
            case Sensor.TYPE_ORIENTATION:
                // The legacy orientation sensor already reports the azimuth in degrees in
                // values[0].
                azimuth = event.values[0];
                break;
            default:
                return;
        }

        // Adds the declination in degrees (east positive) to turn magnetic heading into true
        // heading, then reduces the sum with MathUtil.positiveMod by 360. It is skipped until a
        // GPS broadcast has built geomagneticField.
        if (declinationEnabled && (null != geomagneticField)) {
            azimuth += geomagneticField.getDeclination();
            azimuth = MathUtil.positiveMod((float) azimuth, 360);
        }
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void copyVectorValues(float[] eventValues) {
        // Must copy first four values of original vector
        System.arraycopy(eventValues, 0, vectorBuffer, 0, 4);
        // Pass truncated array to rotation matrix
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectorBuffer);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    //accessor for UI linear layout
    public void OnLL_Item1_Click(View v) {
        // The six layout click handlers map items 1 to 6 onto zero-based indices 0 to 5.
        selectLoggerItem(0);
    }

    public void OnLL_Item2_Click(View v) {
        selectLoggerItem(1);
    }

    public void OnLL_Item3_Click(View v) {
        selectLoggerItem(2);
    }

    public void OnLL_Item4_Click(View v) {
        selectLoggerItem(3);
    }

    public void OnLL_Item5_Click(View v) {
        selectLoggerItem(4);
    }

    public void OnLL_Item6_Click(View v) {
        selectLoggerItem(5);
    }

    //actual operation to select logger item
    public void selectLoggerItem(int itemId) {
        Activity_Logger fragment1 = (Activity_Logger) loggerAdapter.getItem(0);
        // Delegates to the logger fragment, which opens the dialog for the chosen item index.
        fragment1.showItemDialog(itemId);
    }

    //load file
    public void openFileManager() {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();

        // Bundle keys read by fileManager_activity. It lists only txt and nmea files, starts in
        // the NMEA folder, hides the location spinner, and returns FILENAME under requestCodeLoad.
        b.putInt("TYPE", 2);
        b.putString("FILTER", "txt,nmea");
        b.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
        b.putInt("FLAG", 1);
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "NMEA_Tool");
        b.putBoolean("HideLocationSpinner", true);

        intent.putExtras(b);
        this.startActivityForResult(intent, requestCodeLoad);
    }

    //dismiss progress dialog
    public void dismissProgress() {
        // Null-checked and dismisses only a visible dialog, so it can run from onDestroy whether
        // or not a load was in progress.
        if( progressDialog!=null) {
            if (progressDialog.isShowing() == true) progressDialog.dismiss();
        }
    }

    public void loadNmeaFile(String filename) {
        Log.d(logTag, "LoadNmea_Handler: " + filename);
        // The task shares this activity's progress dialog and message handler. It signals
        // completion through messageHandler rather than returning a value here.
        NmeaLoadTask nmeaload_task = new NmeaLoadTask(context, this, progressDialog, messageHandler, filename);
        nmeaload_task.execute("");
    }

    public void showLoadedMessage() {
        DialogHelper.showMessage(context,"Message","NMEA file is loaded.");
    }

    private class GpsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Accepts only the "ACTION_GPS" action registered in onCreate. A broadcast without
            // extras leaves the previous field in place.
            if (action.compareTo("ACTION_GPS") == 0) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    Location loc = (Location) b.getParcelable("Location");
                    // GeomagneticField takes float coordinates, altitude in metres and the fix
                    // time in milliseconds, and uses the time to choose the model epoch.
                    geomagneticField = new GeomagneticField(
                            (float) loc.getLatitude(),
                            (float) loc.getLongitude(),
                            (float) loc.getAltitude(),
                            loc.getTime());
                }
            }
        }
    }
}
