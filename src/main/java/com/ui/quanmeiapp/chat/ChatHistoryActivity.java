/*
 * Shows a read-only list of the messages MessageManager holds for the JID in the extra "to",
 * titled with the "name" extra. The list is loaded once in onCreate, so messages arriving while
 * the screen is open do not appear. text turns each stored body into display text by its type
 * digit.
 */
package com.ui.quanmeiapp.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.IMMessage;
import com.ui.quanmeiapp.asmack.MessageManager;

import java.net.URLDecoder;
import java.util.List;

/**
 * The stored chat history with the JID in the extra "to" (opened from TalkInfor with the peer's
 * "name"): sender, time and text of each message, oldest first.
 */
public class ChatHistoryActivity extends Activity {
	private List<IMMessage> messages;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chathistory);
		CharSequence n = getIntent().getCharSequenceExtra("name");
		// A missing name becomes an empty string in the title and in the received rows.
		name = n == null ? "" : n.toString();
		((TextView) findViewById(R.id.ivTitleName)).setText("与" + name + "的聊天记录");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messages = MessageManager.getInstance(this).getMessageListByFrom(
				getIntent().getStringExtra("to"));
		((ListView) findViewById(R.id.listViewHistory)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public Object getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are recycled; all three fields are set on every call, so nothing from
					// an earlier row is left.
					convertView = getLayoutInflater().inflate(R.layout.chathistory_item, null);
				}
				IMMessage message = messages.get(position);
				((TextView) convertView.findViewById(R.id.tvHistoryName))
						.setText(message.getMsgType() == IMMessage.RECEIVE ? name : "我");
				((TextView) convertView.findViewById(R.id.tvHistoryTime)).setText(message.getTime());
				((TextView) convertView.findViewById(R.id.tvMsgItem)).setText(text(message.getContent()));
				return convertView;
			}
		});
	}

	/** "[0]text" gives the text; pictures, voice and places give their labels. */
	private String text(String content) {
		try {
			// Index 1 holds the type digit and the payload starts at index 3; for example
			// "[0]a%20b" has type "0" and decodes to "a b".
			String type = content.substring(1, 2);
			if (type.equals("0")) {
				// URLDecoder also turns each + into a space.
				return URLDecoder.decode(content.substring(3), "utf-8");
			} else if (type.equals("1")) {
				return getString(R.string.im_t1);
			} else if (type.equals("2")) {
				return getString(R.string.im_y2);
			} else if (type.equals("4")) {
				return getString(R.string.im_d4);
			}
		} catch (Exception e) {
			// A body too short to hold a type digit, or a text with a broken escape, ends here.
			e.printStackTrace();
		}
		// Any other type digit also shows the raw stored body.
		return content;
	}
}
