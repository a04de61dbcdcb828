/*
 * Shows one class: a header grid of three shortcut buttons above a list of the class's units.
 * onCreate reads the class id, uuid and name from the launching intent and builds the views. Every
 * onStart then loads the units, either by POSTing to the server, which writes the reply to a
 * per-uuid JSON file, or, when offline, by reading that file directly. Either way the rows come
 * from Gson parsing the file and handing the units to the adapter. Tapping an available unit opens
 * its course list, and tapping an unavailable one shows its message.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.ClassUnitAdapter;
import com.callerix.cloudclassroom_xjgb.bean.ClassUnitBean;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassActivity extends BaseActivity implements View.OnClickListener {

	private GridView gridView;
	private TextView tvTitle;
	private ImageView ivBack;
	private ImageView ivMessage;
	private int itemType = 9;
	private ListView listView;
	private View headerView;
	private String classId;
	private String uuid;
	private String jsonPath;
	private String className;
	/**
	 * Handed to the adapter when it is created; later loads pass the parsed list to setUnits
	 * instead of refilling this one.
	 */
	private List<ClassUnitBean.ClazzUnitBean> unitList = new ArrayList<ClassUnitBean.ClazzUnitBean>();
	private ClassUnitAdapter unitAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_class_detail);
		classId = getIntent().getStringExtra("class_id");
		uuid = getIntent().getStringExtra("uuid");
		className = getIntent().getStringExtra("name");
		// One cache file per uuid: uuid "u1" gives "<json dir>/u1_class_unit.json". The download
		// writes to this path and loadUnitsFromCache reads from it, so both must share it.
		jsonPath = MyApplication.getUserJsonDir() + "/" + uuid + "_class_unit.json";
		// Must run before onStart, because loadUserInfo there uses gridView and unitAdapter, both
		// created here.
		initViews();
		
	}

	/**
	 * Runs from every onStart (onStart follows onCreate), so the unit list is fetched again each
	 * time the screen becomes visible. A second call from onCreate would download into the same
	 * jsonPath at once, and one reply could be read while the other truncates the file.
	 */
	void loadUserInfo() {
		if (httpHelper.isNetworkAvailable()) {
			downloadUnits();
		} else {
			loadUnitsFromCache();
		}
		// A transparent selector hides the highlight drawn behind a pressed grid button.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void downloadUnits() {
		// Both callbacks dismiss the dialog, so each show here is matched by a dismiss.
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("class_id", classId);
		// The reply body is saved to jsonPath rather than parsed in memory, and onSuccess reads it
		// back. On failure the cache is not read, so the list keeps whatever rows it already had,
		// which is none on the first visit.
		httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"https://www.portal.example/tm/device/clazz_unit!list.do", jsonPath, params,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						loadingDialog.dismiss();
						loadUnitsFromCache();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
					}
				});
	}
	
	
	void loadUnitsFromCache(){
		String json = FileUtil.readFile(jsonPath);
        Gson gson = new Gson();
        ClassUnitBean bean = gson.fromJson(json, ClassUnitBean.class);
        // Gson returns null for null or empty input, so when there is nothing to parse the method
        // returns early and the adapter keeps its current units.
        if (bean == null) {
            return;
        }
        unitAdapter.setUnits(bean.getClazzUnit());
	}

	public void initViews() {
		// Inflated with no parent because initGrid adds it as the list header rather than as part
		// of the activity layout.
		headerView = LayoutInflater.from(this).inflate(R.layout.gridview, null);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivMessage = (ImageView) findViewById(R.id.iv_message);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(className);
		gridView = (GridView) headerView.findViewById(R.id.gridview);
		ivBack.setOnClickListener(this);
		ivMessage.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);

		// Must run before setAdapter below: initGrid adds the grid as a list header, and on older
		// Android adding a header after setAdapter throws.
		initGrid();
		
		unitAdapter = new ClassUnitAdapter(activity, unitList);
		listView.setAdapter(unitAdapter);

		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With a header present, the list wraps the adapter and getItemAtPosition
				// subtracts the header, so position 1 returns the first unit.
				ClassUnitBean.ClazzUnitBean unit = (ClassUnitBean.ClazzUnitBean) parent.getItemAtPosition(position);
				if(unit.getIs_available()==1){
					Intent intent = new Intent();
					intent.putExtra("class_id", classId);
					intent.putExtra("name", unit.getUnit_name());
					intent.putExtra("uuid", uuid);
					// Converted to a String because ClassCourseActivity reads unit_id with
					// getStringExtra, which returns null for an int extra.
					intent.putExtra("unit_id", ""+unit.getId());
					intent.putExtra("className", className);
					Bundle bun = new Bundle();
					// The whole unit is passed as a Serializable so the next screen can read its
					// exam status and exam URL.
					bun.putSerializable("Serializable", unit);
					intent.putExtras(bun);
					intent.setClass(ClassActivity.this, ClassCourseActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(ClassActivity.this, unit.getAvailable_message(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		listView.setOnItemClickListener(itemListener);
	}
	
	

	void initGrid() {
		// Three drawables give three grid cells, at positions 0 to 2, matching the three cases in
		// GridItemListener.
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
		listView.addHeaderView(headerView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_message:
			Intent intent = new Intent();
			// String concatenation turns a null classId into the text "null" rather than passing
			// null.
			intent.putExtra("class_id", "" + classId);
			intent.setClass(this, ClassNoticeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadUserInfo();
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
				// group_id is parsed from the class id, so class_id must be a decimal integer
				// string or this throws NumberFormatException.
				bun.putInt("group_id", Integer.parseInt(classId));
				bun.putString("uuid", getIntent().getStringExtra("uuid"));
				bun.putString("name", "同学名单");
				intent.putExtra("bun", bun);
				intent.setClass(ClassActivity.this, GroupListActivity.class);
				startActivity(intent);
				break;
			case 1:// 班级相册
				intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级相册");
				intent.setClass(ClassActivity.this, PhotoActivity.class);
				startActivity(intent);
				break;
			case 2:// 班级交流
				intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级交流");
				intent.putExtra("realname", getIntent().getStringExtra("realname"));
				intent.setClass(ClassActivity.this, ChatActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

}
