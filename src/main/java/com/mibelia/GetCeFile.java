/*
 * Fetches a user profile as JSON on a background thread and shows it in a MyUserView.
 * doInBackground requests the URL in params[0], URL-decodes the body, strips a leading BOM, parses
 * the nested "content" object and copies twelve of its fields into a string map. onPostExecute
 * then fills the views from that map on the UI thread. The tag passed to the constructor picks how
 * much is shown: "1" also sets the header background and the signature, while any other value sets
 * only renzheng, image and name.
 */
package com.mibelia;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.entity.MyUserView;
import com.tools.SelectBgmap;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetCeFile extends AsyncTask<String, Integer, HashMap<String, String>>{

    private MyUserView mv;
    /**
     * Compared with "1" in onPostExecute to choose the full or the short update, so it must not be
     * null.
     */
    private String tag;
    private Context context;
    public GetCeFile(MyUserView mv ,Context context,String tag) {
        this.mv = mv;
        this.tag = tag;
      this.context=context;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(params[0]);
        String strResult;
        // Returned as it is even when the request fails, so a non-200 status or any exception
        // gives an empty map rather than null.
        HashMap<String, String> gmap = new HashMap<String, String>();
        try {
            HttpResponse httpResponse  = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                // The body is URL-decoded after charset decoding, so percent escapes and '+' signs
                // in the JSON text become their characters before parsing.
                String decode = URLDecoder.decode(strResult, "utf-8");
                String result = decode.trim();
                // 在带有Unicode BOM的情况下，将 decode字符串转换成json时，会出现JSONException:Value...cannot be parsed as JSON.
                // 必须将字符串decode的字符串substring开始位置调整至 ‘{'位置
                if (result != null && result.startsWith("\ufeff")) {
                    // Keeps the text from the first '{' to the last '}' inclusive, which also
                    // drops anything after the closing brace.
                    result = result.substring(result.indexOf("{"),
                            result.lastIndexOf("}") + 1);
                }
                JSONObject jsonObject = new JSONObject(result);
                // The profile arrives as a JSON string inside the outer object, so it is parsed a
                // second time below.
                String content = jsonObject.getString("content");
                Log.d("usercontent", content);
                JSONObject object = new JSONObject(content);
                // Every getString here runs before the first put, so one missing key throws and
                // leaves the whole map empty.
                String qmh = object.getString("quanmeiid");

                String nickname = object.getString("nickname");
                String sex = object.getString("sex");
                String sign = object.getString("sign");
                String birthday = object.getString("birthday");
                String f1 = object.getString("middle_avatar");
             String image="";
                // Absolute avatar URLs are kept as they are. Other paths are joined to the site
                // root, so "up/a.jpg" becomes the root plus "/up/a.jpg".
                if (f1.startsWith("http")) {
                    image = object.getString("middle_avatar");
                } else {
                    image = "http://www.site.example/"
                            + object.getString("middle_avatar");
                }
                String renzheng =object.getString("renzheng");
                String phoneinfo=object.getString("phoneinfo");
                String height=object.getString("height");
                String weight=object.getString("weight");
                String user_type=object.getString("user_type");
                String file = object.getString("file");
                // Some map keys differ from the JSON keys (nickname is stored as name, phoneinfo
                // as phone), and onPostExecute reads them by the map names.
                gmap.put("quanmeiid", qmh);
                gmap.put("name",nickname);
                gmap.put("sex",sex);
                gmap.put("sign", sign);
                gmap.put("birthday",birthday);
                gmap.put("image",image);
                gmap.put("renzheng",renzheng);
                gmap.put("phone",phoneinfo);
                gmap.put("height", height);
                gmap.put("weight",weight);
                gmap.put("user_type",user_type);
                gmap.put("file",file);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gmap;
    }



    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        // An empty map means the fetch or the parse failed, so no view is touched.
        if (result != null & result.size()!=0) {
           if(tag.equals("1")) {
               if (!result.get("file").toString().equals("") && result.get("file").toString() != null) {
                   // The file path is joined as root + "/" + path, and the bitmap that
                   // UrlCacheMap.CacheMap returns for that URL is wrapped as the header drawable.
                   String im_url = "http://www.site.example" + "/" + result.get("file").toString();
                   mv.getH_bg().setBackgroundDrawable(new BitmapDrawable(new UrlCacheMap().CacheMap(im_url, context)));
               }
               // The renzheng string goes to SelectBgmap together with getV2(), and getV1() gets
               // the bitmap for the image URL that doInBackground built.
               new SelectBgmap().changrzBg(result.get("renzheng").toString(),mv.getV2());
                mv.getV1().setImageBitmap(new UrlCacheMap().CacheMap(result.get("image").toString(), context));
              

               mv.getName().setText(result.get("name").toString());
               mv.getSign().setText(result.get("sign").toString());
           }else {
               // Same steps as the tag "1" branch, without the header background and the
               // signature.
               new SelectBgmap().changrzBg(result.get("renzheng").toString(),mv.getV2());
                mv.getV1().setImageBitmap(new UrlCacheMap().CacheMap(result.get("image").toString(), context));
               mv.getName().setText(result.get("name").toString());
           }
        }
        super.onPostExecute(result);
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
