/*
 * Builds and shows a modal language picker that maps indexes 0 to 10 to the buttons radio0 to
 * radio10 and back. Callers must call init first, which creates the AlertDialog builder and
 * inflates the radio group, and must call setListener before either button is pressed. The OK
 * button stores the checked index in selectedIndex and reports RESULT_CONFIRM. Cancel reports
 * RESULT_CANCEL and leaves selectedIndex as it was passed to init.
 */
package com.norritec.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.norritec.nmeapaserpro.R;

/**
 * This class is for the "Select Language" dialog box
 */
public class LanguageDialog {
    Context context;
    android.app.Activity activity;
    android.view.View dialogView;
    android.app.AlertDialog.Builder builder;
    android.widget.RadioGroup radioGroup;
    String title;
    /**
     * Holds the initial index from init and, after OK, the index read back from the checked
     * button; callers in this package read it directly.
     */
    int selectedIndex;
    public static int RESULT_CONFIRM = 0;
    public static int RESULT_CANCEL = 1;

    /**
     * Both button handlers call this listener directly, so it must be set before either button is
     * pressed.
     */
    private DialogListeners.LanguageListener listener;
    public void setListener(DialogListeners.LanguageListener l) {
        listener=l;
    }


    /**
     * Basic init of Layout,..etc
     * @param c context
     * @param activity  Parent Activity
     * @param nCurLangIndex 0-11
     */
    public void init(Context c, android.app.Activity activity,String title, int nCurLangIndex) {
        this.context = c;
        this.activity = activity;
        this.title=title;
        // Kept so that checkSelectedRadio can preselect it when show runs.
        this.selectedIndex=nCurLangIndex;

        builder = new android.app.AlertDialog.Builder(c);
        builder.setTitle(title);

        LayoutInflater inflater=activity.getLayoutInflater();
        // Inflated with no parent because the builder attaches the view to the dialog itself.
        dialogView = inflater.inflate(R.layout.dialog_language,null);
        builder.setView(dialogView);

        radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_lang);
    }

    /**
     * set the default selected index of radiobutton
     */
    public void checkSelectedRadio() {
        // Any index outside 0 to 10, such as the stored default 11, checks radio0.
        switch (selectedIndex) {
            case 0:
                radioGroup.check(R.id.radio0);
                break;
            case 1:
                radioGroup.check(R.id.radio1);
                break;
            case 2:
                radioGroup.check(R.id.radio2);
                break;
            case 3:
                radioGroup.check(R.id.radio3);
                break;
            case 4:
                radioGroup.check(R.id.radio4);
                break;
            case 5:
                radioGroup.check(R.id.radio5);
                break;
            case 6:
                radioGroup.check(R.id.radio6);
                break;
            case 7:
                radioGroup.check(R.id.radio7);
                break;
            case 8:
                radioGroup.check(R.id.radio8);
                break;
            case 9:
                radioGroup.check(R.id.radio9);
                break;
            case 10:
                radioGroup.check(R.id.radio10);
                break;
            default:
                radioGroup.check(R.id.radio0);
                break;
        }
    }

    /**
     * Show the dialog box
     */
    public void show()
    {
        checkSelectedRadio();

        // The empty listener only makes the button appear; its real handler is attached after
        // show.
        builder.setPositiveButton(context.getString(R.string.OK), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {

            }
        });
        // This handler is also replaced after show, so the dialog.cancel call here does not run
        // from a click.
        builder.setNegativeButton(context.getString(R.string.CANCEL),new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final android.app.AlertDialog dialog=builder.create();
        // Back presses and outside touches cannot close the dialog, so only the two buttons end
        // it.
        dialog.setCancelable(false);
        dialog.show();

        // getButton returns null before show, so this must follow dialog.show. A View listener on
        // the button replaces the default dismiss-on-click behaviour, hence the explicit dismiss.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id=radioGroup.getCheckedRadioButtonId();
                // The index is stored before dismiss and before the listener call, so the callback
                // sees the new selectedIndex.
                selectedIndex=radioIdToIndex(id);
                dialog.dismiss();
                listener.onLanguageSelected("",RESULT_CONFIRM);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onLanguageSelected("",RESULT_CANCEL);
            }
        });
    }

    public int radioIdToIndex(int radio_id)
    {
        // Starts at 0, so an id that matches no button, including -1 when nothing is checked, maps
        // to index 0.
        int nindex=0;
        if (radio_id== R.id.radio0)
        {
            nindex=0;
        }
        else if (radio_id==R.id.radio1)
        {
            nindex=1;
        }
        else if (radio_id==R.id.radio2)
        {
            nindex=2;
        }
        else if (radio_id==R.id.radio3)
        {
            nindex=3;
        }
        else if (radio_id==R.id.radio4)
        {
            nindex=4;
        }
        else if (radio_id==R.id.radio5)
        {
            nindex=5;
        }
        else if (radio_id==R.id.radio6)
        {
            nindex=6;
        }
        else if (radio_id==R.id.radio7)
        {
            nindex=7;
        }
        else if (radio_id==R.id.radio8)
        {
            nindex=8;
        }
        else if (radio_id==R.id.radio9)
        {
            nindex=9;
        }
        else if (radio_id==R.id.radio10)
        {
            nindex=10;
        }
        return nindex;
    }
}
