/*
 * Wraps an AlertDialog whose button clicks all report back through a single listener. setup sets
 * the builder's title and message and stores the positive and negative labels. show then adds
 * buttons, creates and shows the dialog, and replaces each button's handler so that a click
 * dismisses the dialog and passes RESULT_POSITIVE, RESULT_NEGATIVE or RESULT_NEUTRAL to the
 * listener. The listener is called without a null check, so it must be set before any button is
 * pressed.
 */
package com.norritec.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.norritec.preferences.DialogListeners;

public class ThreeButtonDialog
{
    Context context;
    Activity activity;
    String title;
    String message = "";
    String positiveText = "";
    String negativeText = "";
    String neutralText = "";
    public static int RESULT_POSITIVE = 0;
    public static int RESULT_NEGATIVE = 1;
    public static int RESULT_NEUTRAL = 2;
    /**
     * Created in setup; show uses it, so setup must be called first.
     */
    AlertDialog.Builder builder;
    private DialogListeners.LanguageListener listener;

    public void setListener(DialogListeners.LanguageListener listener)
    {
        this.listener = listener;
    }

    public ThreeButtonDialog()
    {
    }

    /**
     * pos and neg become the button labels; a null neg would throw later at negativeText.length()
     * in show().
     */
    public void setup(Context context, Activity activity, String title, String message, String pos, String neg)
    {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.message = message;
        positiveText = pos;
        negativeText = neg;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
    }

    /**
     * @brief   Call to modify builder, such as adding layout
     */
    public void onPrepare()
    {

    }

    /**
     * Requires setup to have run, since builder is null before it.
     */
    public void show()
    {
        // Runs before the buttons are added, so a subclass can adjust the builder here; it is
        // empty in this class.
        onPrepare();
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Set on show, to prevent from auto dismiss
            }

        });
        // An empty label means no negative button, so setup with "OK" and "" gives a single-button
        // dialog.
        if (negativeText.length() != 0)
        {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
        }
        if (neutralText.length() != 0)
        {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
        }
        final AlertDialog alertDialog = builder.create();
        // Not cancelable, so back presses and outside taps do nothing, and a button is the only
        // way out.
        alertDialog.setCancelable(false);
        // Must come before the getButton calls below, which need the views the show call creates.
        alertDialog.show();

        //------------------------------------------------------------------------
        //  Override button's onclick so the dialog is not dismissed automatically
        //------------------------------------------------------------------------
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing first and then calling the listener gives every button the same
                // order: close, then report.
                alertDialog.dismiss();
                listener.onLanguageSelected("", RESULT_POSITIVE);
            }
        });

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                listener.onLanguageSelected("", RESULT_NEGATIVE);
            }
        });

        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                listener.onLanguageSelected("", RESULT_NEUTRAL);
            }
        });

        // make text not to capitalize
        if (Build.VERSION.SDK_INT >= 14)
        {
            // Use ICS buttons
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            // The SDK_INT guard exists because setAllCaps needs API 14; the calls cover all three
            // buttons, so a label such as "Cancel" keeps its case instead of showing as "CANCEL".
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }

    }


}
