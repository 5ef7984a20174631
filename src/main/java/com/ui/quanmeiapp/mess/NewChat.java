package com.ui.quanmeiapp.mess;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.entity.User;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.AContacterActivity;
import com.ui.quanmeiapp.asmack.ChartHisBean;
import com.ui.quanmeiapp.asmack.ContacterManager;
import com.ui.quanmeiapp.asmack.MessageManager;
import com.ui.quanmeiapp.asmack.Notice;
import com.ui.quanmeiapp.asmack.NoticeManager;
import com.ui.quanmeiapp.asmack.RecentChartAdapter;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.cityselect.CityApplication;
import com.ui.quanmeiapp.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows recent chat partners with their last message. The list and its adapter are rebuilt from
 * MessageManager on resume and on each contact event, and the num field shows the total unread
 * count.
 */
public class NewChat extends AContacterActivity implements View.OnClickListener {
	private SwipeListView inviteList = null;
	private RecentChartAdapter noticeAdapter = null;
	private List<ChartHisBean> inviteNotices = new ArrayList<ChartHisBean>();
  private Button backButton;
  private EditText num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chat);
		backButton=(Button) this.findViewById(R.id.fh);
		num=(EditText) this.findViewById(R.id.num);
		backButton.setOnClickListener(this);
		eimApplication = (CityApplication) getApplication();
		eimApplication.addActivity(this);
		inviteList = (SwipeListView) findViewById(R.id.main_invite_list);
		inviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NewChat.this, ChatActivity.class);
				// arg2 indexes inviteNotices, the list the current adapter was built from. The
				// field is read at click time because refreshes replace it.
				intent.putExtra("to",inviteNotices.get(arg2).getFrom());
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloaded on every resume so chats that changed while another screen was in front are
		// shown. The delete listener has to be attached to each new adapter.
		inviteNotices = MessageManager.getInstance(context)
				.getRecentContactsWithLastMsg();
		noticeAdapter = new RecentChartAdapter(context, inviteNotices,
				inviteList.getRightViewWidth());
		inviteList.setAdapter(noticeAdapter);
		inviteList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		noticeAdapter
				.setOnRightItemClickListener(new RecentChartAdapter.onRightItemClickListener() {
					@Override
					public void onRightItemClick(View v, int position) {
						// Notices and chat history for that sender are both deleted before the
						// refresh. Otherwise getRecentContactsWithLastMsg would return the row
						// again.
						NoticeManager.getInstance(context).delNoticeHisWithSb(
								inviteNotices.get(position).getFrom());
						MessageManager.getInstance(context).delChatHisWithSb(
								inviteNotices.get(position).getFrom());
						inviteList.deleteItem(inviteList.getChildAt(position));
						refreshList();
					}
				});
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:			
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Replaces the list outright rather than changing rows in place (the adapter from onResume, with
	 * its delete listener, stays), then recomputes the unread badge.
	 */
	private void refreshList() {
		inviteNotices = MessageManager.getInstance(context)
				.getRecentContactsWithLastMsg();
		noticeAdapter.setNoticeList(inviteNotices);
		noticeAdapter.notifyDataSetChanged();
		setPaoPao();
	}

	/**
	 * 添加了好友
	 * 
	 * @param user
	 *            添加了的好友实体
	 */
	@Override
	protected void addUserReceive(User user) {
		refreshList();
	}

	/**
	 * 删除好友
	 * 
	 * @param user
	 *            删除了的好友实体
	 */
	@Override
	protected void deleteUserReceive(User user) {
		if (user != null) {
			Toast.makeText(
					context,
					(user.getName() == null ? user.getJID() : user.getName()
							+ "\ufffd\ufffd\u027e\ufffd\ufffd\ufffd\ufffd"), Toast.LENGTH_SHORT).show();
			refreshList();
		}
	}

	/**
	 * 好友状态改变
	 * 
	 * @param user
	 *            状态改变后的好友实体
	 */
	@Override
	protected void changePresenceReceive(User user) {
		if (user != null) {
			// Presence events for JIDs missing from ContacterManager.contacters are dropped, and
			// the list is not refreshed.
			if (ContacterManager.contacters.get(user.getJID()) == null) {
				return;
			}
			// Fires only when the status actually changes: the incoming user is unavailable while
			// the cached entry is still available.
			if (!user.isAvailable()
					&& ContacterManager.contacters.get(user.getJID())
							.isAvailable()) {
				Toast.makeText(
						context,
						(user.getName() == null ? user.getJID() : user
								.getName() + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"), Toast.LENGTH_SHORT).show();
			}
			// The reverse change: available now, unavailable in the cache.
			if (user.isAvailable()
					&& !ContacterManager.contacters.get(user.getJID())
							.isAvailable()) {
				Toast.makeText(
						context,
						(user.getName() == null ? user.getJID() : user
								.getName() + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"), Toast.LENGTH_SHORT).show();
			}
			refreshList();
		}
	}

	/**
	 * 好友信息改变
	 * 
	 * @param user
	 *            改变后的好友实体
	 */
	@Override
	protected void updateUserReceive(User user) {
		refreshList();
	}

	@Override
	protected void subscripUserReceive(String subFrom) {
		Notice notice = new Notice();
		notice.setFrom(subFrom);
		notice.setNoticeType(3);

		
	}

	@Override
	protected void msgReceive(Notice notice) {
		// Updates the rows already listed; a message from a new sender reloads the list (the
		// message is already stored) so that its row appears. The unread sum treats null as 0, so
		// null becomes 1 and 2 becomes 3.
		boolean listed = false;
		for (ChartHisBean ch : inviteNotices) {
			if (ch.getFrom().equals(notice.getFrom())) {
				listed = true;
				ch.setContent(notice.getContent());
				ch.setNoticeTime(notice.getNoticeTime());
				Integer x = ch.getNoticeSum() == null ? 0 : ch.getNoticeSum();
				ch.setNoticeSum(x + 1);
			}
		}
		if (!listed) {
			refreshList();
			return;
		}
		noticeAdapter.setNoticeList(inviteNotices);
		noticeAdapter.notifyDataSetChanged();
		setPaoPao();
	}

	@Override
	protected void handReConnect(boolean isSuccess) {

	}
	/**
	 * Sums noticeSum over all rows, with null counting as 0. Sums 2, null and 3 show "(5)". A zero
	 * total, an empty list or a null list hides the badge.
	 */
	private void setPaoPao() {
		if (inviteNotices != null && inviteNotices.size() > 0) {
			int paoCount = 0;
			for (ChartHisBean c : inviteNotices) {
				Integer count = c.getNoticeSum();
				paoCount += count == null ? 0 : count;
			}
			
			if (paoCount == 0) {
				num.setVisibility(View.GONE);
				return;
			}
			num.setText("(" + paoCount + ")");
			num.setVisibility(View.VISIBLE);
		} else {
			num.setVisibility(View.GONE);
		}
	}
}
