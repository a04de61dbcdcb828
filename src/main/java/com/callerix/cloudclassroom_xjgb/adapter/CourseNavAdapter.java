/*
 * Shows one text row per navigation item, taking a CourseNav's name or a CourseNavchild's title
 * from the same list, and colors the row at selectedIndex differently from the others. Rows are
 * inflated once and then reused through a holder whose views xUtils injects. setSelectedIndex
 * moves the highlight and asks the list to redraw.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.CourseNav;
import com.callerix.cloudclassroom_xjgb.bean.CourseNavchild;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Navigation entries for the study screens: the children of one entry (CourseNavchild, by title) or
 * the entries themselves (CourseNav, by name). The entry at selectedIndex is drawn in the highlight
 * color.
 */
public class CourseNavAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context activity;
    /**
     * Declared with a wildcard so that either constructor's list fits; getView tells the two
     * element types apart with instanceof.
     */
    private List<?> children;
    /**
     * Only the three-argument constructor sets this, so with the two-argument one it stays 0 and
     * the first row is drawn highlighted.
     */
    private int selectedIndex;

    /**
     * Its two views are filled by ViewUtils.inject from the ViewInject ids rather than by
     * findViewById.
     */
    private class ChildViewHolder {
        @ViewInject(R.id.tv_child)
        TextView title;
        @ViewInject(R.id.iv_child)
        ImageView icon;
    }

    public CourseNavAdapter(Context activity, List<CourseNavchild> children) {
        this.activity = activity;
        this.children = children;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    public CourseNavAdapter(Context activity, List<CourseNav> navs, int selectedIndex) {
        this.activity = activity;
        this.children = navs;
        this.selectedIndex = selectedIndex;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // A new row is inflated and injected only when there is no recycled view; otherwise the
        // holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_elv_child, null);
            holder = new ChildViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Any element that is not a CourseNav is cast to CourseNavchild, so the list may hold only
        // these two types.
        Object child = children.get(position);

        holder.title.setText(child instanceof CourseNav ? ((CourseNav) child).getName()
                : ((CourseNavchild) child).getTitle());
        holder.icon.setImageResource(R.drawable.cell);
        // Both branches set a color, so a recycled row never keeps the highlight of the row it
        // showed before.
        if (selectedIndex == position) {
            holder.title.setTextColor(Color.rgb(81, 115, 164));
        } else {
            holder.title.setTextColor(activity.getResources().getColor(
                    R.color.black));
        }
        return convertView;
    }

    /**
     * Calls notifyDataSetChanged so that the old and the new highlighted rows are both redrawn.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

}
