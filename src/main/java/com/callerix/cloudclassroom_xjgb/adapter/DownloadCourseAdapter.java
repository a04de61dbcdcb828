/*
 * Builds an expandable list in which each group row is a course and each child row is one of its
 * scorm units with a download control. Group rows pass their course to a CourseOpener. Child rows
 * read their state from CourseDatabase and register their views with a DownloadViewUpdater so
 * later progress can be drawn on them. Tapping the right side of a child whose stored status is
 * not 5 runs toggleScoDownload, which moves the unit to another status, cancels its HTTP handler
 * or starts a download through DownloadManager2. downloadCourse checks the network type from
 * SyncManager before starting.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.DownloadManager;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.download.DownloadCourseService;
import com.callerix.cloudclassroom_xjgb.download.DownloadManager2;
import com.callerix.cloudclassroom_xjgb.download.DownloadViewUpdater;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.view.CustomDialog;
import com.callerix.cloudclassroom_xjgb.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadCourseAdapter extends BaseExpandableListAdapter {

	/** The host that opens a course when its group row is tapped. */
	public interface CourseOpener {
		void openCourseDetail(Course course);
	}

	/**
	 * Receives the course when a group row is tapped; set once in the constructor.
	 */
	private CourseOpener fragment;
	private Activity activity;
	private LayoutInflater inflater;
	private CourseDatabase database;
	private DownloadViewUpdater scoDownloader;
	private DownloadManager2 courseDownloader;
	private SyncManager networkMonitor;
	/**
	 * Public and replaced whole by setGroups; each entry supplies one course through getmCourse
	 * and its scorm list through getmScorms.
	 */
	public List<DownloadManager> downloadGroups = new ArrayList<DownloadManager>();
	/**
	 * Starts false and is changed only by setCheckable; getChildView reads it to show or hide each
	 * child's check box.
	 */
	private boolean checkable = false;
	private Animation tipAnimation;
    /**
     * Set to the tapped child's course number just before toggleScoDownload runs.
     */
    private String courseNo;
	/** For an Activity that is its own host. */
	public <T extends Activity & CourseOpener> DownloadCourseAdapter(T activity, List<DownloadManager> downloadGroups, LayoutInflater inflater) {
		this(activity, activity, downloadGroups, inflater);
	}

	public DownloadCourseAdapter(Activity activity, CourseOpener fragment, List<DownloadManager> downloadGroups, LayoutInflater inflater) {
		this.activity = activity;
		this.downloadGroups = downloadGroups;
		this.fragment = fragment;
		this.inflater = inflater;
		this.checkable = false;
		// Links sco ids to row views so download progress can be drawn on the row currently bound
		// to each unit.
		scoDownloader = new DownloadViewUpdater(this.activity);
		tipAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.tip);
		tipAnimation.setInterpolator(new LinearInterpolator());

		// CourseDatabase, SyncManager and the course download manager are shared instances fetched
		// by context, not owned by this adapter.
		this.database = CourseDatabase.getInstance(this.activity);
		this.networkMonitor = SyncManager.getInstance(this.activity);
		courseDownloader = DownloadCourseService.getDownloadManager(this.activity);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Requires a non-null scorm list for the group, unlike getChildrenCount.
		return downloadGroups.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so nothing carries over from a recycled view.
		View view = inflater.inflate(R.layout.item_download_childs, null);
		RelativeLayout layout_item = (RelativeLayout) view.findViewById(R.id.rl_item);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		final TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
		LinearLayout llayoutView = (LinearLayout) view.findViewById(R.id.ll_View);
		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		View layout_right = view.findViewById(R.id.rl_right);
		final RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.rpb);
		final ImageView pb = (ImageView) view.findViewById(R.id.pb);
		final ImageView down = (ImageView) view.findViewById(R.id.iv_down);
		final TextView status_name = (TextView) view.findViewById(R.id.tv_status);
		final Scorm mScorm = downloadGroups.get(groupPosition).getmScorms().get(childPosition);
		final Course mCourse = downloadGroups.get(groupPosition).getmCourse();
		tv_name.setText(mScorm.getSco_name());
		// For a sco_url such as "sco7/index.html" the first segment is "sco7" and the number shown
		// is "7"; a first segment shorter than three characters makes substring throw.
		tv_num.setText(mScorm.getSco_url().split("/")[0].substring(3));
		// updateView draws the current download state first; registerViews then keeps these views
		// so later updates for this sco id reach this row.
		scoDownloader.updateView(mScorm.getCourse_sco_id(), down, progressBar, pb, status_name);
		scoDownloader.registerViews(mScorm.getCourse_sco_id(), progressBar, down, tv_size, pb, status_name);
		checkBox.setChecked(mScorm.getFlag());
		checkBox.setVisibility(View.VISIBLE);
		
		// This decides the check box's final visibility, overriding the line above.
		if (checkable) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		// At stored status 5 the row shows a play icon and the size on disk instead of progress,
		// and no click handler is attached, so tapping does nothing.
		if (database.getDownloadStatus(mScorm.getCourse_sco_id()) == 5) {
			down.setImageResource(R.drawable.download_play);
			status_name.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			tv_size.setVisibility(View.VISIBLE);
			// The size is found by walking the directory that getNestedDir builds from the course
			// number and the url's first segment, on each bind.
			tv_size.setText(FileUtil.formatSize(FileUtil.getDirSize(new File(MyApplication.getNestedDir(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0])))));
		} else {
			tv_size.setVisibility(View.GONE);
			// Only rows not at status 5 get this listener; it passes the row's own views so
			// toggleScoDownload can redraw them.
			layout_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					courseNo = mCourse.getCourse_no();
					toggleScoDownload(mScorm, down, pb, progressBar, status_name);
				}
			});
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with a null scorm list counts as having no children.
		List<Scorm> scorms = downloadGroups.get(groupPosition).getmScorms();
		if (scorms != null) {
			return scorms.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return downloadGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return downloadGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Each group row is inflated fresh, like the child rows.
		View view = inflater.inflate(R.layout.item_download_group, null);
		RelativeLayout layoutItenm = (RelativeLayout) view.findViewById(R.id.rl_item);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		final Course mCourse = downloadGroups.get(groupPosition).getmCourse();
		tv_name.setText(mCourse.getCourse_name());
		layoutItenm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Tapping anywhere on the group item opens that course through the host.
		        fragment.openCourseDetail(mCourse);
			}
		});

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	public void setGroups(List<DownloadManager> downloadGroups) {
		// notifyDataSetChanged makes the list rebuild every visible row from the new groups.
		this.downloadGroups = downloadGroups;
		notifyDataSetChanged();
	}
	public void setCheckable(boolean checkable) {
		// Redraws the rows so each child's check box follows the new value.
		this.checkable = checkable;
		notifyDataSetChanged();
	}
	/*
	 * Description:对sco的下载状态进行判断，然后进行相关的操作，状态更新，逻辑更新
	 * type: void
	 */
	public void toggleScoDownload(final Scorm sco, ImageView mImage, ImageView down_icon, RoundProgressBar pb, TextView noti_textview) {
		// Any status that none of the branches below matches, such as 0 or 4, falls through to
		// downloadCourse.
		int status = database.getDownloadStatusOrZero(sco.getCourse_sco_id());
		// A unit at status 5 is left unchanged.
		if (status != 5) {
			if (status == 2) {
				// Handlers come from a static map in DownloadManager2 keyed by sco id; the record
				// is deleted only when a handler is found.
				HttpHandler<File> httpHandler = DownloadManager2.handlers.get(sco.getCourse_sco_id());
				if (httpHandler != null) {
					httpHandler.cancel();
					database.deleteDownloadCourse(sco.getCourse_sco_id());
				}
				// The main handler may be absent, so the message is sent only when one exists.
				if(MyApplication.getMainHandler()!=null){
					MyApplication.getMainHandler().sendEmptyMessage(100);
				}
			} else if (status == 2 || status == 3) {
				HttpHandler<File> httpHandler = DownloadManager2.handlers.get(sco.getCourse_sco_id());
				if (httpHandler != null) {
					httpHandler.cancel();
					database.updateDownloadCourseStatus(sco.getCourse_sco_id(), 4);
				}
				// The download manager's own status is set to 4 even when no handler was found,
				// before the next queued task is started.
				courseDownloader.updateStatus(sco.getCourse_sco_id(), 4);
				// 将队列中的任务推进到下载中
				courseDownloader.downloadFirstPending();
			} else if (status == 7) {
				// mImage is the row's iv_down image and noti_textview its status text, as passed
				// from getChildView.
				database.updateDownloadCourseStatus(sco.getCourse_sco_id(), 4);
				mImage.setImageResource(R.drawable.download_pause);
				noti_textview.setText(R.string.download_pause);
			} else if (status == 1) {
				// Status 1 becomes 6, and the row shows the same pause icon and text as for status
				// 7.
				database.updateDownloadCourseStatus(sco.getCourse_sco_id(), 6);
				mImage.setImageResource(R.drawable.download_pause);
				noti_textview.setText(R.string.download_pause);
			} else {
				downloadCourse(sco.getCourse_sco_id());
			}
		}
	}
	/*
	 * Description:按网络类型开始下载，移动网络下先弹框确认
	 * type: void
	 */
	public void downloadCourse(final String scoId) {
		// Type 1 starts at once, type 2 asks first, and any other value only shows the
		// network_not_available toast.
		if (networkMonitor.getNetworkType() == 1) {
			courseDownloader.toggleDownload(scoId);
		} else if (networkMonitor.getNetworkType() == 2) {
			final CustomDialog.Builder dialog = new CustomDialog.Builder(activity);
			dialog.setTitle(R.string.Customdialog_title);
			dialog.setMessage(R.string.Customdialog_down);
			dialog.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The flag is set before the download starts, and only when the user confirms.
					MyApplication.setDataLoaded(true);
					courseDownloader.toggleDownload(scoId);
				}
			});
			dialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
		} else {
			DialogUtil.showToast(activity,R.string.network_not_available,Toast.LENGTH_SHORT);
		}
	
	}
}
