/*
 * Static helpers that start other screens or outside apps from any Context: the more-apps list,
 * the file manager, the store page for rating, a share chooser and the about screen. Each method
 * builds an Intent, adds the extras its target reads, and starts it right away. No state is kept
 * between calls, except that rateApp records in AppPrefs that the app was rated.
 */
package com.norritec.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norritec.about.Activity_about;
import com.norritec.fm.fileManager_activity;
import com.norritec.more_app.Activity_moreapp;
import com.norritec.nmeapaserpro.R;

public class AppNavigator {

    public static void openMoreApps(Context ctx)
    {
        Intent i=new Intent(ctx,Activity_moreapp.class);
        Bundle b=new Bundle();
        // EN_APP and TITLE go in one Bundle that is attached to the intent through putExtras.
        b.putBoolean("EN_APP",true);
        b.putString("TITLE",ctx.getResources().getString(R.string.MOREAPP_DEVELOPER));
        i.putExtras(b);
        ctx.startActivity(i);
    }

    public static void openFileManager(Context ctx)
    {
        Intent intent=new Intent(ctx,fileManager_activity.class);
        Bundle b=new Bundle();
        // TYPE 0 and the "*.*" filter are passed as given. The icon, app name and folder name let
        // the file manager screen show this app's branding and its own folder.
        b.putInt("TYPE",0);
        b.putString("FILTER","*.*");
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME",ctx.getResources().getString(R.string.app_name));
        b.putString("SDCARD_FOLDER","NMEA_Tool");
        intent.putExtras(b);
        ctx.startActivity(intent);
    }

    public static void rateApp(Context ctx)
    {
        final String appId=ctx.getPackageName();
        Uri uri = Uri.parse("market://details?id="
                + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The rated flag is saved before the launch. It therefore stays true even when no app
            // handles the market: link and the catch shows the message dialog.
            AppPrefs.setRated(ctx, true);
            ctx.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            DialogHelper.showMessage(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY));
        }
    }

    public static void shareApp(Context ctx)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Unlike rateApp's market: scheme, the shared text carries an https store link built from
        // this package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I would like to recommend you an application \"" + ctx.getString(R.string.app_name) + "\"\r\n https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        sendIntent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    public static void openAbout(Context ctx) {
        Intent i=new Intent(ctx,Activity_about.class);
        ctx.startActivity(i);
    }
}
