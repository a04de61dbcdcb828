/*
 * Shows a grid of course categories above a row of year tabs, an all/micro-course radio pair and a
 * grid of subjects, and opens a course list when a subject is tapped. Data comes from POST
 * downloads written to JSON files under the user JSON directory and is always parsed back from
 * those files, so a failed download falls back to whatever file is cached. At creation the
 * category file is fetched, its first category is taken as selected, and that category's subject
 * file is fetched and parsed into allSubjects. The year tabs, the radio pair and category taps
 * share the year, year2 and courseType fields and rebuild the shown subjects list from
 * allSubjects. The host must be MainActivity, whose loading dialog is shown before network loads
 * and dismissed when they end.
 */
package com.callerix.cloudclassroom_xjgb.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.CategoryAdapter;
import com.callerix.cloudclassroom_xjgb.adapter.SubjectAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Category;
import com.callerix.cloudclassroom_xjgb.bean.CategoryGroupBean;
import com.callerix.cloudclassroom_xjgb.bean.Subject;
import com.callerix.cloudclassroom_xjgb.bean.SubjectBean;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.ui.CourseListActivity;
import com.callerix.cloudclassroom_xjgb.ui.MainActivity;
import com.callerix.cloudclassroom_xjgb.ui.SerachActivity;
import com.callerix.cloudclassroom_xjgb.view.MyGridView;
import com.callerix.cloudclassroom_xjgb.view.MyLScrollView;
import com.callerix.cloudclassroom_xjgb.view.ScrollListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements OnClickListener,
		ScrollListener {
	private MyGridView categoryGrid;
	private CategoryAdapter categoryAdapter;
	private SubjectAdapter subjectAdapter;
	/**
	 * Cache files that the downloads write and the parsers read; subjectJsonPath is repointed each
	 * time a different category is loaded.
	 */
	private String categoryJsonPath, subjectJsonPath;
	private HorizontalScrollView horizontalScroll;
	private LinearLayout tabContent;
	/**
	 * One inflated tab per entry of years, in the same order, so a tab click can reset every tab's
	 * style before highlighting its own.
	 */
	private ArrayList<View> tabViews;
	private RadioGroup radioGroup;
	private RadioButton miButton, allButton;
	/**
	 * Year strings from DateUtils with index 0 overwritten by year_label, so the first tab stands
	 * for no year filter.
	 */
	private String[] years;
	private View rootView;
	private MyLScrollView scrollView;
	/**
	 * Only measured, as part of the scroll threshold in onScrollChanged.
	 */
	private LinearLayout tempLayout;
	private MainActivity mainActivity;
	private Activity activity2;
	@ViewInject(R.id.tv_suspension)
	private TextView tv_suspension;
	private ImageView iv_search;
	@ViewInject(R.id.gview)
	private MyGridView gridView;
	/**
	 * Filled from the first category group of the parsed category file; selectedIndex indexes into
	 * it.
	 */
	private List<Category> categories = new ArrayList<Category>();
	/**
	 * The filtered list handed to subjectAdapter; every filter pass replaces it with a new list
	 * built from allSubjects.
	 */
	private List<Subject> subjects = new ArrayList<Subject>();
	/**
	 * The unfiltered subjects of the last parsed subject file, the source of every filter pass.
	 */
	private List<Subject> allSubjects = new ArrayList<Subject>();
	/**
	 * Stays 0, the first category, until a category is tapped.
	 */
	protected int selectedIndex = 0;
	/**
	 * Sentinel year value meaning no year filter; each year test passes when year equals it.
	 */
	private String year_label = "所有年份";
	/**
	 * year is the display form used in the floating label (tab year plus suffix), year2 the raw
	 * prefix matched against each subject's create_time.
	 */
	private String year = year_label, year2 = year_label;
	/**
	 * Set by the radio pair; a year tab click checks it to decide whether to keep only subjects of
	 * type 2.
	 */
	private String courseType = "全部";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity2=activity;
		mainActivity = (MainActivity)getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_category, null);
		// Fills the @ViewInject fields, including gridView, which is used further down without a
		// findViewById of its own.
		ViewUtils.inject(this, rootView);
		iv_search =(ImageView) rootView.findViewById(R.id.iv_search);
		tv_suspension = (TextView)rootView.findViewById(R.id.tv_suspension);
		tv_suspension.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		scrollView = (MyLScrollView)rootView.findViewById(R.id.myscroll);
		tempLayout = (LinearLayout)rootView.findViewById(R.id.ll_temp);
		scrollView.setScrollListener(this);
		// The adapter starts on the empty subjects list; later filter passes give it new lists
		// through setSubjects.
		subjectAdapter = new SubjectAdapter(activity2,
				subjects);
		// Creates categoryAdapter, which loadUserInfo needs, so it must run before any load
		// starts; the offline path reaches loadUserInfo synchronously.
		initViews();
		
		gridView.setAdapter(subjectAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Subject s = (Subject) subjectAdapter.getItem(position);
				Intent intent = new Intent(activity2,CourseListActivity.class);
				// The type extra depends only on the name of the currently selected category, set
				// in loadUserInfo or on a category tap.
				if(categoryName.equals("高层讲坛")){
					intent.putExtra("type", 12);
				}else{
					intent.putExtra("type", 8);
				}
				intent.putExtra("subject_id", s.getId());
				intent.putExtra("name", "课程列表");
				startActivity(intent);
			}
		});
		categoryJsonPath = MyApplication.getUserJsonDir() + "/category.json";
		// Offline, the cached category file is read directly and no loading dialog is shown.
		if (networkState.isNetworkAvailable()) {
			mainActivity.loadingDialog.show();
			downloadCategories();
		} else {
			loadUserInfo();
		}
		return rootView;
	}
	@Override
	public void onStart() {
		// Each return to the screen resets the year and type filters to "all", along with the
		// highlighted tab, the radio pair and the shown list.
		super.onStart();
		year = year_label;
		year2 = year_label;
		courseType = "全部";
		initYearTabs();
		subjects = new ArrayList<Subject>(allSubjects);
		subjectAdapter.setSubjects(subjects);
		allButton.setChecked(true);
	}

	/**
	 * For a category named "A" and the 2019 tab selected, the text becomes "A-2019年"; with no year
	 * filter it ends in year_label.
	 */
	private void setSuspensionText() {
		if (selectedIndex < categories.size()) {
			tv_suspension.setText(categories.get(selectedIndex).getName()+"-"+year);
		}
	}
	/**
	 * Posts the user id and saves the response body to categoryJsonPath; both callbacks end in
	 * loadUserInfo unless no cached file exists.
	 */
	private void downloadCategories() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		networkState
				.getHttpUtils()
				.download(HttpMethod.POST,
						"https://www.training-portal.example/tm/device/category.do", categoryJsonPath,
						params, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								loadUserInfo();
							}
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// A stale file from an earlier run is still used, so a failed
								// download only shows an error when nothing was ever cached.
								if (FileUtil.exists(categoryJsonPath)) {
									loadUserInfo();
								} else {
									if (mainActivity.loadingDialog !=null
											&& mainActivity.loadingDialog.isShowing()) {
										mainActivity.loadingDialog.dismiss();
									}
									
									DialogUtil
											.showToast(
													activity2,
													R.string.dialog_updating_err,
													Toast.LENGTH_SHORT);
								}
							}
						});
	}
	/**
	 * Parses the cached category file; only a status of 1 is accepted, and a parse error is
	 * treated like a missing file, just dismissing the dialog.
	 */
	protected void loadUserInfo() {
		String json = FileUtil.readFile(categoryJsonPath);
		CategoryGroupBean categoryGroupBean = null;
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			try {
				categoryGroupBean = gson.fromJson(json, CategoryGroupBean.class);
			} catch (JsonParseException e) {
				categoryGroupBean = null;
			}
			if (categoryGroupBean != null && categoryGroupBean.getStatus() == 1) {
				categories = categoryGroupBean.getCategory_group().get(0)
						.getCategory();
				// Assumes the first group holds at least one category; the first one becomes the
				// selected category at start.
				int categoryId = categories.get(0).getId();
				categoryName = categories.get(0).getName();
				categoryAdapter.setCategories(categories);
				// One cache file per category id, for example id 5 gives "<json
				// dir>/5_subject.json", so switching categories offline reads that category's own
				// file.
				subjectJsonPath = MyApplication.getUserJsonDir() + "/"
						+ categoryId + "_subject.json";
				if (networkState.isNetworkAvailable()) {
					loadSubjectsByCategory( categoryId);
				}else{
					if (mainActivity.loadingDialog !=null
							&& mainActivity.loadingDialog.isShowing()) {
						mainActivity.loadingDialog.dismiss();
					}
					loadSubjectData();
				}
			}else{
				if (mainActivity.loadingDialog !=null
						&& mainActivity.loadingDialog.isShowing()) {
					mainActivity.loadingDialog.dismiss();
				}
			}
		} else {
			if (mainActivity.loadingDialog !=null
					&& mainActivity.loadingDialog.isShowing()) {
				mainActivity.loadingDialog.dismiss();
			}
		}
	}
	private String categoryName = "全部";
	/**
	 * Category id 0 is served by the micro-course endpoint, any other id by the general subject
	 * endpoint.
	 */
	private void loadSubjectsByCategory( int categoryId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("category_id", categoryId + "");
		String url;
		if (categoryId == 0) {
			url = "https://www.training-portal.example/tm/device/subject!microcourse.do";
		} else {
			url = "https://www.training-portal.example/tm/device/subject.do";
		}
		networkState.getHttpUtils().download(HttpMethod.POST, url, subjectJsonPath,
				params, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (mainActivity.loadingDialog !=null &&mainActivity.loadingDialog.isShowing()) {
							mainActivity.loadingDialog.dismiss();
						}
						loadSubjectData();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mainActivity.loadingDialog !=null
								&& mainActivity.loadingDialog.isShowing()) {
							mainActivity.loadingDialog.dismiss();
						}
						// As with categories, a failed download still shows a previously cached
						// subject file for this category.
						if (FileUtil.exists(subjectJsonPath)) {
							loadSubjectData();
						} else {
							DialogUtil
									.showToast(
											activity2,
											R.string.dialog_updating_err,
											Toast.LENGTH_SHORT);
						}
					}
				});
	}
	/**
	 * Parses the cached subject file and shows every subject; the current year and type filters
	 * are not applied here.
	 */
	protected void loadSubjectData() {
		String json;
		json = FileUtil.readFile(subjectJsonPath);
		SubjectBean subjectBean = null;
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			try {
				subjectBean = gson.fromJson(json, SubjectBean.class);
			} catch (JsonParseException e) {
				subjectBean = null;
			}
			if (subjectBean != null && subjectBean.getStatus() == 1) {
				allSubjects = subjectBean.getSubject();
				// subjects is a separate copy, so later filter passes can replace it without
				// touching allSubjects.
				subjects = new ArrayList<Subject>();
				subjectAdapter.notifyDataSetChanged();
				subjects.addAll(allSubjects);
				subjectAdapter.setSubjects(subjects);

			} else {
				DialogUtil.showToast(activity2, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		} else {
			DialogUtil.showToast(activity2, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
	}

	private void initViews() {
		
		categoryGrid = (MyGridView) rootView
				.findViewById(R.id.gv_category);
		horizontalScroll = (HorizontalScrollView) rootView
				.findViewById(R.id.hsv_view);
		tabContent = (LinearLayout) rootView.findViewById(R.id.hsv_content);
		horizontalScroll.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.ll_tv);
		radioGroup.setBackgroundResource(R.drawable.border1);
		miButton = (RadioButton) rootView.findViewById(R.id.tv_mic_class);
		allButton = (RadioButton) rootView.findViewById(R.id.tv_all);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tv_all:
                         courseType="全部";
					allButton
							.setBackgroundResource(R.drawable.background_all);
					miButton.setBackgroundResource(R.drawable.background_right);
					// Shows the selected category with the year once categories are loaded.
					setSuspensionText();
					// Keeps a subject when no year is chosen or its create_time begins with year2,
					// e.g. year2 "2019" keeps a create_time of "2019-03-01".
					subjects = new ArrayList<Subject>();
					subjectAdapter.notifyDataSetChanged();
					for (int i = 0; i < allSubjects.size(); i++) {
						String create_time=allSubjects.get(i).getCreate_time();
						if (create_time
								.startsWith(year2)||year.equals(year_label)) {
							subjects.add(allSubjects.get(i));
						}
					}
					subjectAdapter.setSubjects(subjects);
					break;
				case R.id.tv_mic_class:
					courseType="微课";
					miButton
							.setBackgroundResource(R.drawable.background_mic);
					allButton.setBackgroundResource(R.drawable.background_left);
					setSuspensionText();
					subjects = new ArrayList<Subject>();
					subjectAdapter.notifyDataSetChanged();
					for (int i = 0; i < allSubjects.size(); i++) {
						String create_time=allSubjects.get(i).getCreate_time();
						int type = allSubjects.get(i).getType();
						// Same year test as the all case, plus only subjects of type 2.
						if ((year.equals(year_label)
								|| create_time.startsWith(year2))
								&& type==2) {
							subjects.add(allSubjects.get(i));
						}
					}
					subjectAdapter.setSubjects(subjects);
					break;
				default:
					break;
				}

			}

		});
		// Built after the radio listener and before categoryAdapter; the year tabs do not depend
		// on categories.
		initYearTabs();

		categoryAdapter = new CategoryAdapter(getActivity(), categories);
		categoryGrid.setAdapter(categoryAdapter);
		setCategoryClickListener();
	}

	/**
	 * Rebuilds every tab and highlights the first, but leaves year and year2 as they are; callers
	 * reset those themselves, as onStart and refreshSubjects do.
	 */
	private void initYearTabs() {
		tabContent.removeAllViews();
		tabViews = new ArrayList<View>();
		years = DateUtils.getYearsAscending();
		years[0] = year_label;
		for (int i = 0; i < years.length; i++) {
			final int j = i;
			View view = LayoutInflater.from(activity2).inflate(
					R.layout.item_linearlayout, null);
			final TextView tv = (TextView) view.findViewById(R.id.tv_item);
			final View view_bottom = view.findViewById(R.id.tv_bottom);
			// The first tab shows year_label alone; other tabs get the year suffix, matching the
			// value later stored in year.
			if (i == 0) {
				tv.setText(years[0]);
			} else {
				tv.setText(years[i] + "年");
			}

			tv.setGravity(Gravity.CENTER);
			tabViews.add(view);
			// Each tab is a fixed fraction of the screen width: 1/14 below 1280 px, 1/16
			// otherwise, so widths 1120 and 1280 both give 80 px tabs.
			if (MyApplication.getScreenWidth() < 1280) {
				tabContent.addView(view,
						(int) (MyApplication.getScreenWidth() / 14 + 0.5f),
						LayoutParams.MATCH_PARENT);
			} else {
				tabContent.addView(view,
						(int) (MyApplication.getScreenWidth() / 16 + 0.5f),
						LayoutParams.MATCH_PARENT);
			}
			// Every tab starts in the unselected style; only the first is then switched to the
			// selected style.
			view_bottom.setVisibility(View.GONE);
			tv.setTextAppearance(activity2, R.style.Variable_date);
			view_bottom.setVisibility(View.GONE);
			if (j == 0) {
				tv.setTextAppearance(activity2, R.style.VariableCheck_date);
				view_bottom.setVisibility(View.VISIBLE);
			}

			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Scrolls so the tab before the tapped one sits at the left edge; for the
					// first tab the negative target is clamped to the start.
					horizontalScroll
							.smoothScrollTo((j - 1)
									* (int) (MyApplication.getScreenWidth() / (MyApplication.getScreenWidth() < 1280 ? 14 : 16) + 0.5f),
									0);
					// Clears the highlight on all tabs so only the tapped one ends up selected.
					for (View views : tabViews) {
						TextView textview = (TextView) views
								.findViewById(R.id.tv_item);
						View viewbottom = views
								.findViewById(R.id.tv_bottom);
						textview.setTextAppearance(activity2,
								R.style.Variable_date);
						viewbottom.setVisibility(View.GONE);
					}
					if (j == 0) {
						year = year_label;
						year2 = year_label;
						setSuspensionText();
					} else {
						year = years[j] + "年";
						year2 = years[j];
						setSuspensionText();
					}
					tv.setTextAppearance(activity2, R.style.VariableCheck_date);
					view_bottom.setVisibility(View.VISIBLE);
					subjects = new ArrayList<Subject>();
					subjectAdapter.notifyDataSetChanged();
					// Applies the chosen year together with the current courseType, so the
					// micro-course choice survives a year change.
					for (int i = 0; i < allSubjects.size(); i++) {
						String create_time=allSubjects.get(i).getCreate_time();
						int type = allSubjects.get(i).getType();
						if(courseType.equals("微课")){
						if ((year.equals(year_label)
								|| create_time.startsWith(year2))&&type==2) {
							subjects.add(allSubjects.get(i));
						}}else{
							if (create_time.startsWith(year2)||year.equals(year_label)) {
								subjects.add(allSubjects.get(i));
							}
						}

					}
					subjectAdapter.setSubjects(subjects);
				}
			});
		}
	}

	/**
	 * Tapping a category makes it current, fetches its subject file when online, and always ends
	 * in refreshSubjects.
	 */
	private void setCategoryClickListener() {
		categoryGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				categoryAdapter.setSelectedPosition(position);
				int categoryId = categories.get(position).getId();
				categoryName = categories.get(position).getName();
				horizontalScroll.setVisibility(View.VISIBLE);
				String url;
				// Same endpoint choice as loadSubjectsByCategory: id 0 uses the micro-course
				// endpoint.
				if (categoryId == 0) {
					url = "https://www.training-portal.example/tm/device/subject!microcourse.do";
				} else {
					url = "https://www.training-portal.example/tm/device/subject.do";
				}
				// Repointed before the request so refreshSubjects reads this category's file,
				// whether freshly downloaded or cached.
				subjectJsonPath = MyApplication.getUserJsonDir() + "/"
						+ categoryId + "_subject.json";
				if (networkState.isNetworkAvailable()) {
					mainActivity.loadingDialog.show();
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", userId);
					params.addBodyParameter("category_id", categoryId + "");
					networkState.getHttpUtils().download(HttpMethod.POST, url,
							subjectJsonPath, params,
							new RequestCallBack<File>() {
								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									if (mainActivity.loadingDialog !=null
											&&mainActivity.loadingDialog.isShowing()) {
										mainActivity.loadingDialog.dismiss();
									}
									// Success and failure both refresh from the file, so a failed
									// download still shows any earlier cached copy.
									refreshSubjects();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									if (mainActivity.loadingDialog !=null
											&& mainActivity.loadingDialog.isShowing()) {
										mainActivity.loadingDialog.dismiss();
									}
									refreshSubjects();
								}
							});
				} else {
					refreshSubjects();
				}
			}
		});
	}

	/**
	 * Reloads allSubjects from the current subject file and resets the filters to all; an empty or
	 * unreadable file clears both lists and the tabs.
	 */
	public void refreshSubjects() {
		String json = FileUtil.readFile(subjectJsonPath);
		SubjectBean subjectBean = null;
		Gson gson = null;
		gson = new Gson();
		// Empty text leaves an empty grid with the first tab highlighted.
		if (TextUtils.isEmpty(json)) {
			allSubjects = new ArrayList<Subject>();
			subjects = new ArrayList<Subject>();
			subjectAdapter.notifyDataSetChanged();
			initYearTabs();
			subjectAdapter.setSubjects(subjects);
		} else {
			try {
				subjectBean = gson.fromJson(json, SubjectBean.class);
			} catch (JsonParseException e) {
				subjectBean = null;
			}
			if (subjectBean != null && subjectBean.getStatus() == 1) {
				subjects = new ArrayList<Subject>();
				subjectAdapter.notifyDataSetChanged();
				allSubjects = subjectBean.getSubject();
				initYearTabs();
				// Reset after the tabs are rebuilt so the first, highlighted tab matches; since
				// year now starts with year_label, the loop keeps every subject whatever year2
				// still holds.
				year=year_label;
				courseType="全部";
				for (int i = 0; i < allSubjects.size(); i++) {
				
					if (allSubjects.get(i).getCreate_time()
							.startsWith(year2)||year.startsWith(year_label)) {
						subjects.add(allSubjects.get(i));
					}
				}
				subjectAdapter.setSubjects(subjects);
				// Fires the radio listener only if the check state changes; that listener filters
				// the list too, so it runs after the list is built and rebuilds it, not adds to it.
				allButton.setChecked(true);
			} else {
				// A parse error or a status other than 1 is handled like an empty file.
				allSubjects = new ArrayList<Subject>();
				subjects = new ArrayList<Subject>();
				subjectAdapter.notifyDataSetChanged();
				initYearTabs();
				subjectAdapter.setSubjects(subjects);
			}
		}
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY) {
		// The floating label appears once the scroll offset reaches the combined heights of the
		// category grid and tempLayout, and hides again above that.
		if (scrollY >= categoryGrid.getHeight() + tempLayout.getHeight()) {
			tv_suspension.setVisibility(View.VISIBLE);
			tv_suspension.setText(categories.get(selectedIndex).getName()+"-"+year);
			
		} else {
			tv_suspension.setVisibility(View.GONE);
		}

	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_suspension:
			// Tapping the floating label jumps the scroll view back to the top, which also hides
			// the label through onScrollChanged.
			scrollView.setScrollY(0);
			break;
		case R.id.iv_search:
			Intent intent=new Intent();
			startActivity(new Intent(getActivity(), SerachActivity.class));
			break;
		default:
			break;
		}
		
	}
}
