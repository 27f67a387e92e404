/*
 * Shows a modal dialog built from the dialog_file_ext layout, with a radio group for choosing a
 * file extension. setup() creates the builder and view, and show() then adds the buttons. After
 * the dialog is shown, show() replaces each button's click handling so that a press dismisses the
 * dialog and reports a CHOICE code to the listener. isTxtSelected() reads the radio group's
 * current choice.
 */
package com.norritec.act_cutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.norritec.nmeapaserpro.R;
import com.norritec.preferences.DialogListeners;

public class FileExtDialog {
    Context context;
    Activity activity;
    AlertDialog.Builder builder;
    View dialogView;

    String title;
    String extraLabel = "";
    String positiveText = "";
    String negativeText = "";
    String neutralText = "";
    RadioGroup extRadioGroup;

    private DialogListeners.LanguageListener result_listener;

    /**
     * Codes passed to the listener as its second argument to tell which button closed the dialog.
     */
    public static int CHOICE_POSITIVE = 0;
    public static int CHOICE_NEGATIVE = 1;
    public static int CHOICE_NEUTRAL = 2;


    public void setResultListener(DialogListeners.LanguageListener listener) {
        result_listener = listener;
    }

    // must be called before show()
    public void setup(Context c, Activity a, String title, String positiveText, String negativeText) {
        this.context = c;
        this.activity = a;
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;

        // isTxtSelected also relies on extRadioGroup being found here.
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        LayoutInflater inflater = a.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_file_ext, null);
        builder.setView(dialogView);

        extRadioGroup = dialogView.findViewById(R.id.rg_fileExt);
    }


    public void show() {
        onBeforeShow();

        // The empty listener still makes the builder add the positive button; its click handling
        // is replaced after show().
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Never called because overridden below
            }
        });

        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        // setup never sets neutralText, so the neutral button appears only if onBeforeShow or
        // other code sets it first.
        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Buttons can be fetched only after show(). A View listener replaces the builder's
        // handler, which would otherwise dismiss the dialog itself, so each listener dismisses
        // explicitly and then reports its CHOICE code with an empty string.
        alertDialog.getButton((DialogInterface.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                result_listener.onLanguageSelected("", CHOICE_POSITIVE);
            }
        });

        alertDialog.getButton((DialogInterface.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                result_listener.onLanguageSelected("", CHOICE_NEGATIVE);
            }
        });

        alertDialog.getButton((DialogInterface.BUTTON_NEUTRAL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                result_listener.onLanguageSelected("", CHOICE_NEUTRAL);
            }
        });

        // setAllCaps exists from API 14 on, hence the check; it keeps the button labels in their
        // given case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    // hook called before the dialog is built
    public void onBeforeShow(){
    }


    // check which file extension is selected
    public boolean isTxtSelected(){
        // Returns false when nothing is checked, since getCheckedRadioButtonId then gives -1.
        int id = extRadioGroup.getCheckedRadioButtonId();
        return id == R.id.rad_txt;
    }
}
