package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.bean.Chat;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private Activity classScreen;

    @Before
    public void openClass() throws Exception {
        classScreen = HomeScreens.myClass();
    }

    private ChatActivity openChat() throws Exception {
        GridView grid = classScreen.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        return Screens.follow(classScreen, ChatActivity.class);
    }

    private static Adapter list(ChatActivity chat) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A classmate (user 3) writes in the class chat through the server. */
    private static void classmateSays(String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.training.example/tm/device/chat!submit.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("relation_id=1&user_id=3&id=0&content=" + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Lists the class's messages, sends one, and sends nothing for an empty box. */
    @Test
    public void listsAndSends() throws Exception {
        ChatActivity chat = openChat();
        Adapter list = list(chat);
        assertTrue(Screens.waitFor(() -> list.getCount() == 2));
        assertEquals("大家好！", ((Chat) list.getItem(0)).getContent());
        assertEquals("欢迎加入进修班。", ((Chat) list.getItem(1)).getContent());
        // A refresh that brings back messages already shown adds none of them again.
        chat.mergeMessages(MyApplication.getUserJsonDir() + "/Hchat.json", 0);
        assertEquals(2, list.getCount());

        EditText box = chat.findViewById(R.id.et_sendmessage);
        box.setText("");
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());

        box.setText("明天见");
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals("", box.getText().toString());
        assertTrue(Screens.waitFor(() -> list.getCount() == 3));
        Chat sent = (Chat) list.getItem(2);
        assertEquals("明天见", sent.getContent());
        assertEquals(1, sent.getUser_id());
        assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());

        // The empty send above stored nothing: a fresh screen lists just the two old and the one new message.
        chat.finish();
        ChatActivity again = openChat();
        assertTrue(Screens.waitFor(() -> list(again).getCount() == 3));
    }

    /** After the album has loaded its like counts, the chat's 5-second refresh still brings a classmate's message. */
    @Test
    public void refreshBringsNewMessagesAfterTheAlbum() throws Exception {
        GridView grid = classScreen.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        PhotoActivity album = Screens.follow(classScreen, PhotoActivity.class);
        GridView photos = ((PullToRefreshGridView) album.findViewById(R.id.gv_photo)).getRefreshableView();
        assertTrue(Screens.waitFor(() -> photos.getChildCount() == 1));
        HomeScreens.loaded(album);

        Adapter list = list(openChat());
        assertTrue(Screens.waitFor(() -> list.getCount() == 2));
        classmateSays("新消息");
        assertTrue(Screens.waitFor(() -> list.getCount() == 3));
    }

    /** The screen shows the newest 20; pulling down shows older ones from the store. */
    @Test
    public void pullLoadsOlderMessages() throws Exception {
        for (int i = 1; i <= 22; i++) {
            classmateSays("消息" + i);
        }
        ChatActivity chat = openChat();
        Adapter list = list(chat);
        assertTrue(Screens.waitFor(() -> list.getCount() == 20));
        assertEquals("消息3", ((Chat) list.getItem(0)).getContent());

        PullToRefreshListView pull = chat.findViewById(R.id.pull_refresh_list);
        pull.getRefreshableView().setSelection(0);
        Screens.idle();
        Screens.pullDown(pull);
        assertTrue(Screens.waitFor(() -> list.getCount() == 24));
        assertEquals("大家好！", ((Chat) list.getItem(0)).getContent());

        // A message that the refresh brings while older ones are read leaves them in view.
        int reading = pull.getRefreshableView().getFirstVisiblePosition();
        classmateSays("最新");
        assertTrue(Screens.waitFor(() -> list.getCount() == 25));
        Screens.idle();
        assertEquals(reading, pull.getRefreshableView().getFirstVisiblePosition());
    }

    /** A load or a send that fails closes the loading dialog and the send spinner. */
    @Test
    public void failedRequestsReleaseTheScreen() throws Exception {
        Screens.unreachable(true);
        try {
            ChatActivity chat = openChat();
            assertTrue(Screens.waitFor(() -> !chat.loadingDialog.isShowing()));
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
            chat.findViewById(R.id.iv_send).performClick();
            assertTrue(Screens.waitFor(() -> chat.findViewById(R.id.pd).getVisibility() == View.GONE));
        } finally {
            Screens.unreachable(false);
        }
    }

    /** The 5-second refresh stops while the chat is out of sight, and the chat catches up when it shows again. */
    @Test
    public void hiddenChatStopsRefreshing() throws Exception {
        GridView grid = classScreen.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, shadowOf(classScreen).getNextStartedActivity()).setup();
        Adapter list = list(screen.get());
        assertTrue(Screens.waitFor(() -> list.getCount() == 2));
        screen.pause().stop();
        classmateSays("新消息");
        Thread.sleep(6000);
        assertTrue(Screens.waitFor(Screens::quiet));
        assertEquals(2, list.getCount());
        screen.restart().resume();
        assertTrue(Screens.waitFor(() -> list.getCount() == 3));
    }
}
