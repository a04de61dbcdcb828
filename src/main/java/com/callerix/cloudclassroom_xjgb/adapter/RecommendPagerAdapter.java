/*
 * Drives an endless banner of recommendations. The pager reports Integer.MAX_VALUE pages, and each
 * position wraps onto the list with a modulo. Each page is an image sized to the screen width and
 * loaded from the recommendation's logo path. Tapping it opens a course detail, a course list or
 * the browser, depending on the recommendation's type.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.RecommendBig;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.CourseListActivity;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class RecommendPagerAdapter extends PagerAdapter {

	private Activity activity;
	private List<RecommendBig> recommendations;
	private BitmapUtils imageLoader;
	/**
	 * This is taken once from the list size in the constructor, so later changes to the list's
	 * size are not seen by the wrap-around.
	 */
	private int pageCount;


	public RecommendPagerAdapter(Activity activity, List<RecommendBig> recommendations) {
		this.activity = activity;
		this.recommendations = recommendations;
		this.pageCount = recommendations.size();
		this.imageLoader = BitmapUtilsProvider.getBitmapUtils(activity);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.recommend_hotinfo_item, null);
		ImageView iv_hotinfo = (ImageView) view.findViewById(R.id.iv_hotinfo);
		
		int screenWidth = MyApplication.getScreenWidth();
		// This keeps a 2048:664 aspect ratio. For example, a screen 1080 pixels wide gives 1080 *
		// 664 / 2048 = 350, because integer division truncates 350.16.
		int height = screenWidth * 664 / 2048;
		iv_hotinfo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
		
		// This wraps the unbounded pager position onto the list; with 3 recommendations, position
		// 7 shows item 1. pageCount must be above zero, or the modulo throws.
		final RecommendBig recommend = recommendations.get(position % pageCount);
		String imgUrl = "https://www.school.example:8080" + recommend.getLogo2();
		// 设置网络图片加载失败情况下的默认图片
		imageLoader.configDefaultLoadFailedImage(R.drawable.hotcourse_full);
		imageLoader.configDefaultLoadingImage(R.drawable.hotcourse_full);
		imageLoader.display(iv_hotinfo, imgUrl);
		
		iv_hotinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// 打开课程详情, type == 1
				if(recommend.getType() == 1) {
					recommend.getCategory();
					Intent intent = new Intent(activity, CourseDetailActivity.class);
					// getParam must hold a decimal integer here, or parseInt throws
					// NumberFormatException inside the click handler.
					int course_id = Integer.parseInt(recommend.getParam());
					intent.putExtra("course_id", course_id);
					intent.putExtra("courseType", 1);
					activity.startActivity(intent);
				} else if (recommend.getType() == 2){// 打开课程列表, type == 2
					Intent intent = new Intent(activity, CourseListActivity.class);
					// Type 2 opens CourseListActivity with type 8, the subject id and the category
					// name.
					intent.putExtra("type", 8);
					int subject_id = Integer.parseInt(recommend.getParam());// 获取subject_id
					intent.putExtra("subject_id", subject_id);
					intent.putExtra("name", recommend.getCategory_name());
					activity.startActivity(intent);
				} else if (recommend.getType() == 3){// 打开浏览器, type == 3
					Uri uri = Uri.parse(recommend.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			}
		});
		
		
		container.addView(view, 0);
		return view;
	}
	
	@Override
	public int getCount() {
		// This makes the banner practically endless, and its content repeats every pageCount
		// positions.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public float getPageWidth(int position) {
		return 1.0f;
	}
	
	@Override
	public void startUpdate(ViewGroup container) {
		
	}

	@Override
	public Parcelable saveState() {
		// Returning null means nothing is saved for this adapter across state restoration.
		return null;
	}

}
