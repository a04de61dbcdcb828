/*
 * Lists class notices, each with a title and a creation time, in item_class_notice rows. Views are
 * bound by xUtils annotation injection into a holder cached in each row's tag, and setNotices
 * replaces the list and redraws.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.ClassNoticeBean;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private Context context;
    private CourseDatabase dataManager;
    private List<ClassNoticeBean.NoticeBean> notices;
    private LayoutInflater inflater;

    public NoticeAdapter(Context context, List<ClassNoticeBean.NoticeBean> notices) {
        this.context = context;
        this.notices = notices;
        dataManager = CourseDatabase.getInstance(this.context);
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // No null check here, so the list given to the constructor or setNotices must be non-null
        // or this throws NullPointerException.
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class_notice, null);
            holder = new NoticeViewHolder();
            // ViewUtils.inject fills the holder's @ViewInject fields by looking up their ids
            // inside convertView, so new fields need the annotation to be set.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        ClassNoticeBean.NoticeBean notice = notices.get(position);
        holder.titleView.setText(notice.getTitle());
        holder.timeView.setText(notice.getCreate_time());
        // change background
        if ((position & 1) == 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.gray);
        }
        return convertView;
    }

    public void setNotices(List<ClassNoticeBean.NoticeBean> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    /**
     * Field ids must match views in item_class_notice for injection to find them.
     */
    private class NoticeViewHolder {
        @ViewInject(R.id.tv_notificationName)
        TextView titleView;
        @ViewInject(R.id.tv_notificationTime)
        TextView timeView;
    }
}
