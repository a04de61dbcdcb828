/*
 * Opens a PDF with MuPDFCore and shows its pages in a scrolling list, with a "current/total" page
 * label. The "type" extra picks the source: 0 means a file named by the "name" extra inside the
 * app's resource directory, and any other value means the full path in the "PDFStr" extra, with
 * "scoName" as the title. The core opened in loadPdf is kept in a field so onDestroy can call e()
 * on it when the screen closes.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.PdfPageAdapter2;
import com.callerix.pdf.MuPDFCore;

import java.io.File;


public class PDFActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView pageList;
    private PdfPageAdapter2 pdfAdapter;
    private LayoutInflater inflater;
    private TextView pageIndicator;
    private RelativeLayout otherPdfLayout;
    private String pdfPath;

    private int type;
    private MuPDFCore core;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        inflater = getLayoutInflater();
        loadUserInfo();

        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            String name = getIntent().getStringExtra("name");
            pdfPath = MyApplication.getResourceDir() + "/" + name;
            titleView.setText("资料");
        } else {
            String oimageUrl = getIntent().getStringExtra("scoName");
            titleView.setText(oimageUrl);

            pdfPath = getIntent().getStringExtra("PDFStr");
        }
        loadPdf(pdfPath);
    }

    private void loadUserInfo() {
        titleView = (TextView) findViewById(R.id.tv_title);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        pageList = (ListView) findViewById(R.id.lv_pdf);
        otherPdfLayout = (RelativeLayout) findViewById(R.id.rl_other_pdf);
        pageIndicator = (TextView) findViewById(R.id.tv_pdf_page);
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Builds the core straight from the path; a core for which a() returns 0 has e() called on it
     * and comes back as null, which loadPdf reports with the first error dialog.
     */
    private MuPDFCore openCore(String mFileName) throws Exception {
        String temp;
        int index = mFileName.lastIndexOf('/');
        if (index == -1) {
            temp = mFileName;
        } else
            temp = mFileName.substring(index + 1);
        String docTitle = new String(temp);
        MuPDFCore core;
        core = new MuPDFCore(this, mFileName);
        // A document without pages is treated as unreadable
        if (core != null && core.a() == 0) {
            core.e();
            core = null;
        }

        return core;
    }

    private void loadPdf(String pdf) {
        File docFile = new File(pdf);

        // Now check that we can actually open the file we've been asked to.
        try {
            // Two failure paths: a null core shows the first error dialog and leaves the list
            // without an adapter, while any exception thrown while opening shows the second one.
            core = openCore(docFile.getAbsolutePath());
            if (core == null) {
                new AlertDialog.Builder(this).setMessage("解析文件错误1!").setPositiveButton("确定", null).show();
            } else {
                pdfAdapter = new PdfPageAdapter2(inflater, core, otherPdfLayout);
                pageList.setAdapter(pdfAdapter);
                // Starts at page 1 of the adapter's count; the scroll listener then keeps the
                // label current.
                pageIndicator.setText("1/" + pdfAdapter.getCount());
            }

            pageList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Labels by the topmost visible row, e.g. with row 4 at the top of a 12-page
                    // list the text reads 5/12.
                    pageIndicator.setText((firstVisibleItem + 1) + "/" + totalItemCount);
                }
            });
        } catch (Exception e) {
            new AlertDialog.Builder(this).setMessage("解析文件错误2!").setPositiveButton("确定", null).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // core stays null when opening failed, so e() is called only on a core that was actually
        // opened.
        if (core != null) {
            core.e();
        }
    }

}
