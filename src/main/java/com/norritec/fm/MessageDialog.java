/*
 * Shows a modal alert with a title, a message and one OK button that closes it; an iconid of 0
 * means no icon, and because it is not cancelable, back presses and outside taps do not dismiss
 * it.
 */
package com.norritec.fm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {

    public static void showDialog(Context context, String title, String strMsg,int iconid)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(strMsg);

        if (iconid != 0)
            builder.setIcon(iconid);

        builder.setPositiveButton(context.getResources().getString(ResourceIds.StringIds.fm_OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int arg1)
            {
                dialog.cancel();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

}
