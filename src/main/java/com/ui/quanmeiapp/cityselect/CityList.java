/*
 * Builds a one-column city list from the raw city file and returns the tapped city in one of two
 * ways, depending on whether a caller waits for a result. onCreate reads that once and the click
 * listener captures it, so the list contents and the click behaviour always agree.
 */
package com.ui.quanmeiapp.cityselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ui.quanmeiapp.FirstActivity;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.TgtypeActivity;
import com.ui.quanmeiapp.TypeTg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * City picker. Started for a result (Release, MyWorkSet) it answers result code 2 with the city
 * in "citys". Started plainly (the job lists) it sets the list filter cityName and tells the
 * screens through their handlers, message 0.
 */
public class CityList extends Activity {

	/** City the job lists filter by; "全国" means every city. */
	public static String cityName = CityApplication.cityName;

	/**
	 * Rows in display order; the click listener indexes it by position, so it must match what the
	 * adapter shows.
	 */
	private List<String> citys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		// getCallingActivity is non-null only when this screen was started with
		// startActivityForResult.
		final boolean forResult = getCallingActivity() != null;
		citys = new ArrayList<String>();
		// The every-city entry only makes sense as a list filter, so callers that wait for a
		// concrete city never see it.
		if (!forResult) {
			citys.add("全国");
		}
		// The located city goes near the top: second when "全国" is present, else first. The
		// contains check below then skips its copy in the file, so a city that is also on file row
		// 40 still appears only once.
		if (CityApplication.gpsName != null) {
			citys.add(CityApplication.gpsName);
		}
		for (String city : readCitys(this)) {
			if (!citys.contains(city)) {
				citys.add(city);
			}
		}
		ListView listView = (ListView) findViewById(R.id.city_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.ctlist_item, citys));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String city = citys.get(position);
				Intent intent = new Intent();
				intent.putExtra("citys", city);
				// This is set in both modes; after a plain start no caller reads it.
				setResult(2, intent);
				if (!forResult) {
					cityName = city;
					if (TypeTg.getCt != null) {
						TypeTg.getCt.sendEmptyMessage(0);
					}
					if (FirstActivity.firstCt != null) {
						FirstActivity.firstCt.sendEmptyMessage(0);
					}
					if (TgtypeActivity.getCt != null) {
						TgtypeActivity.getCt.sendEmptyMessage(0);
					}
				}
				finish();
			}
		});
		((Button) findViewById(R.id.fh)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The cities of res/raw/china_city, one a line. */
	static List<String> readCitys(Context context) {
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.china_city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					list.add(line.trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
