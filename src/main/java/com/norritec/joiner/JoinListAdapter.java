/*
 * Shows joinItems in the joiner ListView, one row per file with its short file name. It holds the
 * activity's own list, so changes made there appear after notifyDataSetChanged.
 */
package com.norritec.joiner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.misc.Utils;
import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;

public class JoinListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<JoinItem> items;

    public JoinListAdapter(Context context, ArrayList<JoinItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count follows the shared list directly, with no copy made.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        View v;
        final ViewHolder vh;
        if (view == null) {
            v = inflater.inflate(R.layout.listadapter_joiner, null);
            vh = new ViewHolder();
            vh.nameView = v.findViewById(R.id.tv_file);
            vh.uriView = v.findViewById(R.id.tv_uri);
            v.setTag(vh);
        } else {
            v = view;
            vh = (ViewHolder) v.getTag();
        }

        JoinItem item = items.get(position);
        vh.nameView.setText(Utils.getFileName(item.fileName));
        // fileUri must be non-null here; the Uri text is filled in, but its view is hidden.
        vh.uriView.setText(item.fileUri.toString());
        vh.uriView.setVisibility(View.GONE);

        return v;
    }


    static class ViewHolder {
        TextView nameView;
        TextView uriView;
    }
}
