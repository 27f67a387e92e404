/*
 * Developer screen that shows a state-dependent label, a fixed history limit and a dump of the
 * stored preferences, and offers three actions. One click listener routes the database button to
 * an export of four databases with a per-file report dialog, the clear button to a preference wipe
 * followed by a redraw, and the checkbox to the shared Myapp.developerMode flag. showInfo also
 * sets the checkbox from that flag, so the box matches the flag whenever the info is redrawn.
 */
package com.norritec.about;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norritec.data.RecordingState;
import com.norritec.dialog.ThreeButtonDialog;
import com.norritec.misc.AppPrefs;
import com.norritec.misc.DatabaseExporter;
import com.norritec.misc.DialogHelper;
import com.norritec.misc.FileShare;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;
import com.norritec.preferences.DialogListeners;

/**
 * The activity is its own click listener, so initViews registers this for the database button, the
 * clear button and the checkbox.
 */
public class Activity_developer extends AppCompatActivity implements View.OnClickListener
{
    TextView infoText;
    Button databaseButton, clearPrefButton;
    CheckBox developerCheckBox;
    Myapp app;
    final String prefsName = "nmea";
    Handler handler;
    Context context = this;

    public void initViews()
    {
        infoText = (TextView) findViewById(R.id.tv_info);
        databaseButton = (Button) findViewById(R.id.btn_database);
        databaseButton.setOnClickListener(this);
        clearPrefButton = (Button) findViewById(R.id.btn_clear_pref);
        clearPrefButton.setOnClickListener(this);
        // ScrollingMovementMethod lets the TextView scroll when the preference dump is taller than
        // the view.
        infoText.setMovementMethod(new ScrollingMovementMethod());
        developerCheckBox = (CheckBox) findViewById(R.id.cb_developer);
        developerCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Matches by view reference against the fields set in initViews; the checks are
        // independent, but a given view matches at most one of them.
        if (v == databaseButton)
        {
            backupDatabases();
        }
        if (v == clearPrefButton)
        {
            clearPreferences();
        }
        if (v == developerCheckBox)
        {
            saveDeveloperOption();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        // Must come before showInfo, which reads app.developerMode at its end.
        app = (Myapp) context.getApplicationContext();
        showInfo();

        //-------------------------------------------------------------------
        //  Handler message for dialog
        //-------------------------------------------------------------------
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Every message gets the same "Done" dialog; the message content is not read.
                DialogHelper.showMessage(context, "Message", "Done");
            }
        } ;


    }


    public void showInfo()
    {
        StringBuilder sb = new StringBuilder();

        // The checks run in order and each match overwrites the label, so when several states hold
        // the last one wins, and when none holds the label stays empty.
        String appname = "";
        if (RecordingState.isPaused())
            appname = "NMEA Tool Ultra";
        if (RecordingState.isStarted())
            appname = "NMEA Tool PRO";
        if (RecordingState.isStopped())
            appname = "NMEA Tool FREE";

        sb.append("Version : " + appname + "\r\n");
        // Fixed text; no value is read for it.
        sb.append("Max history support : 3000\r\n");

        sb.append("\r\nPreference\r\n");
        sb.append("--------------------\r\n");
        // The dump from AppPrefs goes between the two separator lines.
        String strPrefs = AppPrefs.dumpPreferences(context);
        sb.append(strPrefs);
        sb.append("--------------------\r\n");
        infoText.setText(sb.toString());
        // Keeps the checkbox in step with the shared flag on every redraw.
        developerCheckBox.setChecked(app.developerMode);
    }

    public void clearPreferences()
    {
        AppPrefs.clearPreferences(context);
        // Redraws so the dump shows the cleared preferences; the checkbox is reset from
        // app.developerMode again.
        showInfo();
    }

    public void saveDeveloperOption()
    {
        // Only the field on the application object is assigned here; nothing in this method writes
        // it to preferences.
        app.developerMode = developerCheckBox.isChecked();
    }

    /**
     * @brief Export the databases to the app folder and show the result in a dialog
     */
    public void backupDatabases()
    {
        // The three arrays are parallel: index i links a database name, its target path and its
        // export result.
        String dbname[] = {"nmea.db", "paser.db", "viewer.db","cutter.db"};
        String fname[] = new String[dbname.length];
        int res[] = new int[dbname.length];
        StringBuilder report = new StringBuilder();

        for (int i = 0; i < dbname.length; i++)
        {
            fname[i] = Myapp.getNmeaFolder() + "/" + dbname[i];
            // A result of 0 counts as success and any other value as failure, so a good export of
            // the first file adds the line "nmea.db -> OK".
            res[i] = DatabaseExporter.exportDatabase(context, dbname[i], fname[i]);
            report.append(dbname[i] + " -> " + (res[i] == 0 ? "OK" : "Fail") + "\r\n");
        }
        // All four target paths, failed ones included, go to FileShare.scanFiles in one call after
        // the loop.
        FileShare.scanFiles(context, fname);

        ThreeButtonDialog dlg = new ThreeButtonDialog();
        dlg.setup(context, this, "Message", report.toString(), "OK", "Cancel");
        dlg.show();
        // A listener must be set because ThreeButtonDialog calls it without a null check; the
        // empty body means both buttons only close the dialog.
        dlg.setListener(new DialogListeners.LanguageListener()
        {
            @Override
            public void onLanguageSelected(String strPreference, int result)
            {

            }
        });

    }

}
