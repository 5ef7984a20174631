/*
 * Shows the raw city file, with the located city in front, as a multi-choice list and joins the
 * ticked rows into one string for the caller. Tick state lives in the ListView and is read only
 * when "完成" is pressed.
 */
package com.ui.quanmeiapp.cityselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ui.quanmeiapp.R;

import java.util.List;

/**
 * Work cities picker for WorkSet: tick one or more cities, then "完成" answers result code 4
 * with "citys" = the cities joined by "," followed by END, which WorkSet cuts off (its last 5
 * characters).
 */
public class TcityList extends Activity implements View.OnClickListener {

	/** Five characters, the tail WorkSet drops. */
	static final String END = "等工作城市";

	private ListView listView;
	private List<String> citys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citys_select);
		citys = CityList.readCitys(this);
		// The city is inserted at index 0 only when absent, so each list position, and so each
		// checked position, maps to one distinct city.
		if (CityApplication.gpsName != null && !citys.contains(CityApplication.gpsName)) {
			citys.add(0, CityApplication.gpsName);
		}
		listView = (ListView) findViewById(R.id.city_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.check_ct, citys));
		((Button) findViewById(R.id.fh)).setOnClickListener(this);
		((Button) findViewById(R.id.wc)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.wc:
			StringBuilder sb = new StringBuilder();
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			// Positions are walked in list order. With rows 0 and 3 ticked holding cities A and D,
			// the result is "A,D" then END, giving "A,D等工作城市".
			for (int i = 0; i < citys.size(); i++) {
				if (checked.get(i)) {
					sb.append(sb.length() == 0 ? "" : ",").append(citys.get(i));
				}
			}
			// With nothing ticked, the toast shows and the screen stays open with no result set.
			if (sb.length() == 0) {
				Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("citys", sb.append(END).toString());
			setResult(4, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
