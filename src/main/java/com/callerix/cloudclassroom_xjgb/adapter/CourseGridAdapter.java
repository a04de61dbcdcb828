/*
 * Fills a grid of at most five recommended courses, each with a server image, name, lecturer and a
 * third line chosen by displayType. The cell image size is computed once per inflated view from
 * the screen width, keeping the icon's aspect ratio. Images load through BitmapUtils, with the
 * placeholder for both loading and failure set just before each display call.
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
import com.callerix.cloudclassroom_xjgb.bean.RecommendCourse;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CourseGridAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendCourse> courses;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private int displayType;// 显示种类：1最新课程，2精彩课程

    public CourseGridAdapter(Context context, List<RecommendCourse> courses, int type) {
        this.context = context;
        this.courses = courses;
        this.displayType = type;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapUtils = BitmapUtilsProvider.getBitmapUtils(this.context);
    }

    @Override
    public int getCount() {
        // Caps the grid at five cells: a list of 8 shows 5, and a list of 3 shows 3.
        if (this.courses.size() > 5) {
            return 5;
        }
        return this.courses.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_course_item, null);
            holder = new CourseViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            //使显示课程图片符合icon的比例,icon比例为326px x 252px
            holder.courseImage.measure(w, h);
            // Screen width minus 40dp is split into five columns, then 20dp is taken off each
            // cell. Example at 1280px and density 1.0: (1280-40)/5-20 = 228px wide and 228*252/326
            // = 176px high, using integer division.
            int imageWidth = (MyApplication.getScreenWidth() - DensityUtil.dipToPx(context, 40.0F)) / 5 - DensityUtil.dipToPx(context, 20.0F);
            int imageHeight = imageWidth * 252 / 326;
            holder.courseImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        RecommendCourse course = courses.get(position);
        // The image address is the fixed server prefix followed by getLogo2() as it stands, with
        // no encoding.
        String imageUrl = "https://www.learning-portal.example:8080" + course.getLogo2();
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
        bitmapUtils.display(holder.courseImage, imageUrl);
        holder.nameView.setText(course.getCourse_name());
        holder.lecturerView.setText(course.getLecturer());
        // Type 1 shows the creation time and type 2 shows the elective count. Any other type
        // leaves whatever text the recycled view already had.
        if (displayType == 1) {
            holder.createTimeView.setText(course.getCreate_time());
        } else if (displayType == 2) {
            String peopleJoinCountString = course.getElective_count() + "人在学";
            // The string begins with the number, so indexOf returns 0. For example, 37 gives a
            // blue span over characters 0 to 2.
            int indexNum = peopleJoinCountString.indexOf(String.valueOf(course.getElective_count()));
            SpannableStringBuilder span = new SpannableStringBuilder(peopleJoinCountString);
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), indexNum, indexNum + String.valueOf(course.getElective_count()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.createTimeView.setText(span);
        }

        return convertView;
    }

    /**
     * ViewUtils.inject fills these fields from the view ids in their annotations.
     */
    static class CourseViewHolder {
        @ViewInject(R.id.tv_coursename)
        private TextView nameView;
        @ViewInject(R.id.tv_courselecturer)
        private TextView lecturerView;
        @ViewInject(R.id.iv_course)
        private ImageView courseImage;
        @ViewInject(R.id.tv_create_time)
        private TextView createTimeView;
    }
}
