/*
 * Exercises the group screens against the stub server, each started directly from an Intent after
 * a fresh login. GroupActivity's list is filtered by its radio buttons, and each row's quit_image
 * joins or quits that group. A joined row opens GoGroupActivity with a Bundle under "bun". The
 * hub's badge is checked against Notice rows saved for the group's uuid, and its liner1 row opens
 * the member list.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.GroupList;
import com.callerix.cloudclassroom_xjgb.bean.GroupUser;
import com.callerix.cloudclassroom_xjgb.bean.Notice;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups (GroupActivity, GoGroupActivity, and GroupListActivity of a group), started by their Intents; a class's
 * GroupListActivity, its search and PersonDetailActivity are in ClassActivityTest#classmatesAndContactActions.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void fresh() throws Exception {
        // Every test starts from fresh server data and a logged-in user, without opening the home
        // screen.
        Screens.fresh();
        Screens.loggedIn();
    }

    private static List<String> groups(ListView list) {
        return HomeScreens.labels(list, GroupList::getGroup_name);
    }

    @Test
    public void groupActivityListsJoinsQuitsAndOpensTheGroup() throws Exception {
        GroupActivity groups = Screens.start(GroupActivity.class, new Intent());
        ListView list = groups.findViewById(R.id.mList);
        // The default filter shows only the one group the user belongs to; waitFor covers the
        // asynchronous load.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(Arrays.asList("理论学习小组"), groups(list));
        ((RadioButton) groups.findViewById(R.id.allgroup)).setChecked(true);
        // allgroup lists every group, so the second group appears.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals(Arrays.asList("理论学习小组", "法治研讨组"), groups(list));

        // join the second group (its row shows the join button), then quit the first
        list.getAdapter().getView(1, null, list).findViewById(R.id.quit_image).performClick();
        // getView builds a new row for position 1 to click. The item's status turning to 1 shows
        // the join succeeded.
        assertTrue(Screens.waitFor(() -> ((GroupList) list.getAdapter().getItem(1)).getStatus() == 1));
        list.getAdapter().getView(0, null, list).findViewById(R.id.quit_image).performClick();
        // The same button on a joined group quits it, setting status 0.
        assertTrue(Screens.waitFor(() -> ((GroupList) list.getAdapter().getItem(0)).getStatus() == 0));
        ((RadioButton) groups.findViewById(R.id.onjoin)).setChecked(true);
        Screens.idle();
        // onjoin now shows only the group joined above.
        assertEquals(Arrays.asList("法治研讨组"), groups(list));

        // a joined group opens its hub
        list.performItemClick(null, 0, 0);
        Intent hub = shadowOf(groups).getNextStartedActivity();
        assertEquals(GoGroupActivity.class.getName(), hub.getComponent().getClassName());
        // The hub reads the group's name, id and uuid from this Bundle.
        Bundle bun = hub.getBundleExtra("bun");
        assertEquals("法治研讨组", bun.getString("group_name"));
        assertEquals(2, bun.getInt("group_id"));
        assertEquals("g-8c21", bun.getString("uuid"));
    }

    @Test
    public void goGroupShowsTheUnreadBadgeAndOpensTheMembers() throws Exception {
        CourseDatabase db = CourseDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Three notices are saved for uuid g-3f9a, and only the third is read, so two are unread.
        for (int i = 1; i <= 3; i++) {
            Notice n = new Notice();
            n.setId(900 + i);
            n.setUuid("g-3f9a");
            n.setContent("n" + i);
            n.setIs_read(i == 3 ? 1 : 0);
            db.getDbUtils().save(n);
        }
        Bundle bun = new Bundle();
        bun.putString("group_name", "理论学习小组");
        bun.putInt("group_id", 1);
        bun.putString("uuid", "g-3f9a");
        // The hub is started with the same Bundle keys that GroupActivity puts in its Intent.
        GoGroupActivity hub = Screens.start(GoGroupActivity.class, new Intent().putExtra("bun", bun));
        assertEquals("理论学习小组", ((TextView) hub.findViewById(R.id.tv_title)).getText().toString());
        TextView badge = hub.findViewById(R.id.badgeView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // liner1 opens the group's member list.
        hub.findViewById(R.id.liner1).performClick();
        GroupListActivity people = Screens.follow(hub, GroupListActivity.class);
        ListView list = people.findViewById(R.id.mList);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("小组列表", ((TextView) people.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("张明", "王芳"), HomeScreens.labels(list, GroupUser::getRealname));

        // the badge counts only unread notices: one read, one left
        db.markNoticeRead(901);
        // A new hub is started to read the count again.
        hub = Screens.start(GoGroupActivity.class, new Intent().putExtra("bun", bun));
        assertEquals("1", ((TextView) hub.findViewById(R.id.badgeView)).getText().toString());
    }
}
