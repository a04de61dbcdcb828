/*
 * Shows one class notice handed over by the launching intent. onCreate inflates the layout, lets
 * xUtils bind the annotated views, then fills the header, notice title and body from the
 * NoticeBean in the extras; the back icon closes the screen.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.ClassNoticeBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通知详情页
 *
 */
public class ClassNoticeDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.tv_notice_title)
    TextView noticeTitleView;
    @ViewInject(R.id.tv_detail)
    TextView detailView;

    ClassNoticeBean.NoticeBean notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notice_detial);
        // Injection must follow setContentView, because the annotated fields are looked up in the
        // inflated layout.
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        getIntent().getStringExtra("content");
        // The caller must store a ClassNoticeBean.NoticeBean under the key "Serializable";
        // getExtras() returns null when the intent has no extras.
        notice = (ClassNoticeBean.NoticeBean) bundle.getSerializable("Serializable");
        titleView.setText(getResources().getString(R.string.notification_detail));
        noticeTitleView.setText(notice.getTitle());
        detailView.setText(notice.getContent());
    }

    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
