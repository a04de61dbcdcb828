/*
 * Shows the user's class lists in three tabs and opens a class when its row is tapped. Tab clicks
 * and onCreateView call loadTab, which picks a cache file and an endpoint for the tab. When the
 * network is up, downloadFile writes the server response to that file; either way, refreshList
 * parses the file into classList and hands it to the ClassListAdapter. loadUserInfo must bind the
 * views before anything else uses them.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.ClassListAdapter;
import com.callerix.cloudclassroom_xjgb.bean.User_Class;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.ui.ClassActivity;
import com.callerix.cloudclassroom_xjgb.ui.MainActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级信息
 */
public class MyClassFragment extends BaseFragment implements OnClickListener{

	/**
	 * Host activity, cast in onAttach. Its loadingDialog is shown before each download and
	 * dismissed by the callback.
	 */
	private MainActivity mainActivity;
	private View rootView;
	private ClassListAdapter adapter;
	private RelativeLayout tabLayout1, tabLayout2, tabLayout3;
	private TextView allClassesText, myClassesText, studyListText;
	private View line01, line02, line03;
	private ListView listView;
	
	/**
	 * Holds the rows of the current tab. refreshList replaces this reference and passes the same
	 * list to the adapter, so click positions index into it.
	 */
	private List<User_Class> classList = new ArrayList<User_Class>();
	/**
	 * Tabs 1 and 2 pass this value to the parser as its refresh argument, and tab 3 passes its
	 * negation. cacheFlag keeps the value chosen by the last loadTab.
	 */
	private boolean defaultFlag = true;
	private boolean cacheFlag;
	private String cachePath;
	private int currentTab = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A host that is not a MainActivity throws ClassCastException here.
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_class, null);
		// Binds listView and the tab views, so it must run before the adapter is attached below.
		loadUserInfo();
		adapter = new ClassListAdapter(getActivity(), classList, currentTab);
		listView.setAdapter(adapter);
		studyListText.setTextColor(getResources().getColor(R.color.blue));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Starting state: only tabs 2 and 3 are visible, whatever the role, and tab 2 is
		// underlined and highlighted. Tab 1 can appear only after a tab click runs showTabsByRole.
		resetTabs();
		tabLayout2.setVisibility(View.VISIBLE);
		tabLayout3.setVisibility(View.VISIBLE);
		line02.setVisibility(View.VISIBLE);
		myClassesText.setTextColor(getResources().getColor(R.color.blue));
		
		currentTab = 2;
		loadTab(currentTab);
		
		return this.rootView;
	}
	
	public void loadUserInfo(){
		//设置Bar头的名字
		TextView tbname = (TextView) rootView.findViewById(R.id.tv_bar_name);
		tbname.setText(R.string.fm_class);
		
		tabLayout1 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout01);
		tabLayout2 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout02);
		tabLayout3 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout03);
		line01 = rootView.findViewById(R.id.line01);
		line02 = rootView.findViewById(R.id.line02);
		line03 = rootView.findViewById(R.id.line03);

		allClassesText = (TextView) rootView.findViewById(R.id.tv_allstudyclasses);
		myClassesText = (TextView) rootView.findViewById(R.id.tv_mystudyclasses);
		studyListText = (TextView) rootView.findViewById(R.id.tv_studyclasseslist);
		
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);
		
		listView = (ListView) rootView.findViewById(R.id.list);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Only a class with status 1 opens. Any other status shows the row's message, or a
				// fallback text saying the class is outside its study time.
				if (classList.get(position).getClass_status() == 1) {
					Intent intent = new Intent() ;
					// The numeric id goes out as a string under both class_id and uuid, e.g. id 42
					// gives "42" for each.
					intent.putExtra("class_id", "" + classList.get(position).getId());
					intent.putExtra("name", classList.get(position).getClass_name());
					intent.putExtra("uuid", "" + classList.get(position).getId());
					intent.setClass(MyClassFragment.this.getActivity(), ClassActivity.class);
					startActivity(intent) ;
				} else {
					String message = classList.get(position).getMessage();
					if (message == null || TextUtils.isEmpty(message)) {
						message = "该班不在学习时间之内，不能进行学习";
					}
					DialogUtil.showToastText(getActivity(), message, 0);
				}
			}
		});
	}
	
	/**
	 * Hides all tabs and underlines and turns every label black. Each caller then re-shows tabs
	 * and highlights the chosen one, so reset must come first.
	 */
	public void resetTabs() {
		tabLayout1.setVisibility(View.GONE);
		tabLayout2.setVisibility(View.GONE);
		tabLayout3.setVisibility(View.GONE);
		line01.setVisibility(View.GONE);
		line02.setVisibility(View.GONE);
		line03.setVisibility(View.GONE);
		studyListText.setTextColor(Color.BLACK);
		allClassesText.setTextColor(Color.BLACK);
		myClassesText.setTextColor(Color.BLACK);
	}
	
	public void showSecondAndThirdTabs() {
		tabLayout2.setVisibility(View.VISIBLE);
		tabLayout3.setVisibility(View.VISIBLE);
	}
	
	public void showAllTabs() {
		tabLayout1.setVisibility(View.VISIBLE);
		tabLayout2.setVisibility(View.VISIBLE);
		tabLayout3.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The first tab is shown only when the token's is_class_teacher part equals "1". Any other
	 * value shows tabs 2 and 3 only.
	 */
	public void showTabsByRole() {
		if ("1".equals(isClassTeacher)) {
			showAllTabs();
		} else {
			showSecondAndThirdTabs();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tab 1 pairs relativeLayout01 with studyListText and line01. Tab 3 pairs relativeLayout03
		// with allClassesText and line03.
		case R.id.relativeLayout01:
			resetTabs();
			// Restores role-based visibility after resetTabs hid everything.
			showTabsByRole();
			line01.setVisibility(View.VISIBLE);
			studyListText.setTextColor(getResources().getColor(R.color.blue));
			
			currentTab = 1;
			loadTab(currentTab);
			break;
		case R.id.relativeLayout02:
			resetTabs();
			showTabsByRole();
			line02.setVisibility(View.VISIBLE);
			myClassesText.setTextColor(getResources().getColor(R.color.blue));
			
			currentTab = 2;
			loadTab(currentTab);
			break;
		case R.id.relativeLayout03:
			resetTabs();
			showTabsByRole();
			line03.setVisibility(View.VISIBLE);
			allClassesText.setTextColor(getResources().getColor(R.color.blue));
			
			currentTab = 3;
			loadTab(currentTab);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts user_id and saves the response body to path.
	 */
	public void downloadFile(String url, final String path, final boolean refresh, final int tabIndex) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		mainActivity.loadingDialog.show();
		networkState.getHttpUtils().download(
				HttpMethod.POST, 
				url,
				path,
				params, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> response) {
						// Success and failure both parse the file at path. After a failed request,
						// the list comes from whatever that file already holds from an earlier
						// download.
						refreshList(path, refresh, tabIndex);
						mainActivity.loadingDialog.dismiss();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						refreshList(path, refresh, tabIndex);
						mainActivity.loadingDialog.dismiss();
					}
				});
	}
	
	/**
	 * Maps each tab to a cache file and an endpoint: 1 uses manager_class.json with
	 * teacher_class.do, 2 uses user_class.json with user_class.do, and 3 uses class.json with
	 * clazz.do.
	 */
	private void loadTab(int tabIndex) {
		String url = "";
		switch (tabIndex) {
		case 1:
			cachePath = MyApplication.getUserJsonDir() + "/manager_class.json";
			cacheFlag = defaultFlag;
			url = "https://www.learning-portal.example/tm/device/teacher_class.do";
			break;
		case 2:
			cachePath = MyApplication.getUserJsonDir() + "/user_class.json";
			cacheFlag = defaultFlag;
			url = "https://www.learning-portal.example/tm/device/user_class.do";
			break;
		case 3:
			cachePath = MyApplication.getUserJsonDir() + "/class.json";
			cacheFlag = !defaultFlag;
			url = "https://www.learning-portal.example/tm/device/clazz.do";
			break;
		// Any other index leaves url empty and cachePath at its previous value.
		default:
			break;
		}
		// When offline, the tab's cached file is parsed directly and no request is sent.
		if (networkState.isNetworkAvailable()) {
			downloadFile(url, cachePath, cacheFlag, tabIndex);
		} else {
			refreshList(cachePath, cacheFlag, tabIndex);
		}
	}
    
	private void refreshList(String path, boolean refresh, int tabIndex) {
    	// Empties the old list object before the reference is replaced, so an adapter still
    	// holding it shows no stale rows until setData runs.
    	classList.removeAll(classList);
		classList = new ArrayList<User_Class>();
		classList = jsonParser.parseUserClasses(path, refresh);
		// The tab index lets the adapter render rows for the selected tab.
		adapter.setData(activity, classList, tabIndex);
    	
		mainActivity.loadingDialog.dismiss();
	}
}
