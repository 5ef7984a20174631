/*
 * Builds one row per saved account. The left part shows avatar, display name, account kind, ID and
 * a marker for the logged-in account. The right part is sized to rightWidth and forwards taps,
 * with the row position, to the registered listener. Avatars are queued on the shared ImageLoader
 * under their full URL, which is also set as the view's tag, so a late result only lands on a row
 * still showing that URL.
 */
package com.adapter;

import ImageManager.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.LoginTask;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * The saved accounts of MineSet in a SwipeListView. Rows hold name, pass, nickname, url, usertype
 * and userid; a row's right part (rightWidth pixels, shown by swiping) reports taps to the
 * onRightItemClickListener.
 */
public class AddYh extends BaseAdapter {

	public interface onRightItemClickListener {
		/**
		 * Receives the tapped right-part view and the row's index in list.
		 */
		void onRightItemClick(View v, int position);
	}

	private List<HashMap<String, Object>> list;
	private Context context;
	private int rightWidth;
	/**
	 * May be null, in which case avatars keep whatever the layout gives them.
	 */
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	private onRightItemClickListener mListener;

	public AddYh(List<HashMap<String, Object>> list, Context context, int rightWidth,
			ImageLoader mImageLoader) {
		this.list = list;
		this.context = context;
		this.rightWidth = rightWidth;
		this.mImageLoader = mImageLoader;
		inflater = LayoutInflater.from(context);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String text(Object value) {
		// Null map values become empty text, so a missing key shows nothing rather than "null".
		return value == null ? "" : value.toString();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row every time, so no swiped-open state carries over to another account.
		convertView = inflater.inflate(R.layout.add_account_view, parent, false);
		RelativeLayout itemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
		RelativeLayout itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.im);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView type = (TextView) convertView.findViewById(R.id.type);
		TextView qmId = (TextView) convertView.findViewById(R.id.qm_id);
		TextView current = (TextView) convertView.findViewById(R.id.sf);
		// Set in code because the split depends on rightWidth: the left part takes the full row
		// width and the right part exactly rightWidth pixels.
		itemLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		itemRight.setLayoutParams(new LinearLayout.LayoutParams(rightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT));

		HashMap<String, Object> row = list.get(position);
		String userid = text(row.get("userid"));
		// The nickname wins whenever its key holds a non-null value, even an empty one; only then
		// is name the fallback.
		name.setText(row.get("nickname") != null ? text(row.get("nickname")) : text(row.get("name")));
		// usertype "1" gives the label 艺人; any other value, including a missing one, gives 机构.
		type.setText("1".equals(text(row.get("usertype"))) ? "艺人" : "机构");
		qmId.setText("ID:" + userid);
		// The marker shows only on the row whose userid equals the logged-in id held statically in
		// LoginTask.
		current.setVisibility(userid.equals(LoginTask.quanmeiid) ? View.VISIBLE : View.GONE);
		String url = text(row.get("url"));
		if (url.length() > 0 && mImageLoader != null) {
			// The same full string is both the tag and the load key, which ImageLoader needs to
			// accept the result for this view.
			url = MyTgImage.fullUrl(url);
			avatar.setTag(url);
			mImageLoader.addTask(url, avatar);
		}
		itemRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// position is captured per bind; since rows are rebuilt every time, it always
					// matches this row's data.
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}
}
