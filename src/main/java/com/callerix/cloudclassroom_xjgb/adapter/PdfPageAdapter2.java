/*
 * Supplies list rows from a MuPDFCore, each an ImageView sized to a computed width and a height
 * proportional to the PointF returned by core.a(position). An AsyncTask fills the image off the UI
 * thread, and a progress bar shows until it arrives. getView reuses rows through a ViewHolder and
 * tags each image with its position, so a late result for a recycled row is dropped. The width
 * comes from the int constructor, or from MyApplication.getScreenWidth() when it is zero or less,
 * as the View constructor leaves it.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.pdf.MuPDFCore;

/**
 * Each row shows one page, rendered off the UI thread at the width given to the constructor, or at
 * screen width when a container view is given.
 */
public class PdfPageAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private MuPDFCore core;
	private View container;
	private Bitmap thumbnail;
	private int width;
	public PdfPageAdapter2(LayoutInflater inflater, MuPDFCore core, View container) {
		this.inflater = inflater;
		this.core = core;
		this.container = container;
	}

	public PdfPageAdapter2(LayoutInflater inflater, MuPDFCore core, int width) {
		this.inflater = inflater;
		this.core = core;
		this.width = width;
	}

	/**
	 * Falls back to the screen width whenever width is not positive; e.g. width 720 yields 720,
	 * while width 0 yields the current screen width.
	 */
	private int pageWidth() {
		return width > 0 ? width : MyApplication.getScreenWidth();
	}

	@Override
	public int getCount() {
		return core.a();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_vp_pdf, null);
			holder = new ViewHolder();
			holder.pageImage = (ImageView) convertView.findViewById(R.id.iv);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
			if (thumbnail == null || thumbnail.getWidth() != MyApplication.getScreenWidth()
					|| thumbnail.getHeight() != MyApplication.getScreenHeight()) {
				thumbnail = Bitmap.createBitmap(MyApplication.getScreenWidth(), MyApplication.getScreenHeight(),
						Bitmap.Config.ARGB_8888);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PointF size = core.a(position);
		int w = pageWidth();
		// Height keeps the y:x ratio of the PointF from core.a(position); e.g. w = 1080 with a
		// PointF of (600, 800) gives h = 1080 * 800 / 600 = 1440.
		int h = (int) (w * size.y / size.x);
		holder.pageImage.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		// Records which position this view now shows, so showPage can tell whether the row was
		// rebound before the render finished.
		holder.pageImage.setTag(position);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.pageImage.setVisibility(View.INVISIBLE);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Runs on a background thread and repeats the same size calculation, so the
				// rendered bitmap matches the layout params set above.
				PointF size = core.a(position);
				int w = pageWidth();
				int h = (int) (w * size.y / size.x);
				return renderPage(position, w, h);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				showPage(result);
			};

			private Bitmap renderPage(int mPageNumber, int w, int h) {
				Bitmap bm;
				bm = core.a(mPageNumber, w, h, 0, 0, w, h, 0);
				return bm;
			}

			protected void showPage(Bitmap b) {
				// A recycled row carries the tag of its newest position, so a stale result is
				// discarded and only the newest task's bitmap is shown.
				if (((Integer)holder.pageImage.getTag())==position) {
					holder.progressBar.setVisibility(View.GONE);
					holder.pageImage.setVisibility(View.VISIBLE);
					holder.pageImage.setImageBitmap(b);
				}
			};
		}.execute();
		return convertView;
	}

	class ViewHolder {
		private ImageView pageImage;
		private ProgressBar progressBar;
	}

}
