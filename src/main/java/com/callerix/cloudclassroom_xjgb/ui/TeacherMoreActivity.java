/*
 * Shows teachers in a grid with three tabs. The teacher file is downloaded, or read from cache
 * when offline. It is parsed with Gson into TeacherMore and split by teacher_type into three
 * lists. Tapping a tab restyles the tab row and hands that tab's list to the shared adapter.
 * Tapping a teacher opens CourseListActivity with that teacher's id and name. The three lists are
 * filled only by loadTeachers and shared with the tab handler.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.TeacherAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Teacher;
import com.callerix.cloudclassroom_xjgb.bean.TeacherMore;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看更多老师页面
 *
 */
public class TeacherMoreActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private TeacherAdapter teacherAdapter;

    private RelativeLayout tabNosocomial;
    private RelativeLayout tabLobby;
    private RelativeLayout tabAbroad;

    private View lineNosocomial;
    private View lineLobby;
    private View lineAbroad;

    private TextView labelNosocomial;
    private TextView labelLobby;
    private TextView labelAbroad;
    private ImageView backButton;
    private String teacherFile;// 讲师数据文件路径

    /**
     * These three lists are only appended to by loadTeachers and never cleared. The tabs hand
     * these same objects to the adapter.
     */
    private List<Teacher> nosocomialTeachers;// 院内教师
    private List<Teacher> lobbyTeachers;// 大厅名师
    private List<Teacher> abroadTeachers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_more);
        teacherFile = MyApplication.getUserJsonDir() + File.separator+ "teacher_more.json";
        nosocomialTeachers = new ArrayList<Teacher>();
        lobbyTeachers = new ArrayList<Teacher>();
        abroadTeachers = new ArrayList<Teacher>();
        // Binds gridView and the tab views, which the following lines use; it must precede
        // setAdapter.
        loadUserInfo();
        // Starts on the in-house list, matching the first tab being highlighted below. The list is
        // still empty until loadTeachers runs.
        teacherAdapter = new TeacherAdapter(activity, nosocomialTeachers, 2);
        gridView.setAdapter(teacherAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Teacher teacher=(Teacher) teacherAdapter.getItem(position);
                Intent intent=new Intent(activity,CourseListActivity.class);
                // Passes a fixed type of 11, the teacher's id and name, and a fixed title string
                // to the course list screen.
                intent.putExtra("type",11);
                intent.putExtra("teacher_id",teacher.getId());
                intent.putExtra("teacher_name",teacher.getTeacher_name());
                intent.putExtra("name","课程列表");
                startActivity(intent);
            }
        });
        // Sets the initial tab state: the first label gets the checked style and only its
        // underline is visible.
        labelNosocomial.setTextAppearance(activity, R.style.VariableCheck_date);
        labelLobby.setTextAppearance(activity, R.style.Variable_date_black);
        labelAbroad.setTextAppearance(activity, R.style.Variable_date_black);
        lineNosocomial.setVisibility(View.VISIBLE);
        lineLobby.setVisibility(View.GONE);
        lineAbroad.setVisibility(View.GONE);
        // Offline, the cached file is loaded and a network-unavailable toast is shown at the
        // bottom.
        if (httpHelper.isNetworkAvailable()) {
            loadingDialog.show();
            downloadTeachers();
        } else {
            loadTeachers();
            DialogUtil.showBottomToast(activity, R.string.network_not_available);
        }
    }
    public void loadUserInfo(){
        backButton=(ImageView)findViewById(R.id.iv_back);
        tabNosocomial = (RelativeLayout) findViewById(R.id.retiveLayout01);
        tabLobby = (RelativeLayout) findViewById(R.id.retiveLayout02);
        tabAbroad = (RelativeLayout) findViewById(R.id.retiveLayout03);
        lineNosocomial = findViewById(R.id.line01);
        lineLobby = findViewById(R.id.line02);
        lineAbroad = findViewById(R.id.line03);
        labelNosocomial = (TextView) findViewById(R.id.tv_nosocomial);
        labelLobby = (TextView) findViewById(R.id.tv_lobby);
        labelAbroad = (TextView) findViewById(R.id.tv_abroad);
        gridView = (GridView)findViewById(R.id.gview);
        tabNosocomial.setOnClickListener(this);
        tabLobby.setOnClickListener(this);
        tabAbroad.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    /**
     * 下载讲师数据
     */
    public void downloadTeachers() {
        // Uses the download overload with no request parameters and writes the body to
        // teacherFile, replacing the previous cache. Both callbacks then load from that file.
        httpHelper.getHttpUtils().download("https://training.example/tm/device/teacher.do", teacherFile,  new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                loadingDialog.dismiss();
                loadTeachers();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                loadTeachers();
            }
        });
    }

    /**
     * 加载讲师列表
     */
    public void loadTeachers() {
        String jsonString = FileUtil.readFile(teacherFile);
        // An empty or non-JSON file shows an error toast and leaves the lists as they were.
        if (!TextUtils.isEmpty(jsonString) && FileUtil.isJson(jsonString)) {
            Gson gson = new Gson();
            TeacherMore teacherMore = gson.fromJson(jsonString,TeacherMore.class);
            if (teacherMore != null) {
                // A status other than 1 skips the split, but still resets the grid to the in-house
                // list without a toast.
                if (teacherMore.getStatus() == 1) {// 按讲师类型把讲师分到相应的集合中
                    List<Teacher> teachers = teacherMore.getTeacher();
                    for (int i = 0; i < teachers.size(); i++) {
                        String type=teachers.get(i).getTeacher_type();
                        Teacher teacher = teachers.get(i);
                        // Types are matched against string resources, so they follow the app's
                        // text for each category. A teacher whose type matches none of the three
                        // is not shown.
                        if(type.equals(getResources().getString(R.string.nosocomial))){
                            nosocomialTeachers.add(teacher);// 把院内老师放入集合中
                        }else if(type.equals(getResources().getString(R.string.lobby))){
                            lobbyTeachers.add(teacher);// 把大厅老师放入集合中
                        }else if(type.equals(activity.getResources().getString(R.string.abroad))){
                            abroadTeachers.add(teacher);
                        }
                    }
                }
                // Always points the grid at the in-house list after loading, whichever tab is
                // highlighted.
                teacherAdapter.setTeachers(nosocomialTeachers);
            } else {
                DialogUtil.showToast(activity,R.string.getdata_err, Toast.LENGTH_SHORT);
            }
        } else {
            DialogUtil.showToast(activity,R.string.getdata_err, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // Each tab case shows only its own underline, gives its label the checked style and
            // the other two the black style, then swaps in its list.
            case R.id.retiveLayout01:
                lineNosocomial.setVisibility(View.VISIBLE);
                lineLobby.setVisibility(View.GONE);
                lineAbroad.setVisibility(View.GONE);
                labelNosocomial.setTextAppearance(activity, R.style.VariableCheck_date);
                labelLobby.setTextAppearance(activity, R.style.Variable_date_black);
                labelAbroad.setTextAppearance(activity, R.style.Variable_date_black);
                teacherAdapter.setTeachers(nosocomialTeachers);
                break;
            case R.id.retiveLayout02:
                lineLobby.setVisibility(View.VISIBLE);
                lineNosocomial.setVisibility(View.GONE);
                lineAbroad.setVisibility(View.GONE);
                labelLobby.setTextAppearance(activity, R.style.VariableCheck_date);
                labelNosocomial.setTextAppearance(activity, R.style.Variable_date_black);
                labelAbroad.setTextAppearance(activity, R.style.Variable_date_black);
                teacherAdapter.setTeachers(lobbyTeachers);
                break;
            case R.id.retiveLayout03:
                lineAbroad.setVisibility(View.VISIBLE);
                lineLobby.setVisibility(View.GONE);
                lineNosocomial.setVisibility(View.GONE);
                labelAbroad.setTextAppearance(activity, R.style.VariableCheck_date);
                labelNosocomial.setTextAppearance(activity, R.style.Variable_date_black);
                labelLobby.setTextAppearance(activity, R.style.Variable_date_black);
                teacherAdapter.setTeachers(abroadTeachers);
                break;
        }

    }
}
