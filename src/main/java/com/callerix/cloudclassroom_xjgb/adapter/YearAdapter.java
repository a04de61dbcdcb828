/*
 * Shows an array of strings as item_years rows and marks one row with a check icon.
 * setSelectedIndex moves the mark and redraws.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;

public class YearAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] items;
    /**
     * Defaults to 0, so the first row is checked before any call to setSelectedIndex; an index
     * outside the array checks no row.
     */
    private int selectedIndex;

    public YearAdapter(Activity activity, String[] items) {
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the string, so callers read the text from their own
        // array by index.
        return position;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YearViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_years, null);

            holder = new YearViewHolder();

            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.iv_date_select);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        } else {
            holder = (YearViewHolder) convertView.getTag();
        }
        holder.dateView.setText(items[position]);
        if (selectedIndex == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the date text sits in the same
            // place in checked and unchecked rows.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Static holder caching the icon and text views; it is stored in each row's tag.
     */
    static class YearViewHolder {
        ImageView checkIcon;
        TextView dateView;
    }

}
