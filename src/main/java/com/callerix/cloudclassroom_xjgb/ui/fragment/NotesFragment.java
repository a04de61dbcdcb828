/*
 * Lets the user read and save a note for the course open in the host CourseDetailActivity.
 * onAttach copies the layout mode and heights from the host, and onCreateView sizes the note panel
 * from them. When online, onCreateView also fetches the saved note into the text box. The save
 * button posts the box's text only if the user cache reports the course as joined. Both requests
 * share the host's loading dialog, which is shown before a request and dismissed in each callback.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class NotesFragment extends BaseFragment implements OnClickListener {

	private CourseDetailActivity courseActivity;
	private LinearLayout scrollLayout;
	private RelativeLayout noteLayout;
	private EditText adviseInput;
	private TextView saveText;
	private int layoutMode, panelHeight, offsetHeight;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must be a CourseDetailActivity. The three values below are read once, so later
		// changes in the host are not seen.
		courseActivity = (CourseDetailActivity) getActivity();
		layoutMode = courseActivity.coursewareType;
		panelHeight = courseActivity.availableHeight;
		offsetHeight = courseActivity.reservedHeight;

		// Built from the inherited activity field, not from the inflater passed to onCreateView.
		layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = this.layoutInflater.inflate(R.layout.fragment_note, null);
		saveText = (TextView) view.findViewById(R.id.tv_save);
		saveText.setOnClickListener(this);
		
		adviseInput = (EditText) view.findViewById(R.id.et_advise);
		noteLayout = (RelativeLayout) view.findViewById(R.id.rl_note);
		scrollLayout = (LinearLayout) view.findViewById(R.id.ll_scroll);

		int screenHeight = MyApplication.getScreenHeight();
		int screenWidth = MyApplication.getScreenWidth();
		// The branch below replaces these params. Width is two fifths of the screen, and height is
		// half the screen unless the mode is 1, where it is the host's available height; e.g. a
		// 1280x800 screen in another mode gives 512x400.
		noteLayout.setLayoutParams(new LayoutParams(screenWidth, panelHeight - offsetHeight));
		if (layoutMode != 1) {
			noteLayout.setLayoutParams(new LayoutParams((screenWidth * 2 / 5), screenHeight / 2));
		} else {
			noteLayout.setLayoutParams(new LayoutParams((screenWidth * 2 / 5), panelHeight));
		}

		// When offline, no note is requested and the dialog is not shown.
		if (networkState.isNetworkAvailable()) {
			courseActivity.loadingDialog.show();
			loadUserInfo();
		} else {
			DialogUtil.showBottomToast(activity, R.string.network_not_available);
		}
		
		// Waits 300 ms so layout has measured scrollLayout, then reports its height to the host as
		// the content height of tab 4.
		scrollLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				courseActivity.setTabContentHeight(4, scrollLayout.getHeight());
			}
		}, 300);

		adviseInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from intercepting the gesture so the text box can scroll.
				// Returning false still passes the event to the EditText.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		return view;
	}
	
	private void loadUserInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("course_id", courseActivity.courseIdText);
		networkState.getHttpUtils().send(
				HttpMethod.POST, 
				"https://www.learning-portal.example/tm/device/course_note.do",
				params, new RequestCallBack<String>() {
					private String content;
					
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						courseActivity.loadingDialog.dismiss();
						
						// The raw response body becomes the note text, and a failed request clears
						// the box instead.
						content = response.result;
						adviseInput.setText(content);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						courseActivity.loadingDialog.dismiss();
						
						content = "";
						adviseInput.setText(content);
					}
				});
	}
	
	private void saveNote(String note) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("course_id", courseActivity.courseIdText);
		params.addBodyParameter("note", note);
		networkState.getHttpUtils().send(
				HttpMethod.POST, 
				"https://www.learning-portal.example/tm/device/course_note!save.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						courseActivity.loadingDialog.dismiss();

						// The server signals a saved note with the body "1". Any other body counts
						// as a failed save.
						if (response.result.equals("1")) { // success
							DialogUtil.showToast(activity, R.string.note_save_ok, 0);
						} else {
							DialogUtil.showToast(activity, R.string.note_save_err, 0);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						courseActivity.loadingDialog.dismiss();
						DialogUtil.showBottomToast(activity, R.string.network_not_available);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_save:
			Course course = courseActivity.course;
			// Saving requires the user cache to list this course with the host's userCourseId and
			// assignId; otherwise the tv_jion_course message is shown.
			if (userCache.hasUserCourse(
					course.getId(), 
					courseActivity.userCourseId, 
					courseActivity.assignId)) {
				if (networkState.isNetworkAvailable()) {
					String note = adviseInput.getText().toString();
					// Both saveNote callbacks dismiss this dialog.
					courseActivity.loadingDialog.show();
					saveNote(note);
				} else {
					DialogUtil.showBottomToast(activity, R.string.network_not_available);
				}
			} else {
				DialogUtil.showToast(activity, R.string.tv_jion_course, 0);
			}
			break;

		default:
			break;
		}
	}
	
}
