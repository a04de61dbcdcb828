/*
 * Binds notices to list rows that show the content, creation time and an unread dot, with rows
 * alternating between white and gray. The read status is queried from CourseDatabase for each row
 * as it is drawn, so the dot reflects the database at draw time and any redraw picks up changes.
 * setNotices swaps the list and triggers that redraw.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Notice;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**	公告列表
 * @ClassName: NoticeAdapter2
 */
public class NoticeAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Notice> notices;
	private Context context;
	private CourseDatabase noticeStore;
	
	public NoticeAdapter2(Context context, List<Notice> notices) {
		this.context = context;
		this.notices = notices;
		noticeStore = CourseDatabase.getInstance(this.context);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.message_item, null);
			holder = new NoticeViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (NoticeViewHolder)convertView.getTag();
		}
		Notice notice = notices.get(position);
		holder.title.setText(notice.getContent());
		holder.time.setText(notice.getCreate_time());
		// A status of 0 shows the dot and any other value hides it. INVISIBLE keeps the dot's
		// space, so the row layout does not shift.
		int status = noticeStore.getNoticeReadStatus(notice.getId());
		if(status == 0)
			holder.dot.setVisibility(View.VISIBLE);
		else
			holder.dot.setVisibility(View.INVISIBLE);
		// The low bit of the position picks the colour: even rows are white and odd rows are gray.
		convertView.setBackgroundResource((position & 1) == 0 ? R.color.white : R.color.gray); 
		return convertView;
	}

	public void setNotices(List<Notice> notices){
		this.notices = notices;
		this.notifyDataSetChanged();
	}
	
	private class NoticeViewHolder {
		@ViewInject(R.id.tv_notificationName)
		TextView title;
		@ViewInject(R.id.tv_notificationTime)
		TextView time;
		@ViewInject(R.id.iv_notificationDot)
		ImageView dot;
	}
}
