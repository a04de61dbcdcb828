/*
 * Inflates the activity_mu_pdf layout and does nothing else; no document is opened in this class.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.os.Bundle;

import com.callerix.cloudclassroom_xjgb.R;

/**
 * PDF文件预览界面Activity
 */

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mu_pdf);
    }
}
