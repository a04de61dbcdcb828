/*
 * Shows a course's comments in a list whose header either invites the user to rate the course
 * (scoreLayout) or shows their own rating (myScoreLayout), and posts a new rating and text through
 * a popup. loadComments downloads the server's JSON into a per-course cache file, and showComments
 * then parses that file whether the download succeeded or failed, so the list is always filled
 * from the cache. When the device is offline, the cache is read directly. Paging passes the last
 * shown comment's id, while an empty id rebuilds the list. createHeaderView must run before any
 * showComments call, because showComments switches the header views.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CommentAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Comment;
import com.callerix.cloudclassroom_xjgb.bean.CommentBean;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvaluateFragmentOne extends BaseFragment implements
		OnClickListener{
	private MyListView listView;
	private PopupWindow popupWindow;
	private LinearLayout mainLayout;
	private TextView ratingLabel;
	private RatingBar popupRatingBar;
	private EditText commentInput;
	private Comment myComment;
	private Course course;
	private String myCommentText;
	private CourseDetailActivity activity4;
	private int score;
	private CommentAdapter adapter;
	LinearLayout scoreLayout;
	RelativeLayout myScoreLayout;
	TextView editButton;
	RatingBar scoreBar;
	RatingBar averageBar;
	private String cachePath;
	/**
	 * Message 0 switches the header to the user's own rating and shows the current score. Message
	 * 1 and any other value change nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				scoreLayout.setVisibility(View.GONE);
				myScoreLayout.setVisibility(View.VISIBLE);
				scoreBar.setRating(score);
				break;
			case 1:
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Backing list handed to the adapter. A first-page load replaces it and later pages append to
	 * it.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a CourseDetailActivity, since its loading dialog, pull-refresh view and
		// tab height are used throughout.
		activity4 = (CourseDetailActivity) getActivity();
		course = activity4.course;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_evaluate, null);
		// This course replaces the one taken from the activity in onCreate, and it is the one used
		// for request parameters and cache paths.
		course = MyApplication.getCourse();
		// 初始化化各view对象
		bindViews(view);
		// The header is added before setAdapter, so it sits above the first comment.
		adapter = new CommentAdapter(activity,comments);
		View headerView = createHeaderView();
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// Offline, the first-page cache from an earlier run is shown directly without a request.
		if (networkState.isNetworkAvailable()) {
			loadComments("");
		} else {
			cachePath = MyApplication.getUserJsonDir() + "/" + course.getId() + "comment.json";
			showComments(cachePath,"");
		}
		
		return view;
	}
	/**
	 * An empty id means the first page, cached in <id>comment.json. A non-empty id is the last shown
	 * comment's id (see onLoadMore), cached in <id>comment1.json so paging never overwrites the
	 * first-page cache.
	 */
	private void loadComments(final String comment_id) {
		if (TextUtils.isEmpty(comment_id)) {
			cachePath = MyApplication.getUserJsonDir() + "/" + course.getId() + "comment.json";
		} else {
			cachePath = MyApplication.getUserJsonDir() + "/" + course.getId() + "comment1.json";
		}
		if (networkState.isNetworkAvailable()) {
			activity4.loadingDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("course_id", course.getId() + "");
			params.addBodyParameter("comment_id", comment_id);
			params.addBodyParameter("user_id", userId);
			// The response body is written to cachePath, and both callbacks then read that file
			// back instead of using the response object.
			networkState.getHttpUtils().download(HttpRequest.HttpMethod.POST,
					"https://www.classroom.example/tm/device/comment!list.do", cachePath, params, false,
					true, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							activity4.loadingDialog.dismiss();
							showComments(cachePath, comment_id);
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							activity4.loadingDialog.dismiss();
							// On failure the file still holds whatever an earlier download left,
							// so the list can still fill while the toast reports the network
							// problem.
							showComments(cachePath, comment_id);
							DialogUtil.showBottomToast(activity,
									R.string.network_not_available);
						}
					});
		} else {
			showComments(cachePath, comment_id);
			DialogUtil.showBottomToast(activity,
					R.string.network_not_available);
		}
	}

	/**
	 * Every branch ends the pull-to-refresh, so the spinner stops even when the data is bad.
	 */
	protected void showComments(String path,String commentId) {
		String json = FileUtil.readFile(path);
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			CommentBean bean;
			try {
				// Malformed JSON is treated like a missing file or a status other than 1, and the
				// user sees the same get-data error toast.
				bean = gson.fromJson(json, CommentBean.class);
			} catch (JsonParseException e) {
				bean = null;
			}
			if (bean == null || bean.getStatus() != 1) {
				activity4.pullRefreshScroll.onRefreshComplete();
				DialogUtil.showBottomToast(activity, R.string.getdata_err);
 			} else {
 				// An empty commentId means a first page, so a fresh list replaces the old one, and
 				// the adapter receives it through setComments below.
 				if (TextUtils.isEmpty(commentId)) {
					comments = new ArrayList<Comment>();
				}
 				List<Comment> tmp = bean.getComment();
 				myComment = bean.getMycomment();
				// The user's own rating is shown only when the server's mycomment carries the same
				// real name as the logged-in user. Otherwise the invitation to rate is shown.
				if (myComment != null && myComment.getRealname()!= null&&myComment.getRealname().equals(realName)) {
					scoreLayout.setVisibility(View.GONE);
					myScoreLayout.setVisibility(View.VISIBLE);
					int commentScore = (int) myComment.getScore();
					score = (int) myComment.getScore();
					myCommentText = myComment.getComment();
					
					// Only the displayed stars are capped at 5. For example, a stored score of 7
					// shows 5 stars while the score field keeps 7 for the popup.
					commentScore = commentScore > 5 ? 5 : commentScore;
					scoreBar.setNumStars(5);
					scoreBar.setMax(5);
					scoreBar.setRating(commentScore);
				} else {
					scoreLayout.setVisibility(View.VISIBLE);
					myScoreLayout.setVisibility(View.GONE);
				}
				// Later pages skip ids already in the list, so re-reading a cached page offline
				// adds only new entries. For example, with ids 10, 9 and 8 shown and a page
				// holding 8 and 7, only 7 is added.
				for (int i = 0; i < tmp.size(); i++) {
					if (TextUtils.isEmpty(commentId) || !containsComment(tmp.get(i))) {
						comments.add(tmp.get(i));
					}
				}
				adapter.setComments(comments);
				activity4.pullRefreshScroll.onRefreshComplete();
			}
 		} else {
 			activity4.pullRefreshScroll.onRefreshComplete();
			DialogUtil.showBottomToast(activity, R.string.getdata_err);
 		}
		// The 300 ms delay lets the list lay out before mainLayout's height is reported to the
		// activity under tab index 3.
		scoreLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				activity4.setTabContentHeight(3, mainLayout.getHeight());
				
			}
		}, 300L);
	}



	/**
	 * Ids are compared as strings in a linear scan, so each page check costs the list size per new
	 * comment.
	 */
	private boolean containsComment(Comment comment) {
		String id = comment.getId() + "";
		for (Comment c : comments) {
			if (id.equals(c.getId() + "")) {
				return true;
			}
		}
		return false;
	}

	private void bindViews(View view) {
		listView = (MyListView) view.findViewById(R.id.mListView);
		mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
		
	}
	
	/**
	 * A new popup is built on every call. Its width is three eighths of the screen, for example
	 * 405 px on a 1080 px display. The text and stars are pre-filled from the last known comment
	 * and score, and the header's rating stars are reset to zero.
	 */
	public void loadUserInfo() {
		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;

		View view = LayoutInflater.from(activity).inflate(
				R.layout.popup_evaluate, null);
		popupWindow = new PopupWindow(view, 3 * screenWidth / 8,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// The popup is focusable, which lets the EditText take input, and outside touches are
		// enabled so that tapping outside dismisses it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.getContentView().setFocusable(true);
		popupWindow.getContentView().setFocusableInTouchMode(true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(
				android.R.color.white));
		popupWindow.setAnimationStyle(R.style.main_tab_but_linear);

		Button submitBtn = (Button) view.findViewById(R.id.iv_sub);
		popupRatingBar = (RatingBar) view.findViewById(R.id.rb_pop);
		commentInput = (EditText) view.findViewById(R.id.et_comment);
		commentInput.setText(myCommentText);
		ratingLabel = (TextView) view.findViewById(R.id.tv_title);
		popupRatingBar.setOnRatingBarChangeListener(new ScoreLabelListener());
		popupRatingBar.setRating(score);
		averageBar.setRating(0);
		// The popup closes first, then the rating and text still held by its views are sent.
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				submitComment();
			}
		});
	}

	/**
	 * Nothing happens when offline. The rating is truncated to whole stars. Only a response body
	 * of exactly "1" counts as success, and then the local text and score are updated so the next
	 * popup opens with them, but the list is not reloaded.
	 */
	protected void submitComment() {
		if (networkState.isNetworkAvailable()) {
			activity4.loadingDialog.show();
			final int rating = (int) popupRatingBar.getRating();
			final String comment = commentInput.getText().toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("course_id", course.getId() + "");
			params.addBodyParameter("comment", comment);
			params.addBodyParameter("score", rating + "");
			params.addBodyParameter("user_id", userId);
			networkState.getHttpUtils().send(
					HttpRequest.HttpMethod.POST,
					"https://www.classroom.example/tm/device/comment!send.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							activity4.loadingDialog.dismiss();
							if (responseInfo.result.equals("1")) {
								DialogUtil
								.showBottomToastText(activity, "提交评论成功！");
								myCommentText = comment;
								score = rating;
							} else {
								DialogUtil
										.showBottomToastText(activity, "提交评论失败！");
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							activity4.loadingDialog.dismiss();
							DialogUtil.showBottomToast(activity,
									R.string.network_not_available);
						}
					});
		}
	}
	@Override
	public void onClick(View v) {
		// Opens the popup pre-filled with the user's existing comment and score.
		if (v.getId() == R.id.tv_edit) {
			loadUserInfo();
			popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);	
		}
	}
	/**
	 * 评价列表顶部的Header
	 */
	private View createHeaderView() {
		View selectionView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_evaluate_top, null);
		scoreLayout = (LinearLayout) selectionView.findViewById(R.id.ll_pj);
		myScoreLayout = (RelativeLayout) selectionView.findViewById(R.id.ll_mypj);
		editButton = (TextView) selectionView.findViewById(R.id.tv_edit);
		scoreBar = (RatingBar) selectionView.findViewById(R.id.rb);
		averageBar = (RatingBar) selectionView.findViewById(R.id.rb_t);
		// Both header sections stay hidden until showComments decides which one applies.
		scoreLayout.setVisibility(View.GONE);
		myScoreLayout.setVisibility(View.GONE);
		averageBar.setOnRatingBarChangeListener(new ScoreChangeListener());
		editButton.setOnClickListener(this);
		return selectionView;
	}
	/**
	 * 课程评分星的监听，已加入课程时弹出评价窗口
	 */
	class ScoreChangeListener implements OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Whether the user has joined the course is checked with the ids held by the host
			// activity.
			Course course = activity4.course;
			boolean hasJoinedCourse = userCache.hasUserCourse(
					course.getId(), activity4.userCourseId,
					activity4.assignId);
			// Whole star counts from 0 to 5 set score. Any other value leaves score as it was.
			switch ((int) rating) {
			case 0:
				score = 0;
				break;
			case 1:
				score = 1;
				break;
			case 2:
				score = 2;
				break;
			case 3:
				score = 3;
				break;
			case 4:
				score = 4;
				break;
			case 5:
				score = 5;
				break;
			default:
				break;
			}
			// A joined user who picks at least one star gets an empty popup preset to that rating.
			// A zero rating only resets the stars, and a user who has not joined gets the stars
			// reset plus a toast asking them to join.
			if (hasJoinedCourse && score != 0) {
				myCommentText = "";
				loadUserInfo();
				popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);	
			} else if (hasJoinedCourse && score == 0){
				averageBar.setRating(0);
			} else {
				averageBar.setRating(0);
				DialogUtil.showToast(activity,
						R.string.tv_jion_course, 0);
			}
		}

	}
	/**
	 * 星的监听事件
	 */
	class ScoreLabelListener implements OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Each whole star count selects its own label, and 0 stars leaves the label unchanged.
			switch ((int) rating) {
			case 1:
				ratingLabel.setText(activity.getResources().getString(
						R.string.eva_one));
				break;
			case 2:
				ratingLabel.setText(activity.getResources().getString(
						R.string.eva_two));
				break;
			case 3:
				ratingLabel.setText(activity.getResources().getString(
						R.string.eva_three));
				break;
			case 4:
				ratingLabel.setText(activity.getResources().getString(
						R.string.eva_four));
				break;
			case 5:
				ratingLabel.setText(activity.getResources().getString(
						R.string.eva_five));
				break;
			}
		}

	}
	/**
	 * Only refTyp -30 triggers loading. With comments shown, the next page is requested after the
	 * last comment's id, and with an empty list the first page is loaded again.
	 */
	public void onLoadMore(boolean isHost, int refTyp, int tag) {
		if (refTyp == -30) {
			if (comments.size() > 0) {
				if (networkState.isNetworkAvailable()) {
					loadComments(comments.get(comments.size() - 1).getId() + "");
				} else {
					// Offline, this appends the not yet shown comments of the page last cached in <id>comment1.json.
					cachePath = MyApplication.getUserJsonDir() + "/" + course.getId() + "comment1.json";
					showComments(cachePath, comments.get(comments.size() - 1).getId() + "");
				}
			} else {
				if (networkState.isNetworkAvailable()) {
					loadComments("");
				} else {
					cachePath = MyApplication.getUserJsonDir() + "/" + course.getId() + "comment.json";
					showComments(cachePath, "");
				}
			}
		}
	}
}
