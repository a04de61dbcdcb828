/*
 * Shows chat messages in a list, putting each one in a left or right layout depending on whether
 * its sender's real name differs from the current user's name. getItemViewType and getView apply
 * the same name test, so a reused row only comes back for a message on the same side. An avatar
 * path is looked up first in CourseDatabase by user id, falls back to the path carried in the
 * message, and is loaded through BitmapUtils.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Chat;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Chat> chats;
	private Context context;
	private CourseDatabase avatarCache;
	/**
	 * This is matched by exact equals against Chat.getRealname(). A message counts as the user's
	 * own only when the two names are identical.
	 */
	String currentUserName;
	
	ChatViewHolder holder = null;
	private BitmapUtils imageLoader;
	
	public ChatAdapter(Activity ctx, List<Chat> chats, String currentUserName) {
		this.context = ctx;
		this.chats = chats;
		this.inflater = LayoutInflater.from(context);
		avatarCache = CourseDatabase.getInstance(context);
		imageLoader = BitmapUtilsProvider.getBitmapUtils(context);
		
		this.currentUserName = currentUserName;
	}
	
	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 获得item类型的数量* */
	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns (0 and 1), because
		// the list sizes its pools of reusable rows from it.
		return 2;
	}

	/**
	 * 获取item类型 0: 对方发送的消息 1：自己发送的消息
	 */
	@Override
	public int getItemViewType(int position) {
		Chat msg = chats.get(position);
		if (!msg.getRealname().equals(currentUserName)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup na) {
		final Chat msg = chats.get(position);
		final boolean isOther = !msg.getRealname().equals(currentUserName);
		// A reused convertView comes from the pool for this position's view type, so it already
		// has the matching left or right layout and is not inflated again.
		if (convertView == null) {
			// 根据消息的方向获取不同的item布局(left or right)
			if (isOther)
				convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
			else
				convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			
			holder = new ChatViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.isOther = isOther;
			
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		
		holder.timeView.setText(msg.getCreate_time());
		holder.contentView.setText(msg.getContent());
		holder.nameView.setText(msg.getRealname());
		
		 // 获取avatar
	    if (!TextUtils.isEmpty(msg.getAvatar())) {
	    	String avatarPath = avatarCache.getChatAvatar(msg.getUser_id());
	    	
	    	// 从数据库没查到, 则使用msg中的avatar
	    	if(avatarPath.equals("")) {
	    		avatarPath = msg.getAvatar();
	    	}
	    	
	    	//加载头像
			imageLoader.configDefaultLoadFailedImage(R.drawable.person_null);
			imageLoader.configDefaultLoadingImage(R.drawable.person_null);
	        imageLoader.display(holder.avatarView, "https://www.school.example:8080" + avatarPath);
	    } else {
	    	holder.avatarView.setImageResource(R.drawable.person_null);
	    }
		
		return convertView;
	}
	
	static class ChatViewHolder {

		public ImageView avatarView;
		public TextView timeView;
		public TextView nameView;
		public TextView contentView;
		public boolean isOther = true;
	}
	
	public void setChats(List<Chat> chats) {
		this.chats = chats;
		this.notifyDataSetChanged();
	}

}
