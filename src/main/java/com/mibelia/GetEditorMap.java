/*
 * Loads a list of editor images on a background thread and binds them to a grid. doInBackground
 * fetches params[0] with 5-second connect and read timeouts and parses the JSON array held in the
 * content field. For each entry it builds a map with the full image URL and, alongside, appends
 * the entry's id to the md field. onPostExecute hands both lists, with the ImageLoader, to a
 * MyEditorImage adapter on the grid and makes the grid's selector transparent.
 */
package com.mibelia;

import ImageManager.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.adapter.MyEditorImage;
import com.ui.quanmeiapp.view.MyGridview;

import java.net.URLDecoder;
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

public class GetEditorMap extends
        AsyncTask<String, Integer, List<HashMap<String, Object>>> {
    private Context context;
    private MyGridview lv;
    private MyEditorImage adapter;
    private ImageLoader mImageLoader;
    /**
     * Filled in the same order as the returned list, so position i pairs the URL at i with the id
     * at i. Inside the loop both are appended only after both getString calls succeed, so they
     * stay the same length even if an entry fails.
     */
    private ArrayList<String> md=new ArrayList<String>();

    public GetEditorMap(Context context, ImageLoader mImageLoader, MyGridview lv) {
        this.context = context;
        this.mImageLoader = mImageLoader;
        this.lv = lv;

    }

    @Override
    protected List<HashMap<String, Object>> doInBackground(String... params) {
        HttpClient httpClient = new DefaultHttpClient();;
        HttpGet  httpGet=new HttpGet(params[0]);
        HttpResponse httpResponse;
        String strResult;
        // Stays null when the status isn't 200 or execute throws. It becomes a list only once a
        // 200 arrives, so a later parse failure returns an empty or partial list.
        List<HashMap<String, Object>> mlist = null;
        try {
            // Both values are in milliseconds: 5000 to connect and 5000 to wait for data.
            HttpParams hp = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(hp, 5000);
            HttpConnectionParams.setSoTimeout(hp, 5000);
            httpGet.setParams(hp);
            httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                mlist=new ArrayList<HashMap<String, Object>>();
                strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                String decode = URLDecoder.decode(strResult, "utf-8");
                Log.d(" result",decode);
                String result = decode;
                // 在带有Unicode BOM的情况下，将 decode字符串转换成json时，会出现JSONException:Value...cannot be parsed as JSON.
                // 必须将字符串decode的字符串substring开始位置调整至 ‘{'位置
                if (result != null && result.startsWith("\ufeff")) {
                    result = result.substring(result.indexOf("{"),
                            result.lastIndexOf("}") + 1);
                }
                JSONObject json=new JSONObject(result);
                String content = json.getString("content");
                JSONArray array=new JSONArray(content);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jsonObject = array.getJSONObject(j);
                    HashMap<String, Object> map=new HashMap<String, Object>();
                    // Each small_middle_file value is prefixed with the site root and a slash.
                    String myurl="http://www.site.example/"+jsonObject.getString("small_middle_file");
                    map.put("image", myurl);
                    String id=jsonObject.getString("id");
                    md.add(id);
                    mlist.add(map);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing the connection manager in finally means it happens on every path out of
            // the try.
            httpClient.getConnectionManager().shutdown();
        }

        return mlist;
    }

    @Override
    protected void onPostExecute(List<HashMap<String, Object>> result) {
        super.onPostExecute(result);
        // result can be null here after a failed request, and it is passed to the adapter
        // unchanged.
        adapter=new MyEditorImage(result, context, mImageLoader, md);
        lv.setAdapter(adapter);
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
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
