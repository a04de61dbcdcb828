/*
 * Shows teachers as cells with an avatar, name and short duty title. With displayType 1 at most
 * six teachers are shown; other types show the whole list, and a null list shows none. The
 * avatar's file name is percent-encoded before the image loads through BitmapUtils. The avatar
 * size comes from its measured width, shrunk on narrow screens, with a 3:4 ratio.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Teacher;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {

    private Context context;
    private List<Teacher> teachers;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private int displayType;

    public TeacherAdapter(Context context, List<Teacher> teachers, int type) {
        this.context = context;
        this.teachers = teachers;
        this.displayType = type;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapUtils = BitmapUtilsProvider.getBitmapUtils(this.context);
    }

    @Override
    public int getCount() {
        if (teachers != null) {
            // Example: 10 teachers show 6 with type 1 and all 10 with type 2.
            if (displayType == 1 && teachers.size() > 6) {
                return 6;
            }
            return teachers.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_item, null);
            holder = new TeacherViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            holder.courseCountView = (TextView) convertView.findViewById(R.id.tv_total_course);
            //使显示老师图片符合icon的比例,老师icon比例为150px x 200px
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED gives the avatar's natural width from the layout before
            // its layout params are replaced.
            holder.avatarView.measure(w, h);
            int imageWidth = holder.avatarView.getMeasuredWidth();
            // Screens narrower than 1280px shrink the width by a fifth of the shortfall. At 1024px
            // with a measured 200px, the width is 200-256/5 = 149 and the height 149*4/3 = 198.
            // Wider screens keep the measured width.
            if (MyApplication.getScreenWidth() < 1280) {
                imageWidth = imageWidth - (1280 - MyApplication.getScreenWidth()) / 5;
            }
            int imageHeight = imageWidth * 4 / 3;
            holder.avatarView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
            convertView.setTag(holder);
        } else {
            holder = (TeacherViewHolder) convertView.getTag();
        }
        Teacher teacher = teachers.get(position);
        try {
            String imageUrl = "https://www.learning-portal.example:8080" + teacher.getAvatar();
            String fileName = FileUtil.getFileName(imageUrl);
            // URLEncoder writes spaces as '+', so the following replace turns them into %20. A
            // literal plus in the name is already %2B and is unaffected. replace swaps every
            // occurrence of the file-name text in the whole URL, not only the last segment.
            String realfilename = URLEncoder.encode(fileName, "UTF-8");
            String result = imageUrl.replace(fileName, realfilename).replace("+", "%20");
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
            bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
            bitmapUtils.display(holder.avatarView, result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.nameView.setText(teacher.getTeacher_name());
        // 讲师下方显示职位的简称
        holder.courseCountView.setText(teacher.getDuty_title_short());
        return convertView;
    }

    class TeacherViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView courseCountView;
    }

    /**
     * Swaps the list and refreshes the grid; passing null shows no cells, because getCount checks
     * for null.
     */
    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
        notifyDataSetChanged();
    }
}
