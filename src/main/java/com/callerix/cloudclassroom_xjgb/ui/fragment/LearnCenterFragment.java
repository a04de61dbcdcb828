/*
 * Runs the learning-center screen, which has tabs for unstudied required courses by batch,
 * required, elective, completed courses by year, downloads, an external training login and a
 * study-record web page. Course tabs download a JSON file when online. The file is written into
 * the local store and read back through userCache into courseAdapter; when offline or on failure,
 * the cached rows are shown. The download tab builds DownloadManager groups from userCache, and
 * downloadHandler message 100 refreshes it. In edit mode Scorm flags are toggled, and
 * deleteSelected later reads them. tabType, assignName, year, courses, downloadManagers and
 * isEditing are shared by all the paths, and onCreateView must run before onResume or the handler
 * touch any view or adapter.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.AssignAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.DownCourseAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.DownloadCourseAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.DownloadNameAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Assign;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.DownCourse;
import com.callerix.cloudclassroom_xjgb.bean.DownloadManager;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.JZwyUrlBean;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.JsonUtil;
import com.callerix.cloudclassroom_xjgb.util.StorageUtil;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.LocalCelaWebActivity;
import com.callerix.cloudclassroom_xjgb.ui.MainActivity;
import com.callerix.cloudclassroom_xjgb.ui.PDFActivity;
import com.callerix.cloudclassroom_xjgb.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_xjgb.ui.StudyActivity;
import com.callerix.cloudclassroom_xjgb.ui.WebVideoActivity;
import com.callerix.cloudclassroom_xjgb.view.CustomDialog;
import com.callerix.cloudclassroom_xjgb.widget.CourseActionListener;
import com.callerix.cloudclassroom_xjgb.widget.DelSlideListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tab and button, as the slide-delete listener of
 * the course list and as the opener handed to DownloadCourseAdapter.
 */
public class LearnCenterFragment extends BaseFragment implements DialogInterface.OnCancelListener, View.OnClickListener,CourseActionListener,DownloadCourseAdapter.CourseOpener{

