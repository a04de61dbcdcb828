/*
 * Fills a grid of subjects, each showing a logo image, name, course count and total period in
 * hours. The numbers are coloured blue inside formatted resource strings. The cell image size is
 * worked out once in the constructor from the screen width and reused for every inflated view.
 * setSubjects swaps the list and refreshes the grid.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Subject;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {

    private Context context;
    private List<Subject> subjects;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private int itemWidth;
    private int itemHeight;

    public SubjectAdapter(Context context, List<Subject> subjects) {
        this.context = context;
        this.subjects = subjects;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapUtils = BitmapUtilsProvider.getBitmapUtils(this.context);
        // Screen width minus 65dp is split into six columns, then 20dp is taken off each cell; the
        // height keeps a 158:216 ratio. Example at 1280px and density 1.0: (1280-65)/6-20 = 182
        // wide and 182*216/158 = 248 high.
        itemWidth = (MyApplication.getScreenWidth() - DensityUtil.dipToPx(context, 65.0F)) / 6 - DensityUtil.dipToPx(context, 20.0F);
        itemHeight = itemWidth * 216 / 158;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subject, null);
            holder = new SubjectViewHolder();
            ViewUtils.inject(holder, convertView);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.imageView.measure(w, h);
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            convertView.setTag(holder);
        } else {
            holder = (SubjectViewHolder) convertView.getTag();
        }
        // The placeholder for loading and failure is set before each display call, so every load
        // uses the subject background.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
        String imageUrl = "https://www.learning-portal.example:8080" + subjects.get(position).getLogo2();
        bitmapUtils.display(holder.imageView, imageUrl);
        holder.nameView.setText(subjects.get(position).getName());
        int countNum = subjects.get(position).getCourse_count();
        // The count is formatted into the tv_course_count string, and indexOf colours the first
        // place its digits appear. The resource must show the number in plain decimal form, or
        // indexOf returns -1 and setSpan throws.
        String courseCountString = String.format(context.getResources().getString(R.string.tv_course_count), countNum);

        int indexNum = courseCountString.indexOf(String.valueOf(countNum));
        SpannableStringBuilder courseCountSb = new SpannableStringBuilder(courseCountString);
        courseCountSb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), indexNum, indexNum + String.valueOf(countNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.courseCountView.setText(courseCountSb);
        // Minutes become hours rounded to one decimal: 135 gives 2.25, times 10 is 22.5,
        // Math.round gives 23, so 2.3.
        float periodFloat = ((float) subjects.get(position).getTotal_period()) / 60;
        float roundPeriodFloat = (float) (Math.round(periodFloat * 10)) / 10;
        String periodString = String.format(context.getResources().getString(R.string.tv_total_period), roundPeriodFloat);

        // The span is found only where the formatted text contains
        // String.valueOf(roundPeriodFloat), which for a whole number of hours is written like 2.0
        // rather than 2.
        int indexPeriod = periodString.indexOf(String.valueOf(roundPeriodFloat));
        SpannableStringBuilder totalPeriodSb = new SpannableStringBuilder(periodString);
        totalPeriodSb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), indexPeriod, indexPeriod + String.valueOf(roundPeriodFloat).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.totalPeriodView.setText(totalPeriodSb);
        // The final text wraps the coloured string in parentheses; append keeps the span, so the
        // number stays blue.
        holder.totalPeriodView.setText(new SpannableStringBuilder("(").append(totalPeriodSb).append(")"));
        return convertView;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    private class SubjectViewHolder {
        @ViewInject(R.id.iv_course)
        ImageView imageView;
        @ViewInject(R.id.tv_subject_name)
        TextView nameView;
        @ViewInject(R.id.tv_course_count)
        TextView courseCountView;
        @ViewInject(R.id.tv_total_period)
        TextView totalPeriodView;
    }

}
