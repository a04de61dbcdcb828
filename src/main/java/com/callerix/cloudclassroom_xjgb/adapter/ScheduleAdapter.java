/*
 * Lists Course1 schedule entries in rows showing start and end time, course name, lecturer,
 * location and an optional introduction, with alternating row backgrounds. setSchedules swaps the
 * list and calls notifyDataSetChanged so the list redraws; a null list shows no rows.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course1;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter{

	private Context context;
	private List<Course1> schedules;
	public ScheduleAdapter(Context context,List<Course1> schedules){
		this.context = context;
		this.schedules = schedules;
	}
	public void setSchedules(List<Course1> schedules){
		this.schedules = schedules;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if(schedules!=null){
			return schedules.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// getView reads schedules.get(position) for each field, so the list must not shrink
		// between getCount and getView.
		return schedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.schedul_item, null);
			holder = new ScheduleViewHolder();
			holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_startTime);
			holder.endTimeView = (TextView) convertView.findViewById(R.id.tv_endTime);
			holder.courseNameView = (TextView) convertView.findViewById(R.id.tv_course_name);
			holder.teacherNameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.introductionView = (TextView) convertView.findViewById(R.id.tv_introduction);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		}else{
			holder = (ScheduleViewHolder) convertView.getTag();
		}
		holder.startTimeView.setText(schedules.get(position).getStartTime());
		holder.endTimeView.setText(schedules.get(position).getEndTime());
		holder.courseNameView.setText(schedules.get(position).getCourse_name());
		holder.teacherNameView.setText(schedules.get(position).getLecturer());
		holder.locationView.setText(schedules.get(position).getLocation());
		// Even positions get white and odd positions gray1, so rows 0, 2 and 4 are white. The
		// background is set on every bind because rows are recycled.
		int mod = position%2;
		int color = mod==0?R.color.white:R.color.gray1;
		convertView.setBackgroundResource(color);
		String introduction = schedules.get(position).getIntroduction();
		// introduction must be non-null. Empty text hides the view with GONE so it takes no space
		// in the row.
		if(!introduction.equals("")){
			holder.introductionView.setVisibility(View.VISIBLE);
			holder.introductionView.setText(introduction);			
		}else{
			holder.introductionView.setVisibility(View.GONE);
		}
		convertView.setBackgroundResource(mod == 0 ? R.color.white : R.color.gray1);
		
		return convertView;
	}
	
	class ScheduleViewHolder{
		TextView startTimeView;
		TextView endTimeView;
		TextView courseNameView;
		TextView teacherNameView;
		TextView introductionView;
		TextView locationView;
	}

}
