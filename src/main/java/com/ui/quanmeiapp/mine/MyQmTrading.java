/*
 * Lists the wallet's transaction rows, fetched once when the screen opens through
 * MyQmSecond.getPay on a background thread. Each row becomes a two-line item with a title and a
 * time.
 */
package com.ui.quanmeiapp.mine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ui.quanmeiapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trading records: the "rows" of xs_ye (money, content, addtime), newest as the server sends them.
 */
public class MyQmTrading extends Activity {

	private ListView listView;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqm_trading);
		listView = (ListView) findViewById(R.id.lv);
		emptyText = (TextView) findViewById(R.id.tv);
		// The ListView shows this view whenever the adapter is empty, including when the request
		// fails and getPay gives null.
		listView.setEmptyView(emptyText);
		((Button) findViewById(R.id.fh)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new AsyncTask<String, Integer, List<HashMap<String, String>>>() {
			@Override
			protected List<HashMap<String, String>> doInBackground(String... params) {
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				JSONObject pay = MyQmSecond.getPay();
				// A missing reply or a missing "rows" array leaves the list empty instead of
				// failing.
				JSONArray rows = pay == null ? null : pay.optJSONArray("rows");
				for (int i = 0; rows != null && i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// optString gives "" for absent keys. Content "X" and money "100" give the
					// title "X  100元".
					map.put("title", row.optString("content") + "  " + row.optString("money") + "元");
					map.put("addtime", row.optString("addtime"));
					list.add(map);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<HashMap<String, String>> result) {
				// onPostExecute runs on the main thread, so the adapter is set only after the
				// fetch has ended.
				listView.setAdapter(new SimpleAdapter(MyQmTrading.this, result, android.R.layout.simple_list_item_2,
						new String[] { "title", "addtime" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		}.execute();
	}
}
