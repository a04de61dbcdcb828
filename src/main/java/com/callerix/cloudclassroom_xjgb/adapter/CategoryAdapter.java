/*
 * Backs a single-choice list of course categories. Every row shows a category name; only the row
 * at selectedPosition gets blue text and the checked border, and the rest get black text and the
 * plain border. Both the selection and the list can be swapped at runtime, and each setter
 * refreshes the view at once.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Category;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 课程分类Adapter
 *
 */
public class CategoryAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<Category> categories;
	/**
	 * This is an index into categories, not a category id. It starts at 0, so the first row is
	 * highlighted before any choice is made, and a value outside the list highlights nothing.
	 */
	private int selectedPosition = 0;

	public CategoryAdapter(Context context, List<Category> categories) {
		super();
		this.context = context;
		this.categories = categories;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_category, null);
			holder = new CategoryViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		
		Category category = categories.get(position);
		holder.nameView.setText(category.getName());
		
		// Both branches set the color and the background, because a reused row may still carry the
		// other state.
		if(selectedPosition == position) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.blue));
			holder.nameView.setBackgroundResource(R.drawable.border_checked);
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
			holder.nameView.setBackgroundResource(R.drawable.border);
		}
		return convertView;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;// 更新数据位置
		notifyDataSetChanged();// 刷新适配器
	}
	
	/**
	 * selectedPosition is left as it is, so the same index stays highlighted in the new list.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}
	
	private class CategoryViewHolder {
		@ViewInject(R.id.category_tv) TextView nameView;
	}

}
