/*
 * Renders Course records into item_course rows. Each row has a thumbnail loaded by xUtils
 * BitmapUtils from a server path, the lecturer, the elective count and period with the number
 * coloured blue, the upload time, and a "new" icon for courses at most 30 days from today. Taps on
 * a row's action view pass the row position to a CourseActionListener registered through
 * setListener. getView hides the bottom container that holds that action on every bind.
 * daysBetween supplies the day count the icon check uses.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.widget.CourseActionListener;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CourseAdapter extends BaseAdapter {

    private Context context;
    private boolean enabled = false;
    public Boolean selectable = false;
    public List<Course> courses;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private CourseDatabase dataManager;
    /**
     * May be null; delete taps are then ignored.
     */
    private CourseActionListener listener;
    private int listType;

    public CourseAdapter(Context context, List<Course> courses, int listType) {
        this.context = context;
        this.courses = courses;
        this.listType = listType;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shared image loader. Its default images are reset before every display call in getView.
        bitmapUtils = BitmapUtilsProvider.getBitmapUtils(this.context);
        dataManager = CourseDatabase.getInstance(this.context);
    }

    // 设置Callback
    public void setListener(CourseActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (courses != null) {
            return courses.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course, null);

            holder = new ItemHolder();

            holder.titleView = (TextView) convertView
                    .findViewById(R.id.course_name);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_lecturer);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.tv_lecturer_introduction);
            holder.sizeView = (TextView) convertView
                    .findViewById(R.id.tv_lecturer_period);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.iv_coursebg);
            holder.progressText = (TextView) convertView
                    .findViewById(R.id.tv_elective_count);

            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.ll_bottom);
            holder.actionView = (TextView) convertView
                    .findViewById(R.id.delete_action);
            holder.thumbView = (ImageView) convertView
                    .findViewById(R.id.iv_type);
            holder.percentView = (TextView) convertView
                    .findViewById(R.id.tv_progress);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progressBar1);
            holder.extraView = (TextView) convertView
                    .findViewById(R.id.course_time);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Even positions are white and odd ones gray1, for example position 4 is white.
        if ((position & 1) == 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.gray1);
        }

        // Setup action button
        View.OnClickListener deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        };

        // Setup Listeners
        holder.actionView.setOnClickListener(deleteClickListener);

        final Course course = courses.get(position);
        holder.container.setVisibility(View.GONE);
        // The same placeholder is used while loading and when loading fails.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
        final String logo2 = courses.get(position).getLogo2();
        // logo2 is appended as-is to the server base address to form the image URL.
        bitmapUtils.display(holder.iconView,
                "https://www.training.example:8080" + logo2);

        int electiveCount = course.getElective_count();

        holder.titleView.setText(course.getCourse_name());
        holder.timeView.setText(String.format(context.getResources().getString(
                R.string.tv_lecturer), course.getLecturer()));
        String count = String.format(context.getResources().getString(
                R.string.tv_elective_count), electiveCount + "");
        // Colours the first occurrence of the count's digits in the formatted text. If "12" starts
        // at offset 3, the blue span covers offsets 3 to 5, end exclusive.
        int index = count.indexOf(String.valueOf(electiveCount));
        int index2 = index + String.valueOf(electiveCount).length();
        SpannableStringBuilder style = new SpannableStringBuilder(count);
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.blue)), index, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.progressText.setText(style);

        holder.statusView.setText(course.getLecturer_introduction());
        String period = String.format(context.getResources().getString(
                R.string.tv_lecturer_period), course.getPeriod());
        // Same highlighting for the period value; it matches the first place its digits appear in
        // the formatted text.
        index = period.indexOf(String.valueOf(course.getPeriod()));
        index2 = index + String.valueOf(course.getPeriod()).length();
        SpannableStringBuilder style1 = new SpannableStringBuilder(period);
        style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.blue)), index, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.sizeView.setText(style1);
        // Upload time is shown as the raw create_time string after a fixed label.
        holder.extraView.setText("上传：" + course.getCreate_time());

        // 判断最近30天
        int days = daysBetween(course.getCreate_time(), com.callerix.cloudclassroom_xjgb.util.DateUtils
                .getToday());
        // A course 30 days or fewer from today, in either direction because daysBetween takes the
        // absolute difference, shows the new icon.
        if (days <= 30) {
            // 最新图标显示
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.thumbView.setImageResource(R.drawable.ico_new);
        } else {
            holder.thumbView.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so the container is hidden for listType 5 or above except 9,
        // and for courseware type 2 in any list.
        if (listType >= 5 && listType != 9
                || course.getCourseware_type() == 2) {
            holder.container.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Replaces the public courses reference and redraws.
     */
    public void setCourses(List<Course> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Whole days between two yyyy-MM-dd strings, in either order. Two dates 45 days apart give 45
     * either way; partial days are dropped by integer division by 86,400,000 ms.
     */
    public int daysBetween(String smdate, String bdate) {
        // A new formatter is created on each call, so nothing is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long mtime = 0;
        try {
            Date sDate = sdf.parse(smdate);
            Date bDate = sdf.parse(bdate);
            mtime = Math.abs(bDate.getTime() - sDate.getTime());
        } catch (ParseException e) {
            // On a parse error mtime stays 0, so the result is 0 and getView shows the course as
            // new.
            e.printStackTrace();
        }
        return (int) (mtime / (1000 * 60 * 60 * 24));
    }

}
