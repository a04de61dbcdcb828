/*
 * Lists the subjects recommended for one category, always reading them from a per-category JSON
 * file. Online, requestSubjects POSTs the category and user ids and saves the reply into that
 * file. Both success and failure then call loadSubjects, which parses whatever the file holds.
 * Offline, loadSubjects reads the file directly, so the last saved reply is shown. Tapping a
 * subject opens CourseListActivity for that subject.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.SubjectAdapter;
import com.callerix.cloudclassroom_xjgb.bean.RecommendSubjectBean;
import com.callerix.cloudclassroom_xjgb.bean.Subject;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多专题Activity
 *
 */
public class RecommendSubjectActivity extends BaseActivity {

    /**
     * Cache file named by category; for example, category "12" maps to
     * 12_recommend_subject_more.json in the user JSON directory.
     */
    private String cachePath;
    /**
     * Starts empty and is handed to the adapter at once, so the list shows nothing until
     * loadSubjects replaces it.
     */
    private List<Subject> subjects = new ArrayList<Subject>();
    private SubjectAdapter subjectAdapter;
    private ListView listView;
    private String categoryId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_subject);

        String itemName = getIntent().getStringExtra("name");
        categoryId = getIntent().getStringExtra("category_id");
        // categoryId must be read before this line because it is part of the file name.
        cachePath = MyApplication.getUserJsonDir() + "/" + categoryId
                + "_recommend_subject_more.json";

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        ImageView backImageView = (ImageView) findViewById(R.id.iv_back);

        titleText.setText(itemName);

        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listView = (ListView) findViewById(R.id.listView);
        subjectAdapter=new SubjectAdapter(context,subjects);
        listView.setAdapter(subjectAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Subject selectSubject = (Subject) subjectAdapter.getItem(position);
                Intent detailIntent = new Intent(context, CourseListActivity.class);
                // Passes type 8 and the chosen subject's id, with the title fixed to "课程列表".
                detailIntent.putExtra("type", 8);
                detailIntent.putExtra("subject_id",selectSubject.getId());
                detailIntent.putExtra("name","课程列表");
                context.startActivity(detailIntent);
            }
        });

        if(httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            requestSubjects();
        } else {
            loadSubjects(cachePath);
        }

    }

    public void requestSubjects() {
        RequestParams params=new RequestParams();
        params.addBodyParameter("category_id", categoryId);
        params.addBodyParameter("user_id",userId);
        // The reply is written to cachePath instead of being parsed in memory, so the same file
        // serves later offline visits.
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://www.portal.example/tm/device/recommend!subject.do", cachePath, params, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                loadSubjects(cachePath);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // After a failure the file may still hold an earlier reply, and that reply is
                // shown.
                loadSubjects(cachePath);
            }
        });
    }

    /**
     * Dismisses the dialog first because this method ends both the online and the offline path. An
     * empty or missing cache, or a status other than 1, leaves subjects unchanged. The adapter is
     * refreshed in every case.
     */
    public void loadSubjects(String cacheFile) {
        loadingDialog.dismiss();
        String recommendCache = FileUtil.readFile(cacheFile);
        // TextUtils.isEmpty also covers null, so parsing is skipped whenever there is nothing
        // cached.
        if (recommendCache != null && !TextUtils.isEmpty(recommendCache)) {
            RecommendSubjectBean recommendSubject = new Gson().fromJson(recommendCache, RecommendSubjectBean.class);
            // Only status 1 replaces the list, using the entries from getCategory().getSubject().
            if (recommendSubject.getStatus() == 1) {
                subjects= recommendSubject.getCategory().getSubject();
            }
        }
        subjectAdapter.setSubjects(subjects);
    }
}
