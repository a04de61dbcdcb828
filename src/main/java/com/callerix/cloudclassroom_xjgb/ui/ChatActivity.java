/*
 * Chat screen for one relation, taken from the "uuid" extra. Server replies are downloaded as JSON
 * files, parsed by ServerDataParser into the course database or into Chat lists, and shown from an
 * in-memory list sorted by MyComparator. onStart does one full load, or reads from the database
 * when offline, then polls every five seconds. Sending posts the typed text. Poll and send replies
 * pass through mergeMessages, which drops deleted ids, adds new chats, sorts again and scrolls
 * only if the user was at the bottom. Pulling down reloads a larger page of older chats from the
 * database.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.ChatAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Chat;
import com.callerix.cloudclassroom_xjgb.bean.MyComparator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private TimerTask refreshTask;
	private List<Chat> messages = new ArrayList<Chat>();
	private ChatAdapter adapter;
	/**
	 * Message code that the handler uses to run mergeMessages for poll replies; the handler is
	 * created with the activity, so it runs on the UI thread.
	 */
	private final static int SHOW = 200;
	private InputMethodManager inputMethodManager2;
	private FrameLayout progressContainer;

	private EditText inputEdit;
	private ListView listView;

	private PullToRefreshListView pullRefreshList;

	private final Timer timer = new Timer();
	/**
	 * True while the last row is visible, as tracked by the scroll listener; it decides whether
	 * merges jump to the newest message.
	 */
	private boolean autoScroll;
	/**
	 * Text of the send in progress, read by loadMessages in mode 2.
	 */
	private String pendingContent;
	private int lastMessageId;
	private String relationUuid;
	/**
	 * Rows per database page: the first load shows 20, and each pull-down asks for 20 more.
	 */
	private int pageSize = 20;
	/**
	 * Overwritten by each loadMessages call, and the handler's merge reads whatever path was set
	 * last.
	 */
	String cachePath;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW) {
				mergeMessages(cachePath, SHOW);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputMethodManager2 = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		relationUuid = this.getIntent().getStringExtra("uuid");
		initViews();
	}

	private void initViews() {
		TextView titleText = (TextView) this.findViewById(R.id.tv_title);
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		titleText.setText(this.getIntent().getStringExtra("name"));
		progressContainer = (FrameLayout) this.findViewById(R.id.pd);
		((ImageView) findViewById(R.id.iv_send)).setOnClickListener(this);
		inputEdit = (EditText) this.findViewById(R.id.et_sendmessage);
		inputEdit.setOnClickListener(this);

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = pullRefreshList.getRefreshableView();

		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		autoScroll = true;
		adapter = new ChatAdapter(this, messages, deviceCode);
		listView.setAdapter(adapter);
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// Example: first visible 10 plus 8 visible equals a total of 18, so the bottom is
				// visible and autoScroll is true.
				int lastItemId = firstVisibleItem + visibleItemCount;
				if (lastItemId == totalItemCount) {
					autoScroll = true;
				} else {
					autoScroll = false;
				}
			}
		});
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new LoadMoreTask().execute();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Online, the load asks for records newer than the highest stored id. Offline, the newest
		// pageSize rows come from the database, and an empty list gives a selection of -1.
		if (httpHelper.isNetworkAvailable()) {
			lastMessageId = this.databaseManager.getLatestChatId(""
					+ relationUuid);
			loadingDialog.show();
			loadMessages(lastMessageId, 1);
		} else {
			messages = this.databaseManager.findRecentChats(pageSize,
					relationUuid);
			MyComparator simlpleSelector = new MyComparator();
			Collections.sort(messages, simlpleSelector);
			adapter.setChats(messages);
			listView.setSelection(messages.size() - 1);
		}

		// Cancels any earlier poll before scheduling a new one, so repeated starts never stack
		// pollers on the shared timer.
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				lastMessageId = databaseManager.getLatestChatId(""
						+ relationUuid);
				loadMessages(lastMessageId, 0);
			}
		};
		timer.schedule(refreshTask, 5000, 5000);// 5秒刷新数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			inputMethodManager2.hideSoftInputFromWindow(v.getWindowToken(), 0);
			ChatActivity.this.finish();
			break;

		case R.id.iv_send:
			// Empty text is ignored. Otherwise the input is cleared and the id of the last shown
			// message goes to the server, for example 57 when the list ends at id 57, or 0 when
			// the list is empty.
			pendingContent = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(pendingContent)) {
				progressContainer.setVisibility(View.VISIBLE);
				inputEdit.setText("");
				if (messages.size() > 0)
					lastMessageId = messages.get(messages.size() - 1).getId();
				else
					lastMessageId = 0;
				loadMessages(lastMessageId, 2);
			}
			break;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the task is cancelled here; the Timer lives until onDestroy because a cancelled
		// Timer can never schedule again, and onStart schedules a new task.
		refreshTask.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		refreshTask.cancel();
		timer.cancel();
	}

	/**
	 * 从服务器加载Chat记录
	 * 
	 * @param id
	 *            查询比此ID大的记录
	 * @param mode
	 *            请求标记 1：首次加载，0：定时刷新，2：提交聊天消息
	 */
	public void loadMessages(final int id, final int mode) {
		// mode 2 posts the pending text with the user id to the submit endpoint and caches the
		// reply as Mychat.json. Modes 0 and 1 fetch records above id with count 9999999 and type
		// "2" into Hchat.json.
		RequestParams params = new RequestParams();
		String requestAddress;
		if (mode == 2) {
			params.addBodyParameter("relation_id", "" + relationUuid);
			params.addBodyParameter("user_id", "" + userId);
			params.addBodyParameter("content", pendingContent);
			params.addBodyParameter("id", "" + id);
			requestAddress = "https://www.training.example/tm/device/chat!submit.do";
			cachePath = MyApplication.getUserJsonDir() + "/Mychat.json";
		} else {
			params.addBodyParameter("relation_id", "" + relationUuid);
			params.addBodyParameter("id", "" + id);
			params.addBodyParameter("count", "9999999");
			params.addBodyParameter("type", "2");
			requestAddress = "https://www.training.example/tm/device/chat.do";
			cachePath = MyApplication.getUserJsonDir() + "/Hchat.json";

		}

		// The reply body is written to cachePath before onSuccess runs, and every later step reads
		// it from that file.
		httpHelper.getHttpUtils().download(
				HttpRequest.HttpMethod.POST, requestAddress, cachePath, params,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						loadingDialog.dismiss();
						// Poll replies go through the handler, the first load saves into the
						// database and reloads one page, and a send reply is merged directly.
						if (mode == 0) {
							handler.sendEmptyMessage(SHOW);
						} else if (mode == 1) {
							// 第一次加载，直接读取数据
							chatCacheManager.saveChats(cachePath,
									databaseManager, relationUuid);
							messages = databaseManager.findRecentChats(
									pageSize, relationUuid);
							MyComparator simlpleSelector = new MyComparator();
							Collections.sort(messages, simlpleSelector);
							adapter.setChats(messages);
							listView.setSelection(messages.size() - 1);
						} else if (mode == 2) {
							mergeMessages(cachePath, 2);
						}
						pullRefreshList.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the screen falls back to the newest pageSize rows from the
						// database and hides both progress indicators.
						loadingDialog.dismiss();
						progressContainer.setVisibility(View.GONE);
						messages = databaseManager.findRecentChats(pageSize,
								relationUuid);
						MyComparator simlpleSelector = new MyComparator();
						Collections.sort(messages, simlpleSelector);
						adapter.setChats(messages);
						listView.setSelection(messages.size() - 1);
					}
				});
	}

	/**
	 * 更新数据
	 */
	public void mergeMessages(String path, int flag) {
		progressContainer.setVisibility(View.GONE);
		// 获取服务器更新的记录
		List<Chat> chats = chatCacheManager.parseChats(path, databaseManager,
				relationUuid);
		// 服务器上已删除的记录ID
		int[] deletedIds = chatCacheManager.parseDeletedChatIds(path,
				databaseManager);
		int deletedSum = 0;
		int addSum = 0;
		int oldSize = messages.size();
		if (deletedIds != null) {
			// After a removal, i is stepped back so the element that moves into slot i is not
			// skipped: with ids [5,6,7] and 6 deleted, 7 is checked next at index 1.
			for (int i = 0; i < messages.size(); i++) {
				int messageId = messages.get(i).getId();
				for (int j = 0; j < deletedIds.length; j++) {
					if (messageId == deletedIds[j]) {
						messages.remove(i);
						i--;
						deletedSum++;
						break;
					}
				}
			}
		}
		int afterDeleteSize = messages.size();
		if (chats != null) {
			for (int i = 0; i < chats.size(); i++) {
				Chat chat = chats.get(i);
				// A chat counts as already present according to List.contains, that is
				// Chat.equals.
				if (!messages.contains(chat)) {
					messages.add(chat);
					addSum++;
				}
			}
		}

		if (deletedSum != 0 || addSum != 0) {
			int newSize = messages.size();
			MyComparator simlpleSelector = new MyComparator();
			Collections.sort(messages, simlpleSelector);
			// Redraws when the size changed or when nothing was deleted. Example: 10 rows, 3
			// deleted and 3 added keeps size 10 with afterDeleteSize 7, so the adapter is not
			// updated.
			if ((oldSize != newSize) || (oldSize == afterDeleteSize)) {
				// With autoScroll, ALWAYS_SCROLL is set and the list is scrolled explicitly below.
				// Otherwise NORMAL keeps the rows the user scrolled up to in view.
				if (autoScroll) {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				}

				adapter.setChats(messages);
				if (autoScroll) {
					listView.setSelection(newSize - 1);
				}
			}
		}
	}

	/*
	 * 异步加载历史记录
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Waits one second, then switches to NORMAL mode so that inserting older rows does not
		 * pull the list to the bottom.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			} catch (InterruptedException e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onLoadMoreDone(result);
		}

		protected void onLoadMoreDone(Integer result) {
			if (result.intValue() == 0) {
				int oldSize = messages.size();
				// Asks for the current count plus one page, for example 20 shown becomes a request
				// for 40.
				messages = databaseManager.findRecentChats(
						messages.size() + pageSize, relationUuid);
				MyComparator simlpleSelector = new MyComparator();
				Collections.sort(messages, simlpleSelector);
				adapter.setChats(messages);
				int newSize = messages.size();
				// With 20 old and 40 new rows, row 19 (the newest of the older rows just loaded)
				// goes to the top, and the previously first row sits directly below it.
				listView.setSelectionFromTop(newSize - oldSize - 1, 0);
			}
			pullRefreshList.onRefreshComplete();
		}
	}

}
