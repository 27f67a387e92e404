/*
 * Holds process-wide state for the app as the Application subclass: display settings (coordinate
 * format, unit system, local time, show/hide mode, sentence log filter), one reusable NMEA parser,
 * collected sentences, track points and recent files. onCreate applies a saved language before any
 * activity runs. Activities call loadPreferences to read settings from the "prefSet" file and
 * AppPrefs, change them through the setters, then call savePreferences to write them back. Until
 * loadPreferences runs, latLngFormat and unitSystem are null. Incoming sentences go through
 * parseNmeaSentence, getNmeaData decodes them, and addSentenceIfMatches keeps the ones that pass
 * the filter.
 */
package com.norritec.nmeapaserpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.norritec.data.CNMEA;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.MyLatLng;
import com.norritec.data.NMEAData;
import com.norritec.misc.AppPrefs;
import com.norritec.preferences.PreferenceData;

import java.util.ArrayList;

public class Myapp extends Application {

    public enum LatLngFormat
    {
        FORMAT_DEG,
        FORMAT_MIN,
        FORMAT_SEC
    }

    public enum UnitSystem {
        METRIC,
        IMPERIAL,
        NAUTICAL
    }

    private Myapp.UnitSystem unitSystem;
    private LatLngFormat latLngFormat;
    /**
     * The Application object itself serves as the context for the preference reads in onCreate.
     */
    Context appContext=this;
    /**
     * Stored as an int under SaveFileType and narrowed to a byte on load, so only the low 8 bits
     * survive a round trip.
     */
    private byte filetype;
    /**
     * logsentenceFilter is a bitmask read by addSentenceIfMatches; bits 0x01 to 0x20 each enable
     * one diff value.
     */
    private int displayMode,logsentenceFilter;
    public boolean developerMode;

    String selectedFile;
    public ArrayList<String> savedSentences=new ArrayList<>();
    public ArrayList<MyLatLng> trackPoints =new ArrayList<MyLatLng>();
    /**
     * One parser reused across calls to parseNmeaSentence; it stays null until the first sentence
     * arrives.
     */
    CNMEA cnmea;
    String lastNMEAsentence;
    boolean localTime;
    public ArrayList<String> recentFiles = new ArrayList<String>();
    public GPSShowItemsData showItems = new GPSShowItemsData();

    @Override
    public void onCreate() {
        super.onCreate();
        selectedFile="";
        lastNMEAsentence ="";
        localTime=true;
        PreferenceData preferenceData = new PreferenceData(appContext);

        //language
        if ( preferenceData.getLocaleIndex()!=11) {
            preferenceData.applyLocale(appContext);
        }

    }

    static public String getNmeaFolder()
    {
        // Builds the path from the external storage root; for example, a root of
        // /storage/emulated/0 gives /storage/emulated/0/NMEA_Tool.
        return Environment.getExternalStorageDirectory().toString() + "/NMEA_Tool";
    }

    public String getSelectedFile()
    {
        return selectedFile;
    }
    public void setSelectedFile(String str)
    {
        selectedFile=str;
    }

    /**
     * get saved filefolder uri in pref
     */
    public Uri loadTreeUri(Context act) {
        // Shares the "pref" file with PreferenceData's locale, not the "prefSet" file used by
        // loadPreferences.
        SharedPreferences settings = act.getSharedPreferences("pref", MODE_PRIVATE);
        String uri_str = settings.getString("TREE_URI", "");
        Log.v("nmea", "Load pref : treeuri = " + uri_str);
        // An empty string means no folder was saved, so null is returned instead of an empty Uri.
        if (uri_str.length() == 0) return null;
        Uri u = Uri.parse(uri_str);
        return u;
    }

    public void saveTreeUri(Context act,Uri u)
    {
        SharedPreferences setting=act.getSharedPreferences("pref",MODE_PRIVATE );
        SharedPreferences.Editor editor=setting.edit();
        editor.putString("TREE_URI", u.toString());
        // commit writes synchronously, so the URI is on disk before this method returns.
        editor.commit();
        Log.v("nmea", "Save pref : treeuri = " + u.toString());
    }

