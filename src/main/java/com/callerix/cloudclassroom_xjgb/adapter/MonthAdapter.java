/*
 * Shows an array of month labels in a list and marks the row at the selected index with an arrow
 * icon.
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

/**选择月份的适配器
 * @ClassName: MonthAdapter
 */
public class MonthAdapter extends BaseAdapter {
	private String[] months;
	private LayoutInflater inflater;
	/**
	 * Index of the marked row. It starts at 0, so the first month is marked until another index is
	 * set.
	 */
	private int selected;

	public MonthAdapter(Activity activity, String[] months) {
		super();
		this.months = months;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return months.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the label; getView reads the label from months.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index. The list keeps its old marking until the next redraw, which setMonths
	 * or notifyDataSetChanged triggers.
	 */
	public void setSelectedIndex(int selected) {
		this.selected = selected;
	}

	public void setMonths(String[] months, int selected) {
		this.months = months;
		this.selected = selected;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MonthViewHolder holder;
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.item_month, null);
			holder = new MonthViewHolder();
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.month_item);// 月份选择显示箭头
			holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);// 月份textview
			convertView.setTag(holder);
		}else{
			holder = (MonthViewHolder)convertView.getTag();
		}	
		holder.monthText.setText(months[position]);// 指定月份
		if (selected == position) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the arrow's space, so the labels stay aligned across
			// rows.
			holder.selectedIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class MonthViewHolder {
		ImageView selectedIcon;
		TextView monthText;
	}
}
