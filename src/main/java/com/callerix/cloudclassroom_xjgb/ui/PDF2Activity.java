/*
 * Shows a PDF picked by item name, fetching a newer copy from the server when online and falling
 * back to a locally cached copy otherwise. onCreate reads the name and a metadata URL from the
 * intent and looks up the cached file name stored in preferences for that item. It then calls
 * either fetchPdfInfo or showCachedPdf. fetchPdfInfo downloads only when the server names a
 * different file, and downloadPdf stores the new name before rendering it. Every failure path
 * dismisses the loading dialog and ends in showCachedPdf, while showPdf binds a MuPDFCore to a
 * page-list adapter with a scroll-driven page counter.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.PdfPageAdapter2;
import cn.trinea.android.common.util.ToastUtils;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PDF2Activity extends BaseActivity implements View.OnClickListener {
    private ListView pdfListView;
    private String remoteUrl; // 更新文件的路徑
    private String fileName; // 更新的文件名
    private String filePath;
    private SharedPreferences.Editor prefsEditor;
    private LayoutInflater layoutInflater;
    private String itemName;
    private TextView pageIndicator;
    private PdfPageAdapter2 pdfAdapter;
    /**
     * Name of the last file downloaded for this item, read from preferences. The default "no"
     * means nothing was stored; fetchPdfInfo compares this value with the server's file name.
     */
    private String savedFileName;
    /**
     * Document opened by showPdf, kept as a field so onDestroy can call e() on it.
     */
    private MuPDFCore core;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf2);
        //初始化资源
        layoutInflater = getLayoutInflater();
        // name sets the title and picks the preferences key that holds the cached file name; path
        // is the URL later passed to fetchPdfInfo.
        itemName = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra("path");

        // initViews puts itemName into the title, so both extras must be read before this call.
        initViews();

        // preferences comes from BaseActivity; the editor is kept so downloadPdf can store the new
        // file name.
        prefsEditor = preferences.edit();

        //根据条目名称读取已缓存的文件名
        if (itemName.equals(getResources().getString(R.string.item_bzzx))) {
            // Each item has its own key, so the two items cache separate files; these keys must
            // match the ones written in downloadPdf.
            savedFileName = preferences.getString("name_bzzx_", "no");
        } else if (itemName.equals(getResources().getString(R.string.item_gywm))) {
            savedFileName = preferences.getString("name_gywm_", "no");
        }

        // Offline, the server check is skipped and only the cached copy can be shown.
        if(httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            fetchPdfInfo(filePath);
        } else {
            showCachedPdf();
        }
    }

    private void initViews() {

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        pdfListView = (ListView) findViewById(R.id.lv_pdf);
        pageIndicator = (TextView) findViewById(R.id.tv_pdf_page);
        // The counter starts hidden; showPdf and the scroll listener still keep its text up to
        // date.
        pageIndicator.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        titleView.setText(itemName);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Opens path with MuPDFCore and returns null for a document with no pages, after calling e()
     * on the rejected core. Constructor exceptions propagate to showPdf, which turns them into the
     * second error dialog.
     */
    private MuPDFCore openDocument(String path) throws Exception {
        /* Now create document */
        String jsonFilePath = path;
        int index = jsonFilePath.lastIndexOf('/');
        String filename = (index == -1 ? jsonFilePath : jsonFilePath.substring(index + 1));

        String filePath = new String(filename);

        MuPDFCore core = new MuPDFCore(this, jsonFilePath);
        if (core == null) {
            return null;
        }

        // A zero-page document counts as unreadable, so showPdf shows error 1 instead of an empty
        // list.
        if (core != null && core.countPages() == 0) {
            core.e();
            core = null;
        }
        return core;
    }

    /**
     * Renders the file at pdfPath. A null core from openDocument brings up the "error 1" dialog
     * and any exception brings up "error 2"; otherwise PdfPageAdapter2 fills the list with one
     * item per page.
     */
    private void showPdf(String pdfPath) {

        File file = new File(pdfPath);
        try {
            String vpath = file.getAbsolutePath();
            core = openDocument(vpath);
            if (core == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PDF2Activity.this);
                builder.setMessage("解析文件错误1!").setPositiveButton("确定", null);
                builder.show();

            } else {
                pdfAdapter = new PdfPageAdapter2(layoutInflater, core, pdfListView);
                pdfListView.setAdapter(pdfAdapter);

                // The counter starts at the first page out of getCount(), so a twelve-page file
                // shows "1/12".
                pageIndicator.setText("1/" + pdfAdapter.getCount());
            }

            // Registered even when core is null; the listener only writes the counter text.
            pdfListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // firstVisibleItem is zero-based, so a top item at index 4 of 12 shows "5/12".
                    pageIndicator.setText((firstVisibleItem + 1) + "/" + totalItemCount);
                }
            });

        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PDF2Activity.this);
            builder.setMessage("解析文件错误2!").setPositiveButton("确定", null);
            builder.show();
        }
    }

    /**
     * ********************* pdf文件更新 ***********************
     */

    public void fetchPdfInfo(String url) {
        // The reply is JSON with "status" and "url", and only status "1" can trigger a download. The file
        // name is the last segment of url, so "/files/guide.pdf" gives "guide.pdf".
        httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                JSONObject jso;
                try {
                    jso = new JSONObject(result);
                    String status = jso.getString("status");
                    // Any status other than "1" skips the download and shows the cached copy.
                    if (status.equals("1")) {
                        remoteUrl = jso.optString("url");
                        String[] seg = remoteUrl.split("/");
                        fileName = seg[seg.length - 1];

                        // A name equal to the cached one means the local file is current, so no
                        // download happens. For example, cached "guide.pdf" and server "guide.pdf"
                        // go straight to showCachedPdf.
                        if (!savedFileName.equals(fileName)) {
                            // The target is the resource directory plus the server's file name, so
                            // each new name is saved as its own file beside the older one.
                            downloadPdf("https://cdn.portal.example" + remoteUrl, MyApplication.getResourceDir() + "/" + fileName, fileName);
                        } else {
                            loadingDialog.dismiss();
                            showCachedPdf();
                        }
                    } else {
                        loadingDialog.dismiss();
                        showCachedPdf();
                    }

                } catch (JSONException e) {
                    // A malformed reply is handled like "no update": the cached file is shown.
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    showCachedPdf();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A request failure ends the same way as an unchanged reply, so the user still
                // sees the cached file if one exists.
                loadingDialog.dismiss();
                showCachedPdf();
            }
        });
    }

    /**
     * Saves url to path. On success it records saveName under the item's preferences key, so later
     * visits treat that file as cached, and then renders path.
     */
    public void downloadPdf(String url, final String path, final String saveName) {

        httpHelper.getHttpUtils().download(url, path, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                //将服务器pdf文件名称缓存起来
                if (itemName.equals(getResources().getString(R.string.item_bzzx))) {
                    // The name is written only in onSuccess, so a failed download leaves the
                    // stored name pointing at the previous file.
                    prefsEditor.putString("name_bzzx_", saveName);
                } else if (itemName.equals(getResources().getString(R.string.item_gywm))) {
                    prefsEditor.putString("name_gywm_", saveName);
                }
                // commit writes synchronously, so the new name is stored before showPdf runs.
                prefsEditor.commit();

                loadingDialog.dismiss();
                showPdf(path);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The stored name is unchanged here, so the older file is shown if it still
                // exists.
                loadingDialog.dismiss();
                showCachedPdf();
            }
        });
    }

    /**
     * Builds the cached file's path from the resource directory and savedFileName, shows it if the
     * file exists, and otherwise shows a toast saying no file is available. With the default "no",
     * it looks for a file literally named "no".
     */
    private void showCachedPdf() {
        File cachePdfFile = new File(MyApplication.getResourceDir() + "/" + savedFileName);
        if (cachePdfFile.exists()) {
            showPdf(MyApplication.getResourceDir() + "/" + savedFileName);
        } else {
            ToastUtils.show(context, "暂无文件！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // core is null if no document was opened or if openDocument rejected the last one.
        if (core != null) {
            core.e();
        }
    }

}