    public void setLatLngFormat(LatLngFormat fmt)
    {
        latLngFormat=fmt;
    }

    public LatLngFormat getLatLngFormat()
    {
        return latLngFormat;
    }

    public void setUnitSystem(Myapp.UnitSystem sys)
    {
        unitSystem=sys;
    }

    public Myapp.UnitSystem getUnitSystem()
    {
        return unitSystem;
    }
    /**
     * METRIC gives 0, IMPERIAL 1 and NAUTICAL 2, following declaration order.
     */
    public int getUnitSystemOrdinal() { return unitSystem.ordinal(); }

    public void loadPreferences(Activity act,Context c)
    {
        SharedPreferences setting=act.getSharedPreferences("prefSet",MODE_PRIVATE );
        String s=setting.getString("LatLngFormat","FORMAT_DEG");
        // A stored string that is not recognized matches no branch and leaves latLngFormat at its
        // previous value.
        if (s.equals("FORMAT_DEG"))
        {
            latLngFormat =LatLngFormat.FORMAT_DEG;
        }
        else if (s.equals("FORMAT_MIN"))
        {
            latLngFormat =LatLngFormat.FORMAT_MIN;
        }
        else if (s.equals("FORMAT_SEC"))
        {
            latLngFormat =LatLngFormat.FORMAT_SEC;
        }

        s=setting.getString("unitFormat","METRIC");
        if (s.equals("METRIC"))
        {
            unitSystem=Myapp.UnitSystem.METRIC;
        }
        else if (s.equals("IMPERIAL"))
        {
            unitSystem=Myapp.UnitSystem.IMPERIAL;
        }
        else
        {
            // Any string other than METRIC or IMPERIAL falls through to NAUTICAL.
            unitSystem=Myapp.UnitSystem.NAUTICAL;
        }


        // The default of 1 applies when SaveFileType was never written.
        filetype =(byte)setting.getInt("SaveFileType",1);
        // These settings live in AppPrefs rather than in "prefSet", so they are loaded through its
        // helpers.
        displayMode = AppPrefs.getShowHideItems(c);
        logsentenceFilter = AppPrefs.getLogSentenceFilter(c);
        showItems.loadPreferences(c);
        localTime = AppPrefs.isLocalTime(c);

        developerMode =setting.getBoolean("bDeveloperMode",false);

    }

    public void savePreferences(Activity act,Context c)
    {
        String s1,s2;
        SharedPreferences setting=act.getSharedPreferences("prefSet",MODE_PRIVATE );
        // A format that is neither DEG nor MIN, null included, falls to the last branch and is
        // saved as FORMAT_SEC; the unit system likewise saves as NAUTICAL.
        if (latLngFormat == LatLngFormat.FORMAT_DEG)        s1="FORMAT_DEG";
        else if (latLngFormat == LatLngFormat.FORMAT_MIN)   s1="FORMAT_MIN";
        else                                                  s1="FORMAT_SEC";

        if (unitSystem == Myapp.UnitSystem.METRIC)          s2="METRIC";
        else if (unitSystem == Myapp.UnitSystem.IMPERIAL)   s2="IMPERIAL";
        else                                                s2="NAUTICAL";

        // All four chained edits go out in one commit; filetype widens back from byte to int.
        setting.edit()
                .putString("LatLngFormat",s1)
                .putString("unitFormat",s2)
                .putInt("SaveFileType", filetype)
                .putBoolean("bDeveloperMode",developerMode)
                .commit();

            // Written through AppPrefs, mirroring the reads in loadPreferences.
            AppPrefs.setShowHideItems(c, displayMode);
            AppPrefs.setLogSentenceFilter(c, logsentenceFilter);
            showItems.savePreferences(c);
            AppPrefs.setLocalTime(c, localTime);

    }

