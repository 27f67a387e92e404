/*
 * Modal password prompt used to gate the developer screen. setup builds an AlertDialog.Builder
 * around an inflated password field, and show then adds the buttons, shows the dialog and replaces
 * the button handlers. OK compares the trimmed entry with the current local hour and minute; on a
 * match it dismisses and reports RESULT_OK, otherwise nothing happens and the dialog stays open.
 * Cancel dismisses and reports RESULT_CANCEL. Calls must go setup, then show, and the listener
 * must be set before the user presses a button.
 */
package com.norritec.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norritec.nmeapaserpro.R;
import com.norritec.preferences.DialogListeners;

import java.util.Calendar;

public class PasswordDialog
{
    Context context;
    Activity activity;
    String title;
    AlertDialog.Builder builder;
    View layoutView;
    private DialogListeners.LanguageListener listener;
    EditText passwordField;
    AlertDialog dialog;

    /**
     * Result codes passed to the listener as its int argument.
     */
    public static int RESULT_OK = 0;
    public static int RESULT_CANCEL = 1;
    final String alertTag = "bowlpin_alert";

    public void setListener(DialogListeners.LanguageListener listener)
    {
        this.listener = listener;
    }

    public PasswordDialog()
    {
    }

    public void setup(Context context, Activity activity, String title)
    {
        this.context = context;
        this.activity = activity;
        this.title = title;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        LayoutInflater inflator = activity.getLayoutInflater();
        // Inflated with no parent; the et_password field inside it is kept for the check on OK.
        layoutView = inflator.inflate(R.layout.dialog_password, null);
        builder.setView(layoutView);
        passwordField = (EditText) layoutView.findViewById(R.id.et_password);
    }

    /**
     * @brief   Call to modify builder, such as adding layout
     */
    public void onPrepare()
    {

    }

    public void show()
    {
        // Runs before the buttons are added, so a subclass can adjust the builder here; it is
        // empty in this class.
        onPrepare();
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Set on show, to prevent from auto dismiss
            }

        });
        // This cancel path is replaced after show() by a handler that also notifies the listener.
        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        dialog = builder.create();
        // Not cancelable, so back presses and outside taps do nothing, and a button is the only
        // way out.
        dialog.setCancelable(false);
        // getButton returns the button views only after the dialog is shown, so the handler
        // replacement must follow this call.
        dialog.show();

        //------------------------------------------------------------------------
        //  Override button's onclick so the dialog is not dismissed automatically
        //------------------------------------------------------------------------
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The expected value is computed at click time from the 24-hour local clock, so at
                // 14:07 the entry must be 1407, and a minute later 1408.
                long t1 = System.currentTimeMillis();
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(t1);
                int hour = c1.get(Calendar.HOUR_OF_DAY);
                int minute = c1.get(Calendar.MINUTE);

                // password is the current time as HHMM
                String password = String.format("%02d%02d", hour, minute);

                // The trimmed entry must match the four digits exactly; on a mismatch no callback
                // fires and the user can try again.
                if (passwordField.getText().toString().trim().compareTo(password) == 0)
                {
                    dialog.dismiss();
                    listener.onLanguageSelected("", RESULT_OK);
                }
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                listener.onLanguageSelected("", RESULT_CANCEL);
            }
        });
    }

}
