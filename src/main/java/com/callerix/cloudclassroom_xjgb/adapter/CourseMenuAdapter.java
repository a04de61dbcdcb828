/*
 * Feeds an expandable list with a course menu: each CourseMenu is a group, and the entries of its
 * CourseMenuChild list are its children. Group rows and child rows are each reused through an
 * injected view holder. The highlighted row comes from the static StudyActivity.currentGroup and
 * currentChild. A child is highlighted when both values match, and a group only when it matches
 * and currentChild is -1. The adapter must therefore be redrawn after those fields change.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenu;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenuChild;
import com.callerix.cloudclassroom_xjgb.ui.StudyActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**	课件目录列表适配器，一组课件目录为一父项，下面每个课件的具体信息为子项
 * @ClassName: CourseMenuAdapter
 */
public class CourseMenuAdapter extends BaseExpandableListAdapter {
	private List<CourseMenu> menus = new ArrayList<>();
	private LayoutInflater inflater;
	
	public CourseMenuAdapter(LayoutInflater inflater, List<CourseMenu> menus){
		super();
		this.inflater = inflater;
		this.menus = menus;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return menus.get(groupPosition).getMenu().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A group whose child list is null or empty reports zero children instead of failing on the
	 * null list. getGroupView uses this count to choose the group icon.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		List<CourseMenuChild> list = menus.get(groupPosition).getMenu();
		if (list != null && list.size() > 0) {
			size = list.size();
		}
		return size;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		CourseChildViewHolder holder;
		if(convertView == null ){
			convertView = inflater.inflate(R.layout.item_elv_child, null);
			holder = new CourseChildViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (CourseChildViewHolder)convertView.getTag();
		}
		// A null entry leaves the recycled row's old title in place; only the colour and the icon
		// below are reset.
		CourseMenuChild child = (CourseMenuChild)getChild(groupPosition, childPosition);
		if(child!=null){
			String title = child.getTitle();
			holder.childTitle.setText(title);
		}
		// The highlight colour marks the child selected in StudyActivity. Every other row is set
		// back to black because rows are recycled and may still carry the highlight.
		if(childPosition == StudyActivity.currentChild && groupPosition == StudyActivity.currentGroup){
			holder.childTitle.setTextColor(Color.rgb(81,115, 164));
		}else{
			holder.childTitle.setTextColor(Color.BLACK);
		}
		holder.childIcon.setImageResource(R.drawable.cell);
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return menus.get(groupPosition);
	}

	//获取父项Item的数量
	@Override
	public int getGroupCount() {
		return menus.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	//设置父项Item的显示效果
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		CourseGroupViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_elv_group, null);
			holder = new CourseGroupViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (CourseGroupViewHolder)convertView.getTag();
		}
		String title = menus.get(groupPosition).getTitle();
		holder.groupTitle.setText(title);
		// Only groups that have children get the open or closed arrow, chosen by isExpanded. A
		// childless group shows the same cell icon as a leaf row.
		if(getChildrenCount(groupPosition)>0){
			if(isExpanded){
				holder.groupIcon.setImageResource(R.drawable.header_open);
			}else{
				holder.groupIcon.setImageResource(R.drawable.header_close);
			}
		}else{
			holder.groupIcon.setImageResource(R.drawable.cell);
		}
		// A currentChild of -1 means the group itself is selected rather than one of its children.
		if(groupPosition == StudyActivity.currentGroup && StudyActivity.currentChild == -1){
			holder.groupTitle.setTextColor(Color.rgb(81,115, 164));
		}else{
			holder.groupTitle.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	static class CourseGroupViewHolder {
		@ViewInject(R.id.tv_group)
		private TextView groupTitle;
		@ViewInject(R.id.iv_group)
		private ImageView groupIcon;
	}
	
	static class CourseChildViewHolder{
		@ViewInject(R.id.tv_child)
		private TextView childTitle;
		@ViewInject(R.id.iv_child)
		private ImageView childIcon;
	}
}
