/*
 * Holds the chosen language index, persisted as PREF_LOCALE in the "pref" shared preferences and
 * carried through a Parcel as a single int. Indexes 0 to 10 select entries from parallel arrays of
 * display names and locale codes. Index 11, the default when nothing is saved, has only an empty
 * display name. applyLocale turns the index into a Locale and pushes it into both the default
 * locale and the given context's resources.
 */
package com.norritec.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.nmeapaserpro.R;

import java.util.Locale;

public class PreferenceData implements Parcelable {
    int localeIndex;

    /**
     * constructor: Load data from sharedpreference
     *
     * @param c : Context
     */
    public PreferenceData(Context c) {
        loadLocale(c);
    }

    public void loadLocale(Context c) {
        SharedPreferences settings = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Returns 11 when the key has never been written.
        localeIndex = settings.getInt("PREF_LOCALE", 11);
    }

    public void saveLocale(Context c) {
        SharedPreferences setting = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("PREF_LOCALE", localeIndex);
        // commit writes synchronously, before this method returns.
        editor.commit();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only localeIndex is written; the Parcel constructor reads it back in the same order.
        parcel.writeInt(localeIndex);
    }

    public PreferenceData(Parcel in) {
        localeIndex = in.readInt();
    }

    public static final Parcelable.Creator<PreferenceData> CREATOR = new Parcelable.Creator<PreferenceData>() {
        public PreferenceData createFromParcel(Parcel in) {
            return new PreferenceData(in);
        }

        public PreferenceData[] newArray(int size) {
            return new PreferenceData[size];
        }
    };

    /**
     * get Language title at index
     */
    public String getLanguageTitle(Context c, int index) {
        // Row 0 is the language row and gets its label; any other row gets an empty title.
        String s = c.getString(R.string.LANGUAGE);
        switch (index) {
            case 0:
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * get language name at index
     */
    public String getLanguageName(Context c, int index) {
        String s = "";
        // Twelve entries, so index 11 maps to an empty name; for example, localeIndex 9 shows the
        // LANG_KO string.
        String[] lang_name = {
                c.getString(R.string.LANG_EN), c.getString(R.string.LANG_DE),
                c.getString(R.string.LANG_FR), c.getString(R.string.LANG_IT),
                c.getString(R.string.LANG_ES), c.getString(R.string.LANG_PT),
                c.getString(R.string.LANG_TW), c.getString(R.string.LANG_CN),
                c.getString(R.string.LANG_JA), c.getString(R.string.LANG_KO),
                c.getString(R.string.LANG_RU), ""
        };
        switch (index) {
            case 0:
                // The row position decides which row is filled, while localeIndex decides which
                // name it shows.
                s = lang_name[localeIndex];
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Set new language code
     *
     * @param c context
     */
    public void applyLocale(Context c) {
        // lang_code and country_code run in parallel: index 6 gives zh-TW, 7 gives zh-CN, and 8
        // gives ja with an empty country.
        String[] lang_code = {"en", "de", "fr", "it", "es", "pt", "zh", "zh", "ja", "ko", "ru"};
        String[] country_code = {
                "US", "DE", "FR", "IT", "ES", "PT",
                "TW", "CN", "", "", ""
        };
        Locale locale = new Locale(lang_code[localeIndex], country_code[localeIndex]);
        // Sets both the JVM default locale and the resources configuration, so later string
        // lookups through c use the new language.
        Locale.setDefault(locale);
        Resources resources = c.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public int getLocaleIndex() {
        return localeIndex;
    }
}
