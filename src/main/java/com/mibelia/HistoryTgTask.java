/*
 * Fetches one user's list of posted jobs from the URL passed to execute and shows them in a list
 * whose items open a detail screen. doInBackground runs the HTTP GET with 3-second timeouts and
 * turns each JSON row into a map, off the UI thread. onPostExecute takes that list, builds the
 * adapter with the shared image loader and wires item clicks. Every map in the list carries the
 * same poster name, phone and avatar, read once from the response's userInfo object.
 */
package com.mibelia;

import ImageManager.ImageLoader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.adapter.MyfbAdapter;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TgtypeActivity;
import com.ui.quanmeiapp.view.MyListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class HistoryTgTask extends AsyncTask<String, Integer,List<HashMap<String, Object>>>{
   
	
	private  Context context;
	private  MyListview listview;
	private  ImageLoader mImageLoader;
	
	public HistoryTgTask(MyListview listview,ImageLoader mImageLoader,Context context){
		this.listview=listview;
		this.mImageLoader=mImageLoader;
		this.context=context;
	}
	@Override
	protected void onPostExecute(final List<HashMap<String, Object>> result) {
		super.onPostExecute(result);
		// A null list (the request failed before the list existed) or an empty one leaves the list
		// view and its adapter unchanged.
		if (result != null && result.size() != 0) {
			MyfbAdapter adapter = new MyfbAdapter(result, context, mImageLoader);
			listview.setAdapter(adapter);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent=new Intent(context,TgMess.class);
					// The clicked position indexes the same result list the adapter was built
					// from, so that row's job_id is what TgMess receives under "jobid".
					intent.putExtra("jobid", result.get(position).get("job_id").toString());
					context.startActivity(intent);
				}
			});

		}

	}

	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
	}

	@Override
	protected List<HashMap<String, Object>> doInBackground(String... p) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(p[0]);
		// Stays null unless a 200 response gets as far as parsing rows; onPostExecute checks for
		// that null.
		List<HashMap<String, Object>> tlist = null;
		try {
			HttpParams hp = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hp, 3000);
			HttpConnectionParams.setSoTimeout(hp, 3000);
			httpGet.setParams(hp);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8").trim();

					Log.d(" result", result);
					// When the body starts with a byte-order mark, only the text from the first
					// '{' to the last '}' is kept, so bytes before or after the JSON object are
					// dropped.
					if (null != result && result.startsWith("\ufeff")) {
							result = result.substring(
									result.indexOf("{"),
									result.lastIndexOf("}") + 1);
					}

					JSONObject object = new JSONObject(result);
					String content = object.getString("content");
					Log.d("tgobject", object.toString());
					// JSON is nested as strings here: content holds an object whose rows field is
					// itself a JSON array string and whose userInfo is an object string.
					JSONObject jobs = new JSONObject(content);
					String rows = jobs.getString("rows");
					 String pages = jobs.getString("pages");
					   String user = jobs.getString("userInfo");
					   JSONObject infor=new JSONObject(user);
					tlist=new ArrayList<HashMap<String,Object>>();
					JSONArray array = new JSONArray(rows);
					for (int i = 0; i < array.length(); i++) {
						JSONObject object3 = array.getJSONObject(i);
						HashMap<String,Object> map=new HashMap<String,Object>();
						map.put("name",infor.get("nickname"));
						String imUrl="";
						// An avatar value that already starts with http is used as is; any other
						// value is appended to the site root, so a relative path such as
						// uploads/a.jpg becomes the root URL plus that path.
						if(infor.getString("middle_avatar").startsWith("http")){
							imUrl=infor.getString("middle_avatar");
						}else{
							imUrl="http://www.app-host.example/"+infor.getString("middle_avatar");
						}
						map.put("dianhua", infor.getString("phone"));
						String gv=object3.getString("innerArr");
						String start=object3.getString("setWorkTime");
						String end=object3.getString("work_date_end");
						// The numeric type field indexes TgtypeActivity.type1; a non-number or
						// out-of-range value throws and ends the loop through the catch below.
						map.put("type",TgtypeActivity.type1[Integer.parseInt(object3.getString("type"))]);
						map.put("work_address",object3.getString("work_address"));
						// Takes characters 5 to 9 of each timestamp, so values shaped
						// YYYY-MM-DD... give an entry like MM-DD~MM-DD; strings shorter than ten
						// characters throw.
						map.put("time", start.substring(5,10)+"~"+end.substring(5,10));
						map.put("huodongfang",object3.getString("huodongfang"));
						map.put("num",object3.getString("num"));
						map.put("job_id",object3.getString("id"));
						map.put("price_min", object3.getString("price_min"));
						// The requirement text is stored as the Spanned value from Html.fromHtml,
						// not as a String.
						map.put("yaoqiu", Html.fromHtml(object3.getString("yaoqiu")));
						map.put("addtime",object3.getString("addtime"));
						map.put("gv",gv);
						map.put("image",imUrl);
						tlist.add(map);
					}
					return tlist;
					
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached with null on a non-200 status; after an exception in the loop, the rows parsed
		// before it are still returned.
		return tlist;
	}

}
