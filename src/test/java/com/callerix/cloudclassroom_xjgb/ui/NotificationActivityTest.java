package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.ClassNoticeBean;
import com.callerix.cloudclassroom_xjgb.bean.Notice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * System notices and a teacher's class notice. Their entry points are hidden in the code (fl_notice is GONE, iv_fabu
 * needs an extra no caller sends), so the screens are started by the Intents the code builds for them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = HomeScreens.home();
    }

    private static Notice notice(int id, String relation, String content) {
        Notice notice = new Notice();
        notice.setId(id);
        notice.setUuid(relation);
        notice.setContent(content);
        notice.setCreate_time("2024-05-0" + id);
        return notice;
    }

    private String badge() throws InterruptedException {
        HomeScreens.tab(main, 1);
        HomeScreens.tab(main, 0);
        TextView badge = main.findViewById(R.id.badgeView);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The home badge counts the unread system notices; reading one opens its text and marks it read. */
    @Test
    public void noticesShowTheirUnreadCountAndText() throws Exception {
        // Nothing in the code fills the notice table (the push callback's reply is never read); rows are stored here.
        main.dbUtils.saveAll(Arrays.asList(notice(1, main.loginName, "本周六晚系统维护。"),
                notice(2, main.loginName, "新课程已上线。"), notice(3, "1", "班级通知")));
        assertEquals("2", badge());

        Intent intent = new Intent(main, NotificationActivity.class).putExtra("relation_id", main.loginName);
        NotificationActivity list = Screens.start(NotificationActivity.class, intent);
        assertEquals(View.GONE, list.findViewById(R.id.iv_fabu).getVisibility());
        AdapterView<?> rows = list.findViewById(R.id.mListView);
        assertEquals(Arrays.asList("新课程已上线。", "本周六晚系统维护。"), HomeScreens.labels(rows, Notice::getContent));

        HomeScreens.click(rows, 0);
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_notificationDot).getVisibility());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_notificationDot).getVisibility());
        NotificationDetailActivity detail = HomeScreens.next(list, NotificationDetailActivity.class);
        assertEquals("新课程已上线。", ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("1", badge());
    }

    private FabuActivity publish(String classId, String text) throws InterruptedException {
        Intent intent = new Intent(main, FabuActivity.class).putExtra("class_id", classId);
        FabuActivity fabu = Screens.start(FabuActivity.class, intent);
        ((EditText) fabu.findViewById(R.id.et_advise)).setText(text);
        fabu.findViewById(R.id.tv_fabu).performClick();
        HomeScreens.loaded(fabu);
        return fabu;
    }

    /** A class teacher publishes a notice to his class; it is then among the class's notices. */
    @Test
    public void teacherPublishesANoticeToHisClass() throws Exception {
        FabuActivity fabu = publish("1", "明天上午九点集合。");
        assertEquals("发布成功!", Screens.toast());
        assertTrue(fabu.isFinishing());

        ClassNoticeActivity notices = Screens.start(ClassNoticeActivity.class, new Intent(main, ClassNoticeActivity.class).putExtra("class_id", "1"));
        HomeScreens.loaded(notices);
        List<String> texts = HomeScreens.labels(notices.findViewById(R.id.mListView), ClassNoticeBean.NoticeBean::getContent);
        assertTrue(texts.toString(), texts.contains("明天上午九点集合。"));

        // Empty text asks for content and sends nothing; without a class (as GoGroupActivity opens the list) the
        // server refuses and the text stays.
        FabuActivity empty = publish("1", "");
        assertEquals(main.getString(R.string.content_not_null), Screens.alert());
        assertFalse(empty.isFinishing());

        FabuActivity noClass = publish(null, "通知");
        assertEquals("发布失败!", Screens.toast());
        assertFalse(noClass.isFinishing());
        assertEquals("通知", ((EditText) noClass.findViewById(R.id.et_advise)).getText().toString());
    }
}
