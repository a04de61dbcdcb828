/*
 * Shows a course's comments inside the course detail screen, with a header holding the user's own
 * rating, and lets a user who has joined the course rate and comment through a popup. Each load
 * posts to the comment list service and saves the response to a JSON file under the user's JSON
 * folder, then handleCommentResponse parses that file, so the same path also serves as the offline
 * cache. The first page uses comment.json; later pages, keyed by the last shown comment's id, use
 * comment1.json. The header must exist before the first load, because parsing switches its two
 * layouts. myScore and myCommentText carry values between the header stars, the popup and the
 * submit request.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CommentAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Comment;
import com.callerix.cloudclassroom_xjgb.bean.CommentBean;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详细页之评论.
 */

public class EvaluateFragment extends BaseFragment {
    /**
     * Pulling up from the bottom of this view loads the next page; listView is the list it wraps.
     */
    private PullToRefreshListView refreshListView;
    /**
     * The rating header is added to this list as a header view, so position 0 is the header, not a
     * comment.
     */
    private ListView listView;
    private LayoutInflater layoutInflater2;
    private CommentAdapter commentAdapter;
    /**
     * Rebuilt on every loadUserInfo call, so each opening starts from the current myScore and
     * myCommentText.
     */
    private PopupWindow evaluatePopup;
    private TextView popupTitle;
    /**
     * File path of the latest load. The download callbacks read this field when they run, not the
     * value it had when the request was made.
     */
    private String commentUrl;
    private String myCommentText;
    /**
     * Star count shared by the header stars, the popup and the submit request; set from the
     * server, from the header stars, or after a successful submit.
     */
    private int myScore;
    private LinearLayout mainLayout;
    private Course course;
    private RatingBar popupRatingBar;
    private EditText commentEdit;
    private Comment myComment;
    private CourseDetailActivity detailActivity;
    private String courseNo;
    private int courseFlag;
    /**
     * rateLayout holds the input stars shown when the user has no comment of their own;
     * myRateLayout shows the user's own score. handleCommentResponse shows exactly one of them.
     */
    LinearLayout rateLayout;
    RelativeLayout myRateLayout;
    TextView editLabel;
    RatingBar averageRatingBar;
    RatingBar inputRatingBar;
    /**
     * On message 0, switches the header to the user's own rating and shows myScore on its stars.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    rateLayout.setVisibility(View.GONE);
                    myRateLayout.setVisibility(View.VISIBLE);
                    averageRatingBar.setRating(myScore);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host, so this fragment only works inside CourseDetailActivity; it reads the
        // course data that the activity already holds.
        detailActivity = (CourseDetailActivity) getActivity();
        course = detailActivity.course;
        courseNo = detailActivity.courseNo;
        courseFlag = detailActivity.courseType;
        layoutInflater2 = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_evaluate, null);
        // Replaces the course taken in onCreate, so every request below uses this course's id.
        course = MyApplication.getCourse();
        initViews(view);
        // Only the pull from the end is enabled, so refreshing always appends older comments
        // rather than reloading the top.
        refreshListView.setMode(Mode.PULL_FROM_END);
        refreshListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // With comments shown, the last one's id is the paging cursor; with none,
                        // an empty id asks for the first page and makes handleCommentResponse
                        // reset the list.
                        if (comments.size() > 0) {
                            if (networkState.isNetworkAvailable()) {

                                loadComments(comments.get(
                                        comments.size() - 1).getId()
                                        + "");
                            } else {
                                // Offline, the cached next-page file is parsed directly with the
                                // same cursor, so entries already shown are skipped by id.
                                commentUrl = MyApplication.getUserJsonDir()
                                        + "/comment1.json";
                                handleCommentResponse(
                                        commentUrl,
                                        comments.get(comments.size() - 1)
                                                .getId()
                                                + "");
                            }
                        } else {
                            if (networkState.isNetworkAvailable()) {
                                loadComments("");
                            } else {
                                commentUrl = MyApplication.getUserJsonDir()
                                        + "/comment.json";
                                handleCommentResponse(commentUrl, "");
                            }
                        }
                    }

                });
        // The adapter starts with the initial list; handleCommentResponse later hands it the
        // rebuilt list through setComments.
        commentAdapter = new CommentAdapter(activity, comments);
        // Must run before the first load below, because handleCommentResponse changes the
        // visibility of the header layouts and stars created here.
        View rateLayout = createHeaderView();
        listView.addHeaderView(rateLayout);
        listView.setAdapter(commentAdapter);

        if (networkState.isNetworkAvailable()) {
            loadComments("");
        } else {
            commentUrl = MyApplication.getUserJsonDir() + "/comment.json";
            handleCommentResponse(commentUrl, "");
        }

        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // list keeps moving after the finger left
                    case OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = false;
                        break;
                    // stopped
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        // Position 0 means the header is still visible, so the activity's tab bar
                        // comes back; any deeper stop hides it.
                        if (listView.getFirstVisiblePosition() == 0) {
                            detailActivity.showTabBar();
                        } else {
                            detailActivity.hideTabBar();
                        }
                        break;
                    // finger is dragging the list
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        return view;
    }

    /**
     * Picks the cache file from the cursor: an empty commentId means the first page
     * (comment.json), any id means a later page (comment1.json). For example, a cursor of "57"
     * asks the server for comments after id 57 and writes them to comment1.json.
     */
    private void loadComments(final String commentId) {
        if (TextUtils.isEmpty(commentId)) {
            commentUrl = MyApplication.getUserJsonDir() + "/comment.json";
        } else {
            commentUrl = MyApplication.getUserJsonDir() + "/comment1.json";
        }
        if (networkState.isNetworkAvailable()) {
            detailActivity.loadingDialog.show();
            RequestParams params = new RequestParams();
            params.addBodyParameter("course_id", course.getId() + "");
            params.addBodyParameter("comment_id", commentId);
            params.addBodyParameter("user_id", userId);
            // The response body is written straight to commentUrl, and only then parsed from disk
            // by handleCommentResponse.
            networkState
                    .getHttpUtils()
                    .download(
                            HttpMethod.POST,
                            "https://www.classroom.example/tm/device/comment!list.do",
                            commentUrl, params,
                            new RequestCallBack<File>() {

                                @Override
                                public void onSuccess(
                                        ResponseInfo<File> arg0) {
                                    detailActivity.loadingDialog.dismiss();
                                    handleCommentResponse(commentUrl,
                                            commentId);
                                }

                                // On failure the file at commentUrl is still parsed, so any
                                // earlier copy is shown along with the network message.
                                @Override
                                public void onFailure(HttpException arg0,
                                                      String arg1) {
                                    detailActivity.loadingDialog.dismiss();
                                    handleCommentResponse(commentUrl,
                                            commentId);
                                    DialogUtil
                                            .showBottomToast(
                                                    activity,
                                                    R.string.network_not_available);
                                }
                            });
        } else {
            // Reached only if the network drops between the caller's check and this one; the
            // cached file is shown.
            handleCommentResponse(commentUrl, commentId);
            DialogUtil.showBottomToast(activity,
                    R.string.network_not_available);
        }
    }

