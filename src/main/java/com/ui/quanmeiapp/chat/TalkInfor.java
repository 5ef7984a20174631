/*
 * Shows the name and cached avatar of a chat partner and turns each row of the screen into an
 * action on that partner. All of its inputs come from the starting intent. user_id feeds the
 * profile, comments, job history and report actions; to feeds chat history and clearing; and type
 * chooses which profile screen opens. The activity registers itself with the application's
 * activity list on creation.
 */
package com.ui.quanmeiapp.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.GetTask;
import com.mibelia.LoginTask;
import com.mibelia.UrlCacheMap;
import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.asmack.MessageManager;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.homepage.InstitutionsHome;
import com.ui.quanmeiapp.mess.Comments;

public class TalkInfor extends ActivitySupport implements View.OnClickListener {
	private RelativeLayout chatHistoryView;
	private RelativeLayout commentView;
	private RelativeLayout reportView;
	private RelativeLayout groupHistoryView;
	private RelativeLayout clear;
	private MessageManager msgManager;
	private ImageView avatar;
	private TextView name;
	private Button backButton;
	private String user_id;
	private String type;
	private String to;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkinfor);
		backButton=(Button) findViewById(R.id.fh);
		avatar=(ImageView) findViewById(R.id.tx);
		name=(TextView) findViewById(R.id.name);
		chatHistoryView=(RelativeLayout) findViewById(R.id.ls);
		commentView=(RelativeLayout) findViewById(R.id.pl);
		reportView=(RelativeLayout) findViewById(R.id.jb);
		groupHistoryView=(RelativeLayout) findViewById(R.id.tg);
		clear=(RelativeLayout) findViewById(R.id.clear);
		user_id=getIntent().getStringExtra("user_id");
		type=getIntent().getStringExtra("type");
		to=getIntent().getStringExtra("to");
		name.setText(getIntent().getStringExtra("name"));
		// The avatar bitmap for the "url" extra is obtained from UrlCacheMap directly within
		// onCreate.
		avatar.setImageBitmap(new UrlCacheMap().CacheMap(getIntent().getStringExtra("url"), this));
		msgManager = MessageManager.getInstance(context);
		getEimApplication().addActivity(this);
		backButton.setOnClickListener(this);
		avatar.setOnClickListener(this);
		chatHistoryView.setOnClickListener(this);
		clear.setOnClickListener(this);
		commentView.setOnClickListener(this);
		groupHistoryView.setOnClickListener(this);
		reportView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			this.finish();
			break;
		case R.id.pl:
			Intent intent2 = new Intent(TalkInfor.this, Comments.class);
			intent2.putExtra("to", user_id);
			startActivity(intent2);
			break;
		case R.id.ls:
			Intent intent = new Intent(context, ChatHistoryActivity.class);
			intent.putExtra("to", to);
			// name.getText() is a CharSequence, so the extra is stored as one, not as a String.
			intent.putExtra("name", name.getText());
			startActivity(intent);
			break;
		case R.id.tx:
			// A type of "1" opens ArtistsHome and any other value opens InstitutionsHome. The
			// "type" extra must be present, since a null type makes equals throw.
			if (type.equals("1")) {
				Intent intenth = new Intent(TalkInfor.this, ArtistsHome.class);
				intenth.putExtra("id", user_id);
				startActivity(intenth);
			} else {
				Intent intenti = new Intent(TalkInfor.this, InstitutionsHome.class);
				intenti.putExtra("id", user_id);
				startActivity(intenti);
			}
			break;

		case R.id.tg:
			Intent intent1 = new Intent(TalkInfor.this, HistoryTg.class);
			intent1.putExtra("to", user_id);
			startActivity(intent1);
			break;
		case R.id.jb:
			GetTask lh = new GetTask(this);
			// Sends a report request naming the logged-in user (LoginTask.uid) and this partner;
			// the screen does not change afterwards.
			lh.execute(MyIp.lh + "&uid=" + LoginTask.uid + "&rid=" + user_id);
			break;
		case R.id.clear:
			// Deletes the locally stored history kept under to, then closes the screen.
			msgManager.delChatHisWithSb(to);
			finish();
			break;
		default:
			break;
		}
	}

}
