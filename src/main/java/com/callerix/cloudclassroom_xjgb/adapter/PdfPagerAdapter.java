/*
 * Pages through a PDF in a ViewPager. Each page view is inflated with a spinner, and an AsyncTask
 * renders its bitmap through MuPDFCore off the main thread, then hides the spinner and shows the
 * image. The page views are the page keys themselves, so isViewFromObject tests identity and
 * destroyItem just removes the view.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.pdf.MuPDFCore;

public class PdfPagerAdapter extends PagerAdapter {
	
	private LayoutInflater inflater;
	private MuPDFCore pdfCore;
	private int pageWidth;
	private int pageHeight;

	
	public PdfPagerAdapter(LayoutInflater inflater, MuPDFCore pdfCore){
		this.inflater = inflater;
		this.pdfCore = pdfCore;
	}
	

	@Override
	public int getCount() {
		return pdfCore.a();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View root = inflater.inflate(R.layout.item_vp_pdf, null);
		final ImageView imageView = (ImageView) root.findViewById(R.id.iv);
		final ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.pb);
		
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				return decodePage(arg0);
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				showPage(bitmap);
			}
			
			protected Bitmap decodePage(Void... arg0) {
				// The point's x and y are cast to int, which drops any fraction (595.9 becomes
				// 595). Those values are passed as both pairs of size arguments below.
				PointF p = pdfCore.a(position);
				pageWidth = (int) p.x;
				pageHeight = (int) p.y;
				
				return pdfCore.a(position, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, 0);
			}
			
			protected void showPage(Bitmap bitmap) {
				// This runs on the main thread after decoding, so touching the views here is
				// allowed. The spinner stays visible until this point.
				progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
			}

		}.execute();
		

		container.addView(root);
		return root;
	}
	

}
