package com.norritec.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norritec.misc.Logout;
import com.norritec.nmeapaserpro.R;

/**
 * Adapter for the preferences list. It shows one row: the title and the current language.
 */
public class PreferenceAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    Context context;
    PreferenceData preferenceData;

    /**
     * Constructor: keep the inflater, the context and the preference data
     * @param c: context
     */
    public PreferenceAdapter(Context c, PreferenceData data)
    {
        Logout.logVerbose("nmea","");
        inflater=android.view.LayoutInflater.from(c);
        context=c;
        preferenceData = data;
    }

    @Override
    public int getCount()
    {
        // A single row; Activity_preferences.handleItemClick handles only position 0.
        return 1;
    }

    @Override
    public Object getItem(int arg0) {
        // There are no backing item objects; getView reads from PreferenceData directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Get a view that displays the data at specified position in
     * the data set.
     * Layout : Title  Data  Checkbox
     * @param position : Specified position
     * @param view : View to recycle
     * @param parent : View that the created view will eventually be attached to
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        android.view.View v=view;
        PreferenceAdapter.ViewHolder holder;

        // A reused view keeps its ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (v==null)
        {
            v=inflater.inflate(R.layout.listadapter_pref,null);
            holder=new PreferenceAdapter.ViewHolder();
            holder.titleView=(android.widget.TextView )v.findViewById(R.id.tv_item);
            holder.dataView=(android.widget.TextView )v.findViewById(R.id.tv_data);
            holder.checkBox=(android.widget.CheckBox)v.findViewById(R.id.cb_enable);
            v.setTag(holder);
        }
        else
        {
            holder=(PreferenceAdapter.ViewHolder) v.getTag();
        }


        String s=preferenceData.getLanguageTitle(context,position);
        holder.titleView.setText(s);

        s=preferenceData.getLanguageName(context,position);
        holder.dataView.setText(s);

        // The language row has no on/off state, so the checkbox is always hidden.
        holder.checkBox.setVisibility(View.GONE);
        holder.dataView.setVisibility(View.VISIBLE);

        return v;
    }

    static class  ViewHolder
    {
        android.widget.TextView titleView;
        android.widget.TextView dataView;
        android.widget.CheckBox checkBox;
    }
}