	private TextView editTextView;
	private LinearLayout mainLayout;
	private RelativeLayout requiredLayout;
	private RelativeLayout electiveLayout;
	private RelativeLayout completedLayout;
	private RelativeLayout downloadLayout;
	private RelativeLayout studyFilesLayout;
	private RelativeLayout downloadBottomLayout;
	private RelativeLayout unstudiedRequiredLayout;
	private RelativeLayout celaLayout;
	private LinearLayout yearContainer;
	private LinearLayout bottomBar;
	private HorizontalScrollView yearScrollView;
	private ProgressBar storageProgress;
	private TextView storageText;
	private TextView batchText;
	// 显示课程
	private View courseListLayout;
	// 显示下载的页面
	private View downloadView;
	private DelSlideListView delListView;
	private RadioButton rbDownload;
	private RadioButton rbCompleted;
	private Button btnStartDownload;
	private Button btnSelectAll;
	private Button btnPauseDownload;
	private Button btnDelete;
	// 下载列表
	private ExpandableListView downloadListView;
	// 课程适配器数据源
	private List<DownCourse> courses;
	// 课程适配器
	private DownCourseAdapter courseAdapter;
	// 课程信息 json 文件
	private String jsonPath;
	// 当前页签：0未学必修课 1必修课 2选修课 3已完成 4下载
	private int tabType = 0;
	// 已完成课程的年度
	private int year;
	/**
	 * Row index saved by onDelete, because deleteDialogListener receives no position and reads
	 * this field once the user confirms.
	 */
	private int deletePosition;
	// 下载列表数据采集
	private List<DownloadManager> downloadManagers = new ArrayList<DownloadManager>();
	// false 完成，true 编辑
	private boolean isEditing = false;
	// false 反选，true 全选
	private boolean isAllSelected = false;
	// 下载进度变化时刷新下载列表
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// Only message 100 causes a refresh, and only while the download tab is shown outside
			// edit mode. The checked radio button decides whether the downloading list (0) or the
			// completed list (5) is reloaded.
			if (message.what == 100 && downloadLayout.isSelected() && !isEditing) {
				if (rbDownload.isChecked()) {
					loadDownloadData(0);
				} else {
					loadDownloadData(5);
				}
				// loadDownloadData replaced the list object, so the adapter must be given the new
				// list or it keeps showing the old groups.
				downloadAdapter.setGroups(downloadManagers);
				// Downloads change free space, so the storage bar is refreshed with each progress
				// refresh.
				updateStorageInfo();
			}
		}
	};
	// 当前选中的批次名称
	private String assignName;
	/**
	 * Built by initDownloadList, which runs from onCreateView and again on each download-tab
	 * click, replacing the previous adapter; onResume and downloadHandler dereference it without a
	 * null check.
	 */
	private DownloadCourseAdapter downloadAdapter;
	private MainActivity mainActivity;
	private WebView webView;
	private View webLoadingView;
	private ViewGroup studyFilesView;
	private PopupWindow assignPopup;
	/**
	 * Batch list from findAssignsGrouped; the batch popup's click handler indexes it by position,
	 * so it must be the same list the popup adapter shows, which is why initAssignPopup reloads it
	 * just before building the adapter.
	 */
	private List<Assign> assigns;
	/**
	 * Filled in unelectCourse before the request and read inside its success callback; it stays -1
	 * unless the required or elective tab is active.
	 */
	private int recordId;
	/**
	 * Records of one course, used by openCourseDetail's popup; its click handler indexes this
	 * field by position.
	 */
	private List<User_Course> userCourses;
	private PopupWindow userCoursePopup;
	private DownloadNameAdapter userCourseAdapter;
	/**
	 * Kept apart from userCourses so the downloaded-content popup's handler indexes its own list
	 * even if the other popup was opened meanwhile.
	 */
	private List<User_Course> downloadUserCourses;
	private PopupWindow downloadUserCoursePopup;

	/**
	 * Hands downloadHandler to the application so download progress messages reach this fragment,
	 * and keeps the MainActivity whose loadingDialog the network calls show and dismiss.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.activity = (MainActivity) activity;
		application.setHandler(downloadHandler);
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root layout's own layout params are not applied.
		View view = inflater.inflate(R.layout.fg_learncenter, null);
		initViews(view);
		// 默认显示未学必修课
		tabType = 0;
		unstudiedRequiredLayout.setSelected(true);
		batchText.setVisibility(View.VISIBLE);
		courses = new ArrayList<DownCourse>();
		// The adapter starts on an empty list; loadCourses fills it, either directly from cache or
		// after the network callback returns.
		courseAdapter = new DownCourseAdapter(activity, courses, 0);
		delListView.setAdapter(courseAdapter);
		delListView.setDeleteListioner(this);

		// 课程设置跳转监听
		delListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				DownCourse downCourse = (DownCourse) courseAdapter.getItem(position);
				Intent intent = new Intent(activity, CourseDetailActivity.class);
				intent.putExtra("course_id", downCourse.getId());
				intent.putExtra("assign_id", downCourse.getAssign_id());
				intent.putExtra("user_course_id", downCourse.getUser_course_id());
				// Maps the tab to the courseType extra: tab 0 sends -1, tab 1 sends 0, tab 2 sends
				// 1; the completed tab sends no courseType, so the detail screen gets whatever
				// default it reads.
				if (tabType == 0) {
					intent.putExtra("courseType", -1);
				} else if (tabType == 1) {
					intent.putExtra("courseType", 0);
				} else if (tabType == 2) {
					intent.putExtra("courseType", 1);
				}
				activity.startActivity(intent);
			}
		});

		courseAdapter.setListener(this);
		courseListLayout.setVisibility(View.VISIBLE);
		// Online this returns before the data arrives and the list fills in the callback; offline
		// it fills from cache at once.
		loadCourses(tabType);
		// Must run here, because onResume and downloadHandler use downloadAdapter even before the
		// download tab was ever opened.
		initDownloadList();
		return view;
	}

	/**
	 * Looks up every view and wires the tab layouts, the batch label and the four download buttons
	 * to onClick; every other method assumes these fields are set.
	 */
	public void initViews(View view) {
		// 编辑按钮
		editTextView = (TextView) view.findViewById(R.id.tv_edit);
		editTextView.setOnClickListener(this);
		editTextView.setText(R.string.tv_edit);
		mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
		unstudiedRequiredLayout = (RelativeLayout) view.findViewById(R.id.rl_unstudiedbixiu);
		requiredLayout = (RelativeLayout) view.findViewById(R.id.rl_bixiu);
		celaLayout = (RelativeLayout) view.findViewById(R.id.rl_cela);
		downloadLayout = (RelativeLayout) view.findViewById(R.id.rl_xiazai);
		electiveLayout = (RelativeLayout) view.findViewById(R.id.rl_xuanxiu);
		completedLayout = (RelativeLayout) view.findViewById(R.id.rl_yiwancheng);
		batchText = (TextView) view.findViewById(R.id.tv_pici);
		batchText.setOnClickListener(this);
		unstudiedRequiredLayout.setOnClickListener(this);
		requiredLayout.setOnClickListener(this);
		celaLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		electiveLayout.setOnClickListener(this);
		completedLayout.setOnClickListener(this);
		// 学习文件
		studyFilesLayout = (RelativeLayout) view.findViewById(R.id.rl_studyfiles);
		studyFilesView = (ViewGroup) view.findViewById(R.id.ll_studyfiles);
		// The embedded study-file layout carries its own title bar, hidden because the tabs
		// already act as the header.
		studyFilesView.findViewById(R.id.title_bar_layout).setVisibility(View.GONE);
		webView = (WebView) studyFilesView.findViewById(R.id.mWebView);
		webLoadingView = studyFilesView.findViewById(R.id.ll_wv_loading);
		studyFilesLayout.setOnClickListener(this);
		initWebView(webView);
		// 本年度学习
		yearContainer = (LinearLayout) view.findViewById(R.id.hsv_content);
		yearScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view);
		// 课程列表
		courseListLayout = view.findViewById(R.id.list_learn);
		delListView = (DelSlideListView) view.findViewById(R.id.delListView);
		// 下载列表
		downloadView = view.findViewById(R.id.ll_download);
		// 已完成和正在下载的部分
		RadioGroup rgTabTitle = (RadioGroup) view
				.findViewById(R.id.rgTabTitle);
		rbDownload = (RadioButton) view.findViewById(R.id.rbDownload);
		rbCompleted = (RadioButton) view.findViewById(R.id.rbCompleted);
		rgTabTitle
				.setOnCheckedChangeListener(new TabCheckedListener());
		downloadBottomLayout = (RelativeLayout) view.findViewById(R.id.download_bottom);
		storageProgress = (ProgressBar) view.findViewById(R.id.pb_size);
		storageText = (TextView) view.findViewById(R.id.pb_tv);
		bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom);
		// 正在下载
		btnStartDownload = (Button) view.findViewById(R.id.btn_start_download);
		btnSelectAll = (Button) view.findViewById(R.id.btn_selete_all);
		btnPauseDownload = (Button) view.findViewById(R.id.btn_pause_download);
		btnDelete = (Button) view.findViewById(R.id.btn_detele);
		btnStartDownload.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnPauseDownload.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		// 下载列表控件
		downloadListView = (ExpandableListView) view.findViewById(R.id.elv_list);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Refreshes the visible tab from the local cache only, with no network request, so returning
	 * from a detail or player screen shows updated rows without a loading dialog; the
	 * external-login and study-file tabs are left as they are.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (downloadLayout.isSelected()) {
			if (rbDownload.isChecked()) {
				loadDownloadData(0);
				downloadAdapter.setGroups(downloadManagers);
			} else {
				loadDownloadData(5);
				downloadAdapter.setGroups(downloadManagers);
			}
		} else {
			if (unstudiedRequiredLayout.isSelected()) {
				
				assigns = userCache.findAssignsGrouped();
				// No batches at all: the remembered batch name is cleared and the list emptied.
				if(assigns.size() < 1 ){
					assignName ="";
					courses.clear();
					courseAdapter.setCourses(courses, tabType);
				}else{
					// The remembered batch still exists, so its courses are reloaded and the user
					// stays on the batch they picked in the popup.
					if (userCache.hasAssignNamed(assignName)) {
						courses = userCache.findAssignedDownCoursesByName(assignName);
						courseAdapter.setCourses(courses, tabType);
					} else {
						// The remembered batch is gone: fall back to the first batch's name and
						// show all assigned courses.
						List<Assign> list = userCache.findAllAssigns();
						if(list.size()>0){
							assignName = list.get(0).getAssign_name();
						}
						courses = userCache.findAssignedDownCourses();
						courseAdapter.setCourses(courses, tabType);
					}
				}
				
			} else if (requiredLayout.isSelected() || electiveLayout.isSelected() || completedLayout.isSelected()) {
				courses = userCache.findDownCourses(tabType, year, null);
				courseAdapter.setCourses(courses, tabType);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * When the device is online and active scorm sync records exist, networkState.syncStudy is run
	 * on a background thread through SyncTask as the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (networkState.isNetworkAvailable() && userCache.findActiveScormSyncs().size() > 0) {
			SyncTask task = new SyncTask();
			task.execute(new String[0]);
		}
	}

	/**
	 * Puts the screen into a neutral state: no tab selected, every content pane hidden, edit mode
	 * off and the download buttons back in their downloading-list layout; each tab click calls
	 * this first and then shows only its own pane.
	 */
	public void resetTabs() {
		unstudiedRequiredLayout.setSelected(false);
		requiredLayout.setSelected(false);
		celaLayout.setSelected(false);
		electiveLayout.setSelected(false);
		completedLayout.setSelected(false);
		downloadLayout.setSelected(false);
		studyFilesLayout.setSelected(false);
		studyFilesView.setVisibility(View.GONE);
		courseListLayout.setVisibility(View.GONE);
		downloadView.setVisibility(View.GONE);
		yearScrollView.setVisibility(View.GONE);
		editTextView.setVisibility(View.GONE);
		batchText.setVisibility(View.GONE);
		editTextView.setText("编辑");
		isEditing = false;
		rbDownload.setEnabled(true);
		rbCompleted.setEnabled(true);
		rbDownload.setChecked(true);
		rbCompleted.setChecked(false);
		bottomBar.setVisibility(View.VISIBLE);
		downloadBottomLayout.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);
		btnSelectAll.setVisibility(View.GONE);
		btnPauseDownload.setVisibility(View.VISIBLE);
		btnStartDownload.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; tab cases reset the screen, set tabType and load
		// data, and the download cases act on downloadManagers and the adapter.
		switch (v.getId()) {
		case R.id.tv_edit:
			// The downloading list swaps start and pause for delete and select-all, while the
			// completed list shows the bottom bar only during editing, since TabCheckedListener
			// hides that bar for the completed list otherwise.
			if (rbDownload.isChecked()) {
				if (!isEditing) {
					isEditing = true;
					rbDownload.setEnabled(false);
					rbCompleted.setEnabled(false);
					editTextView.setText(R.string.tv_finish);
					btnDelete.setVisibility(View.VISIBLE);
					btnSelectAll.setVisibility(View.VISIBLE);
					btnPauseDownload.setVisibility(View.GONE);
					btnStartDownload.setVisibility(View.GONE);
					// Flags are cleared before checkboxes appear, so edit mode always starts with
					// nothing selected.
					deselectAll();
					downloadAdapter.setCheckable(isEditing);
				} else {
					isEditing = false;
					rbDownload.setEnabled(true);
					rbCompleted.setEnabled(true);
					editTextView.setText(R.string.tv_edit);
					btnDelete.setVisibility(View.GONE);
					btnSelectAll.setVisibility(View.GONE);
					btnPauseDownload.setVisibility(View.VISIBLE);
					btnStartDownload.setVisibility(View.VISIBLE);
					// Leaving edit mode also clears every flag, so a later delete cannot act on a
					// selection made in an earlier session.
					deselectAll();
					downloadAdapter.setCheckable(isEditing);
				}
			} else {
				if (!isEditing) {
					isEditing = true;
					rbDownload.setEnabled(false);
					rbCompleted.setEnabled(false);
					editTextView.setText(R.string.tv_finish);
					bottomBar.setVisibility(View.VISIBLE);
					btnDelete.setVisibility(View.VISIBLE);
					btnSelectAll.setVisibility(View.VISIBLE);
					btnPauseDownload.setVisibility(View.GONE);
					btnStartDownload.setVisibility(View.GONE);
					deselectAll();
					downloadAdapter.setCheckable(isEditing);
				} else {
					isEditing = false;
					rbDownload.setEnabled(true);
					rbCompleted.setEnabled(true);
					editTextView.setText(R.string.tv_edit);
					bottomBar.setVisibility(View.GONE);
					deselectAll();
					downloadAdapter.setCheckable(isEditing);
				}
			}
			// Progress messages are skipped while editing, so the list is reloaded once editing ends.
			if (!isEditing) {
				downloadHandler.sendEmptyMessage(100);
			}
			break;
		case R.id.rl_bixiu:
			resetTabs();
			courseListLayout.setVisibility(View.VISIBLE);
			requiredLayout.setSelected(true);
			tabType = 1;
			loadCourses(tabType);
			break;
		case R.id.rl_xuanxiu:
			resetTabs();
			courseListLayout.setVisibility(View.VISIBLE);
			electiveLayout.setSelected(true);
			tabType = 2;
			loadCourses(tabType);
			break;
		case R.id.rl_yiwancheng:
			// 已完成
			resetTabs();
			courseListLayout.setVisibility(View.VISIBLE);
			completedLayout.setSelected(true);
			tabType = 3;
			yearScrollView.setVisibility(View.VISIBLE);
			yearContainer.removeAllViews();
			// The year row is rebuilt on every visit: emptied, scrolled back to the start, then
			// refilled by initYearTabs, which also loads the first year's completed courses.
			yearScrollView.setScrollX(0);
			initYearTabs();
			// Set after initYearTabs and before loadCourses, so showCourses queries completed
			// courses of the current calendar year.
			year = Calendar.getInstance().get(Calendar.YEAR);
			loadCourses(tabType);
			break;
		case R.id.rl_unstudiedbixiu:
			// 未学必修课
			resetTabs();
			batchText.setVisibility(View.VISIBLE);
			courseListLayout.setVisibility(View.VISIBLE);
			unstudiedRequiredLayout.setSelected(true);
			tabType = 0;
			// The first batch becomes the current one before loading, matching what showCourses
			// sets for tab 0.
			List<Assign> list = userCache.findAllAssigns();
			if(list.size()>0){
				assignName = list.get(0).getAssign_name();
			}
			loadCourses(tabType);
			break;
		case R.id.tv_pici:
			assigns = userCache.findAssignsGrouped();
			// The batch popup only opens when at least one batch exists; otherwise a dialog
			// reports that there are no unstudied required courses this year.
			if (assigns.size() > 0) {
				initAssignPopup();
				assignPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			} else {
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage("您本年度没有未学的必修课！")
						.setPositiveButton("确定", null).create().show();
			}
			break;
		case R.id.rl_cela:
			// Posts the user id and expects JSON with status, url and message; status 1 with a
			// non-empty url opens LocalCelaWebActivity, any other parsed reply toasts its message,
			// and invalid JSON or a failed request toasts the server-connection error.
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", userId);
			networkState.getHttpUtils().send(HttpRequest.HttpMethod.POST,
					"https://training.example/tm/device/zwy_login.do",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (JsonUtil.isValidJson(responseInfo.result)) {
								Gson gson = new Gson();
								JZwyUrlBean bean = gson.fromJson(responseInfo.result,
										JZwyUrlBean.class);
								if (bean.status == 1 && bean.url != null
										&& !bean.url.isEmpty()) {
									Intent inte = new Intent(activity,
											LocalCelaWebActivity.class);
									inte.putExtra("url", bean.url);
									inte.putExtra("name", "中国干部网络学院");
									activity.startActivity(inte);
								} else {
									DialogUtil.showToastText(activity, bean.message, 0);
								}
							} else {
								DialogUtil.showToast(
										activity,
										R.string.dialog_connect_server_err,
										0);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							DialogUtil.showToast(activity,
									R.string.dialog_connect_server_err, 0);
						}
					});
			break;
		case R.id.rl_xiazai:
			// 注册刷新下载列表的 Handler
			application.setHandler(downloadHandler);
			// The adapter is rebuilt before resetTabs; the list is then loaded again for the
			// downloading view and passed to the new adapter.
			initDownloadList();
			resetTabs();
			editTextView.setVisibility(View.VISIBLE);
			downloadView.setVisibility(View.VISIBLE);
			downloadLayout.setSelected(true);
			tabType = 4;
			loadDownloadData(0);
			downloadAdapter.setGroups(downloadManagers);
			break;
		case R.id.rl_studyfiles:
			resetTabs();
			studyFilesLayout.setSelected(true);
			studyFilesView.setVisibility(View.VISIBLE);
			// The record page is loaded fresh on each visit, with the user id as the query
			// parameter.
			webView.loadUrl("https://training.example/tm/device/user_record.do?user_id="+userId);
			break;
		case R.id.btn_start_download:
			// 开始下载
			if (!networkState.isNetworkAvailable()) {
				DialogUtil.showToast(activity, R.string.network_not_available, 0);
			} else if (downloadManagers.size()>0) {
				downloadManager.resumeAllPending();
			}
			downloadAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_pause_download:
			// 暂停下载
			if (userCache.hasPendingDownloads()) {
				List<Download_Course> lists = userCache.findDownloadingCourses();
				for (int i = 0; i < lists.size(); i++) {
					String id = lists.get(i).getCourse_sco_id();
					HttpHandler<File> handler = DownloadManager2.handlers
							.get(id);
					if (handler != null) {
						handler.cancel();
					}
				}
				userCache.migrateDownloadStatuses();
				downloadAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_selete_all:
			// 全选
			if (!isAllSelected) {
				btnSelectAll.setText(R.string.btn_cancel_selete_all);
				selectAll();
				downloadAdapter.setGroups(downloadManagers);
				isAllSelected = true;
			} else {
				btnSelectAll.setText(R.string.btn_selete_all);
				deselectAll();
				isAllSelected = false;
				downloadAdapter.setGroups(downloadManagers);
			}

			break;
		case R.id.btn_detele:
			// Flagged scorms are gathered here only to test whether anything is selected;
			// deleteSelected gathers them again after the user confirms.
			final List<Scorm> lis = new ArrayList<Scorm>();
			for (int i = 0; i < downloadAdapter.downloadGroups.size(); i++) {
				List<Scorm> scos = downloadAdapter.downloadGroups.get(i).getmScorms();
				for (Scorm scorm : scos) {
					if (scorm.getFlag()) {
						lis.add(scorm);
					}
				}
			}
			if (lis.size() > 0) {
				showDeleteDialog();
			} else {
				DialogUtil.showToastText(activity, "请选择删除课程！", 0);
			}

			break;
		}
	}

	/**
	 * Builds one tab per entry of getYearsDescending, labelling the first as the current year and
	 * the rest with their year number; each tab is one eighth of the screen wide, so 1080 pixels
	 * gives 135.
	 */
	private void initYearTabs() {
		final List<View> views = new ArrayList<View>();
		final String[] years = DateUtils.getYearsDescending();
		// 获取屏幕的尺寸，设置ITEM的宽度
		for (int i = 0; i < years.length; i++) {
			View inflate = LayoutInflater.from(activity).inflate(
					R.layout.item_ywcdate, null);
			final TextView label = (TextView) inflate.findViewById(R.id.tv);
			final View line = inflate.findViewById(R.id.line);
			if (i == 0) {
				label.setText("本年度");
			} else {
				label.setText(years[i] + "年");
			}
			label.setGravity(Gravity.CENTER);
			views.add(inflate);
			yearContainer.addView(inflate, (int) ((MyApplication.getScreenWidth() / 8) + 0.5f),ViewGroup.LayoutParams.MATCH_PARENT);
			label.setTextAppearance(activity,R.style.Variable_date_black);
			line.setVisibility(View.GONE);
			// The first tab starts highlighted, and its year's completed courses are loaded at
			// once, without waiting for a tap.
			if (i == 0) {
				label.setTextAppearance(activity,R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
				courses.removeAll(courses);
				courses = userCache.findCompletedCoursesOfYear(years[0]);
				courseAdapter.setCourses(courses, tabType);
			}
			// Copied into a final local so the click listener keeps its own tab index.
			final int index = i;
			// 点击后选中该年度并刷新listview中的数据
			inflate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Scrolls so the tapped tab sits one slot from the left edge: with 135-pixel
					// tabs, index 3 scrolls to 270; index 0 gives a negative offset, which leaves
					// the row at its start.
					yearScrollView.smoothScrollTo((index - 1)* (int) ((MyApplication.getScreenWidth() / 8) + 0.5f), 0);
					// Every tab is first reset to the plain style, so only the tapped one ends up
					// highlighted.
					for (View view : views) {
						TextView tv = (TextView) view
								.findViewById(R.id.tv);
						View vi = view.findViewById(R.id.line);
						tv.setTextAppearance(activity,R.style.Variable_date_black);
						vi.setVisibility(View.GONE);
					}
					label.setTextAppearance(activity,
							R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					courses.removeAll(courses);
					courses = userCache.findCompletedCoursesOfYear(years[index]);
					courseAdapter.setCourses(courses, tabType);
				}
			});
		}
	}

	/**
	 * 显示存储空间的使用情况。
	 */
	@SuppressLint("UseValueOf")
	public void updateStorageInfo() {
		// Used share is (total − available) × 100 / total in long arithmetic; total 64 GB with 16
		// GB available gives 48 × 100 / 64 = 75.
		String size = "总空间:" + StorageUtil.formatBytes(StorageUtil.getTotalSize())
				+ "/剩余:" + StorageUtil.formatBytes(StorageUtil.getAvailableSize());
		storageText.setText(size);
		long ll = (StorageUtil.getTotalSize() - StorageUtil.getAvailableSize()) * 100L
				/ StorageUtil.getTotalSize();
		storageProgress.setMax(100);
		storageProgress.setProgress(new Long(ll).intValue());
	}

	@Override
	public boolean canDelete(int position) {
		return (tabType == 2);
	}

	@Override
	public void onDelete(int position) {
		this.deletePosition = position;
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
				this.activity);
		dialogBuilder.setTitle("提示");
		if (tabType == 4)
			dialogBuilder.setMessage("您确定删除这门课程下载的资源？");
		else
			dialogBuilder.setMessage("您确定退选这门课程？");
		dialogBuilder.setPositiveButton(R.string.confirm,
				this.deleteDialogListener);
		dialogBuilder.setNegativeButton(R.string.cancel,
				this.deleteDialogListener);
		dialogBuilder.create().show();
	}

	private DialogInterface.OnClickListener deleteDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				unelectCourse(deletePosition, null);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 更新课程信息，并刷新主界面 type==0 未学必修课，其他为用户课程
	 */
	private void loadCourses(int type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		if (type == 0) {
			jsonPath = MyApplication.getUserJsonDir()
					+ "/unstudied_bixiu_course.json";
			if (networkState.isNetworkAvailable()) {
				mainActivity.loadingDialog.show();
				networkState.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						"https://training.example/tm/device/course!assign.do",
						jsonPath, params, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								mainActivity.loadingDialog.dismiss();
								parseCourseJson(type);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								mainActivity.loadingDialog.dismiss();
								showCourses(type);
							}
						});
			} else {
				showCourses(type);
			}
		} else {
			jsonPath = MyApplication.getUserJsonDir() + "/user_course.json";
			if (networkState.isNetworkAvailable()) {
				mainActivity.loadingDialog.show();
				networkState.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						"https://training.example/tm/device/user_course.do",
						jsonPath, params, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								mainActivity.loadingDialog.dismiss();
								parseCourseJson(type);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								mainActivity.loadingDialog.dismiss();
								showCourses(type);
							}
						});
			} else {
				showCourses(type);
			}
		}
	}

	/** 解析json数据 */
	private void parseCourseJson(int type) {
		String json = FileUtil.readFile(jsonPath);
		if (type == 0) {
			if (!TextUtils.isEmpty(json) && FileUtil.isJson(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					int status = obj.getInt("status");
					if (status == 1) {
						List<Course> list = jsonParser.parseCourses(jsonPath);
						jsonParser.parseAssigns(jsonPath);
						// Transactions are enabled for the delete-and-save loop that follows.
						dbUtils.configAllowTransaction(true);
						for (int i = 0; i < list.size(); i++) {
							dbUtils.delete(Course.class, WhereBuilder
									.b("id", "=", list.get(i).getId()));
							dbUtils.save(list.get(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			if(!TextUtils.isEmpty(json) && FileUtil.isJson(json)) {
				jsonParser.saveUserCourses(json, userCache);
			}
		}
		showCourses(type);
	}

	/**
	 * type == 0 本年度未学必修课，其他按页签类型和年度查询
	 */
	public void showCourses(int type) {
		if (type == 0) {
			List<Assign> list = userCache.findAllAssigns();
			if(list.size()>0){
				assignName = list.get(0).getAssign_name();
			}
			courses = userCache.findAssignedDownCourses();
		} else {
			courses = userCache.findDownCourses(type, year, null);
		}
		courseAdapter.setCourses(courses, type);
	}

	/**
	 * 退选课程
	 * 
	 * @param position
	 */
	private void unelectCourse(final int position, final Course course) {
		// The row is read before the request, and the same position is removed on success, so the
		// list must not change while the request is pending.
		final DownCourse downCourse = courses.get(position);
		final int course_id = downCourse.getId();
		recordId = -1;
		// The record id depends on the tab. Required courses look it up through the elective id of
		// the current batch, elective courses as the record with neither batch nor class, and any
		// other tab leaves it at -1.
		if (tabType == 1) {
			String assign_name = assignName;
			int elective_id = userCache
					.findAssignIdByName(course_id, assign_name);
			recordId = userCache
					.findUserCourseIdByAssign(course_id, elective_id);
		} else if (tabType == 2) {
			recordId = userCache.findUserCourseIdByAssign(course_id, 0);
		}
		if (networkState.isNetworkAvailable()) {
			mainActivity.loadingDialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", userId);
			params.addBodyParameter("course_id", course_id + "");
			final String path = MyApplication.getUserJsonDir() + "/unelective.json";
			networkState.getHttpUtils().download(HttpRequest.HttpMethod.POST,
					"https://training.example/tm/device/course!unelective.do",
					path, params, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							mainActivity.loadingDialog.dismiss();
							String json = FileUtil.readFile(path);
							if (!TextUtils.isEmpty(json)) {
								JSONObject obj = null;
								try {
									obj = new JSONObject(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (obj == null) {
									DialogUtil.showToastText(activity, "请检查网络连接！", 0);
									return;
								}
								// Status 1 removes the course locally, using the recordId found
								// above, stores the returned elective_count, drops the row and
								// closes the slid item. Any other status only shows the server
								// message.
								int status = obj.optInt("status");
								String msg = obj.optString("message");
								int count = obj.optInt("elective_count");
								if (status == 1) {
									userCache.deleteUserCourse(course_id,
													downCourse.getCourse_no(),
													recordId);
									userCache.updateCourseElectiveCount(course_id,
											count);
									courses.remove(position);
									delListView.resetSlide();
									courseAdapter.notifyDataSetChanged();
									DialogUtil.showToastText(activity, msg, 0);
								} else {
									DialogUtil.showToastText(activity, msg, 0);
								}
							} else {
								DialogUtil.showToastText(activity, "请检查网络连接！", 0);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mainActivity.loadingDialog.dismiss();
							DialogUtil.showToastText(activity, "请检查网络连接！", 0);
						}
					});
		} else {
			// Offline nothing is withdrawn; the adapter is only redrawn, which returns the slid
			// row to normal.
			courseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the downloading list (type 0) or the completed list (type 5) and swaps the bottom
	 * controls to match. While editing, the switch is refused by unchecking the button.
	 */
	private class TabCheckedListener implements
			RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == rbDownload.getId()) {
				if (!isEditing) {
					bottomBar.setVisibility(View.VISIBLE);
					downloadBottomLayout.setVisibility(View.GONE);
					btnDelete.setVisibility(View.GONE);
					btnSelectAll.setVisibility(View.GONE);
					btnPauseDownload.setVisibility(View.VISIBLE);
					btnStartDownload.setVisibility(View.VISIBLE);
					rbDownload.setChecked(true);

					loadDownloadData(0);
					downloadAdapter.setGroups(downloadManagers);
				} else {
					rbDownload.setChecked(false);
				}
				// Group clicks are consumed in initDownloadList, so the user cannot expand groups;
				// every group is expanded here after each reload.
				int g = downloadAdapter.getGroupCount();
				for (int i = 0; i < g; i++)
					downloadListView.expandGroup(i);
			} else if (checkedId == rbCompleted.getId()) {
				// The completed list shows the storage bar, so it is refreshed before the bar
				// becomes visible.
				updateStorageInfo();
				if (!isEditing) {
					bottomBar.setVisibility(View.GONE);
					downloadBottomLayout.setVisibility(View.VISIBLE);
					rbCompleted.setChecked(true);

					loadDownloadData(5);
					downloadAdapter.setGroups(downloadManagers);
				} else {
					rbCompleted.setChecked(false);
				}
				int g = downloadAdapter.getGroupCount();
				for (int i = 0; i < g; i++)
					downloadListView.expandGroup(i);
			}
		}
	}

	/**
	 * 从Download中取数据。
	 */
	public void loadDownloadData(int type) {

		// This builds a fresh list rather than refilling the old one, and the old list is emptied
		// first. The adapter may still hold the old list, so every caller must pass
		// downloadManagers to it again with setGroups. Every Scorm flag is reset to false, so any
		// reload drops the current selection.
		downloadManagers.removeAll(downloadManagers);
		downloadManagers = new ArrayList<DownloadManager>();
		// Type 0 is passed for the downloading list and 5 for the completed list; each course
		// found becomes one group that holds its scorms.
		List<Course> list = userCache.findDownloadedCourses(type);
		for (int i = 0; i < list.size(); i++) {
			DownloadManager manager = new DownloadManager();
			List<Scorm> scos = userCache.findDownloadedScorms(type, list
					.get(i).getId());
			for (Scorm scorm : scos) {
				scorm.setFlag(false);
			}
			manager.setmCourse(list.get(i));
			manager.setmScorms(scos);
			downloadManagers.add(manager);
		}
	}

	/**
	 * 初始化下载课程的数据以及事件
	 */
	private void initDownloadList() {
		// The list is loaded before the adapter is built, so the adapter starts on current data.
		loadDownloadData(0);

		downloadAdapter = new DownloadCourseAdapter(activity, this, downloadManagers, layoutInflater);
		downloadListView.setAdapter(downloadAdapter);

		int g = downloadAdapter.getGroupCount();
		for (int i = 0; i < g; i++)
			downloadListView.expandGroup(i);
		downloadListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so groups cannot be collapsed.
				return true;
			}
		});

		downloadListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View childView,
					int groupPosition, int childPosition, long id) {
				// Outside edit mode, only rows of the completed list open content; rows of the
				// downloading list do nothing.
				if (!isEditing && rbCompleted.isChecked()) {
					// 获取课程，跳转如课程标签界面
					Course course = downloadAdapter.downloadGroups.get(
							groupPosition).getmCourse();
					openDownloadedScorm(course, groupPosition, childPosition);
				}
				// In edit mode the checkbox is toggled and its state copied into the scorm flag.
				// All flags are then counted to sync the select-all button: 3 of 4 checked gives
				// sum 4 > 3, so the button offers select-all; 4 of 4 makes it offer deselect.
				if (isEditing) {
					CheckBox checkBox = (CheckBox) childView
							.findViewById(R.id.checkBox);
					checkBox.toggle();
					Scorm scorm = downloadAdapter.downloadGroups.get(groupPosition)
							.getmScorms().get(childPosition);
					scorm.setFlag(checkBox.isChecked());
					int sum = 0;
					int xuanzhong = 0;
					List<DownloadManager> managers = downloadAdapter.downloadGroups;
					for (int i = 0; i < managers.size(); i++) {
						for (Scorm sc : managers.get(i)
								.getmScorms()) {
							sum = sum + 1;
							if (sc.getFlag()) {
								xuanzhong = xuanzhong + 1;
							}
						}
					}
					if (sum > xuanzhong) {
						isAllSelected = false;
						btnSelectAll.setText(R.string.btn_selete_all);
					} else {
						isAllSelected = true;
						btnSelectAll.setText(R.string.btn_cancel_selete_all);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Opens the downloaded item in WebVideoActivity with type 8 and the offline marker
	 * DownloadType.
	 */
	private void openWebVideo(Scorm scrom, Course course, int user_course_id) {
		Intent intent = new Intent(this.activity, WebVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scrom", scrom);
		bundle.putSerializable("course", course);
		intent.putExtras(bundle);
		intent.putExtra("type", 8);
		intent.putExtra("DownloadType", true);
		startActivity(intent);
	}

	public void openPdf(Scorm scrom, String courseNo, int user_course_id) {
		// The local folder comes from the course number and the first segment of sco_url: for
		// "abc/index.html" it is the nested folder for "abc", and the file opened there is 1.pdf.
		String Str = MyApplication.getNestedDir(courseNo,
				scrom.getSco_url().split("/")[0]);
		Intent intent = new Intent(this.activity, PDFActivity.class);
		intent.putExtra("type", 8);
		intent.putExtra("scoName", scrom.getSco_name());
		intent.putExtra("PDFStr", Str + "/1.pdf");
		intent.putExtra("DownloadType", true);
		startActivity(intent);
	}

	public void openSingleVideo(Scorm scorm, Course course,
			int user_course_id) {
		Intent intent = new Intent(activity, SingleVideoActivity.class);
		Bundle frontEndSco = new Bundle();
		frontEndSco.putSerializable("scrom", scorm);
		frontEndSco.putSerializable("course", course);
		intent.putExtra("user_course_id", user_course_id);
		intent.putExtra("DownloadType", true);
		intent.putExtras(frontEndSco);
		startActivity(intent);
	}

	public void openStudy(Scorm scrom, Course course, int user_course_id) {
		// The package is opened only if its data.xml is on disk; otherwise its download record is
		// deleted instead of opening the player.
		String SCORMManifestStr = MyApplication.getNestedDir(
				course.getCourse_no(), scrom.getSco_url().split("/")[0])
				+ "/data.xml";
		boolean isExists = FileUtil
				.existsOrFalse(SCORMManifestStr);
		Intent intent = new Intent(this.activity, StudyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		bundle.putSerializable("scrom", scrom);
		intent.putExtra("user_course_id", user_course_id);
		intent.putExtra("DownloadType", true);
		intent.putExtras(bundle);
		if (isExists)
			startActivity(intent);
		else
			deleteDownload(scrom);
	}

	/**
	 * Cancels the scorm's transfer if one is running, removes the scorm from the database,
	 * then advances the download queue.
	 */
	private void deleteDownload(Scorm scrom) {
		HttpHandler<File> handler = DownloadManager2.handlers
				.get(scrom.getCourse_sco_id());
		if (handler != null) {
			handler.cancel();
		}
		userCache.deleteScormDownload(scrom);
		// The next pending download is started so removing one item does not stall the queue.
		downloadManager.downloadFirstPending();
	}

	/**
	 * Sets every scorm flag in downloadManagers; these are the adapter's groups as long as
	 * setGroups was called after the last reload.
	 */
	public void selectAll() {
		for (int i = 0; i < downloadManagers.size(); i++) {
			List<Scorm> scos = downloadManagers.get(i)
					.getmScorms();
			for (Scorm scorm : scos)
				scorm.setFlag(true);
		}
	}

	public void deselectAll() {
		for (int i = 0; i < downloadManagers.size(); i++) {
			List<Scorm> scos = downloadManagers.get(i)
					.getmScorms();
			for (Scorm scorm : scos)
				scorm.setFlag(false);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch; only its buttons close it, and only
	 * the positive one deletes.
	 */
	public void showDeleteDialog() {
		new AlertDialog.Builder(this.activity)
				.setMessage("确定删除已选下载！")
				.setCancelable(false)
				.setPositiveButton(
						this.activity.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								deleteSelected();
							}
						})
				.setNegativeButton(
						this.activity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Deletes every flagged scorm and reloads whichever list is checked. It then refreshes storage
	 * and leaves edit mode just as the edit toggle does, so the buttons match the active list
	 * again.
	 */
	public void deleteSelected() {
		List<Scorm> list = new ArrayList<Scorm>();
		for (int i = 0; i < downloadAdapter.downloadGroups.size(); i++) {
			List<Scorm> scos = downloadAdapter.downloadGroups.get(i)
					.getmScorms();
			for (Scorm scorm : scos) {
				if (scorm.getFlag()) {
					list.add(scorm);
				}
			}
		}

		// Select-all is reset first, since the flags it describes are about to be cleared.
		btnSelectAll.setText(R.string.btn_selete_all);
		isAllSelected = false;
		for (int i = 0; i < list.size(); i++) {
			deleteDownload(list.get(i));
		}
		if (rbDownload.isChecked()) {
			loadDownloadData(0);
		} else {
			loadDownloadData(5);
		}
		downloadAdapter.setGroups(downloadManagers);
		list.clear();
		updateStorageInfo();
		if (rbDownload.isChecked()) {
			isEditing = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);
			editTextView.setText(R.string.tv_edit);
			btnDelete.setVisibility(View.GONE);
			btnSelectAll.setVisibility(View.GONE);
			btnPauseDownload.setVisibility(View.VISIBLE);
			btnStartDownload.setVisibility(View.VISIBLE);
			deselectAll();
			downloadAdapter.setCheckable(isEditing);
		} else {
			isEditing = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);
			editTextView.setText(R.string.tv_edit);
			bottomBar.setVisibility(View.GONE);
			deselectAll();
			downloadAdapter.setCheckable(isEditing);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
	
	/**
	 * Runs the study sync off the main thread; the result field is never set, so null is always
	 * passed to onPostExecute, which does nothing with it.
	 */
	private class SyncTask extends AsyncTask {
		String result = null;

		@Override
		protected Object doInBackground(Object... params) {
			return syncInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String syncInBackground(String... params) {
			networkState.syncStudy(userCache, syncContext, userId);
			return result;
		}

		protected void onPostResult(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * The batch popup is a third of the screen wide and half its height, so 1080 × 1920 gives 360
	 * × 960. A transparent background is set along with outside touch, so a tap outside closes it.
	 */
	public void initAssignPopup() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidht = dm.widthPixels;
		int heigth = dm.heightPixels;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_assign_list,
				null);
		assignPopup = new PopupWindow(view, (screenWidht / 3), (heigth / 2), true);
		assignPopup.setTouchable(true);
		assignPopup.setOutsideTouchable(true);
		assignPopup.getContentView().setFocusable(true);
		assignPopup.getContentView().setFocusableInTouchMode(true);
		assignPopup.setBackgroundDrawable(this.activity.getResources().getDrawable(
				android.R.color.transparent));
		assignPopup.setAnimationStyle(R.style.main_tab_but_linear);
		ListView listView = (ListView) view.findViewById(R.id.assign_list);
		assigns = userCache.findAssignsGrouped();
		// The current batch name goes to the adapter so that batch is marked in the list.
		listView.setAdapter(new AssignAdapter(getActivity(), assigns, assignName));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The tapped batch becomes the current one, and only its courses are shown.
				String assName = assigns.get(position).getAssign_name();
				assignName = assName;
				courses = userCache.findAssignedDownCoursesByName(assName);
				courseAdapter.setCourses(courses, tabType);
				assignPopup.dismiss();
			}
		});
	}

	/**
	 * Several records for the course: a popup two thirds of the screen lists them and the chosen
	 * one opens the detail screen. One record opens it directly, and none does nothing.
	 */
	public void openCourseDetail(final Course course) {
		userCourses = userCache.findUserCourses(course.getId());
		if (userCourses != null && userCourses.size() > 1) {
			View contentView = activity.getLayoutInflater().inflate(R.layout.popup_download, null);
			userCoursePopup = new PopupWindow(contentView,
					MyApplication.getScreenWidth() * 2 / 3,
					MyApplication.getScreenHeight() * 2 / 3, true);
			userCoursePopup.setBackgroundDrawable(new BitmapDrawable());
			userCoursePopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			userCoursePopup.setFocusable(true);
			userCoursePopup.update();
			ListView listView = (ListView) contentView
					.findViewById(R.id.mListview);
			userCourseAdapter = new DownloadNameAdapter(activity, userCourses);
			listView.setAdapter(userCourseAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					userCoursePopup.dismiss();
					User_Course userCourse = userCourses.get(position);
					Intent intent = new Intent(activity, CourseDetailActivity.class);
					intent.putExtra("course_id", userCourse.getCourse_id());
					intent.putExtra("user_course_id",
							userCourse.getUser_course_id());
					intent.putExtra("assign_id", userCourse.getAssign_id());
					intent.putExtra("courseType", userCourse.getType());
					activity.startActivity(intent);
				}
			});
		} else if (userCourses != null && userCourses.size() == 1) {
			Intent intent = new Intent(activity, CourseDetailActivity.class);
			intent.putExtra("course_id", userCourses.get(0).getCourse_id());
			intent.putExtra("user_course_id", userCourses.get(0).getUser_course_id());
			intent.putExtra("assign_id", userCourses.get(0).getAssign_id());
			intent.putExtra("courseType", userCourses.get(0).getType());
			activity.startActivity(intent);
		}
	}

	/**
	 * Same record choice as openCourseDetail, but the chosen record's id goes to a player picked
	 * by courseware_type: 1 single video, 2 PDF, 3 study package, 5 web video. Any other type
	 * opens nothing.
	 */
	public void openDownloadedScorm(final Course course, final int groupPosition, final int childPosition) {
		downloadUserCourses = userCache.findUserCourses(course.getId());
		if (downloadUserCourses != null && downloadUserCourses.size() > 1) {
			View contentView = this.activity.getLayoutInflater().inflate(R.layout.popup_download, null);
			downloadUserCoursePopup = new PopupWindow(contentView, MyApplication.getScreenWidth() * 2 / 3,
					MyApplication.getScreenHeight() * 2 / 3, true);
			downloadUserCoursePopup.setBackgroundDrawable(new BitmapDrawable());
			downloadUserCoursePopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			downloadUserCoursePopup.setFocusable(true);
			downloadUserCoursePopup.update();
			ListView listView = (ListView) contentView
					.findViewById(R.id.mListview);
			userCourseAdapter = new DownloadNameAdapter(activity, downloadUserCourses);
			listView.setAdapter(userCourseAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					downloadUserCoursePopup.dismiss();
					User_Course userCourse = downloadUserCourses.get(position);
					int courseware_type = course.getCourseware_type();
					// The scorm is read from the adapter's groups at click time, so a reload while
					// the popup is open changes which item these positions point to.
					final Scorm scorm = downloadAdapter.downloadGroups.get(groupPosition)
							.getmScorms().get(childPosition);
					switch (courseware_type) {
					case 1:
						openSingleVideo(scorm, course, userCourse.getUser_course_id());
						break;
					case 2:
						openPdf(scorm, course.getCourse_no(), userCourse.getUser_course_id());
						break;
					case 3:
						openStudy(scorm, course, userCourse.getUser_course_id());
						break;
					case 5:
						openWebVideo(scorm, course, userCourse.getUser_course_id());
						break;
					default:
						break;
					}
				}
			});
		} else if (downloadUserCourses != null && downloadUserCourses.size() == 1) {
			int courseware_type = course.getCourseware_type();
			final Scorm scorm = downloadAdapter.downloadGroups
					.get(groupPosition).getmScorms().get(childPosition);
			switch (courseware_type) {
			case 1:
				openSingleVideo(scorm, course, downloadUserCourses.get(0).getUser_course_id());
				break;
			case 2:
				openPdf(scorm, course.getCourse_no(),
						downloadUserCourses.get(0).getUser_course_id());
				break;
			case 3:
				openStudy(scorm, course, downloadUserCourses.get(0).getUser_course_id());
				break;
			case 5:
				openWebVideo(scorm, course, downloadUserCourses.get(0).getUser_course_id());
				break;
			default:
				break;
			}
		}
	}

	public void initWebView(WebView webView) {
		webView.requestFocus();
		// Renders in software rather than on the hardware layer.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this view instead of an external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The loading overlay is hidden once progress reaches 100.
				if (newProgress == 100) {
					webLoadingView.setVisibility(View.GONE);
				}
			}

			/**
			 * 监听默认的alert对话框进行自定义
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle(
						LearnCenterFragment.this.getResources().getString(
								R.string.app_name)).setMessage(message)
						.setPositiveButton("确定", null);
				builder.setCancelable(false);
				builder.create().show();
				// The page's alert is confirmed at once, so the page carries on while the
				// app-titled dialog stays shown.
				result.confirm();
				return true;
			}

			/**
			 * 监听默认的confirm对话框进行自定义
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder
						.setTitle(
								LearnCenterFragment.this.getResources()
										.getString(R.string.app_name))
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The page's confirm waits for the user: the first button
										// confirms, and the second button or a cancel resolves it
										// as cancelled.
										result.confirm();
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});
				builder
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(
									DialogInterface dialog) {
								result.cancel();
							}
						});
				builder.create().show();
				builder.setCancelable(false);
				return true;
			}
		});
	}
}
