/*
 * Loads a list of history entries as JSON in the background and, on the UI thread, either binds
 * them to a MyListview through HistAdapter with a click handler that opens TgMess, or hides the
 * list and shows an empty-state layout. Each entry becomes a map with the keys id, time, image,
 * address and type, where type is looked up by index in TypeTg.type1. The same result list backs
 * both the adapter and the click handler, which indexes it by the clicked position.
 */
package com.mibelia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.adapter.HistAdapter;
import com.ui.quanmeiapp.TgMess;
import com.ui.quanmeiapp.TypeTg;
import com.ui.quanmeiapp.view.MyListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

	private MyListview listView;
	private Context context;
	private LinearLayout emptyLayout;

	public HistTask(MyListview listView, Context context, LinearLayout emptyLayout) {
		this.listView=listView;
		this.context=context;
		this.emptyLayout=emptyLayout;
	}

	@Override
	protected List<HashMap<String, String>> doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		List<HashMap<String, String>> mlist=new ArrayList<HashMap<String, String>>();
		try {
			//设置超时限制
	        HttpParams httpParams = new BasicHttpParams();
	        // Connecting and each socket read are limited to 3000 ms; a timeout throws into the
	        // catch before any entry is added and yields an empty list.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
	        HttpConnectionParams.setSoTimeout(httpParams, 3000);
	        httpGet.setParams(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) {// 如果状态码为200,就是正常返回
				// Unlike the sibling tasks, this body is not URL-decoded; it is only trimmed and
				// stripped of a leading byte-order mark.
				String result = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8").trim();
				if (result != null && result.startsWith("\ufeff")) {
					result = result
							.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);

				}
				Log.d(" result", result);
				JSONObject object = new JSONObject(result);
				String content = object.getString("content");
				Log.d("tgobject", content);
				// Here content is a JSON array stored as a string, not an object.
				JSONArray array = new JSONArray(content);
				for (int i = 0; i < array.length(); i++) {
					JSONObject itemObject = array.getJSONObject(i);
					HashMap<String, String> map=new HashMap<String, String>();
					
					map.put("id", itemObject.get("id").toString());
					map.put("time", itemObject.get("addtime").toString());
					map.put("image", itemObject.getString("image"));
					map.put("address", itemObject.get("work_address").toString());
					// type must be a numeric string within the bounds of TypeTg.type1; otherwise
					// parsing or indexing throws, and the list returned at the end keeps only the
					// entries added before that row.
					map.put("type", TypeTg.type1[Integer.parseInt(itemObject.getString("type"))]);
					mlist.add(map);
					
				}
				return mlist;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally also runs after the return at the end of the success branch, so the
			// connection manager is shut down on every path.
			httpClient.getConnectionManager().shutdown();
		}
		
		return mlist;
	}

	@Override
	protected void onPostExecute(final List<HashMap<String, String>> result) {
		super.onPostExecute(result);
		if(result.size()!=0){
			listView.setAdapter(new HistAdapter(result, context));
			// A fully transparent selector removes the visible highlight on pressed rows.
			listView.setSelector(new ColorDrawable(0));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(context,TgMess.class);
					intent.putExtra("jobid", result.get(position).get("id").toString());
					intent.putExtra("images", result.get(position).get("image").toString());
					context.startActivity(intent);
				}
			});
		}else{
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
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

}
