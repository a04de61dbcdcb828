/*
 * Shows downloadable documents in a list, each row giving the title, the size, a PDF or PPT icon
 * and a download control whose state comes from CourseDatabase. Row views and HTTP handlers are
 * kept in maps shared through MyApplication and keyed by resource id, so a ResourceCallback can
 * redraw whichever row is bound to its resource. Clicks go to handleItemClick, which offers
 * deletion for a finished item or calls toggleDownload to start, queue or cancel a download
 * through the ResourceDownloader. Each callback records status and progress in the database, and
 * on success or failure starts a pending resource when countQueuedResources is below one.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Download_resource;
import com.callerix.cloudclassroom_xjgb.bean.Resource;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.download.DownloadService;
import com.callerix.cloudclassroom_xjgb.download.ResourceDownloader;
import com.callerix.cloudclassroom_xjgb.ui.PDFActivity;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.view.RoundProgressBar;
import com.callerix.cloudclassroom_xjgb.ui.MuPDFActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DownloadListAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<Resource> resources;
	private Activity activity;
	private CourseDatabase database;
	private BitmapUtils bitmapUtils;
	/**
	 * Shared with MyApplication and keyed by resource id; trackViews keeps one view per id here
	 * and in statusIcons.
	 */
	private Map<String, RoundProgressBar> progressBars;
	private Map<String, ImageView> statusIcons;
	/**
	 * Static, and every construction points it at MyApplication.downloads, so all instances share
	 * one handler map.
	 */
	public static Map<String, HttpHandler<File>> downloadHandlers;

	private ResourceDownloader downloadService;

	private SyncManager networkMonitor;
	/**
	 * Resource status codes as stored in the database; toggleDownload and ResourceCallback compare
	 * against and write these values.
	 */
	int downloadingStatus = 1, pausedStatus = 2, idleStatus = 0, finishedStatus = 3;

	/**
	 * After a confirmed delete the row is removed from the list only when this is false; when true
	 * the row stays and is redrawn from the database.
	 */
	protected boolean removeOnDelete = true;

	public void updateResources(List<Resource> resources, boolean removeOnDelete) {
		this.resources = resources;
		this.removeOnDelete = removeOnDelete;
		notifyDataSetChanged();
	}

	public DownloadListAdapter(Activity activity, List<Resource> resources) {
		this.activity = activity;
		this.resources = resources;
		this.database = CourseDatabase.getInstance(activity);
		bitmapUtils = BitmapUtilsProvider.getBitmapUtils(activity);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.course_bg_g);
		bitmapUtils.configDefaultLoadingImage(R.drawable.course_bg_g);
		this.progressBars = MyApplication.progressBars;
		this.statusIcons = MyApplication.imageViews;
		this.downloadHandlers = MyApplication.downloads;
		networkMonitor = SyncManager.getInstance(activity);
		downloadService = DownloadService.getDownloader(activity);
		// When the network is available, construction starts only the first pending resource; the
		// callbacks start the rest.
		if (networkMonitor.isNetworkAvailable()) {
			List<Download_resource> pendingResources = database.findPendingDownloadResources();
			if (pendingResources != null && pendingResources.size() > 0) {
				// 开始下载第一个待下载的资源
				String reseouce_id = pendingResources.get(0).getResource_id();
				// The callback is built with the same id, so its updates go to this resource's
				// record and views.
				Resource resource = database.findResource(reseouce_id);
				downloadService.downloadResource(resource, new ResourceCallback(reseouce_id));
			}

		}
	}

	@Override
	public int getCount() {
		if (resources != null) {
			return resources.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when none is recycled; every field below is rebound for the
			// current position.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_download, null);
		}
		final ImageView image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
		final TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
		final Resource resource = resources.get(position);
		// Other doc_type values leave the icon as the recycled view had it.
		if (resource.getDoc_type() == 1) {
			image_logo.setImageResource(R.drawable.ico_pdf);
		} else if (resource.getDoc_type() == 2) {
			image_logo.setImageResource(R.drawable.ico_ppt);
		}
		tv_title.setText(resource.getTitle());
		tv_size.setText(resource.getSize());
		// Even positions get a white background and odd ones gray1, giving alternating row
		// colours.
		convertView.setBackgroundResource((position % 2 == 0) ? R.color.white : R.color.gray1);
		RelativeLayout layout_pb = (RelativeLayout) convertView.findViewById(R.id.rl_pb);
		final LinearLayout ll_views = (LinearLayout) convertView.findViewById(R.id.ll_views);
		final RoundProgressBar progressBar = (RoundProgressBar) convertView.findViewById(R.id.rpb);
		final ImageView statusIcon = (ImageView) convertView.findViewById(R.id.iv_down);
		final View mView_new = convertView.findViewById(R.id.view);
		// The row is drawn from the database first, then registered so callbacks for this resource
		// reach these views.
		updateItemState(resource, statusIcon, progressBar);
		trackViews(resource.getId(), statusIcon, progressBar);
		// 设置分割线的高度
		tv_title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// With this flag and the listener's removal the resize runs only once; it waits for
			// layout because ll_views has no height before then.
			boolean first = true;

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (first) {
					first = false;
					tv_title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// LayoutParams take pixels, so the divider is 3 pixels wide and as tall as
					// ll_views.
					mView_new.setLayoutParams(new RelativeLayout.LayoutParams(3, ll_views.getHeight()));
				}
			}
		});
		layout_pb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is read from the database at click time rather than captured when the
				// row was bound.
				int status = database.getDownloadResourceStatus(resource.getId());
				handleItemClick(resource, status, position);
			}
		});
		ll_views.setOnClickListener(new View.OnClickListener() {
			Intent intent = null;

			@Override
			public void onClick(View v) {
				int status = database.getDownloadResourceStatus(resource.getId());
				if (status == finishedStatus) {
					// A finished PDF opens in PDFActivity with only its file name; a finished PPT
					// opens in MuPDFActivity, which also gets a Uri built from the resource
					// directory and the file name.
					if (resource.getDoc_type() == 1) {
						intent = new Intent(activity, PDFActivity.class);
						intent.putExtra("name", resource.getFile_name());
						activity.startActivity(intent);
					} else if (resource.getDoc_type() == 2) {
						Intent intent = new Intent(activity, MuPDFActivity.class);
						intent.putExtra("name", resource.getFile_name());// ppt原路径
						intent.setData(Uri.parse(MyApplication.getResourceDir() + "/" + resource.getFile_name()));// 客户端的本地路径
						activity.startActivity(intent);
					}
				} else {
					// Re-registering first makes any callback started by this click update this
					// row.
					trackViews(resource.getId(), statusIcon, progressBar);
					handleItemClick(resource, status, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * A finished item gets a delete confirmation; any other status needs an available network and
	 * then goes to toggleDownload, otherwise only a toast is shown.
	 */
	protected void handleItemClick(final Resource resource, int status, final int position) {
		/* 正常点击状态的处理逻辑 */
		if (status == finishedStatus) {
			// setCancelable(false) means only the two buttons close the dialog.
			new AlertDialog.Builder(activity).setMessage("删除该下载内容").setCancelable(false).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The database record is removed before the file, so the row no longer shows
					// as finished even if the file removal fails.
					database.deleteDownloadResource(resource.getId());
					FileUtil.deleteRecursively(new File(MyApplication.getResourceDir() + "/" + resource.getFile_name()));
					if (!removeOnDelete) {
						// position was captured when the row was bound, so it indexes the list as
						// it stood then.
						resources.remove(position);
					}
					notifyDataSetChanged();
				}
			}).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).show();
		} else {
			if (this.networkMonitor.isNetworkAvailable()) {
				/* 切换下载的状态以及相关逻辑 */
				toggleDownload(resource);
			} else {
				DialogUtil.showToast(activity, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
		}
	}

	private void updateItemState(Resource resource, ImageView statusIcon, RoundProgressBar progress) {

		switch (database.getDownloadResourceStatus(resource.getId())) {
		// Status -1 and 0 are drawn the same way: the normal icon with an empty bar.
		case -1:
			statusIcon.setImageResource(R.drawable.download_normal);
			progress.setVisibility(View.VISIBLE);
			progress.setProgress(0);
			break;
		case 0: // unstart
			progress.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.download_normal);
			progress.setProgress(0);
			break;
		case 1: // running
			progress.setVisibility(View.VISIBLE);
			int progressStatus = database.getDownloadResourceStatus(resource.getId());
			statusIcon.setImageResource(R.drawable.download_wait);
			progress.setProgress(progressStatus);
			break;
		case 2: // waiting
			progress.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.download_wait);
			progress.setProgress(0);
			break;
		case 3: // finished
			statusIcon.setImageResource(R.drawable.download_del);
			progress.setProgress(0);
			// INVISIBLE rather than GONE keeps the bar's space in the layout.
			progress.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Either branch ends with the id mapped to the given view, so the row bound most recently for
	 * a resource is the one updated.
	 */
	private void trackViews(String resourceId, ImageView statusIcon, RoundProgressBar progress) {
		if (progressBars.containsKey(resourceId) && progressBars.get(resourceId) != progress) {
			progressBars.remove(resourceId);
			progressBars.put(resourceId, progress);
		} else {
			progressBars.put(resourceId, progress);
		}

		if (statusIcons.containsKey(resourceId) && statusIcons.get(resourceId) != statusIcon) {
			statusIcons.remove(resourceId);
			statusIcons.put(resourceId, statusIcon);
		} else {
			statusIcons.put(resourceId, statusIcon);
		}
	}

	/**
	 * Called once a download ends, so the shared maps stop holding its handler and views.
	 */
	public void removeTask(String resourceId) {
		downloadHandlers.remove(resourceId);
		progressBars.remove(resourceId);
		statusIcons.remove(resourceId);
	}

	/* 时间的处理 */
	public String getCurrentTime() {

		Date d = new Date();
		// The pattern gives a 19-character timestamp in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNowStr = sdf.format(d);
		return dateNowStr;

	}

	private void toggleDownload(Resource resource) {
		// The status is read once, before any change, so the branches below test the old value
		// even after a record is saved.
		int status = database.getDownloadResourceStatus(resource.getId());
		// For an idle item a record is saved with the downloading status; since the old value is
		// still 0, control then reaches the final else branch.
		if (status == idleStatus) {
			/* 未开始下载,先将下载数据写到数据库，并将状态设置为下载中 */
			Download_resource dr = new Download_resource();
			dr.setResource_id(resource.getId());
			dr.setStatus(downloadingStatus);

			dr.setCreate_time(getCurrentTime());
			database.saveDownloadResource(dr);
		}
		if (status == downloadingStatus) {
			/* 正在下载，主动去取消下载 */

			/* 下载停止，将队列中的任务推进到下载中 */
			HttpHandler<File> handler = downloadHandlers.get(resource.getId());
			// Cancelling happens only when a handler is stored for the resource; the queue is
			// advanced either way.
			if (handler != null) {
				handler.cancel();
				notifyDataSetChanged();
			}
			List<Download_resource> list = database.findPendingDownloadResources();
			if (list != null && list.size() > 0) {
				for (Download_resource dr : list) {
					// The queue count is read again for each pending record, and a record is
					// started only while the count is below one.
					int s = database.countQueuedResources();
					if (s < 1) {
						// 推进到下载中
						String reseouce_id = dr.getResource_id();
						Resource resource1 = database.findResource(reseouce_id);
						downloadService.downloadResource(resource1, new ResourceCallback(reseouce_id));
					}
				}
			}
		} else {
			// For example, an idle item with a queue count of 2 gets its new record's status
			// rewritten to 2 instead of starting, and a paused item is set back to 0.
			if (database.countQueuedResources() > 1) {
				if (status == pausedStatus) {
					database.updateResourceStatus(resource.getId(), 0);
					notifyDataSetChanged();
				} else {
					database.updateResourceStatus(resource.getId(), 2);
					notifyDataSetChanged();
				}
			} else {
				// With at most one queued resource the download starts at once, with a callback
				// keyed to this resource.
				downloadService.downloadResource(resource, new ResourceCallback(resource.getId()));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * One instance per download, holding the resource id that all of its database writes and view
	 * lookups use.
	 */
	private class ResourceCallback extends RequestCallBack<File> {

		private String resourceId;

		public ResourceCallback(String resourceId) {
			super();
			this.resourceId = resourceId;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Marking the resource as downloading here lets the next redraw show it as running.
			database.updateResourceStatus(this.resourceId, downloadingStatus);
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// A zero total is skipped to avoid dividing by zero.
			if (total != 0) {
				// The product is formed in long before the cast, so large files do not overflow;
				// for example current 500 of total 2000 gives 25.
				int progress = (int) (current * 100 / total);

				database.updateResourceProgress(this.resourceId, progress);
				RoundProgressBar bar = progressBars.get(this.resourceId);
				// The bar is missing when no row has been tracked for this resource, or after
				// removeTask.
				if (bar != null) {
					bar.setProgress(progress);
				}
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// The finished status is stored first so the redraw below shows the delete icon and a
			// hidden bar.
			database.updateResourceStatus(this.resourceId, finishedStatus);
			RoundProgressBar mRoundProgressBar = progressBars.get(resourceId);
			if (mRoundProgressBar != null) {
				mRoundProgressBar.setProgress(0);
				mRoundProgressBar.setVisibility(View.INVISIBLE);
			}
			ImageView mImageView = statusIcons.get(this.resourceId);
			if (mImageView != null) {
				mImageView.setImageResource(R.drawable.download_del);
			}
			notifyDataSetChanged();
			// References are dropped only after the views have been updated.
			removeTask(this.resourceId);
			List<Download_resource> resources = database.findPendingDownloadResources();
			if (resources != null && resources.size() > 0) {
				for (Download_resource dr : resources) {
					int status = database.countQueuedResources();
					if (status < 1) {
						String reseouce_id = dr.getResource_id();
						Resource resource = database.findResource(reseouce_id);
						downloadService.downloadResource(resource, new ResourceCallback(reseouce_id));
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the record is deleted instead of being marked, so the row draws as not
			// yet downloaded and the pending queue is still advanced.
			database.deleteDownloadResource(this.resourceId);
			notifyDataSetChanged();
			removeTask(this.resourceId);
			List<Download_resource> resources = database.findPendingDownloadResources();
			if (resources != null && resources.size() > 0) {
				for (Download_resource dr : resources) {
					int status = database.countQueuedResources();
					if (status < 1) {
						String reseouce_id = dr.getResource_id();
						Resource resource = database.findResource(reseouce_id);
						downloadService.downloadResource(resource, new ResourceCallback(reseouce_id));
					}
				}
			}
		}

	}

}
