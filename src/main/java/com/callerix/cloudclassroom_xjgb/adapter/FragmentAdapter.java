/*
 * Serves a fixed list of fragments to a view pager by index, and sends refresh events to the
 * fragment they are meant for, chosen by its type.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.callerix.cloudclassroom_xjgb.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_xjgb.ui.fragment.EvaluateFragmentOne;

import java.util.ArrayList;
import java.util.List;

/**	页面适配器
 * @ClassName: FragmentAdapter
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments = new ArrayList<>();
	
	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	/**
	 * Calls onDownloadStateChanged on a DirectoryFragment or onLoadMore on an EvaluateFragmentOne,
	 * passing the same flag, refresh and index. Other objects are ignored. The return value is
	 * PagerAdapter's default item position, POSITION_UNCHANGED, so the pager keeps the page where
	 * it is.
	 */
	public int refreshFragment(Object object,boolean flag, int refresh, int index){
		if (object instanceof DirectoryFragment) {
			DirectoryFragment directoryFragment = (DirectoryFragment) object;
			directoryFragment.onDownloadStateChanged(flag, refresh, index);
		} else if (object instanceof EvaluateFragmentOne) {
			EvaluateFragmentOne evaluateFragment = (EvaluateFragmentOne) object;
			evaluateFragment.onLoadMore(flag, refresh, index);
		}
		return super.getItemPosition(object);
	}
}
