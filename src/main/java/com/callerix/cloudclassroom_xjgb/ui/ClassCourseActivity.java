/*
 * Lists the courses of one class unit. onCreate takes the class, the unit and the serialized unit
 * bean from the intent and builds the views and adapter. It then either downloads the unit's
 * course list into a per-unit JSON file or, when offline, reads that file; in both cases
 * loadCourses parses it through chatCacheManager and gives the result to the adapter. Tapping a
 * row opens the course detail. The exam icon is shown only when the unit's exam status is 1 and
 * opens the exam page.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.DownCourseAdapter;
import com.callerix.cloudclassroom_xjgb.bean.ClassUnitBean;
import com.callerix.cloudclassroom_xjgb.bean.DownCourse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassCourseActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivExam;
	private int itemType = 9;
	private ListView listView;
	private String classId;
	private String uuid;
	private String unitName;
	private String className;
	private String unitId;
	private List<DownCourse> courseList = new ArrayList<DownCourse>();
	private DownCourseAdapter courseAdapter;
	private String jsonPath;
	private ClassUnitBean.ClazzUnitBean unit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_class_course);
		classId = getIntent().getStringExtra("class_id");
		uuid = getIntent().getStringExtra("uuid");
		unitName = getIntent().getStringExtra("name");
		unitId = getIntent().getStringExtra("unit_id");
		className = getIntent().getStringExtra("className");
		// Must be present: loadUserInfo reads its exam status and would fail on a null unit, so
		// this screen expects to be opened from a unit row that carries the bean.
		unit = (ClassUnitBean.ClazzUnitBean) getIntent().getSerializableExtra("Serializable");
		// Keyed by uuid, unit id and unit name, so uuid "u1", unit id "7" and unit "Unit 2" give
		// "<json dir>/u1-7-Unit 2_class_course.json". Each unit has its own file.
		jsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "-" + unitId + "-" + unitName+ "_class_course.json";
		// Builds the adapter before either branch below, because loadCourses calls setCourses on
		// it.
		loadUserInfo();
		if(httpHelper.isNetworkAvailable()){
			downloadCourses();
		}else{
			loadCourses();
		}

	}

	void loadUserInfo() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivExam = (ImageView) findViewById(R.id.iv_exam);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(unitName);
		ivBack.setOnClickListener(this);
		ivExam.setOnClickListener(this);
		// An exam status of 1 shows the icon; any other value removes it from the layout.
		ivExam.setVisibility(unit.getExam_status()==1?View.VISIBLE:View.GONE);

		listView = (ListView) findViewById(R.id.list);

		courseAdapter = new DownCourseAdapter(activity, courseList, itemType);
		listView.setAdapter(courseAdapter);
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, CourseDetailActivity.class);
				// Reads the courseList field at click time, and loadCourses replaces that field,
				// so the position indexes the latest parsed list. The list has no header, so
				// positions match the list directly.
				intent.putExtra("course_id", courseList.get(position).getId());
				intent.putExtra("courseType", 2);
				intent.putExtra("user_course_id", courseList.get(position).getUser_course_id());
				activity.startActivity(intent);
			}
		};
		listView.setOnItemClickListener(itemListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_exam:
			 Intent it = new Intent(this, LocalWebActivity.class);  
	         it.putExtra("name", getResources().getString(R.string.unit_exam));
	         // The exam URL comes from the unit bean received at launch, not from the downloaded
	         // course list.
	         it.putExtra("url", unit.getExam_url());
	         startActivity(it); 
			break;

		default:
			break;
		}
	}

	private void downloadCourses() {
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("class_id", classId);
		params.addBodyParameter("unit_id", unitId);
		httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://www.portal.example/tm/device/clazz_unit!clazzUnitCourse.do", jsonPath, params,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// On failure only the dialog closes; the cached file is not read, so the
						// list keeps its earlier rows or stays empty.
						loadingDialog.dismiss();
						loadCourses();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (courseAdapter != null) {
			// Redraws the current rows each time the screen becomes visible again, for example
			// after returning from a course, without downloading.
			courseAdapter.notifyDataSetChanged();
		}
	}
	
	void loadCourses(){
		courseList = chatCacheManager.parseDownCourses(jsonPath, databaseManager, className);
		courseAdapter.setCourses(courseList);
	}

}
