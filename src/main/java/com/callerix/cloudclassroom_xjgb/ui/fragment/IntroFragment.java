/*
 * Shows a course's introduction collapsed to five lines, with an arrow button that animates it
 * open and shut, plus the lecturer's name, biography and avatar. onCreate reads the course and
 * courseware type from CourseDetailActivity, and onCreateView binds the views and sets the
 * collapsed height. onStart then waits for layout to decide whether the button is needed, attaches
 * the toggle, and reports the content height to the activity. Each toggle animates the text height
 * and reports the new height once the animation has finished.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.view.CircularImage;
import com.lidroid.xutils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IntroFragment extends BaseFragment {

	/**
	 * Collapsed height in lines, and also the line count above which the expand button appears.
	 */
	int collapsedLines = 5;
	private LinearLayout scrollContent;
	private FragmentActivity activity5;
	private CourseDetailActivity courseActivity;
	private TextView introView;
	private Course course;
	private ImageView expandButton;
	private int position;
	/**
	 * First argument passed to setTabContentHeight after a toggle. It is 1 after expanding and 5
	 * after collapsing.
	 */
	int displayLines = 1;
	/**
	 * Reset to false in onCreateView, which matches the collapsed height set there.
	 */
	private boolean expanded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity5 = getActivity();
		courseActivity = (CourseDetailActivity) getActivity();
		course = courseActivity.course;
		position = courseActivity.coursewareType;
		layoutInflater = (LayoutInflater) activity5
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onStart() {
		super.onStart();
		//这种方法实现收缩需要在视图结束布局后才能监听
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				// For example, a 12-line introduction shows the button, while one of exactly 5
				// lines hides it.
				if (introView.getLineCount() > collapsedLines) {
					expandButton.setVisibility(View.VISIBLE);
				}else{
					expandButton.setVisibility(View.GONE);
				}
			}
		});
		//添加点击事件
		expandButton.setOnClickListener(new View.OnClickListener() {

			// Starts false, so the first click expands; the state lives in the fragment across onStart calls.
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				introView.clearAnimation();
				// Clearing any running animation and starting from the current height lets a quick
				// second tap reverse from wherever the text stopped.
				final int oldHeight = introView.getHeight();
				int newHeight;
				final int delta;
				Animation animation = null;
				if (expanded) {
					// Full height is line height times line count. For example, 40 px times 12
					// lines gives 480 px, a delta of 280 px from a 200 px collapsed view.
					newHeight = introView.getLineHeight() * introView.getLineCount();
					delta = newHeight - oldHeight;
					RotateAnimation buttonRotateAnimation = new RotateAnimation(0.0f, 180.0f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					buttonRotateAnimation.setDuration(100);
					buttonRotateAnimation.setFillAfter(true);
					// The button drawable is swapped to show the opposite action.
					expandButton.setBackgroundResource(R.drawable.btn_group_close);
					displayLines = 1;
				} else {
					newHeight = introView.getLineHeight() * collapsedLines;
					delta = newHeight - oldHeight;
					RotateAnimation buttonRotateAnimation = new RotateAnimation(180.0f, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					buttonRotateAnimation.setDuration(100);
					buttonRotateAnimation.setFillAfter(true);
					expandButton.setBackgroundResource(R.drawable.btn_group_open);
					displayLines = 5;
				}
				 // Each frame sets the height linearly between old and new. Halfway through the
				 // example above, that gives 200 + 280 × 0.5 = 340 px.
				 animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						introView.setHeight((int) (oldHeight + delta * interpolatedTime));
					}
				};
				animation.setDuration(100);
				introView.startAnimation(animation);
				// The 200 ms delay waits past the 100 ms animation so the measured height is
				// final.
				scrollContent.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						courseActivity.setTabContentHeight(displayLines, scrollContent.getHeight());
						
					}
				}, 200L);
			}
		});
		// Initial height report, delayed 300 ms so the layout has been measured.
		scrollContent.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				courseActivity.setTabContentHeight(1, scrollContent.getHeight());
				
			}
		}, 300L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_intro, null);
		ViewUtils.inject(this, view);
		expandButton = (ImageView) view.findViewById(R.id.expand_view);
		// 介绍内容Text
		introView = (TextView) view.findViewById(R.id.tv_intro);
		TextView mIntroName = (TextView) view
				.findViewById(R.id.tv_introduce_name);
		TextView mIntroBottom = (TextView) view
				.findViewById(R.id.tv_introduce_detail);
		CircularImage mRound = (CircularImage) view.findViewById(R.id.roundImage_two_border);
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		scrollContent = (LinearLayout) view.findViewById(R.id.ll_scroll);
		String description = course.getCourse_introduction();
		// A missing introduction becomes empty text.
		if (description == null || TextUtils.isEmpty(description)) {
			description = "";
		}
		introView.setText(description);
		introView.setHeight(introView.getLineHeight() * collapsedLines);
		expanded = false;

		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		try {
			String pic = course.getLecturer_avatar();
			// A null avatar path becomes empty, leaving only the host prefix as the URL.
			if (pic == null && TextUtils.isEmpty(pic)) {
				pic = "";
			}
			pic = "https://www.classroom.example:8080" + pic;
			String encode;
			// Only the last path segment is encoded so its slashes survive. For example, "a b.jpg"
			// becomes "a%20b.jpg".
			encode = URLEncoder.encode(getFileName(pic), "UTF-8").replace("+", "%20");
			String replace = pic.replace(getFileName(pic), encode);
			
			bitmapUtils.display(mRound, replace);
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		
		mIntroName.setText(course.getLecturer());
		mIntroBottom.setText(course.getLecturer_introduction());
		scrollView.setOnTouchListener(new ScrollTouchListener());
		return view;
	}
	
	/**
	 * Returns the text after the last slash, or "" when there is none. For example, ".../x/p.jpg"
	 * gives "p.jpg". Because split drops trailing empty strings, "a/b/" gives "b".
	 */
	public String getFileName(String pathandname) {  
		  
        int start = pathandname.lastIndexOf("/");  
        if (start != -1 && pathandname.split("/").length > 1) {  
            return pathandname.split("/")[pathandname.split("/").length - 1];  
        } else {  
            return "";  
        }  
  
    }   
	/**
	 * Always returns false, so the ScrollView still receives every touch and scrolls normally.
	 */
	private class ScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int startY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int yy = (int) event.getY();
				if (v.getScrollY() == 0 && (yy - 0) > 10) {
					switch (position) {
					case -3:
						
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			return false;
		}

	}


}
