/*
 * Presents a list of categories as one flat run of ListView rows, each category giving a header
 * row followed by one row per app. Every position-based call goes through Category.findPosition,
 * which turns the flat index into a category index and an item index. Headers and app rows use
 * separate view types, so a recycled view always has the layout its row needs.
 */
package com.norritec.more_app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.nmeapaserpro.R;

import java.util.ArrayList;

/**
 * Shows each category as a header row followed by its apps. Header rows are not enabled, so a
 * tap on one never reaches the item click listener.
 */
public class CategoryAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<Category> categories;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        int count = 0;
        // An empty category still adds one row for its header; e.g. categories of 2 and 3 apps
        // give 3 + 4 = 7 rows.
        for (Category c : categories) count += c.items.size() + 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        ItemPosition pos = Category.findPosition(categories, position);
        Category c = categories.get(pos.categoryIndex);
        // An item index of -1 marks the header row, so the Category itself is returned, and
        // getView tells the two kinds apart by their class.
        return (pos.itemIndex < 0) ? c : c.items.get(pos.itemIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and app rows type 1, which matches the two types that
        // getViewTypeCount declares.
        return isEnabled(position) ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ItemPosition pos = Category.findPosition(categories, position);
        // A position past the end gives null and is treated as disabled instead of being
        // dereferenced.
        return pos != null && pos.itemIndex >= 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Category) {
            // A recycled view is reused without checking its layout; this is correct only because
            // getItemViewType keeps header and item views in separate pools.
            if (view == null) view = inflater.inflate(R.layout.moreapp_listheader, parent, false);
            ((TextView) view.findViewById(R.id.moreapp_tv_category)).setText(((Category) item).name);
        } else {
            AppItem app = (AppItem) item;
            if (view == null) view = inflater.inflate(R.layout.moreapp_listitem, parent, false);
            ((ImageView) view.findViewById(R.id.moreapp_iv_icon)).setImageResource(app.iconId);
            ((TextView) view.findViewById(R.id.moreapp_tv_name)).setText(app.name);
            ((TextView) view.findViewById(R.id.moreapp_tv_desc)).setText(app.description);
        }
        return view;
    }
}
