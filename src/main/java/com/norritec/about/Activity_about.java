/*
 * Shows the about screen: the version name read from the package manager, a features page loaded
 * from app assets into a WebView, and share, rate, more-apps and support actions that are
 * reachable from layout buttons and, except support, from the options menu. A long press on the
 * app name opens a PasswordDialog, and only its RESULT_OK callback starts Activity_developer. The
 * menu handler reuses the button handlers by passing a null View, which works because none of them
 * reads its argument.
 */
package com.norritec.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norritec.misc.AppNavigator;
import com.norritec.misc.Utils;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;
import com.norritec.preferences.DialogListeners;

public class Activity_about extends AppCompatActivity
{
    Context context = this;
    TextView versionText, nameText;
    final int requestCode = 1000;
    Myapp app;

    public void initViews()
    {
        versionText = (TextView) findViewById(R.id.tv_appver);
        nameText = (TextView) findViewById(R.id.tv_appname);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The cast only succeeds when the application object is a Myapp; otherwise it throws
        // ClassCastException here.
        app = (Myapp) context.getApplicationContext();

        //-------------------------------------------------------------------
        //  prepare UI
        //-------------------------------------------------------------------
        initViews();
        setTitle(R.string.ABOUT);

        // Stays empty if the package lookup fails, so the label then ends in " : " with nothing
        // after it.
        String version = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.v("get version", e.getMessage());
        }
        // With versionName 1.2 the label reads the VERSION string, then " : 1.2".
        versionText.setText(context.getString(R.string.VERSION) + " : " + version);

        //-------------------------------------------------------------------
        //  Set listener for opening developer activity
        //-------------------------------------------------------------------
        nameText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                showPasswordDialog();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        // Needs the layout set above, since it looks up webView1 in it.
        loadFeaturesPage();
    }

    public void OnBtnShare_Click(View view)
    {
        // The View argument is ignored, which lets onOptionsItemSelected call this with null.
        AppNavigator.shareApp(context);
    }

    public void OnBtnRate_Click(View view)
    {
        AppNavigator.rateApp(context);
    }

    public void OnBtnMoreApp_Click(View view)
    {
        AppNavigator.openMoreApps(context);
    }

    public void OnBtnSupport_Click(View view)
    {
        String to[] = {"support@app.example"};
        // The version info from Utils and an empty string go to Utils.sendEmail along with the
        // recipient array.
        String appinfo = Utils.getAppVersionInfo(context);
        String subject = "";
        Utils.sendEmail(context, to, appinfo, subject);
    }

    public void loadFeaturesPage()
    {
        WebView webView = (WebView) findViewById(R.id.webView1);
        // JavaScript is turned on for the local features page, and built-in zoom lets the user
        // scale it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        String url = "file:///android_asset/features.htm";
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_about, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each known item reuses its button handler and returns true to mark the event handled;
        // any other id goes to the superclass.
        switch (id)
        {
            case R.id.menu_rate:
                OnBtnRate_Click(null);
                break;
            case R.id.menu_share:
                OnBtnShare_Click(null);
                break;
            case R.id.menu_moreapp:
                OnBtnMoreApp_Click(null);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * @brief   Show password dialog to access developer mode
     */
    public void showPasswordDialog()
    {
        PasswordDialog dlg = new PasswordDialog();
        dlg.setup(context, this, "Message");
        dlg.show();
        // The listener can be set after show() because PasswordDialog reads it only when a button
        // is clicked.
        dlg.setListener(new DialogListeners.LanguageListener()
        {
            @Override
            public void onLanguageSelected(String strPreference, int result)
            {
                // Cancel reports RESULT_CANCEL and is ignored here; a wrong password triggers no
                // callback, and the dialog stays open.
                if (result == PasswordDialog.RESULT_OK)
                {
                    openDeveloperActivity();
                }
            }
        });
    }

    /**
     * @brief   Open developer activity
     */
    public void openDeveloperActivity()
    {
        Intent intent = new Intent(context, Activity_developer.class);
        startActivity(intent);
    }
}
