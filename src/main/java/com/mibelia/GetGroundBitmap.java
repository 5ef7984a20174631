/*
 * Resolves a chat background picture, shows download progress in a dialog and puts the picture in
 * an ImageView. The dialog is shown in onPreExecute and updated with percentages from the download
 * loop. onPostExecute closes it and sets the bitmap, which is null whenever no picture was found.
 * The chosen URL is also left in the static myurl, where other code can read it.
 */
package com.mibelia;

import ImageManager.ImageFileCache;
import ImageManager.ImageMemoryCache;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.ui.quanmeiapp.chat.ChatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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

/**
 * Picks a background entry by ChatActivity.bgNum from the list at params[0] and shows it in im.
 * The bitmap is loaded from the memory cache, then the file cache, then the network, with dialog
 * showing download progress.
 */
public class GetGroundBitmap extends AsyncTask<String, Integer, Bitmap> {
    private ImageView im;
    private ProgressDialog dialog;
    private Context context;
    /**
     * Static, so the last chosen URL is shared by all instances. It keeps its old value when bgNum
     * is 4 or less or when the fetch fails.
     */
    public static String myurl="";
    public GetGroundBitmap(ImageView im, ProgressDialog dialog, Context context) {
        this.im = im;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpClient httpClient = new DefaultHttpClient();;
        HttpGet  httpGet=new HttpGet(params[0]);
        HttpResponse httpResponse;
        String strResult;
        // Remains null for a non-200 status, for bgNum of 4 or less, or after any exception, and
        // is returned as null in those cases.
        Bitmap bitmap=null;
        try {
            // Both are in milliseconds and apply only to the list request.
            HttpParams hp = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(hp, 5000);
            HttpConnectionParams.setSoTimeout(hp, 5000);
            httpGet.setParams(hp);
            httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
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
                JSONObject object=new JSONObject(result);
                String content = object.getString("content");
                Log.d("mapurl",object.toString());

                JSONArray array=new JSONArray(content);
                // Holds one map per array entry, in array order, so the index used below matches
                // the server's order.
                List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    HashMap<String, String> map=new HashMap<String, String>();
                    map.put("url",jsonObject.get("imagesmall").toString());
                    list.add(map);
                }

            	// Values up to 4 pick no entry. From 5 on, bgNum 5 picks entry 0, bgNum 6 picks
            	// entry 1, and so on. An index past the list end throws and the catch returns
            	// null.
            	if(ChatActivity.bgNum>4) {

                String url = "http://www.site.example/" + list.get(ChatActivity.bgNum - 5).get("url");

                    myurl=url;
                ImageFileCache fileCache=new ImageFileCache();
                // Both caches are created per call, and every lookup and store below uses myurl as
                // the key.
                ImageMemoryCache memoryCache=new ImageMemoryCache(context);
                bitmap=memoryCache.getBitmapFromCache(myurl);
                if(bitmap==null){
                	bitmap=fileCache.getImage(myurl);
                	if(bitmap==null){

                		ByteArrayOutputStream baos=new ByteArrayOutputStream();
                		long file_length=0;
                		// This second client downloads the image itself and has no timeout params
                		// set.
                		HttpClient httpClient1 = new DefaultHttpClient();;
                        HttpGet  httpGet1=new HttpGet(myurl);
                        HttpResponse httpResponse1 = httpClient1.execute(httpGet1);
                          int status_code=httpResponse1.getStatusLine().getStatusCode();
                          if(status_code==200){
                        	  InputStream is=httpResponse1.getEntity().getContent();
                        	  try {
                        	  file_length = httpResponse1.getEntity().getContentLength();
                        	  byte[] buff=new byte[1024];
                        	  int len=-1;
                        	  int length=0;
                        	  while((len=is.read(buff))!=-1 ){
                        	  length+=len;
                        	  // The percent uses float division so small counts don't round to
                        	  // zero; for example, 512 of 2048 bytes gives 25.
                        	  int values = (int)(((float) length / (float) file_length) * 100);
                              publishProgress(values);
                        	  baos.write(buff,0,len);
                        	  }
                        	  } finally {
                        	   // Closed in finally so the stream is released even if read throws.
                        	   // The bytes are decoded only after the whole body has been read.
                        	   is.close();
                        	  }
                        	   byte[] bytes=baos.toByteArray();
                        	   bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        	   baos.close();
                        	   // Only a bitmap that decodes is saved to both caches, so a later
                        	   // run with the same URL finds it without downloading.
                        	   if(bitmap!=null){
                        		   fileCache.saveBitmap(bitmap, myurl);
                        		   memoryCache.addBitmapToCache(myurl, bitmap);
                        	   }
                        	   return bitmap;
                          }
                          memoryCache.addBitmapToCache(myurl, bitmap);
                	}
                    // Reached after a file-cache hit, or after a non-200 image response with
                    // bitmap still null.
                    return bitmap;
                }
            	}

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }



    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // Runs before the bitmap is set and also for a null result, so the dialog closes after
        // failed loads too.
        dialog.dismiss();
        im.setImageBitmap(result);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
       // Runs on the UI thread before doInBackground starts, so the dialog is already showing when
       // the first progress value arrives.
       dialog.show();
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the single percentage that the download loop passes to publishProgress.
        dialog.setProgress(values[0]);
    }

}
