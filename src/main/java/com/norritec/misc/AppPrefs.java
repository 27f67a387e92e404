/*
 * Reads and writes the app's settings in the private SharedPreferences file "pref", with one
 * getter and setter per key. A getter returns a fixed default while its key has never been
 * written. Setters call commit(), so each write has reached storage when the call returns. Utils
 * uses LaunchCount and RateApp to decide when to offer a rating prompt. dumpPreferences lists
 * every stored key, and clearPreferences removes them all so the getters fall back to their
 * defaults.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

public class AppPrefs {
    public static int getLaunchCount(Context ctx)
    {
        // Mode 0 is Context.MODE_PRIVATE, so this is the same file that dumpPreferences opens by
        // name.
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        // The default of 1 means a fresh install reaches the modulo-3 check in
        // Utils.shouldShowRateDialog at 1, then 2, and is first due on the third call, at count 3.
        int nLaunch = settings.getInt("LaunchCount",1);
        return nLaunch;
    }

    public static void setLaunchCount(Context ctx, int nLaunch)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        settings.edit().putInt("LaunchCount",nLaunch).commit();
    }

    public static boolean isRated(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        boolean bRet = settings.getBoolean("RateApp",false);
        return bRet;
    }

    public static void setRated(Context ctx, boolean b)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        settings.edit().putBoolean("RateApp",b).commit();
    }

    public static int getShowHideItems(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        int def_value=6279;
        int b = settings.getInt("ShowHideItems", def_value);
        return b;
    }

    public static void setShowHideItems(Context ctx, int b)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        settings.edit().putInt("ShowHideItems",b).commit();
    }

    public static int getLogSentenceFilter(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        int def_value = 31;
        int result = settings.getInt("LogSentenceFilter", def_value);
        return result;
    }

    public static void setLogSentenceFilter(Context ctx, int b)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        settings.edit().putInt("LogSentenceFilter", b).commit();
    }


    public static boolean isLocalTime(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        // When the key is absent, times are treated as local.
        boolean result = settings.getBoolean("LocalTime", true);
        return result;
    }

    public static void setLocalTime(Context ctx, boolean b)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        settings.edit().putBoolean("LocalTime", b).commit();
    }

    public static String dumpPreferences( Context context) {
        StringBuilder sb = new StringBuilder();
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Copying into a TreeMap sorts the entries by key, so the dump comes out in alphabetical
        // key order whatever order getAll uses.
        Map<String,?> keys = new TreeMap<String,Object>(prefs.getAll());
        for(Map.Entry<String,?> entry : keys.entrySet()) {
            String line = entry.getKey() + " : " + entry.getValue().toString();
            sb.append( line + "\r\n");
        }
        return sb.toString();
    }

    public static void clearPreferences(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences("pref",0);
        // clear() also drops LaunchCount and RateApp, so the rating prompt cycle starts again from
        // count 1 and unrated.
        settings.edit().clear().commit();
    }



}
