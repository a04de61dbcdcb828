/*
 * Runs a course search screen. Submitting a non-empty query posts the user id and keyword, streams
 * the response into a JSON file, parses it with Gson into a CourseBean, and gives the course list
 * to the adapter. Tapping a result opens CourseDetailActivity for that course. The fields share
 * the view references and the current result list. onCreate must bind the views through
 * loadUserInfo before wiring the adapter and listeners.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CourseAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.CourseBean;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

public class SerachActivity extends BaseActivity implements View.OnClickListener{
    private CourseAdapter courseAdapter;
    private ListView resultList;
    private SearchView searchView;
    /**
     * Holds the last accepted search result; it is replaced only when a response has status 1.
     */
    private List<Course> courses;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        // Must run first, because it assigns resultList and searchView, which the next lines use.
        loadUserInfo();
        // Built before any search has run; results arrive later through setCourses in the download
        // callback.
        courseAdapter = new CourseAdapter(context, courses, 10);// 课程列表展示
        resultList.setAdapter(courseAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter, so it reflects the list last passed to setCourses.
                Course course = (Course) courseAdapter.getItem(position);
                Intent intent = new Intent(activity,CourseDetailActivity.class);
                intent.putExtra("course_id",course.getId());
                intent.putExtra("homeAndSearch",1);

                activity.startActivity(intent);
            }
        });
        // Keeps the field expanded, so the user can type at once without tapping the search icon.
        searchView.setIconifiedByDefault(false);// 默认是展开
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query only clears the list's text filter. A non-empty query sends a
                // request only when a network is available; otherwise the previous results stay.
                if (TextUtils.isEmpty(query)) {
                    resultList.clearTextFilter();
                } else {
                    if (httpHelper.isNetworkAvailable()) {
                        searchCourses(userId, "4", query);
                    }
                }
                // Runs on every submit, whether or not a request was sent. Returning true tells
                // SearchView the submit was handled, so it does not run its default search action.
                resultList.setSelection(0);
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling, so nothing is
                // searched while the user types.
                return false;
            }
        });
    }

    /**
     * Only binds the views, sets the bar title and shows the cancel button; no user data is read
     * here.
     */
    public void loadUserInfo() {
        TextView textView=(TextView)findViewById(R.id.tv_bar_name);
        textView.setText(R.string.coursetitle);
        cancelButton=(TextView)findViewById(R.id.tv_cancel);
        resultList=(ListView)findViewById(R.id.listView2);
        searchView=(SearchView)findViewById(R.id.search);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                searchView.setFocusable(false);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
                finish();
            break;
        }
        // Sits after the switch, so every click clears the query text. Passing false means no
        // submit is fired.
        searchView.setQuery("", false);
    }
    /**
     * Collapses the search field, then posts user_id and keyword and writes the response body into
     * a file under the user JSON directory.
     */
    public void searchCourses(String userId, String type, String query) {
        searchView.setFocusable(false);
        searchView.setIconified(true);
        // The same file name is used for every search, so each response overwrites the previous
        // one.
        final String jsonPath = MyApplication.getUserJsonDir() + File.separator + "reuire_mcourse.json";
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("keyword", query);
        // The dialog is dismissed in both callbacks, so it never stays up after the request ends.
        loadingDialog.show();
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://training.example/tm/device/search.do", jsonPath, params, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                String jsonString = FileUtil.readFile(jsonPath);
                // If the file is empty or not JSON, or the status is anything but 1, the list
                // keeps its previous results.
                if (!TextUtils.isEmpty(jsonString) && FileUtil.isJson(jsonString)) {
                    Gson gson = new Gson();
                    CourseBean mCourseBean = gson.fromJson(jsonString, CourseBean.class);
                    if (mCourseBean.getStatus() == 1) {
                        courses = mCourseBean.getCourse();
                        courseAdapter.setCourses(courses);
                    }
                }
                loadingDialog.dismiss();
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(),0);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request leaves the current list untouched and only clears the dialog
                // and keyboard.
                loadingDialog.dismiss();
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(),0);
            }
        });
    }

    /**
     * Does not call super; finish() closes the screen after the field is collapsed and the
     * keyboard hidden.
     */
    @Override
    public void onBackPressed() {
        searchView.setFocusable(false);
        searchView.setIconified(true);
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        finish();
    }

}
