package com.norritec.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

/**
 * Settings of the logger and the parser: map and NMEA pane shown, lat/lng format, units, the
 * logged sentence types and local time or UTC. Done saves them and returns RESULT_OK; Back
 * returns RESULT_CANCELED.
 */
public class Activity_setting extends AppCompatActivity {
    Myapp app;
    CheckBox mapCheck, nmeaCheck, localTimeCheck;
    RadioGroup latLngGroup, unitGroup;
    final int[] latLngIds = {R.id.rad_deg, R.id.rad_min, R.id.rad_sec};
    final int[] unitIds = {R.id.rad_metric, R.id.rad_imperial, R.id.rad_nautical};
    // one check box a filter bit: GGA 0x01, RMC 0x02, GSA 0x04, VTG 0x08, GSV 0x10, other 0x20
    final int[] sentenceIds = {R.id.cb_gga, R.id.cb_rmc, R.id.cb_gsa, R.id.cb_vtg, R.id.cb_gsv, R.id.cb_other};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.SETTING);
        setResult(RESULT_CANCELED);
        app = (Myapp) getApplicationContext();
        app.loadPreferences(this, this);

        mapCheck = findViewById(R.id.cb_map);
        nmeaCheck = findViewById(R.id.cb_nmea);
        localTimeCheck = findViewById(R.id.cb_localtime);
        latLngGroup = findViewById(R.id.rg_latlng);
        unitGroup = findViewById(R.id.rg_unit);

        mapCheck.setChecked((app.getDisplayMode() & 0x1) != 0);
        nmeaCheck.setChecked((app.getDisplayMode() & 0x1000) != 0);
        latLngGroup.check(latLngIds[app.getLatLngFormat().ordinal()]);
        unitGroup.check(unitIds[app.getUnitSystem().ordinal()]);
        for (int i = 0; i < sentenceIds.length; i++) {
            ((CheckBox) findViewById(sentenceIds[i])).setChecked((app.getSentenceFilter() & (1 << i)) != 0);
        }
        localTimeCheck.setChecked(app.isLocalTime());
    }

    static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return 0;
    }

    public void saveAndFinish() {
        int mode = app.getDisplayMode() & ~0x1001;
        if (mapCheck.isChecked()) mode |= 0x1;
        if (nmeaCheck.isChecked()) mode |= 0x1000;
        app.setDisplayMode(mode);
        app.setLatLngFormat(Myapp.LatLngFormat.values()[indexOf(latLngIds, latLngGroup.getCheckedRadioButtonId())]);
        app.setUnitSystem(Myapp.UnitSystem.values()[indexOf(unitIds, unitGroup.getCheckedRadioButtonId())]);
        int filter = 0;
        for (int i = 0; i < sentenceIds.length; i++) {
            if (((CheckBox) findViewById(sentenceIds[i])).isChecked()) filter |= (1 << i);
        }
        app.setSentenceFilter(filter);
        app.setLocalTime(localTimeCheck.isChecked());
        app.savePreferences(this, this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
