/*
 * Binds a list of Comment records to list rows that show the commenter's name, time, text, avatar
 * and a star rating. Rows are inflated once and then reused through a view holder whose fields
 * xUtils fills from the @ViewInject ids. Avatars load through a BitmapUtils instance taken from
 * BitmapUtilsProvider. setComments swaps the backing list and asks the list to redraw.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Comment;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.view.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Comment> comments;
	
	private BitmapUtils bitmapUtils;
	
	public CommentAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapUtilsProvider.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// A new row gets its holder injected and stored as the tag. A recycled row reuses that
		// tag, so every field below must be set again on each call or it keeps the previous item's
		// content.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_evaluate, null);
			holder = new CommentViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (CommentViewHolder)convertView.getTag();
		}
		Comment comment = comments.get(position);
		holder.name.setText(comment.getRealname());
		holder.time.setText(comment.getCreate_time());
		holder.detail.setText(comment.getComment());
		// The placeholders are set before display so that a reused avatar view shows the blank
		// picture while loading or after a failure, not the last row's image.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		// The comment holds only a path, which is appended to a fixed server base to form the
		// image address.
		bitmapUtils.display(holder.avatar, "https://www.learning.example:8080" + comment.getAvatar());
		
		double score = comment.getScore();
		// The score is rounded to a whole number of stars with half-up rounding before it goes to
		// the rating bar, e.g. 3.5 gives 4 and 3.49 gives 3.
		BigDecimal b1 = new BigDecimal(score);
		BigDecimal b2 = b1.setScale(0, BigDecimal.ROUND_HALF_UP);
		int rating =  b2.intValue();
		holder.rating.setRating(rating);
		return convertView;
	}
	
	public void setComments(List<Comment> comments){
		this.comments = comments;
		this.notifyDataSetChanged();
	}
	
	private class CommentViewHolder {
		@ViewInject(R.id.tv_name)
		TextView name;
		@ViewInject(R.id.tv_detail)
		TextView detail;
		@ViewInject(R.id.rb)
		RatingBar rating;
		@ViewInject(R.id.tv_time)
		TextView time;
		@ViewInject(R.id.roundImage_two_border)
		CircularImage avatar;
	}
}
