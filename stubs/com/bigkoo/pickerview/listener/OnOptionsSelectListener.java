// Stand-in for Android-PickerView 4's com.bigkoo.pickerview.listener.OnOptionsSelectListener.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen index of each level (0 for a level not shown) when the picker is submitted. */
public interface OnOptionsSelectListener {

	void onOptionsSelect(int options1, int options2, int options3, View v);
}
