/*
 * Mixed helpers: a network check, the launch-count rule for a rating prompt, parsers that fall
 * back to defaults, string splitting, an email chooser, a version string, file copying and a
 * running-service lookup. The rating pair works through AppPrefs. shouldShowRateDialog moves
 * LaunchCount forward on calls that are not due. onRateDialogCancelled moves it past a due count,
 * so the next prompt comes three calls later.
 */
package com.norritec.misc;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norritec.nmeapaserpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which is treated as
        // not connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        return false;
    }


    /* return rate dialog should be shown or not *
     *
     * return true : not yet rated, launch counter is a multiple of 3 and network is connected
     * return false : Launch counter + 1 if not yet rated
     */
    public static boolean shouldShowRateDialog(Context ctx) {
        boolean bExit = false;
        boolean bNetwork = isNetworkConnected(ctx);
        boolean bRate = AppPrefs.isRated(ctx);
        int launchCnt = AppPrefs.getLaunchCount(ctx);
        Log.v("Util:", "" + "bRate=" + bRate + " launchCnt=" + launchCnt);

        // Once rated, the method returns false at once and the count no longer changes.
        if (bRate) return bExit;

        // Counts that are not multiples of 3 only step forward, e.g. 1 becomes 2 and 2 becomes 3
        // with false returned. At 3 the prompt is due.
        if (launchCnt % 3 != 0) {
            AppPrefs.setLaunchCount(ctx, launchCnt+1);
            bExit = false;
        } else {
            // A due count is not advanced here. Without a network it stays due and is checked
            // again on the next call.
            bExit = (bNetwork) ? true : false;
        }


        return bExit;
    }

    /**
     * Call this when a due prompt is dismissed. Otherwise the count stays at its multiple of 3 and
     * every call finds it due again. For example 3 becomes 4, and the prompt is due again at 6.
     */
    public static void onRateDialogCancelled(Context ctx) {
        int nLaunch = AppPrefs.getLaunchCount(ctx);
        nLaunch++;
        AppPrefs.setLaunchCount(ctx, nLaunch);
        Log.v("Util:", "rate dialog cancel , launchCnt=" + nLaunch);
    }

    /* Strip extension from filename, if no extension, nothing is changed
     *
     * a>e.g abc.txt -> abc   no.extension.here  -> no.extension
     * b>   c:\test.txt -> c:\test
     */
    public static String stripExtension(String s) {
        // last position of '.'
        int nPos = s.lastIndexOf(".");
        // Cuts at the last dot anywhere in the string, including one in a folder name, e.g.
        // "logs.old/data" gives "logs".
        if (nPos != -1) {
            return s.substring(0, nPos);
        }
        return s;
    }

    /* get filename from full path, "" if there is no '/'
     * -> format : "c:/pp/a.txt"     -> "a.txt"
     */
    public static String getFileName(String s) {
        // last position of '/'
        int nPos1 = s.lastIndexOf("/");
        // A path ending in '/' gives "", the same as a path with no '/' at all.
        if (nPos1 != -1) {
            String file = s.substring(nPos1 + 1, s.length());
            return file;
        }
        return "";
    }


    /**
     * convert string to integer , return default value if error
     *
     * @param s
     * @param def_value
     * @return int
     */
    public static int parseIntOrDefault(String s, int def_value) {
        int result = def_value;
        try {
            // null, empty text, surrounding spaces and values outside int range all throw
            // NumberFormatException and give def_value, e.g. "12a" returns def_value.
            result = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            result = def_value;
        }
        return result;
    }

    /**
     * convert string to float , return default value if error
     *
     * @param s
     * @param def_value
     * @return float
     */
    public static float parseFloatOrDefault(String s, float def_value) {
        float result = def_value;
        try {
            // Float.parseFloat trims whitespace and accepts exponents, e.g. " 2.5 " gives 2.5 and
            // "1e3" gives 1000.0.
            result = Float.parseFloat(s);
        } catch (NumberFormatException e) {
            result = def_value;
        }
        return result;
    }

    public static int parseHexOrDefault(String s, int def_value) {
        int result = def_value;
        try {
            // Parses in base 16 with no "0x" prefix, e.g. "1F" gives 31, "-1A" gives -26, and
            // "0x1F" falls back to def_value.
            result = Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            result = def_value;
        }
        return result;
    }

    /**
     * split string to tokens
     *
     * @param s   input string
     * @param sep one character separator
     * @return String array
     */
    public static String[] splitString(String s, String sep) {
        // Unlike String.split, sep is matched literally and empty fields are kept, e.g. "a,,b,"
        // gives ["a", "", "b", ""] and "" gives [""]. begin moves one character past each match,
        // so sep must be a single character.
        List<String> list = new ArrayList<String>();
        int begin = 0;

        while (true) {
            int end = s.indexOf(sep, begin);
            if (end == -1) {
                list.add(s.substring(begin, s.length()));
                break;
            }
            list.add(s.substring(begin, end));
            begin = end + 1;
        }

        String[] result = new String[list.size()];
        result = list.toArray(result);
        return result;
    }

    public static void sendEmail(Context ctx, final String[] emails, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: URI narrows the choice to email apps, and the
        // recipients go in EXTRA_EMAIL.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            ctx.startActivity(Intent.createChooser(emailIntent, "Choose an email client from..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "No email client installed.", Toast.LENGTH_LONG).show();
        }
    }

    public static String getAppVersionInfo(Context ctx) {
        String product_name = Build.MANUFACTURER;
        String model_name = Build.MODEL;
        String os_ver = Build.VERSION.RELEASE;
        String app_ver = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            app_ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }
        // Produces app name, " v", versionName, then maker_model and the OS release in
        // parentheses. If the package lookup fails, the version part is empty, as in " v (".
        return ctx.getString(R.string.app_name) + " v" + app_ver + " (" + product_name + "_" + model_name + ", V" + os_ver + ")";
    }

    /* Copy file to destination
        parameter
            src_file    source file
            dst_file    destination file
        return
            0 : success
            -1 : error
     */
    public static int copyFile(File src_file, File dst_file) {
        // Any existing destination file is overwritten. The method returns 0 after a full copy and
        // -1 when either file cannot be opened or a read or write fails.
        int res = 0;

        try {
            byte[] buffer = new byte[1024];
            InputStream in = new FileInputStream(src_file);
            OutputStream out = new FileOutputStream(dst_file);

            int len;
            // read returns -1 at end of file, which ends the loop. The data moves in 1024-byte
            // chunks.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            res = -1;
        } catch (IOException e) {
            e.printStackTrace();
            res = -1;
        }
        return res;
    }

    /* check if any background service is running*/
    public static boolean isServiceRunning(Context ctx,  String strClassName) {
        boolean bRet=false;

        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against getRunningServices. From Android O that
        // call lists only this app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (strClassName.equals(service.service.getClassName())) {
                bRet=true;
                break;
            }
        }
        return bRet;
    }





}
