/*
 * Shows each page of a MuPDF document as a list row, rendering the page bitmap in an AsyncTask at
 * the current width of the container view. The page number is stored on the row's image view and
 * checked again when rendering finishes, so a recycled row shows only the page it is currently
 * bound to. The shared loading layout is hidden after the first render completes. setContainer
 * changes the width used for rendering and triggers a re-render of the visible rows.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.pdf.MuPDFCore;

public class PdfPageAdapter extends BaseAdapter{

    private MuPDFCore core;
    private View container; // 要显示的view
    private Context context;
    private LinearLayout loadingLayout;
    /**
     * Holds only the most recently started task; every getView call starts its own task and
     * overwrites this reference.
     */
    private AsyncTask<Void,Void,Bitmap> renderTask;

    public PdfPageAdapter(MuPDFCore core, View container, Context context, LinearLayout loadingLayout) {
        this.core = core;
        this.container = container;
        this.context = context;
        this.loadingLayout = loadingLayout;
    }

    @Override
    public int getCount() {
        return core.countPages();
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
        PdfViewHolder holder = null;
        if (convertView == null) {
            holder = new PdfViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pdf,
                    parent, false);
            holder.pageImage = (ImageView) convertView
                    .findViewById(R.id.iv_pdf);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.pb);
            convertView.setTag(holder);
        } else {
            holder = (PdfViewHolder) convertView.getTag();
        }

        // Records which page this row is waiting for, so that showPage can drop results meant for
        // pages the recycled row no longer shows.
        holder.pageImage.setTag(position);
        // The image stays hidden behind the spinner until this row's own bitmap arrives, so the
        // previous page is not shown in the meantime.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.pageImage.setVisibility(View.GONE);
        final PdfViewHolder viewHolder = holder;
        renderTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return renderPage(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                showPage(result);
            }

            protected Bitmap renderPage(Void... params) {
                // The height keeps the page's aspect ratio at the container width: a 600 by 800
                // page in a 300-pixel-wide container gives 800 * 300 / 600 = 400. The
                // multiplication is done before the division, so the integer result is truncated
                // only once.
                PointF pagesize = core.getPageSize(position);
                int a = (int) pagesize.x;
                int b = (int) pagesize.y;
                // The width is read when the task runs, not when the row is bound, so it reflects
                // the layout at render time.
                int w = container.getWidth();
                int h = b * w / a;
                return core.drawPage(position, w, h, 0, 0, w, h, 0);
            }

            protected void showPage(Bitmap bitmap) {
                // Hides the overall loading view on the first finished page, whether or not that
                // page is still bound to the row.
                loadingLayout.setVisibility(View.GONE);
                // 仅在该视图仍显示同一页时才设置图片
                if (((Integer) viewHolder.pageImage.getTag()) == position) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.pageImage.setVisibility(View.VISIBLE);
                    viewHolder.pageImage.setImageBitmap(bitmap);
                }
            }
        };
        renderTask.execute();
        return convertView;
    }

    public class PdfViewHolder {
        public ProgressBar progressBar;
        public ImageView pageImage;
    }

    /**
     * Calling notifyDataSetChanged rebinds the visible rows, so their pages are rendered again at
     * the new container's width.
     */
    public void setContainer(View container) {
        this.container = container;
        notifyDataSetChanged();
    }
}
