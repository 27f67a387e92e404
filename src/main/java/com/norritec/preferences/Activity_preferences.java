/*
 * Shows a one-row preference list whose only entry is the app language, backed by a PreferenceData
 * loaded from storage. Tapping that row opens a LanguageDialog. Confirming a choice applies and
 * saves the locale, then restarts the activity so its strings reload. The Done menu item saves the
 * locale and returns RESULT_OK; any other exit leaves the RESULT_CANCELED set at startup.
 */
package com.norritec.preferences;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.norritec.misc.Logout;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

public class Activity_preferences extends AppCompatActivity {

    Context context = this;
    Myapp myApp;

    PreferenceAdapter adapter;

    PreferenceData preferenceData;

    ListView listView;

    public void initViews() {
        listView = (ListView) findViewById(R.id.lv);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.logVerbose("nmea", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set before anything else so that leaving by back reports cancel; only saveAndFinish
        // replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        myApp = (Myapp) context.getApplicationContext();
        initViews();
        setTitle(R.string.preference);

        preferenceData = new PreferenceData(context);

        adapter = new PreferenceAdapter(context, preferenceData);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The adapter supplies a single row, so only position 0 reaches handleItemClick in
                // practice.
                handleItemClick(position);
            }
        });


    }

    /**
     * Called when a user clicks on item in the preferences list
     *
     * @param nIndex 0 => Language
     */
    public void handleItemClick(int nIndex) {
        // Only index 0 has an action; any other index does nothing.
        switch (nIndex) {
            case 0:  //Language
                showLanguageDialog();
                break;
        }

    }

    /**
     * Called when user click the CheckBox in the preferences list
     */
    public void OnCheckBox_Click(View v) {

    }

    /**
     * Pop up the Language Dialog, and let user choose the language
     */
    public void showLanguageDialog() {
        final LanguageDialog dialog = new LanguageDialog();
        // The dialog opens with the currently stored index checked.
        dialog.init(context, this, getString(R.string.LANGUAGE), preferenceData.localeIndex);
        dialog.show();

        // Registering the listener after show still works, because the dialog only calls it when a
        // button is pressed.
        dialog.setListener(new DialogListeners.LanguageListener() {
            @Override
            public void onLanguageSelected(String text, int nResultCode) {
                // Cancel leaves the language untouched.
                if (nResultCode == LanguageDialog.RESULT_CONFIRM) {
                    // selectedIndex was updated from the checked radio button just before the
                    // dialog reported confirm.
                    int nNewIndex = dialog.selectedIndex;
                    applyLanguage(nNewIndex);
                }
            }
        });
    }

    public void applyLanguage(int nNewIndex) {
        // The locale is applied to resources before it is saved. Then finish followed by
        // startActivity(getIntent()) recreates this screen with the new language strings.
        preferenceData.localeIndex = nNewIndex;
        preferenceData.applyLocale(context);
        preferenceData.saveLocale(context);

        finish();
        startActivity(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_done:
                saveAndFinish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    public void saveAndFinish() {
        // Rewrites the current index, which equals the stored one unless applyLanguage changed it.
        preferenceData.saveLocale(context);
        setResult(RESULT_OK);
        finish();
    }
}
