/*
 * Lists the notices stored in the local database for the topic id passed as "relation_id". A tap
 * marks that notice read and opens NotificationDetailActivity with its content. The publish button
 * is shown only when the "fabu" extra is true and the inherited pendingUrl is neither null nor
 * "0"; tapping it opens FabuActivity with the incoming "class_id" extra. Views and both click
 * handlers are bound by ViewUtils.inject, which must run after setContentView so the ids exist.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.NoticeAdapter2;
import com.callerix.cloudclassroom_xjgb.bean.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.iv_fabu)
    ImageView addButton;
    @ViewInject(R.id.mListView)
    ListView listView;

    private List<Notice> notices = new ArrayList<Notice>();
    private NoticeAdapter2 noticeAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ViewUtils.inject(this);
        titleView.setText(getResources().getString(R.string.notification));
        String topicId = getIntent().getStringExtra("relation_id");


        boolean showFabu = getIntent().getBooleanExtra("fabu", false);

        // Any one of the three conditions hides the button, e.g. with fabu true but pendingUrl "0"
        // it stays hidden.
        if (!showFabu || pendingUrl == null || pendingUrl.equals("0")) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        noticeAdapter = new NoticeAdapter2(this, notices);
        listView.setAdapter(noticeAdapter);

        listView.setOnItemClickListener(new NoticeItemClickListener());

        // The adapter was built on the empty initial list; the database result is handed to it
        // only when it holds at least one notice, so a null or empty result leaves the list empty.
        notices = databaseManager.findNotices(topicId);
        if (notices != null && notices.size() > 0) {
            noticeAdapter.setNotices(notices);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.iv_fabu})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_fabu:
                String classId = getIntent().getStringExtra("class_id");
                Intent intent = new Intent(NotificationActivity.this, FabuActivity.class);
                intent.putExtra("class_id", classId);
                startActivity(intent);
                break;

        }

    }


    private class NoticeItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position is looked up in the notices field, which after onCreate holds the database
            // result; the read state is stored first, then the list is redrawn.
            databaseManager.markNoticeRead(notices.get(position).getId());
            noticeAdapter.notifyDataSetChanged();
            Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
            intent.putExtra("content", notices.get(position).getContent());
            startActivity(intent);

        }

    }


}
