/*
 * Fetches a user's basic profile on a background thread, fills a MyUserView with it and makes a
 * layout start the GoodEva activity. doInBackground reads params[0], URL-decodes it, strips a BOM,
 * parses the nested content object and copies thirteen fields into a string map, including the id
 * stored as uid. onPostExecute sets the views according to tag. It then attaches a click listener
 * to ly that starts GoodEva with the image URL, renzheng and uid as extras. A failed request gives
 * an empty map, which leaves both the views and ly untouched.
 */
package com.mibelia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.entity.MyUserView;
import com.tools.SelectBgmap;
import com.ui.quanmeiapp.mine.GoodEva;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 获取用户基本信息asyn
 *
 */
public class GetFile extends AsyncTask<String, Integer, HashMap<String, String>>{

    private MyUserView mv;
    private String tag;
    private Context context;
    private LinearLayout ly;
    /**
     * tag must not be null: "1" gives the full update with header and signature, and any other
     * value gives the short one.
     */
    public GetFile(MyUserView mv ,Context context,String tag,LinearLayout ly) {
        this.mv = mv;
        this.tag = tag;
      this.context=context;
        this.ly=ly;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(params[0]);
        String strResult;
        // Returned even on failure, so a non-200 status or an exception gives an empty map, not
        // null.
        HashMap<String, String> gmap = new HashMap<String, String>();
        try {
            HttpResponse httpResponse  = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                // URL-decoding after charset decoding turns percent escapes and '+' in the body
                // into characters before JSON parsing.
                String decode = URLDecoder.decode(strResult, "utf-8");
                String result = decode.trim();
                // 在带有Unicode BOM的情况下，将 decode字符串转换成json时，会出现JSONException:Value...cannot be parsed as JSON.
                // 必须将字符串decode的字符串substring开始位置调整至 ‘{'位置
                if (result != null && result.startsWith("\ufeff")) {
                    // Cuts from the first '{' to the last '}' inclusive, which also drops trailing
                    // text.
                    result = result.substring(result.indexOf("{"),
                            result.lastIndexOf("}") + 1);
                }
                JSONObject jsonObject = new JSONObject(result);
                String content = jsonObject.getString("content");
               Log.d("usercontent", content);
               // Every getString, id included, runs before the first put, so any missing key
               // throws and nothing is stored.
               JSONObject object = new JSONObject(content);
                String qmh = object.getString("quanmeiid");

                String nickname = object.getString("nickname");
                String sex = object.getString("sex");
                String sign = object.getString("sign");
                String birthday = object.getString("birthday");
                String f1 = object.getString("middle_avatar");
             String image="";
                // Absolute avatar URLs are kept. Other paths get the site root prepended, so
                // "up/a.jpg" becomes the root plus "/up/a.jpg".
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
                // Stored under uid, the key that the click listener reads later.
                String id=object.getString("id");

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
           gmap.put("uid",id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gmap;
    }



    @Override
    protected void onPostExecute(final HashMap<String, String> result) {
        // The && rejects a null map before isEmpty is called.
        if (result != null && !result.isEmpty()) {
           if(tag.equals("1")) {
               // The header background is replaced only when the file path is not empty, so a
               // blank value keeps the current background.
               if (!result.get("file").toString().equals("") && result.get("file").toString() != null) {
                   // Joined as root + "/" + path, and the bitmap from UrlCacheMap.CacheMap for
                   // that URL becomes the header drawable.
                   String im_url = "http://www.site.example" + "/" + result.get("file").toString();
                   mv.getH_bg().setBackgroundDrawable(new BitmapDrawable(new UrlCacheMap().CacheMap(im_url, context)));
               }
              
               new SelectBgmap().changrzBg(result.get("renzheng").toString(),mv.getV2());
               mv.getV1().setImageBitmap(new UrlCacheMap().CacheMap(result.get("image").toString(), context));
               mv.getName().setText(result.get("name").toString());
               mv.getSign().setText(result.get("sign").toString());

           }else {

               // Same as the tag "1" branch, without the header background and the signature.
               new SelectBgmap().changrzBg(result.get("renzheng").toString(),mv.getV2());
                mv.getV1().setImageBitmap(new UrlCacheMap().CacheMap(result.get("image").toString(), context));
               mv.getName().setText(result.get("name").toString());
           }

          // The listener is set after either branch. result is final so the anonymous class can
          // still read it when ly is tapped, long after this method has returned.
          ly.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Intent it=new Intent(context, GoodEva.class);
                  // The extras use the keys url, rz and uid, so whatever reads this Intent finds
                  // the values under those names.
                  it.putExtra("url",result.get("image").toString());
                  it.putExtra("rz",result.get("renzheng").toString());
                  it.putExtra("uid",result.get("uid").toString());
                  context.startActivity(it);
              }
          });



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
