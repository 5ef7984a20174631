/*
 * Hosts a search screen with two modes, picked by the tg and yh radio buttons and tracked in id (1
 * or 2), and embeds the matching child, SearchTg or SearchYh, into lay through the local activity
 * manager. When the mode has no results, its saved history from HistoryDb is listed in lv instead.
 * Choosing an entry or submitting a search posts the text to the child's static handler and
 * re-embeds the child. Submitted text goes into the current mode's table, and qc wipes that table.
 * Both children's static result lists are reset when this screen is created and destroyed.
 */
package com.ui.quanmeiapp.search;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.ChangeTv;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.view.MyListview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SearchPage extends ActivityGroup implements View.OnClickListener{
	private TextView fh,qc,ts;
	private EditText et;
	private RadioButton tg,yh;
	private RelativeLayout record;
	private LinearLayout lts,lay;
	private int start = 0;
	private MyListview lv,yh_lv;
	private HistoryDb db;
	private Cursor cursor;
	public static String num="";
	/**
	 * Current mode: 1 routes to SearchTg and tg_ls, 2 routes to SearchYh and yh_ls. It starts at 1
	 * to match the child embedded in onCreate.
	 */
	private int id = 1;
	boolean flag = true;
	boolean flag1 = true; 
	/**
	 * Backs the lv adapter, and item clicks index into it. tgAdapter and yhAdapter append to it,
	 * so it is replaced by an empty list before each refill to avoid repeated entries.
	 */
	private List<String> list = new ArrayList<String>();
	 /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchpage);
        fh = (TextView)findViewById(R.id.fh);
        qc = (TextView)findViewById(R.id.qc);
        ts = (TextView)findViewById(R.id.ts);
        et = (EditText)findViewById(R.id.et);
        tg = (RadioButton)findViewById(R.id.tg);
        yh = (RadioButton)findViewById(R.id.yh);
        record = (RelativeLayout)findViewById(R.id.record);
        lts = (LinearLayout)findViewById(R.id.lts);
        lay = (LinearLayout)findViewById(R.id.lay);
        lv = (MyListview)findViewById(R.id.lv);
        yh_lv = (MyListview)findViewById(R.id.yh_lv);
        lv.setSelector(new ColorDrawable(0));
        fh.setOnClickListener(this);
        qc.setOnClickListener(this);
        tg.setOnClickListener(this);
        yh.setOnClickListener(this);
       ChangeTv.changetoDq(this, ts);
       qc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				qc.setBackgroundColor(Color.parseColor("#e0e0e0"));
			}else{
				qc.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		}
	});
       // SearchTg is embedded first, matching id = 1.
       lay.removeAllViews();
       Intent intent = new Intent(this,SearchTg.class);
       lay.addView(getView(intent));
       
       // Resetting both static lists here means each child starts without results from an earlier
       // visit.
       SearchTg.tg_list = new ArrayList<HashMap<String,Object>>();
       SearchYh.yh_list = new ArrayList<HashMap<String,Object>>();
       
       db = new HistoryDb(this, "mls.db", null, 1);
	   cursor = db.getAll();
	   // On a fresh cursor, moveToNext lands on the first row, so it is true only when tg_ls has a
	   // row. The adapter builders reposition the cursor themselves.
	   if (cursor.moveToNext()) {
			lv.setAdapter(tgAdapter(cursor));
			record.setVisibility(View.VISIBLE);
			lts.setVisibility(View.GONE);
	   }else{
		   record.setVisibility(View.GONE);
		   lts.setVisibility(View.VISIBLE);
	   }
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes list, which holds the entries in the descending order the adapter
			// shows.
			et.setText(list.get(position));
			et.setSelection(et.getText().length());
			record.setVisibility(View.GONE);
			lts.setVisibility(View.GONE);
			lay.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(et.getWindowToken(),0);  
            // The text reaches the child's static handler, which SearchTg assigns in onStart, and
            // the child view is then attached again. Unlike a submitted search, a picked history
            // entry is not stored again.
            Message ms = new Message();
            ms.obj = et.getText().toString();
            if (id == 1) {
            	SearchTg.handler.sendMessage(ms);
            	lay.removeAllViews();
                Intent intent = new Intent(SearchPage.this,SearchTg.class);
                lay.addView(getView(intent));
			}
            if (id == 2) {
            	SearchYh.handler.sendMessage(ms);
            	lay.removeAllViews();
                Intent intent = new Intent(SearchPage.this,SearchYh.class);
                lay.addView(getView(intent));
			}
 
		}
    	   
       });
       
       et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only non-empty text goes on. Empty text shows a short toast whatever key was
			// pressed.
			if (!et.getText().toString().equals("")&&et.getText().toString() != null) {
				// Only the keyboard's search action runs the search.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
		        lay.setVisibility(View.VISIBLE);
		        record.setVisibility(View.GONE);
				lts.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(et.getWindowToken(),0);  
                Message ms = new Message();
                ms.obj = et.getText().toString();
                if (id == 1) {
                	SearchTg.handler.sendMessage(ms);
                	lay.removeAllViews();
                    Intent intent = new Intent(SearchPage.this,SearchTg.class);
                    lay.addView(getView(intent));
                    // Stored in the current mode's table with only record set, so later reads
                    // merge repeats through distinct.
                    ContentValues value = new ContentValues();
                    value.put("record", et.getText().toString());
                    db.add(value);
				}
                if (id == 2) {
                	SearchYh.handler.sendMessage(ms);
                	lay.removeAllViews();
                    Intent intent = new Intent(SearchPage.this,SearchYh.class);
                    lay.addView(getView(intent));
                    ContentValues value = new ContentValues();
                    value.put("record", et.getText().toString());
                    db.addYh(value);
				}
            }
			}else{
				Toast.makeText(SearchPage.this, "输入不能为空", Toast.LENGTH_SHORT).show();
			}
			// Returning false means the action is not consumed, so default handling also runs.
			return false;
		}
    	   
       });
    }
    public void onResume() {
		super.onResume();
		// Resumes and pauses the analytics session together with this activity.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);		
	}
    protected void onDestroy() {
		super.onDestroy();
		// Clears the children's shared static results and search text so that the next visit
		// starts empty. The cursor closed is the one this screen opened last.
		SearchTg.tg_list = new ArrayList<HashMap<String,Object>>();
		SearchYh.yh_list = new ArrayList<HashMap<String,Object>>();
		SearchTg.tcontent = null;
		SearchYh.content = null;
		if (cursor != null) {
			cursor.close();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.qc:
			// Deletes only the current mode's table; the other mode's history remains.
			if (id == 1) {
				db.del();
				
			}
			if (id == 2) {
				db.delYh();
			}
			list = new ArrayList<String>();
			record.setVisibility(View.GONE);
			lts.setVisibility(View.VISIBLE);
			break;
		case R.id.tg:
			// Switching to mode 1 clears the text and list. If SearchTg holds no results, its
			// history is reloaded into lv and shown in place of the child; otherwise the child
			// with its earlier results is shown.
			id = 1;
			et.setText("");
			list = new ArrayList<String>();
			if (SearchTg.tg_list.size() == 0) {
				// The previous cursor is closed before a new one replaces it, so at most one stays
				// open.
				if (cursor != null) {
					cursor.close();
				}
				cursor = db.getAll();
				if (cursor.moveToNext()) {
					lv.setAdapter(tgAdapter(cursor));
					record.setVisibility(View.VISIBLE);
					lts.setVisibility(View.GONE);
					lay.setVisibility(View.GONE);
			   }else{
				   record.setVisibility(View.GONE);
				   lts.setVisibility(View.VISIBLE);
				   lay.setVisibility(View.GONE);
			   }
			}else{
				record.setVisibility(View.GONE);
				lts.setVisibility(View.GONE);
				lay.setVisibility(View.VISIBLE);
			}
			
			// The child is re-embedded in both branches, so lay always holds SearchTg after the
			// switch, even while lay is hidden.
			lay.removeAllViews();
		    Intent intent = new Intent(this,SearchTg.class);
		    lay.addView(getView(intent));
			break;
		case R.id.yh:
			// Mirror of the mode 1 case, using yh_ls, SearchYh.yh_list and yhAdapter.
			id = 2;
			et.setText("");
			list = new ArrayList<String>();
			if (SearchYh.yh_list.size() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = db.getAllyh();
				if (cursor.moveToNext()) {
					lv.setAdapter(yhAdapter(cursor));
					record.setVisibility(View.VISIBLE);
					lts.setVisibility(View.GONE);
					lay.setVisibility(View.GONE);
			   }else{
				   record.setVisibility(View.GONE);
				   lts.setVisibility(View.VISIBLE);
				   lay.setVisibility(View.GONE);
			   }
			}else{
				record.setVisibility(View.GONE);
				lts.setVisibility(View.GONE);
				lay.setVisibility(View.VISIBLE);
			}
			lay.removeAllViews();
		    Intent intent1 = new Intent(this,SearchYh.class);
		    lay.addView(getView(intent1));
			break;

		default:
			break;
		}
	}
	/**
	 * 刷新子activity（刷新listview）
	 */
	protected View getView(Intent intent){
	    	 	 // Returns the root view of the child's window so that callers, who clear lay
	    	 	 // first, can add it.
	    	 	 LocalActivityManager localActivityManager = getLocalActivityManager();
	    	 	 // Each child runs under its own id, so both embedded children are kept.
	    	 	 Window w = localActivityManager.startActivity(String.valueOf(intent), intent);
	    	 	 View view = w.getDecorView();
	    	 	 return view;
	    	 }
	public myadapter yhAdapter(Cursor cursor){
		// Appends every record, then sorts in descending text order rather than by insert time.
		// For example, records a, c, b show as c, b, a.
		for(int i=0;i<cursor.getCount();i++){
			cursor.moveToPosition(i);
			list.add(cursor.getString(cursor.getColumnIndex("record")));
		}
		 Collections.sort(list,Collections.reverseOrder()); 
		myadapter adapter = new myadapter(list, this);
		return adapter;
	}
	
	public myadapter tgAdapter(Cursor cursor){
		for(int i=0;i<cursor.getCount();i++){
			cursor.moveToPosition(i);
			list.add(cursor.getString(cursor.getColumnIndex("record")));
		}
		 Collections.sort(list,Collections.reverseOrder()); 
		 myadapter adapter = new myadapter(list, this);
		return adapter;
	}
	
	  /**
	   * getItem returns null and getItemId returns 0, so clicks are resolved through list by
	   * position. getView inflates a new row on every call.
	   */
	  class myadapter extends BaseAdapter{
    	private List<String> list;
    	private Context context;
    	public myadapter(List<String> list, Context context) {
			super();
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			  View view = LayoutInflater.from(context).inflate(R.layout.search_view, null);
		      TextView tv = (TextView)view.findViewById(R.id.stv);
		          tv.setText(list.get(position));
			return view;
		}
    
    }
}