    public boolean isLocalTime()
    {
        return localTime;
    }
    public void setLocalTime(boolean b)
    {
        localTime=b;
    }

    public int getDisplayMode()
    {
        return displayMode;
    }
    public void setDisplayMode(int mode)
    {
        displayMode = mode;
    }

    public int  getSentenceFilter() { return logsentenceFilter; }
    public void setSentenceFilter(int val)
    {
        logsentenceFilter = val;
    }

    public void clearSavedSentences()
    {
        savedSentences.clear();
    }
    public int  getSavedSentenceCount()
    {
        return savedSentences.size();
    }

    public void parseNmeaSentence(Context context, String sentence) {
        // After the first call, later sentences replace the existing parser's sentence instead of
        // creating a new parser.
        if(cnmea == null) {
            cnmea = new CNMEA(context, sentence);
        } else {
            cnmea.setSentence(context, sentence);
        }
    }

    public boolean hasValidNmea() {
        // Returns false until a sentence has been parsed; after that it reflects the checksum of
        // the most recent sentence.
        return cnmea != null ? cnmea.isChecksumValid() : false;
    }

    public NMEAData getNmeaData(Context context) {
        NMEAData data;
        if(cnmea != null) {
            // Decodes the last parsed sentence without consulting isChecksumValid, unlike
            // parseNmeaData.
            data = cnmea.decode();
        } else {
            data = new NMEAData(context);
            // Callers get -1 in status when no sentence has been parsed yet.
            data.status = -1;
        }
        return data;
    }

    public boolean addSentenceIfMatches(NMEAData nmeadata, String sentence) {
        // A sentence is kept only when diff equals exactly one enabled single-bit value. Example:
        // filter 0x05 enables 0x01 and 0x04, so diff 0x04 is saved, diff 0x02 is not, and diff
        // 0x05 is not either, because each test compares for equality.
        boolean result = (((logsentenceFilter & 0x01) == 0x01 && nmeadata.diff == 0x01) ||
                ((logsentenceFilter & 0x02) == 0x02 && nmeadata.diff == 0x02) ||
                ((logsentenceFilter & 0x04) == 0x04 && nmeadata.diff == 0x04) ||
                ((logsentenceFilter & 0x08) == 0x08 && nmeadata.diff == 0x08) ||
                ((logsentenceFilter & 0x10) == 0x10 && nmeadata.diff == 0x10) ||
                ((logsentenceFilter & 0x20) == 0x20 && nmeadata.diff == 0x20));
        if(result) {
            savedSentences.add(sentence);
        }
        return result;
    }

    public void clearTrackPoints() {
        trackPoints.clear();
    }

    public int getTrackPointCount() {
        return trackPoints.size();
    }

    public MyLatLng getTrackPoint(int index) {
        // Out-of-range indexes, negatives included, return null instead of throwing.
        if(index >= 0 && index < trackPoints.size()) {
            return trackPoints.get(index);
        }
        return null;
    }

    public void addTrackPoint(MyLatLng latLng) {
        // Null points are ignored, so every stored point is non-null.
        if(latLng != null) {
            trackPoints.add(latLng);
        }
    }

    public void clearRecentFiles() 
    {
        recentFiles.clear();
    }

    /**
     * Parse a single NMEA sentence and return the decoded data.
     * Creates a temporary CNMEA parser.
     */
    public NMEAData parseNmeaData(Context context, String sentence) {
        NMEAData data;
        // A fresh parser on each call, so the shared cnmea parser and hasValidNmea are not
        // affected.
        CNMEA tempParser = new CNMEA(context, sentence);
        // A bad checksum skips decoding and returns an empty result with status -1.
        if(!tempParser.isChecksumValid()) {
            data = new NMEAData(context);
            data.status = -1;
        } else {
            data = tempParser.decode();
        }
        return data;
    }
}
