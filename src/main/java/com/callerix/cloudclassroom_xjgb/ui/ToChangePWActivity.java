/*
 * Shows the activity_to_change_pw layout and nothing more; its only behavior comes from
 * BaseActivity and the layout.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.Bundle;

import com.callerix.cloudclassroom_xjgb.R;

public class ToChangePWActivity extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_change_pw);

    }
}
