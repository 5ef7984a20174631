/*
 * Shows the people linked to one job in a two-group expandable list. Group 0 is filled from the
 * first URL built in initData and offers an evaluation screen for each person; group 1 is filled
 * from the second URL and offers a button that moves a person into group 0 and reports the move to
 * the server. Each onStart runs UseAsyn, which fetches both URLs in order on a background thread,
 * flattens each JSON row into a string-keyed map, and hands the two lists to childData for
 * ExpandableAdapter to render. A floating header (view_flotage) repeats the title of the group at
 * the top of the list while that group is expanded; onScroll and getHeight place it, using the
 * positions and expanded-group count kept by the expand and collapse listeners.
 */
package com.ui.quanmeiapp.mess;

import ImageManager.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.GetTask;
import com.cyretra.infor.MyIp;
import com.tools.SelectBgmap;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TypeTg;
import com.ui.quanmeiapp.chat.ChatActivity;
import com.ui.quanmeiapp.homepage.ArtistsHome;
import com.ui.quanmeiapp.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SingnupNum extends Activity implements OnScrollListener{

	ExpandableListView expandableList;
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Null until the first load finishes. After that it holds one list per group: index 0 from the
	 * first URL, index 1 from the second. Each row is a map with the keys filled in
	 * doInBackground.
	 */
	List<List<HashMap<String, Object>>> childData=null;
	ExpandableAdapter expandAdapter;
	private LinearLayout emptyLayout;
	private RelativeLayout loadingLayout;
	private Button backButton;
	private ImageView tubiao;
	private String job_id;
	private ImageLoader mImageLoader;
	
	/**
	 * Group shown in the floating header. It stays -1 until a group is expanded, and the margin
	 * update in onScroll, getHeight and the floating-bar click all read it.
	 */
	private int the_group_expand_position = -1;
	/**
	 * Height of the group row last measured at the top of the list. While it is 0, onScroll
	 * returns before the header is shown or moved.
	 */
	private int indicatorGroupHeight;
	/**
	 * count_expand is the size of ids, which works as a set of expanded group positions because
	 * key and value are the same; 0 keeps the floating header hidden.
	 */
	private int count_expand=0;
	private Map<Integer, Integer> ids= new HashMap<Integer, Integer>();
	private LinearLayout view_flotage=null;
	private TextView group_content=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singnup_num);
		expandAdapter=new ExpandableAdapter(this);
		loadingLayout=(RelativeLayout) findViewById(R.id.ll);
		emptyLayout=(LinearLayout) findViewById(R.id.ql);
		backButton=(Button) findViewById(R.id.fh);
		expandableList = (ExpandableListView)this.findViewById(R.id.lv); 
		// A blank header view takes flat position 0, so onScroll treats firstVisibleItem 0 as the
		// top of the list and hides the floating header there.
		View v=new View(this);
		expandableList.addHeaderView(v);
		expandableList.setAdapter(expandAdapter);
		// The default arrow is removed; getGroupView draws the expanded or collapsed state with
		// its own tubiao icon instead.
		expandableList.setGroupIndicator(null);
		Map<String, String> curGroupMap = new HashMap<String, String>();
		// Titles are added in the same order as the URL results, so groupData index i labels
		// childData index i.
		groupData.add(curGroupMap);
		
		curGroupMap.put("group_text", "确认合作");
		//两个组的group_text信息
		curGroupMap = new HashMap<String, String>();
		groupData.add(curGroupMap);
		curGroupMap.put("group_text", "报名参加");
		
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both groups are reloaded from the server on every onStart; the new lists replace
		// childData once the load finishes.
		initData();
	}

	private void initData() {
		// job_id comes from the launching intent and is appended to both URLs; results from the
		// first URL become group 0.
		job_id=getIntent().getStringExtra("job_id");
		String[] url={MyIp.yqr+"&job_id="+job_id,MyIp.wqr+"&job_id="+job_id};
		UseAsyn ua=new UseAsyn();
		ua.execute(url);
		
		// Set here on the main thread right after the load starts, so it is ready before
		// onPostExecute fills childData and getChildView first queues avatars.
		mImageLoader= ImageLoader.getInstance(this,100,2);
		// This listener replaces the activity-level one set in initView. It forwards onScroll to
		// keep the floating header working and also pauses image loading: loads are locked while
		// the finger drags or the list flings, and unlocked once scrolling stops.
		expandableList.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				SingnupNum.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				switch (scrollState) {
					// 当不滚动时
					case OnScrollListener.SCROLL_STATE_IDLE:
						mImageLoader.unlock();
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mImageLoader.lock();
						break;
					// 当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时。
					case OnScrollListener.SCROLL_STATE_FLING:
						mImageLoader.lock();
						break;
						
						}
			}
			
		});
	}
	public void initView() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// 这里由于第几组中的某项隐藏自身和修改标题，所以保存下当前展开组位置
				the_group_expand_position = groupPosition; 
				// Expanding the same group twice leaves one entry, so count_expand counts distinct
				// expanded groups.
				ids.put(groupPosition, groupPosition);
				count_expand=ids.size();
			}
		});
		expandableList.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				ids.remove(groupPosition);
				// Selecting the collapsed group scrolls its row into view, so the list does not
				// jump to unrelated rows after the children vanish.
				expandableList.setSelectedGroup(groupPosition);//将收起的组位置选中。
				count_expand=ids.size();
			}
		});
		view_flotage=(LinearLayout) this.findViewById(R.id.topGroup);
		// Tapping the floating header hides it and collapses the group it stands for, then selects
		// that group so its row comes back into view.
		view_flotage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_flotage.setVisibility(View.GONE);
				expandableList.collapseGroup(the_group_expand_position);//收起当前组
				expandableList.setSelectedGroup(the_group_expand_position);//将收起的组位置选中。
			}
		});
		group_content=(TextView) this.findViewById(R.id.content_001);
		tubiao=(ImageView) findViewById(R.id.tubiao);
		tubiao.setBackgroundResource(R.drawable.btn_browser2);
		// Active only until onStart installs the forwarding listener in initData.
		expandableList.setOnScrollListener(this);
	}
	// 核心部分，每次ListView滚动时候都计算下悬浮条的状态和位置
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Position 0 is the blank header view, so reaching it means the list is scrolled fully to
		// the top.
		if (firstVisibleItem==0) {
			view_flotage.setVisibility(View.GONE);
			return;
		}//悬浮条消失的条件
		
		// Flat position of the row at the top edge, header included; getExpandableListPosition
		// then maps it to a group and child.
		int npos = view.pointToPosition(0, 0); // 当前ListView可见的第一个位置
		if (npos != AbsListView.INVALID_POSITION) {
			long pos = expandableList.getExpandableListPosition(npos);
			int childPos = ExpandableListView.getPackedPositionChild(pos);   //获取packedPosition中包装的子项目
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			// A group's height is measured only while its group row sits at the top; while a child
			// row is there, the last measured height is reused.
			if (childPos == AbsListView.INVALID_POSITION) {// 当前组
				View groupView = expandableList.getChildAt(npos - expandableList.getFirstVisiblePosition());
				indicatorGroupHeight = groupView.getHeight();
			}
			if (indicatorGroupHeight == 0) return;
			// The title always follows the group of the top row. The bar is shown only when that
			// group is expanded and stays hidden when no group is expanded.
			if(count_expand>0) {	
				the_group_expand_position=groupPos;
				group_content.setText(groupData.get(the_group_expand_position).get("group_text"));
				if (the_group_expand_position == groupPos && expandableList.isGroupExpanded(groupPos)) { // 根据listview的滚动位置动态修改title内容
					view_flotage.setVisibility(View.VISIBLE);
				} else {
					view_flotage.setVisibility(View.GONE);
				}
			}
			if(count_expand==0){
				view_flotage.setVisibility(View.GONE);
			}
		}
		// Slides the bar up as the next group's row approaches. With indicatorGroupHeight 60 and
		// the next group row's top at 40, getHeight returns 40 and topMargin becomes -20. When the
		// row below belongs to the same group, the margin is 0.
		if (the_group_expand_position != -1) {
			int showHeight = getHeight();
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view_flotage.getLayoutParams();
			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			view_flotage.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Checks the row at y = indicatorGroupHeight, just under the bar. If that row belongs to a
	 * group other than the one shown, it returns that row's top, so the bar is pushed up by the
	 * overlap. Otherwise, or when no row is there, it returns the full bar height.
	 */
	private int getHeight() {
		int showHeight = indicatorGroupHeight;
		int nEndPos = expandableList.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AbsListView.INVALID_POSITION) {
			long pos = expandableList.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != the_group_expand_position) {
				View viewNext = expandableList.getChildAt(nEndPos - expandableList.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}
		}
		return showHeight;
	}

	/**
	 * Reads groupData and childData straight from the activity's fields, so each change to
	 * childData has to be followed by notifyDataSetChanged before the list shows it.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		SingnupNum exlistview;
		public ExpandableAdapter(SingnupNum elv) {
			this.exlistview = elv;
		}
			/** 判断是否隐藏某组项，保存该状态的组位置 */
			private int mHideGroupPos = -1;
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// Returns the row's server id converted to a string, not the row map.
				return childData.get(groupPosition).get(childPosition).get("id").toString();
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				// Ids are plain positions, so a row moved between groups takes the id of its new
				// position.
				return childPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return childData.get(groupPosition).size();
			}

			@Override
			public View getChildView(final int groupPosition,final int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				
				// A recycled view keeps the previous row's texts, enabled state and listeners, so
				// every one of them is set again below.
				View view = convertView;
				if(view == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.childitem, null);
				}
				TextView dh=(TextView) view.findViewById(R.id.dh);
				TextView xx=(TextView) view.findViewById(R.id.xx);
				TextView hz=(TextView) view.findViewById(R.id.hz);
				TextView t1,t2,t3,t4;
				t1=(TextView) view.findViewById(R.id.t1);
				t2=(TextView) view.findViewById(R.id.t2);
				t3=(TextView) view.findViewById(R.id.t3);
				t4=(TextView) view.findViewById(R.id.t4);
				final CircleImageView v1=(CircleImageView) view.findViewById(R.id.v1);
				ImageView v2=(ImageView) view.findViewById(R.id.v2);
				ImageView iv_sf=(ImageView) view.findViewById(R.id.iv_sf);
				SelectBgmap sl=new SelectBgmap();
				t1.setText(childData.get(groupPosition).get(childPosition).get("name").toString());
				// An empty sign value shows a placeholder text instead of a blank field.
				if(childData.get(groupPosition).get(childPosition).get("sign").toString().equals("")){
					t3.setText("未填写");
				}else {
					t3.setText(childData.get(groupPosition).get(childPosition).get("sign").toString());
				}
				// The avatar is queued with the shared loader, which holds it back while the list
				// is being dragged or flung.
				mImageLoader.addTask(childData.get(groupPosition).get(childPosition).get("image").toString(), v1);
				t2.setVisibility(View.VISIBLE);
				iv_sf.setVisibility(View.GONE);
				// t2 gets a background chosen from sex and shows the age that SelectBgmap computes
				// from birthday.
				sl.changageBg(childData.get(groupPosition).get(childPosition).get("sex").toString(), t2);
				t2.setText(String.valueOf(new SelectBgmap().getAge(childData.get(groupPosition).get(childPosition).get("birthday").toString())));
				sl.changrzBg(childData.get(groupPosition).get(childPosition).get("renzheng").toString(), v2);
				t4.setText("人气("+childData.get(groupPosition).get(childPosition).get("hits").toString()+")");
				// Re-enabled on every bind because a recycled view may come from an
				// already-evaluated row that was disabled.
				hz.setEnabled(true);
				if (groupPosition==0) {
					
					// A pingjia value of "0" leaves the button active; any other value marks the
					// row as evaluated and disables the button.
					if(childData.get(groupPosition).get(childPosition).get("pingjia").toString().equals("0")){
						hz.setText("马上评价");
					}else{
						hz.setText("已经评价");
						hz.setEnabled(false);
						hz.setFocusable(false);
					}
					hz.setBackgroundResource(R.drawable.ms_pjan);
					hz.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 点击提交评价后进行评论数据的填写
							Intent intent=new Intent(SingnupNum.this, EvalOne.class);
							// Passes the job and poster fields that doInBackground copied into
							// every row, so the evaluation screen needs no further lookup.
							intent.putExtra("juid", childData.get(groupPosition).get(childPosition).get("uid").toString());
							intent.putExtra("jobid", childData.get(groupPosition).get(childPosition).get("jobid").toString());
							intent.putExtra("image", childData.get(groupPosition).get(childPosition).get("tg_url").toString());
							intent.putExtra("time", childData.get(groupPosition).get(childPosition).get("time").toString());
							intent.putExtra("address", childData.get(groupPosition).get(childPosition).get("work_address").toString());
							intent.putExtra("type", childData.get(groupPosition).get(childPosition).get("tg_type").toString());
							intent.putExtra("name", childData.get(groupPosition).get(childPosition).get("tg_name").toString());
							intent.putExtra("price", childData.get(groupPosition).get(childPosition).get("price_min").toString());
							startActivity(intent);
						}
					});
				}
				else {
					hz.setText("确认合作");
					hz.setBackgroundResource(R.drawable.qr_hzan);
					hz.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 确定合作按钮变评价按钮，将数据从第二组拿出来放到第一组
							HashMap<String, Object> map=new HashMap<String, Object>();
							// The id is read before the row is removed. The map is then appended
							// to group 0 and the list refreshes at once, before GetTask sends the
							// confirmation with that id, so the list changes whether or not the
							// request succeeds.
							map=childData.get(1).get(childPosition);
							String id=childData.get(1).get(childPosition).get("id").toString();
							childData.get(1).remove(childPosition);
							childData.get(0).add(map);
							expandAdapter.notifyDataSetChanged();
							GetTask mhz=new GetTask(SingnupNum.this);
							mhz.execute(new String[] {
									MyIp.qr_hz+"&id="+id,
							});
						}
					});
				}
				// Tapping anywhere else on the row opens the person's home page using their uid.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(SingnupNum.this, ArtistsHome.class);
						intent.putExtra("id", childData.get(groupPosition).get(childPosition).get("uid").toString());
						startActivity(intent);
					}
				});
				dh.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();  
						intent.setAction("android.intent.action.DIAL"); 
						// ACTION_DIAL only opens the dialer with the phoneinfo number filled in;
						// the user still has to place the call.
						intent.setData(Uri.parse("tel:"+ childData.get(groupPosition).get(childPosition).get("dh").toString()));  
						startActivity(intent);  
					}
				});
				xx.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chat screen gets the person's name, user type, uid, avatar URL and
						// phone number.
						Intent intent=new Intent(SingnupNum.this, ChatActivity.class);
						intent.putExtra("name", childData.get(groupPosition).get(childPosition).get("name").toString());
						intent.putExtra("user_type", childData.get(groupPosition).get(childPosition).get("type").toString());
						intent.putExtra("user_id", childData.get(groupPosition).get(childPosition).get("uid").toString());
						intent.putExtra("image", childData.get(groupPosition).get(childPosition).get("image").toString());
						intent.putExtra("to", childData.get(groupPosition).get(childPosition).get("dh").toString());
						startActivity(intent);
					}
				});
				return view;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				View view=convertView;
				if(view == null){
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.groupitem, null);
				}
				TextView title=(TextView) view.findViewById(R.id.content_001);
				title.setText(getGroup(groupPosition).toString());
				ImageView image=(ImageView) view.findViewById(R.id.tubiao);
				// The icon shows whether the group is expanded, because the built-in group
				// indicator was turned off in onCreate.
				if(isExpanded){
					image.setBackgroundResource(R.drawable.btn_browser2);
				}else {
					image.setBackgroundResource(R.drawable.btn_browser);
				}
				return view;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return groupData.get(groupPosition).get("group_text").toString();
			}

			@Override
			public int getGroupCount() {
				return groupData.size();
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				// Rows are not selectable as list items; their actions come only from the click
				// listeners set in getChildView.
				return false;
			}
	    	public void hideGroup(int groupPos){
	    		mHideGroupPos = groupPos;
	    	}
	}
	/**
	 * Fetches one row list per URL, in the given order, then replaces childData with them and
	 * refreshes the list.
	 */
	class UseAsyn extends AsyncTask<String, Integer, List<List<HashMap<String, Object>>>>{

		@Override
		protected void onPostExecute(
				List<List<HashMap<String, Object>>> result) {
			super.onPostExecute(result);
			// childData is replaced as a whole. It always holds one list per URL because
			// doInBackground adds one list for each, even after a failure.
			childData = result;
			// The empty layout appears only when both groups have no rows. For example, 0 and 3
			// rows still shows the list, with group 0 empty.
			int rows = 0;
			for (List<HashMap<String, Object>> group : result) {
				rows += group.size();
			}
			if(rows!=0){
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				expandableList.setVisibility(View.VISIBLE);
			}else {
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				expandableList.setVisibility(View.GONE);
			}
			expandAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			// The loading layout is hidden again in onPostExecute, whatever the result.
			loadingLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected List<List<HashMap<String, Object>>> doInBackground(String... params) {
			List<List<HashMap<String, Object>>> lists = new ArrayList<List<HashMap<String, Object>>>();
			// URLs are fetched one after another, each with its own client, which is shut down in
			// finally even when the request throws.
			for(int j=0;j<params.length;j++){
				HttpClient httpClient=new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[j]);
				List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String, Object>>();
				try {
					HttpParams hp = new BasicHttpParams(); 
					// Connecting and reading each give up after 3000 ms; a timeout lands in the
					// catch and leaves that group's list empty.
					HttpConnectionParams.setConnectionTimeout(hp, 3000); 
					HttpConnectionParams.setSoTimeout(hp, 3000);
					httpGet.setParams(hp);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200 adds an empty list for this URL.
					if (statusCode == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
						if (result != null && result.startsWith("\ufeff")) {
							// When the body starts with a byte-order mark, it keeps only the text
							// from the first "{" through the last "}" so JSONObject can parse it.
							result = result.substring(result.indexOf("{"),result.lastIndexOf("}") + 1);
						}
						// The poster's data sits at content → jobInfo → userInfo, and the
						// applicants at content → rows, each row with its own userInfo.
						JSONObject object = new JSONObject(result);
						Log.d("resultttt111111", result);
						String content = object.getString("content");
						JSONObject cont = new JSONObject(content);
						String job_infor=cont.getString("jobInfo");
						JSONObject jobs= new JSONObject(job_infor);
						String ju=jobs.getString("userInfo");
						JSONObject job_user= new JSONObject(ju);
						
						String rows=cont.getString("rows");
						JSONArray array = new JSONArray(rows);
						
						// Each row merges job fields, poster fields and the applicant's own fields
						// into one map, so the adapter and the evaluation intent read everything
						// from a single row.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object3 = (JSONObject) array.getJSONObject(i);
							String user=object3.getString("userInfo");
							JSONObject object4 = new JSONObject(user);

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id",object3.get("id"));
							map.put("jobid", object3.get("job_id"));
							map.put("pingjia", object3.get("pingjia"));
							map.put("uid", object3.get("uid"));
							
							map.put("work_address", jobs.getString("work_address"));
							
							String tg_url;
							// Values not starting with "http" get the server prefix.
							String str=job_user.getString("middle_avatar");
							if(str.startsWith("http")){
								tg_url=job_user.getString("middle_avatar");
							}else {
								tg_url="http://www.appserver.example/"+job_user.getString("middle_avatar");
							}
							// The job's type is parsed as an integer and used as an index into
							// TypeTg.type1.
							map.put("tg_type", TypeTg.type1[Integer.parseInt(jobs.getString("type"))]);
							String start=jobs.getString("setWorkTime");
							String end=jobs.getString("work_date_end");
							// Uses characters at indexes 5 through 9 of the start and end values,
							// joined by "~"; a value shorter than 10 characters throws here.
							map.put("time", start.substring(5, 10)+"~"+end.substring(5, 10));
							map.put("tg_name", job_user.get("nickname"));
							map.put("price_min", jobs.getString("price_min"));
							map.put("tg_url", tg_url);					
							
							map.put("name", object4.get("nickname"));
							map.put("sign", object4.get("sign"));
							map.put("sex", object4.get("sex"));
							map.put("dh", object4.get("phoneinfo"));
							map.put("hits", object4.get("hits"));
							map.put("type", object4.get("user_type"));
							map.put("renzheng", object4.get("renzheng"));
							map.put("birthday", object4.get("birthday"));
							String imUrl;
							String img=object4.getString("middle_avatar");
							if(img.startsWith("http")){
								imUrl=object4.getString("middle_avatar");
							}else {
								imUrl="http://www.appserver.example/"+object4.getString("middle_avatar");
							}
							map.put("image", imUrl);
							mlist.add(map);
						}						
					}
				} catch (Exception e) {
					// Rows parsed before the failure stay in mlist, and the rest of that response
					// is dropped.
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				// Adding at index j keeps the list order equal to the URL order, which is what
				// maps results to group positions.
				lists.add(j, mlist);
			}
			return lists;
		}
	
	}
}
