/*
 * Shows a class's shortcut grid above the class's course list. onCreate builds the header grid,
 * the list and its adapter. It then either POSTs for the course list, saving the reply to a
 * per-uuid JSON file, or, when offline, reads that file. chatCacheManager parses the file into
 * courses for the adapter. Tapping a course opens its detail screen, and the grid buttons open
 * other class screens.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.DownCourseAdapter;
import com.callerix.cloudclassroom_xjgb.bean.DownCourse;
import com.callerix.cloudclassroom_xjgb.view.MyGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private MyGridView gridView;
	private TextView tvTitle;
	private ImageView ivBack;
	private int itemType = 9;
	private ListView listView;
	private View headerView;
	private String classId;
	private String uuid;
	private List<DownCourse> courseList = new ArrayList<DownCourse>();
	private DownCourseAdapter courseAdapter;
	private String jsonPath;
	private String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_class_detail);
		classId = getIntent().getStringExtra("class_id");
		uuid = getIntent().getStringExtra("uuid");
		className = getIntent().getStringExtra("name");
		// Runs first because both branches below use courseAdapter and the line after them uses
		// gridView, all created there.
		loadUserInfo();
		if(httpHelper.isNetworkAvailable()){
			downloadCourses();
		}else{
			// Same path that downloadCourses uses, so offline the last downloaded list is shown;
			// uuid "u1" gives "<json dir>/u1_class_course.json".
			jsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_class_course.json";
			courseList = chatCacheManager.parseDownCourses(jsonPath, databaseManager, className);
			courseAdapter.setCourses(courseList, itemType);
		}
		
		// Clears the pressed highlight on grid cells; gridView exists only once loadUserInfo has
		// run.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}

	private void downloadCourses() {
		loadingDialog.show();
		// Set before the request so that the download target and the parse in onSuccess use the
		// same file.
		jsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_class_course.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("class_id", classId);
		httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://www.portal.example/tm/device/clazz!course.do", jsonPath, params,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						loadingDialog.dismiss();
						// The parsed list replaces the courseList field, which the item listener
						// reads at click time.
						courseList = chatCacheManager.parseDownCourses(jsonPath, databaseManager, className);
						courseAdapter.setCourses(courseList, itemType);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the cache is not read, so the list keeps its previous rows.
						loadingDialog.dismiss();
					}
				});
	}

	public void loadUserInfo() {

		// Inflated without a parent because it becomes the list header below.
		headerView = LayoutInflater.from(this).inflate(R.layout.gridview, null);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("name"));
		gridView = (MyGridView) headerView.findViewById(R.id.gridview);
		ivBack.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);

		int[] adds = { R.drawable.btn_class1, R.drawable.btn_class2, R.drawable.btn_class3 };

		ArrayList<HashMap<String, Object>> addsList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < adds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", adds[i]);
			addsList.add(map);
		}

		SimpleAdapter saImageItems = new SimpleAdapter(this, 
				// 数据来源
				addsList,
				// grideview_item的XML实现
				R.layout.grideview_item,
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage" },
				// ImageItem的XML文件里面的ImageView ID
				new int[] { R.id.ItemImage });
		// 添加并且显示
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new GridItemListener());
		// Added before setAdapter, because on older Android adding a header after setAdapter
		// throws.
		listView.addHeaderView(headerView);

		courseAdapter = new DownCourseAdapter(activity, courseList, itemType);
		listView.setAdapter(courseAdapter);

		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position 0 is the grid header
				Intent intent = new Intent(activity, CourseDetailActivity.class);
				// Example: tapping the first course row gives position 1, which reads
				// courseList.get(0).
				intent.putExtra("course_id", courseList.get(position - 1).getId());
				intent.putExtra("courseType", 2);
				intent.putExtra("user_course_id", courseList.get(position - 1).getUser_course_id());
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

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate creates the adapter unconditionally before onStart runs, so this redraws the
		// rows whenever the screen returns to view, without refetching.
		courseAdapter.notifyDataSetChanged();
	}

	class GridItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
			setTitle(item.get("ItemText"));
			
			Intent intent = new Intent();
			
			switch (position) {
			case 0:// 同学名单
				Bundle bun = new Bundle();
				// class_id must be a decimal integer string; otherwise parseInt throws
				// NumberFormatException.
				bun.putInt("group_id", Integer.parseInt(classId));
				bun.putString("uuid", getIntent().getStringExtra("uuid"));
				bun.putString("name", "同学名单");
				intent.putExtra("bun", bun);
				intent.setClass(ClassDetailActivity.this, GroupListActivity.class);
				startActivity(intent);
				break;
			case 1:// 班级相册
				intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级相册");
				intent.setClass(ClassDetailActivity.this, PhotoActivity.class);
				startActivity(intent);
				break;
			case 2:// 班级交流
				intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级交流");
				intent.putExtra("realname", getIntent().getStringExtra("realname"));
				intent.setClass(ClassDetailActivity.this, ChatActivity.class);
				startActivity(intent);
				break;
			case 3://资源交换
				bun = new Bundle();
				bun.putString("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("bun", bun);
				intent.setClass(ClassDetailActivity.this, TeachResActivity.class);
				startActivity(intent);
				break;
			case 5://教学计划
				Intent it =new Intent(ClassDetailActivity.this, TeachSchdeulActivity.class);
				it.putExtra("class_id", classId);
				startActivity(it);
				break;
			default:
				break;
			}
		}
	}

}
