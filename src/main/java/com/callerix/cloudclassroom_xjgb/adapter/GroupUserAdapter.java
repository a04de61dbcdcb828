/*
 * Lists group members with avatar and real name, highlights the member whose id matches
 * selectedUserId, and can narrow the list by name through a Filter. Rows are drawn from the
 * adapter's users field. The filter keeps its own reference to the unfiltered list and replaces
 * the adapter's users with the matches on each result. setUsers updates both references, so later
 * queries search the new list.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.GroupUser;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class GroupUserAdapter extends BaseAdapter {

	private Context context;
	private BitmapUtils imageLoader;
	private ArrayList<GroupUser> users;
	private int selectedIndex = 0;
	/**
	 * This is compared with GroupUser.getUser_id() in getView and stays 0 until it is set.
	 */
	private int selectedUserId;
	private UserFilter filter;

	public GroupUserAdapter(Context context, ArrayList<GroupUser> users) {
		this.context = context;
		this.users = users;
		imageLoader = BitmapUtilsProvider.getBitmapUtils(context);
	}
	
	public void setUsers(ArrayList<GroupUser> users) {
		this.users = users;
		// Without this step, the filter would keep searching the previous list, and a later query
		// would bring back old members.
		if (filter != null) {
			filter.users = users;
		}
		this.notifyDataSetChanged();
	}
	

	/**
	 * Created once and bound to the list held at that moment, so every query searches that list.
	 * Later calls to setUsers rebind it to the new list.
	 */
	public Filter getFilter() {
		if(filter == null){
			filter = new UserFilter(users);
		}
		return filter;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 设置选中的用户
	 * @param id
	 */
	public void setSelectedUserId(int id) {
		// This does not call notifyDataSetChanged, so the highlight shows only on rows bound after
		// this call until the caller refreshes the list.
		this.selectedUserId = id;
	}
	

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = null;
		View view = null;
		
		if (convertView == null) {
			holder = new UserViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.person_item, null);
			holder.avatarView = (ImageView) view.findViewById(R.id.iv_bg);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
			view = convertView;
		}
		
		GroupUser user = users.get(position);
		
		holder.nameView.setText(user.getRealname());
		
		imageLoader.configDefaultLoadFailedImage(R.drawable.person_null);
		imageLoader.configDefaultLoadingImage(R.drawable.person_null);
		imageLoader.display(holder.avatarView, "https://www.school.example:8080" + user.getAvatar());
		
		
		// Selected, pressed and the background are all reset in the else branch, so a reused row
		// that was highlighted loses the highlight.
		if(user.getUser_id() == selectedUserId) {
			view.setSelected(true);
			view.setPressed(true);
			view.setBackgroundColor(context.getResources().getColor(R.color.gray0));
		} else {
			view.setSelected(false);
			view.setPressed(false);
			view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		

		
		
		return view;
	}


	class UserViewHolder {
		TextView nameView;
		ImageView avatarView;
	}

	private class UserFilter extends Filter {
		private ArrayList<GroupUser> users;

		
		public UserFilter(ArrayList<GroupUser> users) {
			this.users = users;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			
			// An empty or null query returns the stored full list itself, which restores every
			// member.
			if (constraint == null || constraint.length() == 0) {
				result.values = users;
				result.count = users.size();
			} else {
				ArrayList<GroupUser> filterList = new ArrayList<GroupUser>();
				for(GroupUser user : users) {
					// Matching is a case-insensitive substring test on the real name. For example,
					// the query "an" matches the name "Han" because both are upper-cased to "AN"
					// and "HAN".
					if(user.getRealname().toUpperCase().contains(constraint.toString().toUpperCase())) {
						filterList.add(user);
					}
				}

				result.values = filterList;
				result.count = filterList.size();
			}
			
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the adapter's list is replaced. The filter's own users stays untouched, so the
			// next query still searches every member rather than the previous matches.
			GroupUserAdapter.this.users = (ArrayList<GroupUser>) results.values;
			notifyDataSetChanged();
		}

	}

}
