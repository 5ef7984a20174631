/*
 * Binds each recent-chat record to a freshly inflated row that shows the sender's avatar and title
 * (loaded by Getph from a profile URL built from the JID), a preview of the last message, a short
 * time and an unread badge. Each row is split into a full-width left pane and a right pane whose
 * width is given at construction. Taps on the right pane go to the listener set with
 * setOnRightItemClickListener, while a tap on the row opens ChatActivity for that sender. The
 * adapter reads the list it was given directly, so after setNoticeList the caller must call
 * notifyDataSetChanged for the view to refresh.
 */
package com.ui.quanmeiapp.asmack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.Getph;
import com.entity.User;
import com.cyretra.infor.MyIp;
import com.tools.StringUtil;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.view.CircleImageView;

import java.net.URLDecoder;
import java.text.ParseException;
import java.util.List;

public class RecentChartAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public Context context;
	/**
	 * Reassigned for every row in getView and only read there, so it carries nothing from one row
	 * to the next.
	 */
	private User currentUser;
	private List<ChartHisBean> inviteUsers;
	/**
	 * Width for the right pane of every row, used as the layout width of item_right.
	 */
	private int mRightWidth = 0;
	private onRightItemClickListener mListener = null;

	public RecentChartAdapter(Context comContext, List<ChartHisBean> inviteUsers,
			int rightWidth) {
		this.context = comContext;
		mRightWidth = rightWidth;
		mInflater = LayoutInflater.from(comContext);
		this.inviteUsers=inviteUsers;
	}

	public void setNoticeList(List<ChartHisBean> inviteUsers) {
		this.inviteUsers = inviteUsers;
	}

	@Override
	public int getCount() {
		return inviteUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChartHisBean notice = inviteUsers.get(position);
		final Integer ppCount = notice.getNoticeSum();
		// convertView is ignored and a new row is inflated on every call, so no state from a
		// previous row survives.
		convertView = mInflater.inflate(R.layout.recent_chart_item, null);
		RelativeLayout item_left = (RelativeLayout) convertView
				.findViewById(R.id.item_left);
		RelativeLayout item_right = (RelativeLayout) convertView
				.findViewById(R.id.item_right);
		TextView view = (TextView) convertView.findViewById(R.id.item_right_txt);
		TextView newTitle = (TextView) convertView.findViewById(R.id.new_title);
		CircleImageView itemIcon = (CircleImageView) convertView.findViewById(R.id.new_icon);
		TextView newContent = (TextView) convertView.findViewById(R.id.new_content);
		TextView newDate = (TextView) convertView.findViewById(R.id.new_date);
		final TextView paopao = (TextView) convertView.findViewById(R.id.paopao);
		String jid = notice.getFrom();
		// If no contact is found, a User named by the raw jid stands in. The phone for the profile
		// lookup below comes from the JID, not from the roster name.
		currentUser = ContacterManager.getNickname(jid, XmppConnectionManager
				.getInstance().getConnection());
		if (currentUser == null) {
			currentUser = new User();
			currentUser.setJID(jid);
			currentUser.setName(jid);
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		item_right.setLayoutParams(lp2);

		item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onRightItemClick(v, position);

				}
			}
		});
		Getph ph = new Getph(itemIcon, newTitle, context);
		ph.execute(MyIp.ph_user + "&phone="
				+ StringUtil.getUserNameByJid(currentUser.getJID()));
		// The second character of the content picks the preview: "0" shows everything from index
		// 3, URL-decoded; "1", "2" and "4" show fixed string resources; any other value leaves the
		// preview empty. Content shorter than two characters makes substring throw.
		String type = notice.getContent().substring(1, 2);
		if (type.equals("0")) {
			newContent.setText(URLDecoder.decode(notice.getContent().substring(
					3)));
		}
		if (type.equals("1")) {
			newContent.setText(context.getString(R.string.im_t1));
		}
		if (type.equals("2")) {
			newContent.setText(context.getString(R.string.im_y2));
		}
		if (type.equals("4")) {
			newContent.setText(context.getString(R.string.im_d4));
		}
		try {
			Log.d("noticetime",notice.getNoticeTime().substring(0, 10));
			// The first ten characters are the date part. For a time laid out as yyyy-MM-dd HH:mm,
			// today's messages show characters 10 to 16 (the separator plus HH:mm) and older ones
			// show characters 5 to 10 (MM-dd).
			if (StringUtil.isNow(notice.getNoticeTime().substring(0, 10))) {
				newDate.setText(notice.getNoticeTime().substring(10, 16));
			} else {
				newDate.setText(notice.getNoticeTime().substring(5, 10));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (ppCount != null && ppCount > 0) {
			paopao.setText(ppCount + "");
			paopao.setVisibility(View.VISIBLE);
		} else {
			paopao.setVisibility(View.GONE);
		}
		   convertView.setOnClickListener(new View.OnClickListener() {
		    	   
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("to", inviteUsers.get(position).getFrom());
					context.startActivity(intent);
					// Only the view is hidden; the record's notice sum is unchanged, so the badge
					// returns when the row is bound again.
					paopao.setVisibility(View.GONE);
				}
			});
		return convertView;
	}
	
	
	/**
	 * Adapter回调接口
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Adapter回调接口
	 */
	public interface onRightItemClickListener {
		/**
		 * position is the adapter position of the row whose right pane was tapped.
		 */
		void onRightItemClick(View v, int position);

	}
}
