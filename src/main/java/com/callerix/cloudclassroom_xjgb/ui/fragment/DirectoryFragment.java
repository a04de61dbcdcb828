/*
 * Shows a course's directory as a two-level list whose groups stay expanded, and drives the batch
 * download bar below it. Each rebuild reads the course's type-1 entries from userCache, pairs each
 * with its group members as a Directory, and keeps them in the shared directories list that the
 * adapter renders. loadUserInfo and updateDownAllButton read per-item download states to choose
 * whether the bar offers "download all", "pause" or nothing, and whether delete is active.
 * startDownloadAll and pauseAllDownloads walk the same structure to toggle or cancel items.
 * onDownloadStateChanged and the handler's message 100 rebuild the list and bar after outside
 * changes.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CourseDirectoryAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Directory;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.StorageUtil;
import com.callerix.cloudclassroom_xjgb.view.CustomExpandableListView;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends BaseFragment {
	private CourseDirectoryAdapter adapter;
	/**
	 * Rebuilt in place (cleared with removeAll, then refilled) rather than replaced, so the
	 * reference handed to the adapter in setupAdapter stays the same object.
	 */
	private List<Directory> directories = new ArrayList<Directory>();
	/**
	 * Copied from the activity's coursewareType: value 5 hides the download bar and button, and
	 * value 1 lets a downward touch on the list show the tab bar.
	 */
	private int viewMode;
	private String courseKey;
	private CustomExpandableListView listView;// 目录expandlistView
	private ScrollView directoryScroll;
	private LinearLayout scrollLayout;
	private LayoutInflater mInflater;
	private TextView downloadedText;
	private LinearLayout downloadLayout;
	private TextView downAllButton;
	private TextView deleteButton;
	private CourseDetailActivity activity3;
	/**
	 * Written by the list's scroll listener: true only while the first visible row is row 0.
	 */
	boolean atTop = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		// Casting the host makes this fragment usable only inside CourseDetailActivity; any other
		// host throws ClassCastException here.
		activity3 = (CourseDetailActivity) this.getActivity();
		courseKey = activity3.courseNo;
		viewMode = activity3.coursewareType;

		application = (MyApplication) activity.getApplication();
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_directory, null);
		// Registers this fragment's handler where the download engine sends its refresh (what 100).
		MyApplication.setHandler(handler);
		listView = (CustomExpandableListView) view.findViewById(R.id.elv_list);
		downloadLayout = (LinearLayout) view
				.findViewById(R.id.rl_downLoadCourse);
		deleteButton = (TextView) view.findViewById(R.id.tv_delete);
		downloadedText = (TextView) view.findViewById(R.id.tv_downloaded);
		directoryScroll = (ScrollView) view.findViewById(R.id.sco_dir);
		scrollLayout = (LinearLayout) view.findViewById(R.id.ll_scroll);
		downAllButton = (TextView) view.findViewById(R.id.tv_downAll);
		// loadUserInfo itself fills directories only when the user holds the course and viewMode
		// is not 5, so the list is rebuilt below in every case.
		loadUserInfo();
		List<Scorm> scorms = userCache.findScorms(activity3.courseId,
				activity3.userCourseId);
		// Calling removeAll with the list itself empties it.
		directories.removeAll(directories);
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			// Only type-1 entries become groups; any other entry shows up only if
			// findScormsByGroup returns it as a child.
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scos = userCache.findScormsByGroup(scorm.getCourse_sco_id(),
						activity3.userCourseId);
				directory.setmScorms(scos);
				directories.add(directory);
			}
		}
		setupAdapter();
		
		// The activity's loading dialog is dismissed only after the list and adapter are in place.
		if(activity3.loadingDialog != null && activity3.loadingDialog.isShowing()) {
			activity3.loadingDialog.dismiss();
		}

		listView.setOnTouchListener(new DirectoryTouchListener());

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 1) {
					atTop = false;
				} else {
					atTop = true;
				}

			}
		});

		// Returns false, so the ScrollView still receives and handles every touch event.
		directoryScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int move = (int) event.getY();
					if (v.getScrollY() == 0) {
						int offset = move - 0;
						if (offset > 10 && viewMode == 1) {
							if (atTop) {
							}

						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Reports the content height to the activity once layout has run.
		postScrollUpdate();
		return view;
	}

	/**
	 * Captures the row count before the loop; with all groups collapsed, rows equal groups, so for
	 * 3 groups count is 3 and groups 0, 1 and 2 are expanded, and the rows added by expanding do
	 * not extend the loop.
	 */
	private void setupAdapter() {
		adapter = new CourseDirectoryAdapter(activity3, activity, this,
				mInflater, directories, courseKey, activity3.userCourseId,
				activity3.userCourseId, activity3.assignId);
		listView.setAdapter(adapter);
		// 让group全部展开
		int count = listView.getCount();
		for (int i = 0; i < count; ++i) {
			listView.expandGroup(i);
		}
		// 点击事件让group不缩回去
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				// Returning true consumes the click, so a group can never be collapsed by tapping
				// it.
				return true;
			}
		});
	}

	/**
	 * Shows the download bar only when userCache has this user's course and viewMode is not 5;
	 * otherwise the bar is hidden and no listeners are set.
	 */
	public void loadUserInfo() {
		if (userCache.hasUserCourse(activity3.courseId,
				activity3.userCourseId, activity3.assignId) && viewMode != 5) {
			updateDownAllButton();
			downAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action is chosen from the button's displayed label, so every method that
					// sets this label must keep it in step with the download states.
					if (downAllButton.getText().equals(
							getResources().getString(R.string.download_all))) {
						startDownloadAll();

					} else {

						pauseAllDownloads();
					}
				}
			});
			downloadLayout.setVisibility(View.VISIBLE);
			if (userCache.isCourseDownloaded(activity3.courseId)) {
				String courseDir = MyApplication.getNamedJsonDir(activity3.courseNo);
				// Size in bytes of the course's directory on disk, shown beside the free space on
				// storage.
				long downLoadSpeed = FileUtil.getDirSize(new File(courseDir));
				downloadedText.setText("本课程已下载"
						+ FileUtil.formatSize(downLoadSpeed) + ",可用空间"
						+ StorageUtil.formatBytes(StorageUtil.getAvailableSize()));
				int color = 0;
				// getResources throws if the fragment is detached; then color stays 0, which is
				// fully transparent.
				if (isAdded()) {
					color = getResources().getColor(R.color.blue1);
				}
				deleteButton.setTextColor(color);
				deleteButton.setClickable(true);
				deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(activity)
								.setMessage("是否确定删除？")
								.setCancelable(false)
								.setPositiveButton(
										activity.getResources().getString(
												R.string.sure),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int id) {
												// On confirm: cancels each running HttpHandler for
												// the course's items before their records and the
												// course directory are removed, then lets the queue
												// move on and shows 0MB.
												activity3
														.refreshLocalPlayback();
												List<Scorm> downloadScos = userCache
														.findScormsOfCourse(activity3.courseId ,activity3.userCourseId);
												for (int j = 0; j < downloadScos
														.size(); j++) {
													Scorm scoItem = downloadScos
															.get(j);
													HttpHandler<File> handler = DownloadManager2.handlers
															.get(scoItem
																	.getCourse_sco_id());
													if (handler != null) {
														handler.cancel();
													}
												}
												userCache
														.deleteDownloads(activity3.courseId, activity3.courseNo);
												FileUtil.deleteRecursively(new File(
																MyApplication.getNamedJsonDir(activity3.courseNo)));
												// Starts the next pending download once this
												// course's downloads are gone.
												downloadManager.downloadFirstPending();
												downloadedText
														.setText("本课程已下载0MB,可用空间"
																+ StorageUtil
																		.formatBytes(StorageUtil
																				.getAvailableSize()));
												adapter.notifyDataSetChanged();

											}
										})
								.setNegativeButton(
										activity.getResources().getString(
												R.string.cancel),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										}).show();
					}
				});
			} else {
				downloadedText.setText("本课程已下载0MB,可用空间"
						+ StorageUtil.formatBytes(StorageUtil
								.getAvailableSize()));
				deleteButton.setTextColor(Color.GRAY);
				deleteButton.setClickable(false);
			}
		} else {
			downloadLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The 300 ms delay gives layout time to run, since getHeight returns 0 before the view is laid
	 * out; the height is passed to the activity for tab 2.
	 */
	public void postScrollUpdate() {
		scrollLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity3.setTabContentHeight(2,
						scrollLayout.getHeight());
			}
		}, 300);
	}

	/**
	 * Hides the button, then scans groups in order. For a group with children, a first pass looks
	 * for any state -1, 4 or 6 (label "download all"); only if none is found does a second pass
	 * look for 0, 1, 2, 3 or 7 (label "pause"). Either match stops the whole scan. Example:
	 * children with states [5, 2] give no first-pass match, then 2 gives "pause". An earlier group
	 * holding only active items stops the scan before a later group with startable items is
	 * reached.
	 */
	public void updateDownAllButton() {
		directories.removeAll(directories);
		List<Scorm> scorms = userCache.findScorms(activity3.courseId,
				activity3.userCourseId);
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scos = userCache.findScormsByGroup(scorm.getCourse_sco_id(), activity3.userCourseId);
				directory.setmScorms(scos);
				directories.add(directory);
			}
		}

		downAllButton.setVisibility(View.GONE);
		int downState;
		if (directories.size() <= 0) {

		} else {

			outer:
			for (int i = 0; i < directories.size(); i++) {
				List<Scorm> scos = directories.get(i).getmScorms();
				if (scos != null && scos.size() > 0) {
					for (int h = 0; h < scos.size(); h++) {
						Scorm scorm = scos.get(h);
						String scoId = scorm.getCourse_sco_id();
						downState = userCache.getDownloadStatus(scoId);
						if (downState == -1 || downState == 4
								|| downState == 6) {
							downAllButton.setVisibility(View.VISIBLE);
							downAllButton.setText(R.string.download_all);
							break outer;
						}
					}

					for (int h = 0; h < scos.size(); h++) {
						Scorm scorm = scos.get(h);
						String scoId = scorm.getCourse_sco_id();
						downState = userCache.getDownloadStatus(scoId);
						if (downState == 0 || downState == 1
								|| downState == 2 || downState == 3
								|| downState == 7) {
							downAllButton.setVisibility(View.VISIBLE);
							downAllButton.setText(R.string.btn_pause_download);
							break outer;
						} else if (i == (directories.size() - 1)
								&& h == (scos.size() - 1)) {
							downAllButton.setVisibility(View.GONE);
						}
					}
				} else {

					// A group without children is judged by its own entry's state.
					String scoId = directories.get(i).getmScorm()
							.getCourse_sco_id();
					downState = userCache.getDownloadStatus(scoId);
					if (downState == -1 || downState == 4 || downState == 6) {
						downAllButton.setVisibility(View.VISIBLE);
						downAllButton.setText(R.string.download_all);
						// A plain break here leaves the outer loop, as it is the loop it sits in.
						break;
					} else if (downState == 0 || downState == 1
							|| downState == 2 || downState == 3
							|| downState == 7) {
						// No break follows, so a later group with a startable state can still
						// switch the label to "download all".
						downAllButton.setVisibility(View.VISIBLE);
						downAllButton.setText(R.string.btn_pause_download);
					}

				}

			}
		}
		if (viewMode == 5) { // 如果是外链目录，下载全部按钮就不显示
			downAllButton.setVisibility(View.GONE);
		}
	}

	/**
	 * On a move event with the list at scroll 0 and viewMode 1, shows the activity's tab bar once
	 * the touch's y within the view exceeds 10 px; returns false so the list still scrolls.
	 */
	private class DirectoryTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int move = (int) event.getY();
				if (v.getScrollY() == 0) {
					int offset = move - 0;
					if (offset > 10 && viewMode == 1) {
						activity3.showTabBar();
					}
				}
				break;
			default:
				break;
			}
			return false;
		}

	}

	/**
	 * Needs network; otherwise only a toast is shown. Sets the "pause" label before queueing,
	 * rebuilds directories, then toggles every item in state -1, 4 or 6 through downloadManager;
	 * items in other states are left alone.
	 */
	public void startDownloadAll() {
		if (networkState.isNetworkAvailable()) {
			downAllButton.setVisibility(View.VISIBLE);
			downAllButton.setText(R.string.btn_pause_download);
			directories.removeAll(directories);
			List<Scorm> scorms = userCache.findScorms(activity3.courseId,
					activity3.userCourseId);
			for (int i = 0; i < scorms.size(); i++) {
				Scorm scorm = scorms.get(i);
				Directory directory = new Directory();
				if (scorm.getType() == 1) {
					directory.setmScorm(scorm);
					List<Scorm> scos = userCache.findScormsByGroup(scorm.getCourse_sco_id(),
							activity3.userCourseId);
					directory.setmScorms(scos);
					directories.add(directory);
				}
			}
			int downState;
			if (directories.size() <= 0) {

			} else {
				for (int i = 0; i < directories.size(); i++) {
					List<Scorm> scos = directories.get(i).getmScorms();
					// For a group with children, only the children are toggled, never the group's
					// own entry.
					if (scos != null && scos.size() > 0) {
						for (int h = 0; h < scos.size(); h++) {
							Scorm scorm = scos.get(h);
							String scoId = scorm.getCourse_sco_id();
							downState = userCache.getDownloadStatus(scoId);
							if (downState == -1 || downState == 4
									|| downState == 6) {
								downloadManager.toggleDownload(scoId);
							}
						}
					} else {
						String scoId = directories.get(i).getmScorm()
								.getCourse_sco_id();
						downState = userCache.getDownloadStatus(scoId);
						if (downState == -1 || downState == 4
								|| downState == 6) {
							downloadManager.toggleDownload(scoId);
						}

					}

				}
			}
			adapter.notifyDataSetChanged();
		} else {
			DialogUtil.showToast(activity, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Resets the label to "download all", cancels any running handler for every item, remaps the
	 * states as the switch shows, then asks downloadManager to start its first pending item;
	 * states not listed in the switch, such as 0, keep their value.
	 */
	protected void pauseAllDownloads() {

		downAllButton.setVisibility(View.VISIBLE);
		downAllButton.setText(R.string.download_all);
		int downState;
		reloadDirectories();
		if (directories.size() <= 0) {

		} else {
			for (int i = 0; i < directories.size(); i++) {
				List<Scorm> scos = directories.get(i).getmScorms();
				if (scos != null && scos.size() > 0) {
					for (int h = 0; h < scos.size(); h++) {
						Scorm scorm = scos.get(h);
						String scoId = scorm.getCourse_sco_id();
						downState = userCache.getDownloadStatus(scoId);
						// DownloadManager2.handlers is keyed by course_sco_id and holds an entry
						// only for items that have a handler.
						HttpHandler<File> handler = DownloadManager2.handlers.get(scoId);
						if (handler != null) {
							handler.cancel();
						}
						// Every item is given a new state, queued ones without a handler too:
						// 1 and 2 become 6, and 3 and 7 become 4. Both 6 and 4 are startable
						// states, so the next "download all" queues these items again.
						switch (downState) {
						case 1:
						case 2:
							userCache.updateDownloadCourseStatus(scoId, 6);
							break;
						case 3:
							userCache.updateDownloadCourseStatus(scoId, 4);
							break;
						case 7:
							userCache.updateDownloadCourseStatus(scoId, 4);
							break;
						default:
							break;
						}
					}
				} else {
					String scoId = directories.get(i).getmScorm()
							.getCourse_sco_id();
					downState = userCache.getDownloadStatus(scoId);
					HttpHandler<File> handler = DownloadManager2.handlers.get(scoId);
					if (handler != null) {
						handler.cancel();
					}
					switch (downState) {
					case 1:
					case 2:
						userCache.updateDownloadCourseStatus(scoId, 6);
						break;
					case 3:
						userCache.updateDownloadCourseStatus(scoId, 4);
						break;
					case 7:
						userCache.updateDownloadCourseStatus(scoId, 4);
						break;
					default:
						break;
					}
				}

			}
		}
		downloadManager.downloadFirstPending();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same build as onCreateView: one Directory per type-1 entry with its group members as
	 * children.
	 */
	public void reloadDirectories() {
		directories.removeAll(directories);
		List<Scorm> scorms = userCache.findScorms(activity3.courseId, activity3.userCourseId);
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> scos = userCache.findScormsByGroup(scorm.getCourse_sco_id(), activity3.userCourseId);
				directory.setmScorms(scos);
				directories.add(directory);
			}
		}
	}

	/**
	 * Rebuilds the list and passes it to the adapter with the user course id.
	 */
	public void reloadAndRefresh() {
		reloadDirectories();
		adapter.updateData(directories, activity3.userCourseId);
	}
	
	/**
	 * Does nothing before setupAdapter has run. updateType -1 refreshes the list and the whole
	 * bar, -2 refreshes only the list and height, and 0 or more is passed with position to
	 * adapter.setSelection after a reload. Values below -2 change nothing.
	 */
	public void onDownloadStateChanged(boolean hideDownloadLayout, int updateType, int position) {
		if (adapter == null) {
			return;
		}
		if (updateType == -1) {
			reloadAndRefresh();
			adapter.notifyDataSetChanged();
			loadUserInfo();
				// Runs after loadUserInfo, so this visibility and the 0MB text replace what
				// loadUserInfo set.
				if (hideDownloadLayout || viewMode == 5) {
					downloadLayout.setVisibility(View.GONE);
				} else {
					downloadLayout.setVisibility(View.VISIBLE);
					downloadedText.setText("本课程已下载0MB,可用空间"
							+ StorageUtil.formatBytes(StorageUtil
									.getAvailableSize()));
				}
				postScrollUpdate();
		} else if (updateType == -2) {
			reloadAndRefresh();
			adapter.notifyDataSetChanged();
			postScrollUpdate();
		} else if (updateType > -1) {
			reloadAndRefresh();
			adapter.setSelection(updateType, position);
		}

	}
	
	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * fragment; onCreateView registers it with MyApplication, and message 100 rebuilds the list
	 * and the download bar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 100) {
				reloadAndRefresh();
				loadUserInfo();
			}
		}
		
	};
}
