package com.norritec.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.norritec.nmeapaserpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Activity_preferencesTest {
    @Test
    public void chosenLanguageIsStoredAndApplied() {
        Activity_preferences activity = Robolectric.buildActivity(Activity_preferences.class).setup().get();
        ListView list = activity.findViewById(R.id.lv);
        shadowOf(list).performItemClick(0);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.rg_lang)).check(R.id.radio1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(1, activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("PREF_LOCALE", 11));
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        assertEquals(Activity_preferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Locale.setDefault(Locale.US);
    }
}
