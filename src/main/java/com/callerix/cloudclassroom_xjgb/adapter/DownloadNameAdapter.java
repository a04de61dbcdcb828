/*
 * Lists a user's course names, one text row per User_Course, with the label chosen by course type.
 * Rows are recycled through a ViewHolder that xUtils fills from its @ViewInject field once per
 * inflated view and stores as the view's tag.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DownloadNameAdapter extends BaseAdapter {

	private List<User_Course> courses;
	private Context activity;
	private LayoutInflater inflater;

	public DownloadNameAdapter(Context activity, List<User_Course> courses) {
		this.activity = activity;
		this.courses = courses;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// courses must not be null; it is used as given with no check.
		return courses.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_downloadname, null);
			holder = new ViewHolder();
			// Injection runs only for newly inflated views; recycled views take their holder back
			// from the tag.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User_Course course = courses.get(position);
		// Type 0 shows the assign name with a required-course suffix, type 1 shows a fixed string
		// resource and ignores the course's fields, and any other type shows the class name with a
		// study-class suffix.
		if (course.getType() == 0) {
			holder.nameView.setText(course.getAssign_name() + "(必修课)");
		} else if (course.getType() == 1) {
			holder.nameView.setText(activity.getResources().getString(R.string.xuanxiu));
		} else {
			holder.nameView.setText(course.getClass_name() + "(学习班)");
		}

		return convertView;
	}

	/**
	 * Holds the one TextView of a row so findViewById is not repeated on recycled views.
	 */
	private class ViewHolder {
		@ViewInject(R.id.name)
		TextView nameView;
	}

}
