/*
 * Serves as the start screen: each tool button stores an action code in selectedAction and then
 * runs a permission chain before launching that tool. The five NMEA tool buttons go through
 * checkLocationAndStart, which continues to checkStorageAndStart on success; sharing starts
 * directly at the storage step. Permission requests are answered later in
 * onRequestPermissionsResult, so selectedAction carries the chosen tool across the request.
 * startSelectedActivity ends every chain and opens either a tool activity or the file picker. The
 * file chosen in the picker comes back through onActivityResult and is handed to FileShare.
 */
package com.norritec.nmeapaserpro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norritec.act_cutter.Activity_cutter;
import com.norritec.activity.Activity_Parser;
import com.norritec.activity.Activity_logger_tab;
import com.norritec.activity.Activity_viewer;
import com.norritec.database.NmeaDb;
import com.norritec.database.ParserDb;
import com.norritec.database.ViewerDb;
import com.norritec.fm.fileManager_activity;
import com.norritec.joiner.Activity_joiner;
import com.norritec.misc.AppNavigator;
import com.norritec.misc.AppPrefs;
import com.norritec.misc.DialogHelper;
import com.norritec.misc.FileShare;
import com.norritec.misc.PermissionHelper;
import com.norritec.misc.SdkCheck;
import com.norritec.misc.StorageUtil;
import com.norritec.misc.Utils;
import com.norritec.preferences.Activity_preferences;
import com.norritec.preferences.PreferenceData;

import java.util.ArrayList;

public class ActivityMain extends AppCompatActivity {
    /**
     * Snapshot taken in onCreate. onActivityResult compares its locale index with a fresh read to
     * detect a language change.
     */
    PreferenceData preferences;
    Context context = this;

    final int alphabetSize = 'Z' - 'A' + 1;
    final int fileRequestCode = 1000;
    final int languageRequestCode = 1001;

    /**
     * Action chosen by the last button press. The value 0 matches no case in
     * startSelectedActivity, so nothing launches until a button sets it.
     */
    int selectedAction = 0;

    /**
     * These codes only need to differ from one another; startSelectedActivity switches on them.
     */
    final int nmeaLoggerAction = 200;
    final int nmeaParserAction = 201;
    final int nmeaViewerAction = 202;
    final int joinerAction = 203;
    final int cutterAction = 204;
    final int shareAction = 205;

    /**
     * Request codes passed to PermissionHelper and matched again in onRequestPermissionsResult.
     */
    final int storagePermissionRequestCode = 2000;
    final int locationPermissionRequestCode = 2001;

    Myapp app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // loadPreferences runs on the Myapp application object before this activity builds its own
        // PreferenceData snapshot.
        app = (Myapp) context.getApplicationContext();
        app.loadPreferences(this,context);
        preferences = new PreferenceData(context);

