/*
 * Shows the satellites from the latest status broadcast in a list that the user can sort by PRN,
 * system name, SNR, elevation or azimuth, ascending or descending, through two radio groups.
 * onCreateView builds the adapter and the radio listeners before registering GpsStatusReceiver,
 * and onDestroyView unregisters it, so broadcasts are handled only while the view exists. Each
 * valid ACTION_STATUS broadcast builds a new satellite list, hands it to the adapter and sorts it
 * by the current radio choices. A change in either radio group re-sorts that same list. The
 * satellites field and the adapter's items refer to one list, which the sorts reorder in place.
 */
package com.norritec.gpsstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.norritec.data.GpsStatusData;
import com.norritec.misc.Logout;
import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;
import java.util.Collections;

public class GpsStatusFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    Myapp app;

    private GpsStatusAdapter adapter;

    Context context = null;

    /**
     * Latest accepted status data, replaced only when a broadcast passes the checks in onReceive,
     * so svCount never exceeds any of the four array lengths.
     */
    private int svCount;
    private int[] prns;

    private float[] snrs;
    private float[] elevations;
    private float[] azimuths;
    private int ephemerisMask;
    private int almanacMask;
    private int usedInFixMask;
    /**
     * Empty until the first valid status broadcast; after that it is the same list object the
     * adapter displays.
     */
    ArrayList<GpsStatusData> satellites = new ArrayList<GpsStatusData>();
    GpsStatusReceiver receiver;

    RadioGroup colRadioGroup;
    RadioGroup orderRadioGroup;


    /**
     * Must run before the receiver is registered, since onReceive uses adapter and sortSatellites
     * reads both radio groups.
     */
    public void initViews(View view)
    {
        /* init listview and ListAdapter */
        ListView lv = (ListView) view.findViewById(R.id.lv);

        adapter = new GpsStatusAdapter(getActivity());
        lv.setAdapter(adapter);

        colRadioGroup = (RadioGroup) view.findViewById(R.id.rg_col);
        colRadioGroup.setOnCheckedChangeListener(this);

        orderRadioGroup = (RadioGroup) view.findViewById(R.id.rg_order);
        orderRadioGroup.setOnCheckedChangeListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        Logout.logVerbose("nmea","DetialMap:onCreateView");
        context = getActivity();
        View view = inflater.inflate(R.layout.activity_gps_status_ex, container, false);

        initViews(view);

        app = (Myapp) getActivity().getApplication();

        if (savedInstanceState != null) {
            Log.v("nmea", "savedInstanceState restore:");
        }

        /* register the broadcast receiver for GPS and status updates */
        receiver = new GpsStatusReceiver();
        // The sender must broadcast these exact action strings with the extras that onReceive
        // reads.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GPS");
        filter.addAction("ACTION_STATUS");
        // Registered on the activity, so it must be unregistered on that same activity, which
        // onDestroyView does; each newly created view registers a fresh receiver.
        getActivity().registerReceiver(receiver, filter);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logout.logVerbose("GpsStatusActivity", "");
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The checked id is ignored because sortSatellites reads the current choice of both
        // groups, whichever one changed.
        sortSatellites();
    }


    public void sortSatellites()
    {
        boolean bAsc;

        int id = orderRadioGroup.getCheckedRadioButtonId();
        // Ascending only when rad_asc is checked; any other id, including -1 when nothing is
        // checked, sorts descending.
        bAsc = id == R.id.rad_asc ? true : false;

        id = colRadioGroup.getCheckedRadioButtonId();

        // The column picks the comparator pair, e.g. rad_snr with rad_desc uses SnrDescComparator;
        // if no column is checked, the list keeps its current order.
        switch (id)
        {
            case R.id.rad_prn:
                sortByPrn(bAsc);
                break;
            case R.id.rad_gnss:
                sortByGnss(bAsc);
                break;
            case R.id.rad_snr:
                sortBySnr(bAsc);
                break;
            case R.id.rad_elev:
                sortByElevation(bAsc);
                break;
            case R.id.rad_azim:
                sortByAzimuth(bAsc);
                break;
        }
        // Runs even when no sort happened, so a list just set by onReceive is still redrawn.
        adapter.notifyDataSetChanged();
    }


    public void sortByPrn(boolean asc)
    {
        if (asc)
        {
            // Collections.sort is stable, so entries with equal keys keep their previous relative
            // order; the same holds for every sort below.
            Collections.sort(satellites, new GpsStatusData.PrnAscComparator());
        }
        else
        {
            Collections.sort(satellites, new GpsStatusData.PrnDescComparator());
        }
    }


    public void sortByGnss(boolean asc)
    {
        if (asc)
        {
            Collections.sort(satellites, new GpsStatusData.NameAscComparator());
        }
        else
        {
            Collections.sort(satellites, new GpsStatusData.NameDescComparator());
        }
    }


    public void sortBySnr(boolean asc)
    {
        if (asc)
        {
            Collections.sort(satellites, new GpsStatusData.SnrAscComparator());
        }
        else
        {
            Collections.sort(satellites, new GpsStatusData.SnrDescComparator());
        }
    }


    public void sortByElevation(boolean asc)
    {
        if (asc)
        {
            Collections.sort(satellites, new GpsStatusData.ElevationAscComparator());
        }
        else
        {
            Collections.sort(satellites, new GpsStatusData.ElevationDescComparator());
        }
    }


    public void sortByAzimuth(boolean asc)
    {
        if (asc)
        {
            Collections.sort(satellites, new GpsStatusData.AzimuthAscComparator());
        }
        else
        {
            Collections.sort(satellites, new GpsStatusData.AzimuthDescComparator());
        }

    }


    /**
     * Receives the "ACTION_GPS" and "ACTION_STATUS" broadcasts and
     * refreshes the satellite list from the status extras.
     **/
    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }

            if (action.compareTo("ACTION_GPS") == 0) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Location lo = bundle.getParcelable("Location");
                }
            }

            if (action.compareTo("ACTION_STATUS") == 0) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    int event = bundle.getInt("event");
                    int timetofirstfix = bundle.getInt("getTimeToFirstFix");
                    int maxsatellite = bundle.getInt("getMaxSatellites");
                    int count = bundle.getInt("mSvCount");
                    int[] prnArray = bundle.getIntArray("mPrns");
                    float[] snrArray = bundle.getFloatArray("mSnrs");
                    float[] elevationArray = bundle.getFloatArray("mSvElevations");
                    float[] azimuthArray = bundle.getFloatArray("mSvAzimuths");
                    // A missing array, a negative count or a count larger than any array rejects
                    // the whole update and keeps the previous list, e.g. count 12 with a 10-entry
                    // PRN array is rejected.
                    if (prnArray == null || snrArray == null || elevationArray == null || azimuthArray == null
                            || count < 0 || count > prnArray.length || count > snrArray.length
                            || count > elevationArray.length || count > azimuthArray.length) {
                        return;
                    }
                    // Fields are assigned only after the checks pass, so a rejected update leaves
                    // every stored value unchanged.
                    svCount = count;
                    ephemerisMask = bundle.getInt("mEphemerisMask");
                    almanacMask = bundle.getInt("mAlmanacMask");
                    usedInFixMask = bundle.getInt("mUsedInFixMask");
                    prns = prnArray;
                    snrs = snrArray;
                    elevations = elevationArray;
                    azimuths = azimuthArray;
                    // Builds a new list each time instead of changing the old one, which is why
                    // the adapter is pointed at it next.
                    satellites = GpsStatusData.createList(svCount,ephemerisMask,almanacMask,usedInFixMask,prns,snrs,elevations,azimuths);
                    // Without this the adapter would keep drawing the previous list, since
                    // satellites now refers to a new object.
                    adapter.setItems(satellites);
                    // Applies the current radio choices to the new list and triggers
                    // notifyDataSetChanged.
                    sortSatellites();
                }
            }
        }
    }

}
