/*
 * Shows the notice text passed in the "content" extra under a fixed notification-detail title,
 * with a back button that closes the screen; ViewUtils.inject binds both text views and the click
 * handler after the layout is set.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NotificationDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.tv_detail)
    TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detial);
        ViewUtils.inject(this);
        String content = getIntent().getStringExtra("content");

        titleView.setText(getResources().getString(R.string.notification_detail));
        // A missing extra gives null, which TextView shows as empty text.
        contentView.setText(content);
    }


    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


}
