/*
 * Fetches a certification state on a background thread and redraws a three-step row of views to
 * match it. doInBackground requests params[0], decodes the body, strips a BOM and returns the
 * top-level is_tg string. It returns null when the status isn't 200 or when anything throws.
 * onPostExecute maps "0", "1" and "2" to drawables on t1–t3, im1, im2 and tg, and on "2" it also
 * disables tx. Any other value, and null, leave every view as it was.
 */
package com.mibelia;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.quanmeiapp.R;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetCertiState extends AsyncTask<String, Integer, String> {
    private Context con;
    private TextView t1,t2,t3;
    private ImageView  im1,im2;
    private ImageView tx;
    private ImageView tg;

    /**
     * The last two parameters are tg and then tx, so a call site that swaps them would disable the
     * wrong view on state 2.
     */
    public GetCertiState(Context con, TextView t1, TextView t2, TextView t3, ImageView im1, ImageView im2, ImageView tg, ImageView tx) {
        this.con = con;
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
        this.im1 = im1;
        this.im2 = im2;
        this.tg = tg;
        this.tx = tx;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(params[0]);
        String strResult;
        HashMap<String, String> gmap = new HashMap<String, String>();
        // Stays null unless a 200 response parses, and onPostExecute reads null as no change.
        String image = null;
        try {
            HttpResponse httpResponse  = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                String decode = URLDecoder.decode(strResult, "utf-8");
                String result = decode.trim();
                // 在带有Unicode BOM的情况下，将 decode字符串转换成json时，会出现JSONException:Value...cannot be parsed as JSON.
                // 必须将字符串decode的字符串substring开始位置调整至 ‘{'位置
                if (result != null && result.startsWith("\ufeff")) {
                    result = result.substring(result.indexOf("{"),
                            result.lastIndexOf("}") + 1);
                }
                JSONObject jsonObject = new JSONObject(result);
                // is_tg is read straight from the top-level object, not from a nested content
                // string as in the profile tasks.
                image = jsonObject.getString("is_tg");

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing the connection manager in finally means it happens after success, after a
            // non-200 status and after an exception alike.
            httpClient.getConnectionManager().shutdown();
        }

        return image;
    }

    @Override
    protected void onPostExecute(String result) {
        if(result!=null){
            // The three checks are separate ifs, but the values are distinct, so at most one
            // branch runs. Each branch sets t1–t3, im1, im2 and tg, so nothing from an earlier
            // state lingers on those six views.
            if(result.equals("0")){
                t1.setBackgroundResource(R.drawable.rz_jx);
                im1.setImageResource(R.drawable.rz_jxx);
                t2.setBackgroundResource(R.drawable.rz_h);
                im2.setImageResource(R.drawable.rz_xh);
                t3.setBackgroundResource(R.drawable.rz_h);
                tg.setImageResource(R.drawable.rz_hv);

            }
            // State 1 gives step one the rz_tg pair and moves the rz_jx pair on to step two.
            if(result.equals("1")){
                t1.setBackgroundResource(R.drawable.rz_tg);
                im1.setImageResource(R.drawable.rz_tgx);
                t2.setBackgroundResource(R.drawable.rz_jx);
                im2.setImageResource(R.drawable.rz_jxx);
                t3.setBackgroundResource(R.drawable.rz_h);
                tg.setImageResource(R.drawable.rz_hv);

            }
            if(result.equals("2")){
                t1.setBackgroundResource(R.drawable.rz_tg);
                im1.setImageResource(R.drawable.rz_tgx);
                t2.setBackgroundResource(R.drawable.rz_tg);
                im2.setImageResource(R.drawable.rz_tgx);
                t3.setBackgroundResource(R.drawable.rz_tg);
                tg.setImageResource(R.drawable.tx_rz);
                // Only state 2 touches tx, and no branch enables it again.
                tx.setFocusable(false);
                tx.setEnabled(false);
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
