/*
 * Builds the course list rows: a remote cover image, the title, the lecturer, a colored elective
 * count and period, the upload date, and a "new" badge for courses uploaded within 30 days. For
 * some status values it also shows a progress bar, filled from the course database. The delete
 * button forwards the row position to the CourseActionListener. setCourses swaps the list, and
 * optionally the status, and then redraws.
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
import com.callerix.cloudclassroom_xjgb.bean.DownCourse;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.widget.CourseActionListener;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DownCourseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Decides whether progress is shown: only the values 1 to 4 and 9 do so, and every other value
     * hides the bottom bar.
     */
    private int status;
    /**
     * May be null; getCount then reports 0. getItem and getView still index it directly.
     */
    public List<DownCourse> courses;
    private boolean pending = false;
    public Boolean checked = false;
    private CourseActionListener listener;
    private LayoutInflater inflater;
    /**
     * Used only to compute each course's progress percentage.
     */
    private CourseDatabase courseDao;

    // Xutils的图片加载器
    private BitmapUtils bitmapUtils;

    public DownCourseAdapter(Context context, List<DownCourse> courses,
                      int status) {
        this.context = context;
        this.courses = courses;
        this.status = status;
        inflater = (LayoutInflater) this.context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapUtilsProvider.getBitmapUtils(this.context);
        courseDao = CourseDatabase.getInstance(this.context);
    }

    public void setListener(CourseActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (this.courses != null) {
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
            holder.container = (RelativeLayout) convertView.findViewById(R.id.ll_bottom);
            holder.actionView = (TextView) convertView.findViewById(R.id.delete_action);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.percentView = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            holder.extraView = (TextView) convertView.findViewById(R.id.course_time);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Even positions get white and odd positions get gray1, which stripes the list even when
        // views are recycled.
        convertView.setBackgroundResource((position & 1) == 0 ? R.color.white : R.color.gray1);

        // A new listener is made on each bind so it captures this row's position; a recycled
        // button would otherwise report an old position.
        View.OnClickListener handler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownCourseAdapter.this.listener != null) {
                    DownCourseAdapter.this.listener.onDelete(position);
                }
            }
        };
        holder.actionView.setOnClickListener(handler);
        DownCourse course = courses.get(position);
        // The bar is hidden first and shown again further down only when the status and courseware
        // type allow it.
        holder.container.setVisibility(View.GONE);
        {
            // 加载异步显示图片
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
            bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
            String logo = courses.get(position).getLogo2();
            bitmapUtils.display(holder.iconView,"https://learning.example:8080"+logo);
        }
        int count = course.getElective_count();
        holder.titleView.setText(course.getCourse_name());
        holder.timeView.setText(String.format(context.getResources().getString(R.string.tv_lecturer),
                course.getLecturer()));
        String countStr = context.getResources().getString(R.string.tv_elective_count);
        // Only the number is colored. For example, with a count of 12 the span covers the first
        // "12" in the formatted text, so a template that contains those digits earlier would color
        // that spot instead.
        String joinCount = String.format(countStr, count + "");
        int start = joinCount.indexOf(String.valueOf(count));
        int end;
        end = start + String.valueOf(count).length();
        SpannableStringBuilder builder = new SpannableStringBuilder(joinCount);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
        builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.progressText.setText(builder);
        holder.statusView.setText(course.getLecturer_introduction());
        String periodStr = context.getResources().getString(R.string.tv_lecturer_period);
        String period = String.format(periodStr, course.getPeriod());
        // The period is highlighted in the same way, at the first occurrence of its digits in the
        // formatted text.
        start = period.indexOf(String.valueOf(course.getPeriod()));
        end = start + String.valueOf(course.getPeriod()).length();
        SpannableStringBuilder periodBuilder = new SpannableStringBuilder(period);
        ForegroundColorSpan periodColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
        periodBuilder.setSpan(periodColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.sizeView.setText(periodBuilder);
        holder.extraView.setText("上传：" + course.getCreate_time());
        // Rows uploaded within 30 days get the badge; an unparsable date gives 0 days from
        // daysBetween and so also counts as new.
        if (daysBetween(course.getCreate_time(), DateUtils.getToday()) <= 30) {
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.thumbView.setImageResource(R.drawable.ico_new);
        } else {
            holder.thumbView.setVisibility(View.GONE);
        }
        if ((status < 5 && status > 0) || status == 9) {
            // Courseware type 2 never shows progress, even when the status would allow it.
            if (course.getCourseware_type() != 2) {
                holder.container.setVisibility(View.VISIBLE);
                double progress = courseDao.computeProgress(course.getId(), course, course.getUser_course_id());
                holder.progressBar.setMax(100);
                // The cast drops the fraction while the text keeps it: a progress of 37.6 gives a
                // bar at 37 and the text "37.6%".
                holder.progressBar.setProgress((int) progress);
                holder.percentView.setText(progress + "%");
            } else {
                holder.container.setVisibility(View.GONE);
            }
        } else {
            holder.container.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setCourses(List<DownCourse> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public void setCourses(List<DownCourse> courses, int status) {
        this.courses = courses;
        this.status = status;
        notifyDataSetChanged();
    }

    /**
     * Returns the absolute number of whole days between two yyyy-MM-dd strings, so the order of
     * the arguments does not matter: two dates 45 days apart give 45 either way. A parse failure
     * returns 0. The millisecond difference is divided by 86,400,000 and truncated, so a gap
     * shortened by a daylight-saving change can count one day less.
     */
    public int daysBetween(String smdate, String bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long days = 0;
        try {
            Date date1 = sdf.parse(smdate);
            Date date2 = sdf.parse(bdate);
            long diff = date2.getTime() - date1.getTime();
            days = Math.abs(diff / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return (int) days;
    }
}
