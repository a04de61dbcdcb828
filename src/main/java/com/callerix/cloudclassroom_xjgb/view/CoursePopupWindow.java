/*
 * Activity whose click handler matches the requiredCourse id but takes no action for it or for any
 * other view.
 */
package com.callerix.cloudclassroom_xjgb.view;

import android.view.View;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.ui.BaseActivity;

public class CoursePopupWindow extends BaseActivity implements View.OnClickListener{
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
			case R.id.requiredCourse:
				
				break;
	
			default:
				break;
		}
		
	}
}
