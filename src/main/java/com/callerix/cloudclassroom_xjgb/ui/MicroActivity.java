/*
 * Shows a grid of micro-course subjects for the user id passed in the "user_id" extra, and opens
 * CourseListActivity with the tapped subject's id. When the network is up, onCreate posts that id
 * to the server and saves the reply to micro.json under the user JSON directory. Whether that
 * download succeeds or fails, loadSubjects then parses whatever the file holds; offline, the
 * cached file is parsed straight away. The adapter starts on an empty list and is replaced only by
 * a fully parsed list, so the grid stays empty until a file with status 1 is read.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.SubjectAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Subject;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private GridView subjectGrid;
    private String userId2;

    /**
     * Set once when the activity object is built; the download writes to this path and
     * loadSubjects reads from it, so both sides of the flow share one cache file.
     */
    private String subjectsJsonPath = MyApplication.getUserJsonDir() + "/micro.json";

    private ArrayList<Subject> subjects;
    private SubjectAdapter subjectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro);
        userId2 = getIntent().getStringExtra("user_id");
        // Must run before setAdapter below, because it is what binds subjectGrid; if called later,
        // subjectGrid would still be null there.
        loadUserInfo();
        subjects = new ArrayList<Subject>();
        subjectAdapter = new SubjectAdapter(this, subjects);
        subjectGrid.setAdapter(subjectAdapter);


        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Subject subject = (Subject) subjectAdapter.getItem(position);
                Intent intent = new Intent(activity, CourseListActivity.class);
                intent.putExtra("type", 8);
                intent.putExtra("subject_id", subject.getId());
                intent.putExtra("name", "课程列表");
                startActivity(intent);

            }
        });

        // Download fresh data when online, otherwise read the cached file
        if (httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            downloadSubjects();

        } else {
            loadSubjects(subjectsJsonPath);
        }

    }

    public void loadUserInfo() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        subjectGrid = (GridView) findViewById(R.id.gridView);
        backButton.setOnClickListener(this);
    }

    public void downloadSubjects() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId2);
        // Saves the POST response straight to subjectsJsonPath; both callbacks end in
        // loadSubjects, so on failure the grid falls back to whatever file is already at that
        // path, and the loading dialog is closed either way.
        httpHelper.getHttpUtils().download(
                HttpRequest.HttpMethod.POST,
                "https://www.classroom.example/tm/device/subject!microcourse.do",
                subjectsJsonPath,
                params,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        loadSubjects(subjectsJsonPath);
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadSubjects(subjectsJsonPath);
                    }

                }
        );
    }

    public void loadSubjects(String subjectsJsonPath) {
        // Dismissed here rather than in the callbacks, so every path into loading, online or
        // offline, closes the dialog.
        loadingDialog.dismiss();
        String result = FileUtil.readFile(subjectsJsonPath);
        // An empty or null read ends in the error toast; a file that parses but has a status other
        // than 1 shows nothing and leaves the grid as it was.
        if (!TextUtils.isEmpty(result)) {
            ArrayList<Subject> tmplateSubjects = new ArrayList<Subject>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    JSONArray subjectArray = jsonObject.getJSONArray("subject");
                    for (int i = 0; i < subjectArray.length(); i++) {
                        Subject subject = new Subject();
                        JSONObject subjectObject = subjectArray.getJSONObject(i);
                        // optInt and optString fall back to 0 and an empty string, so a subject
                        // missing a key is still added with those defaults rather than stopping
                        // the loop.
                        subject.setId(subjectObject.optInt("id"));
                        subject.setName(subjectObject.optString("name"));
                        subject.setCreate_time(subjectObject.optString("create_time"));
                        subject.setTotal_period(subjectObject.optInt("total_period"));
                        subject.setType(subjectObject.optInt("type"));
                        subject.setLogo1(subjectObject.optString("logo1"));
                        subject.setLogo2(subjectObject.optString("logo2"));
                        subject.setCourse_count(subjectObject.optInt("course_count"));
                        tmplateSubjects.add(subject);
                    }
                    // The adapter gets the whole new list in one call, so a partly parsed reply
                    // never reaches the grid: a JSONException thrown mid-loop skips this line.
                    subjectAdapter.setSubjects(tmplateSubjects);
                }

            } catch (JSONException e) {
                // Parse errors are only logged; the user sees no toast and the grid keeps its
                // previous contents.
                e.printStackTrace();
            }
        } else {
            DialogUtil.showBottomToast(activity, R.string.getdata_err);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


}
