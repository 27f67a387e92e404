/*
 * Requests groups of runtime permissions chosen by a numeric type code. It can also show a dialog
 * that sends the user to the app's system settings page to grant permissions by hand. ctx is used
 * for toasts and dialogs, and activity is used for the request and for starting the settings
 * screen.
 */
package com.norritec.misc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.norritec.nmeapaserpro.R;

public class PermissionHelper {
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Context ctx, Activity activity, int type, int REQUEST_CODE)
    {
        String[] permissions = null;
        switch(type)
        {
            // Type 1000 asks for storage write and read, and type 1002 for fine and coarse
            // location. Any other code leaves permissions null, and the toast below is shown
            // instead.
            case 1000:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case 1002:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
            default:

                break;
        }

        if (permissions==null)
            Toast.makeText(ctx, "other permissions not yet implement", Toast.LENGTH_LONG).show();
        else {
            // Nothing is requested when SdkCheck reports no runtime permission support. Otherwise
            // the result arrives in the activity's onRequestPermissionsResult with REQUEST_CODE.
            if (SdkCheck.isRuntimePermissionSupported()) {
                activity.requestPermissions(permissions, REQUEST_CODE);
            }
        }
    }

    /* display dialog and provide link to move to requested permissions setting page
    * */
    public static void showPermissionSettingsDialog(final Context ctx, final Activity activity, int message_id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setIcon(R.drawable.ic_launcher);
        // message_id is a string resource id, resolved here to the dialog text.
        builder.setMessage(ctx.getString(message_id));
        builder.setPositiveButton(ctx.getString(R.string.SETTING),  new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                // goto settings page
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                // The settings screen opens in its own task, and the app-details page is chosen by
                // the package: URI built above.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });

        builder.setNegativeButton(ctx.getResources().getString(R.string.NOT_NOW), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The dialog cannot be cancelled, so back or a tap outside does nothing; the user has to
        // pick Settings or Not now.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