    protected void handleCommentResponse(String commentUrl,
                                         String targetLoadCommentId) {

        // The list is rebuilt from whatever file sits at commentUrl, so when a download fails or
        // the device is offline, the last cached copy is shown instead. If the text read holds no
        // JSON value or cannot be parsed, bean is null and only the error toast appears.
        String commentJson = FileUtil.readFile(commentUrl);
        CommentBean bean;
        try {
            bean = new Gson().fromJson(commentJson,
                    CommentBean.class);
        } catch (JsonParseException e) {
            bean = null;
        }
        // A null bean covers both unparsable text and a file with no JSON value.
        if (bean != null) {
            // Only status 1 counts as success; any other status keeps the current list and ends
            // the refresh spinner.
            if (bean.getStatus() != 1) {
                DialogUtil.showBottomToast(activity, R.string.getdata_err);
                refreshListView.onRefreshComplete();
            } else {
                // An empty cursor marks a first-page load, so the old list is dropped and the page
                // replaces it instead of being appended.
                if (TextUtils.isEmpty(targetLoadCommentId)) {
                    comments = new ArrayList<Comment>();
                }
                List<Comment> responseComments = bean.getComment();
                myComment = bean.getMycomment();

                if (myComment != null) {
                    // The user's own comment counts only when its real name equals the logged-in
                    // realName; otherwise the input stars are shown, as if the user had no
                    // comment.
                    if (myComment.getRealname() != null && myComment.getRealname().equals(realName)) {
                        rateLayout.setVisibility(View.GONE);
                        myRateLayout.setVisibility(View.VISIBLE);
                        // The cast drops any fraction and the bar is capped at 5: a score of 4.6
                        // shows 4 stars, and 7 shows 5. myScore keeps the uncapped value.
                        int score = (int) myComment.getScore();
                        myScore = (int) myComment.getScore();
                        myCommentText = myComment.getComment();
                        score = score > 5 ? 5 : score;
                        averageRatingBar.setNumStars(5);
                        averageRatingBar.setMax(5);
                        averageRatingBar.setRating(score);
                    } else {
                        rateLayout.setVisibility(View.VISIBLE);
                        myRateLayout.setVisibility(View.GONE);
                    }
                } else {
                    rateLayout.setVisibility(View.VISIBLE);
                    myRateLayout.setVisibility(View.GONE);
                }


                // Appends only comments whose id is not already in the list, so re-reading a
                // cached page does not duplicate entries.
                for (int i = 0; i < responseComments.size(); i++) {
                    if (!isShown(responseComments.get(i))) {
                        comments.add(responseComments.get(i));
                    }
                }
                commentAdapter.setComments(comments);
                refreshListView.onRefreshComplete();
            }
            // Runs 300 ms later, after the list has laid out, so the activity can size tab 3 from
            // the comment count. It also runs when the status is not 1.
            rateLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    detailActivity.setTabContentHeight(3, comments.size());
                }
            }, 300);
        } else {

            DialogUtil.showBottomToast(activity, R.string.getdata_err);
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Linear search by id. Both ids are turned into strings, so a numeric id and the same number
     * stored as a boxed value still match.
     */
    private boolean isShown(Comment comment) {
        for (Comment shown : comments) {
            if ((shown.getId() + "").equals(comment.getId() + "")) {
                return true;
            }
        }
        return false;
    }

    private void initViews(View view) {
        refreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
        // listView is the ListView inside the pull-to-refresh wrapper; the header and the adapter
        // attach to it.
        listView = refreshListView.getRefreshableView();
    }

    public void loadUserInfo() {

        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.popup_evaluate, null);
        // The popup is three quarters of the screen width; on a 1080-pixel-wide screen it is 810
        // pixels. The final true makes it focusable, so the comment field can get the keyboard.
        evaluatePopup = new PopupWindow(contentView, 3 * width / 4,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        evaluatePopup.setTouchable(true);
        evaluatePopup.setOutsideTouchable(true);
        evaluatePopup.getContentView().setFocusable(true);
        evaluatePopup.getContentView().setFocusableInTouchMode(true);
        evaluatePopup.setBackgroundDrawable(activity.getResources()
                .getDrawable(android.R.color.white));
        evaluatePopup.setAnimationStyle(R.style.main_tab_but_linear);
        Button byn = (Button) contentView.findViewById(R.id.iv_sub);
        popupRatingBar = (RatingBar) contentView.findViewById(R.id.rb_pop);
        commentEdit = (EditText) contentView.findViewById(R.id.et_comment);
        // Pre-fills the last known comment text; the header stars clear this before opening, so
        // only the edit label shows the earlier text.
        commentEdit.setText(myCommentText);
        popupTitle = (TextView) contentView.findViewById(R.id.tv_title);
        // The listener is attached before setRating so the popup title already matches the star
        // count when the popup opens.
        popupRatingBar
                .setOnRatingBarChangeListener(new LabelUpdateListener());
        // Order matters: the popup stars take myScore first, and resetting the header stars to 0
        // next fires ScoreChangeListener, which sets myScore to 0.
        popupRatingBar.setRating(myScore);
        inputRatingBar.setRating(0);

        byn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup closes before submitting, so the loading dialog is not covered by it.
                evaluatePopup.dismiss();
                submitComment();
            }
        });

    }

    protected void submitComment() {
        // When offline, nothing is sent and no message is shown.
        if (networkState.isNetworkAvailable()) {
            detailActivity.loadingDialog.show();
            // Stars are sent as a whole number; a popup rating of 3.5 is sent as 3.
            final int rating = (int) popupRatingBar.getRating();
            final String content = commentEdit.getText().toString();
            RequestParams params = new RequestParams();
            params.addBodyParameter("course_id", course.getId() + "");
            params.addBodyParameter("comment", content);
            params.addBodyParameter("score", rating + "");
            params.addBodyParameter("user_id", userId);

            networkState.getHttpUtils().send(HttpMethod.POST,
                    "https://www.classroom.example/tm/device/comment!send.do", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {

                            detailActivity.loadingDialog.dismiss();
                            DialogUtil
                                    .showBottomToast(
                                            activity,
                                            R.string.network_not_available);
                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            detailActivity.loadingDialog.dismiss();
                            String responseResult = responseInfo.result;
                            // The server answers with a plain body, and only the exact text "1"
                            // counts as success.
                            if (responseResult.equals("1")) {
                                DialogUtil.showBottomToastText(activity,
                                        "提交评论成功！");
                                // Stores what was sent, so the next popup opens with this text and
                                // score; the comment list is not reloaded.
                                myCommentText = content;
                                myScore = rating;
                            } else {
                                DialogUtil.showBottomToastText(activity,
                                        "提交评论失败！");
                            }
                        }
                    });
        }
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_evaluate_top, null);
        rateLayout = (LinearLayout) headerView.findViewById(R.id.ll_pj);
        myRateLayout = (RelativeLayout) headerView.findViewById(R.id.ll_mypj);
        editLabel = (TextView) headerView.findViewById(R.id.tv_edit);
        averageRatingBar = (RatingBar) headerView.findViewById(R.id.rb);
        inputRatingBar = (RatingBar) headerView.findViewById(R.id.rb_t);
        // Both layouts stay hidden until the first parsed response decides which one applies.
        rateLayout.setVisibility(View.GONE);
        myRateLayout.setVisibility(View.GONE);
        inputRatingBar.setOnRatingBarChangeListener(new ScoreChangeListener());
        // Opens the popup pre-filled with the user's saved comment and score.
        editLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUserInfo();
                evaluatePopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            }
        });
        return headerView;
    }

    /**
     * Handles taps on the header stars: it records the chosen score and opens the comment popup
     * only for a user who has joined the course.
     */
    class ScoreChangeListener implements OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            Course course = detailActivity.course;
            // Membership is looked up from the user cache by course id, user course id and
            // assignment id, each time the stars change.
            boolean isJoined = userCache.hasUserCourse(course.getId(), detailActivity.userCourseId, detailActivity.assignId);

            int ratings = (int) rating;
            // Only whole values from 0 to 5 update myScore; any other value leaves the previous
            // score in place.
            switch (ratings) {
                case 0:
                    myScore = 0;
                    break;
                case 1:
                    myScore = 1;
                    break;
                case 2:
                    myScore = 2;
                    break;
                case 3:
                    myScore = 3;
                    break;
                case 4:
                    myScore = 4;
                    break;
                case 5:
                    myScore = 5;
                    break;

                default:
                    break;
            }


            // Joined with a nonzero score: the text is cleared so a new comment starts empty, and
            // the popup opens centred over the main layout.
            if(isJoined && (myScore != 0)) {
                myCommentText = "";
                loadUserInfo();
                evaluatePopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            } else if(isJoined && (myScore == 0)) {
                inputRatingBar.setRating(0);
            } else {
                // Not joined: the stars snap back to 0 and the join-course message is shown.
                inputRatingBar.setRating(0);
                DialogUtil.showToast(activity,
                        R.string.tv_jion_course, 0);
            }
        }
    }

    /**
     * Keeps the popup title in step with its stars, one text for each star count.
     */
    class LabelUpdateListener implements OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            int ratings = (int) rating;
            switch (ratings) {
                case 1:
                    popupTitle.setText(activity.getResources().getString(
                            R.string.eva_one));
                    break;
                case 2:
                    popupTitle.setText(activity.getResources().getString(
                            R.string.eva_two));
                    break;
                case 3:
                    popupTitle.setText(activity.getResources().getString(
                            R.string.eva_three));
                    break;
                case 4:
                    popupTitle.setText(activity.getResources().getString(
                            R.string.eva_four));
                    break;
                case 5:
                    popupTitle.setText(activity.getResources().getString(
                            R.string.eva_five));
                    break;

                // Zero or fractional values below one leave the current title unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Declared here but set at construction, so it already exists when onCreateView passes it to
     * the adapter; a first-page load replaces it with a new list.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    /**
     * True only while a finger drags the list; a fling or a stop sets it back to false.
     */
    private boolean isScrolling = false;// 滚动状态值
    private int commentPage=0;
}
