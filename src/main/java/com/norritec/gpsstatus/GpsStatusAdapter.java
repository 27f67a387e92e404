/*
 * Binds GpsStatusData entries to the rows of a satellite table, one row per entry with its PRN,
 * system name, SNR, elevation, azimuth and flags. setItems keeps the list by reference, so the
 * owner can sort it in place and then call notifyDataSetChanged to redraw. Row zero also shows the
 * column header layout, which every other row hides.
 */
package com.norritec.gpsstatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.data.GpsStatusData;
import com.norritec.misc.Logout;
import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;

public class GpsStatusAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;

    /**
     * Starts empty, so getCount is 0 until setItems supplies a list.
     */
    ArrayList<GpsStatusData> items=new ArrayList<>();
    //********************************************************************** Constructor ***************************************************************************************

    public GpsStatusAdapter(Context context)
    {
        Logout.logVerbose("nmea","");
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setItems(ArrayList<GpsStatusData> arr)
    {
        // Does not redraw by itself; the caller must call notifyDataSetChanged after setting
        // items.
        this.items = arr;
    }
    //********************************************************************** extend BaseAdapter *****************************************************************************************

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions must be within 0..getCount()-1; ArrayList.get throws IndexOutOfBoundsException
        // for any other value.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null)
        {
            // inflate the layout
            convertView = inflater.inflate(R.layout.listadapter_status_ex, null);

            holder = new ViewHolder();
            holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.ll_header);
            holder.statusLayout = (LinearLayout)convertView.findViewById(R.id.ll_status);
            holder.prnView = (TextView) convertView.findViewById(R.id.tv_prn);
            holder.gnssView = (TextView) convertView.findViewById(R.id.tv_gnss);
            holder.snrView = (TextView) convertView.findViewById(R.id.tv_snr);
            holder.elevationView = (TextView) convertView.findViewById(R.id.tv_elev);
            holder.azimuthView = (TextView) convertView.findViewById(R.id.tv_azim);
            holder.flagView = (TextView) convertView.findViewById(R.id.tv_flag);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because rows are recycled: a row reused at another position
        // would otherwise keep its earlier header state.
        if (position == 0)
        {
            holder.headerLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.headerLayout.setVisibility(View.GONE);
        }

        GpsStatusData item = items.get(position);
        // Numbers become text by concatenation with an empty string, e.g. an SNR of 23.5f shows as
        // "23.5".
        holder.prnView.setText("" + item.prn);
        holder.gnssView.setText(item.name);
        holder.snrView.setText("" + item.snr);
        holder.elevationView.setText("" + item.elevation);
        holder.azimuthView.setText("" + item.azimuth);
        holder.flagView.setText(item.flags);

        return convertView;
    }


    static class ViewHolder
    {
        LinearLayout headerLayout;
        LinearLayout statusLayout;

        TextView prnView;
        TextView gnssView;
        TextView snrView;
        TextView elevationView;
        TextView azimuthView;
        TextView flagView;
    }
}