        //rate app if necessary
        if (Utils.shouldShowRateDialog(context)) {
            // OK opens the store listing via rateApp, and Cancel lets Utils record the dismissal.
            // The dialog is cancelable, and dismissing it with back calls neither listener.
            AlertDialog.Builder alert_box = new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setIcon(R.drawable.ic_launcher).setMessage(getString(R.string.RATE_DESC)).setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateApp();
                }

            }).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.onRateDialogCancelled(context);
                }
            }).setCancelable(true);
            alert_box.show();

        }
        // Both paths sit under the external storage root. A root of /storage/emulated/0 gives
        // /storage/emulated/0/NMEA_Tool and /storage/emulated/0/NMEA_Tool/config.txt.
        final String nmea_tool_str = Environment.getExternalStorageDirectory().toString() + "/NMEA_Tool";
        final String nmea_tool_config = Environment.getExternalStorageDirectory().toString() + "/NMEA_Tool/config.txt";
        String sdcard_path[] = {nmea_tool_str, nmea_tool_config};
        FileShare.scanFiles(context, sdcard_path);
    }

    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            /// Set flag
            AppPrefs.setRated(context, true);
            // The rated flag is set before the launch attempt, so it stays set even when no app
            // handles the URI and the message below is shown.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogHelper.showMessage(context, getString(R.string.app_name), getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY));
        }
    }

    public void OnNMEALogger_Click(View view) {
        checkLocationAndStart(nmeaLoggerAction);
    }

    public void OnNMEAParser_Click(View view) {
        checkLocationAndStart(nmeaParserAction);
    }

    @Override
    protected void onResume() {
        // Runs each time this screen returns to the foreground, including after any tool activity
        // finishes.
        NmeaDb.initialize(context);
        ParserDb.initialize(context);
        ViewerDb.initialize(context);
        super.onResume();
    }

    public void OnNMEAViewer_Click(View view) {
        checkLocationAndStart(nmeaViewerAction);
    }


    public void OnBtnAbout_Click(View view) {
        AppNavigator.openAbout(context);
    }

    public void OnBtnShare_Click(View view) {
        checkStorageAndStart(shareAction);
    }

    /**
     * Opens the app's file manager starting at the NMEA folder. The chosen path comes back in the
     * FILENAME extra under fileRequestCode.
     */
    public void openFilePicker() {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle bd = new Bundle();
        bd.putInt("TYPE", 2);
        bd.putString("FILTER", "*.*");
        bd.putString("TITLE", getString(R.string.SELECT_A_FILE));
        bd.putString("DEF_FILE_OR_PATH", Myapp.getNmeaFolder());
        bd.putInt("FLAG", 1);
        bd.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bd.putString("APP_NAME", getString(R.string.app_name));
        bd.putString("SDCARD_FOLDER", "NMEA_Tool");
        intent.putExtras(bd);
        startActivityForResult(intent, fileRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filename = "";
        switch (requestCode) {
            case fileRequestCode:
                // A picker closed without a result gives no intent.
                if (data == null) break;
                filename = data.getStringExtra("FILENAME");
                if (filename == null)
                    filename = "";
                // -1 is Activity.RESULT_OK, so sharing needs both a non-empty name and a
                // successful result; a cancelled picker that still returned a name is ignored.
                if (filename.length() != 0 && resultCode == -1) {
                    addConfigFile(filename);
                }
                break;
            case languageRequestCode:
                // The preferences activity's result code is not checked; only a changed locale
                // index matters. When it changed, this activity finishes and relaunches with its
                // own intent, so the screen is rebuilt under the new setting.
                PreferenceData preferences_new = new PreferenceData(context);
                if (preferences.getLocaleIndex() != preferences_new.getLocaleIndex()) {
                    finish();
                    startActivity(getIntent());
                }
                break;
        }
    }

    public void addConfigFile(String filepath) {
        ArrayList<String> filelist = new ArrayList<String>();
        filelist.add(filepath);
        FileShare.shareFiles(context, filelist);
    }

    public void OnBtnLanguage_Click(View view) {
        Intent intent = new Intent(context, Activity_preferences.class);
        startActivityForResult(intent, languageRequestCode);
    }

    public void OnNMEAJoiner_Click(View view) {
        checkLocationAndStart(joinerAction);
    }

    public void OnNMEACutter_Click(View view) {
        checkLocationAndStart(cutterAction);
    }

    /**
     * Location is checked first, then storage. If location is granted, the chain moves on to
     * checkStorageAndStartSelected; if not, it is requested and the chain resumes in
     * onRequestPermissionsResult. SDKs without runtime permissions skip the check.
     */
    public void checkLocationAndStart(int action) {
        selectedAction = action;
        if (SdkCheck.isRuntimePermissionSupported()) {
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                checkStorageAndStartSelected();
            } else {
                PermissionHelper.requestPermissions(context, this, 1002, locationPermissionRequestCode);
            }
        } else {
            checkStorageAndStartSelected();
        }
    }

    /**
     * Last permission step before launch. The share action enters here directly because it needs
     * no location.
     */
    public void checkStorageAndStart(int action) {
        selectedAction = action;
        if (SdkCheck.isRuntimePermissionSupported()) {
            if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchSelectedFeature();
            } else {
                PermissionHelper.requestPermissions(context, this, 1000, storagePermissionRequestCode);
            }
        } else {
            launchSelectedFeature();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case storagePermissionRequestCode:
                // A grant resumes the chain for the stored selectedAction. On denial, a short
                // message is shown when the system says a rationale is due; otherwise the settings
                // dialog is offered. Either way nothing launches until the button is tapped again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchSelectedFeature();
                } else if (android.os.Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DialogHelper.showMessage(context, "", getString(R.string.PERMISSION_STORAGE_FIRST));
                } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                    PermissionHelper.showPermissionSettingsDialog(context, this, R.string.PERMISSION_STORAGE_POST_SETTING);
                }
                break;
            case locationPermissionRequestCode:
                // Same pattern as storage, but a grant continues to the storage check instead of
                // launching.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStorageAndStartSelected();
                } else if (android.os.Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    DialogHelper.showMessage(context, "", getString(R.string.PERMISSION_LOCATION_FIRST));
                } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                    PermissionHelper.showPermissionSettingsDialog(context, this, R.string.PERMISSION_LOCATION_POST_SETTING);
                }
                break;
            default:
                break;
        }
    }

    public void checkStorageAndStartSelected() {
        checkStorageAndStart(selectedAction);
    }

    public void launchSelectedFeature() {
        startSelectedActivity();
    }

    public void startSelectedActivity() {
        // The folder is created only when storage is mounted; the selected activity starts either
        // way.
        if(StorageUtil.isExternalStorageMounted())
        {
            StorageUtil.createExternalDirectory("NMEA_Tool");
        }
        // An action code outside these cases starts nothing.
        switch (selectedAction) {
            case nmeaLoggerAction:
                startActivity(new Intent(context, Activity_logger_tab.class));
                break;
            case nmeaParserAction:
                startActivity(new Intent(context, Activity_Parser.class));
                break;
            case nmeaViewerAction:
                startActivity(new Intent(context, Activity_viewer.class));
                break;
            case joinerAction:
                startActivity(new Intent(context, Activity_joiner.class));
                break;
            case cutterAction:
                startActivity(new Intent(context, Activity_cutter.class));
                break;
            case shareAction:
                openFilePicker();
                break;
        }
    }
}
