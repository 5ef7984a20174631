/*
 * Posts a caller-built list of form fields as UTF-8 to the first execute argument, reads the error
 * field of the JSON reply, and on success gives feedback chosen by the tag passed to the
 * constructor. No dialog is shown and no message appears on failure. A null or non-success result
 * just falls through to the superclass call.
 */
package com.mibelia;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ui.quanmeiapp.artistsinfor.BasicInfor;
import com.ui.quanmeiapp.institutioninfor.InstitutionInfor;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @function：提交表单信息，成功后按tag给出提示
 */
public class PostSetinfo extends AsyncTask<String, Integer, String> {
	private Context cont;
    private List<NameValuePair> paramas;
    private int tag;
	public PostSetinfo(Context cont,List<NameValuePair> paramas,int tag){
		this.cont=cont;
		this.paramas=paramas;
		this.tag=tag;
		
	}
	@Override
	protected String doInBackground(String... params) {
		HttpPost  httpPost=new HttpPost(params[0]);
		String error = null;
		try {
			httpPost.setEntity(new  UrlEncodedFormEntity(paramas,"UTF-8"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String sc =EntityUtils.toString(httpResponse.getEntity(),"UTF-8").trim();
				if (sc != null && sc.startsWith("\ufeff")) { 
					sc = sc.substring(sc.indexOf("{"),sc.lastIndexOf("}") + 1); }
			    JSONObject j_obj=new JSONObject(sc);
			    // This only checks that content exists: a missing key throws, so error stays null
			    // and no feedback is given.
			    j_obj.getString("content");
			     error=j_obj.getString("error");
			     Log.d("error1111", error);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return error;
	}
	@Override
	protected void onPostExecute(String result) {
		// Without braces the if guards only the switch; super.onPostExecute runs in every case.
		if(result!=null&&result.equals("success"))
			switch (tag) {
			// Tags 1 and 2 send message 0 to static handlers on other screens instead of showing a
			// toast. Tag 5 also finishes the activity, which requires cont to be an Activity. Tags
			// not listed do nothing.
			case 1:
				BasicInfor.hd.sendEmptyMessage(0);
				break;
			case 2://机构资料：刷新InstitutionInfor
				InstitutionInfor.hd.sendEmptyMessage(0);
				break;
			case 3:
				Toast.makeText(cont, "提交成功！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(cont, "提交成功！", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(cont, "提交成功！", Toast.LENGTH_SHORT).show();
				((Activity)cont).finish();
				break;
			case 6:
				Toast.makeText(cont, "提交成功！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(cont, "提交成功！", Toast.LENGTH_SHORT).show();
				break;
			case 10://第三方绑定成功
				Toast.makeText(cont, "绑定成功！", Toast.LENGTH_SHORT).show();
				break;	
			case 11:
				Toast.makeText(cont, "你的意见已提交成功！", Toast.LENGTH_SHORT).show();
				break;	
			default:
				break;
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
