/*
 * Submits a new post: the background step sends uid, the text and an optional comma-joined list of
 * image addresses as a UTF-8 form POST to the first execute argument, then returns the reply's
 * error field. A loading dialog covers the request. Afterwards a null result shows a failure
 * toast, while any other value shows the success toast and finishes the hosting activity, so cont
 * must be an Activity.
 */
package com.mibelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.quanmeiapp.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @describe：提交动态
 */
public class PostExpre extends AsyncTask<String, Integer, String> {
	private Context cont;
	private Dialog dl;
	private List<String> map;
	private String ex,url;
	public PostExpre(Context cont,List<String> map,String ex){
		this.cont=cont;
		this.map=map;
		this.ex=ex;
	}
	@Override
	protected String doInBackground(String... params) {
		HttpPost httpPost=new HttpPost(params[0]);
		String error = null;
		try {
			List<NameValuePair> paramas2=new ArrayList<NameValuePair>();	
			paramas2.add(new BasicNameValuePair("uid",String.valueOf(LoginTask.uid)));
			paramas2.add(new BasicNameValuePair("content",ex));
			Log.d("mapp", String.valueOf(map.size()));
			if(map.size()!=0){
				// url起始为null，拼接后的前缀"null,"由substring(5)去掉
				for(int i=0;i<map.size();i++){
					// Null entries are skipped; for example, [a, null, b] builds "null,a,b", which
					// becomes "a,b" after the prefix is removed.
					if(map.get(i) != null){
						url+=","+map.get(i);	
					}			
				}
				// url stays null when every entry is null, and in that case no images field is
				// sent.
				if(url != null){
					paramas2.add(new BasicNameValuePair("images",url.substring(5)));
				}
			}
			
			httpPost.setEntity(new  UrlEncodedFormEntity(paramas2,"UTF-8"));
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String sc =EntityUtils.toString(httpResponse.getEntity(),"UTF-8").trim();
				if (sc != null && sc.startsWith("\ufeff")) { 
					sc = sc.substring(sc.indexOf("{"),sc.lastIndexOf("}") + 1); }
			    JSONObject j_obj=new JSONObject(sc);
			    // The value is discarded, but a reply without content throws here and leaves error
			    // null, which onPostExecute reports as a failure.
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
		super.onPostExecute(result);
		dl.dismiss();
		// A null result covers a non-200 status, a network or parse exception, and a reply that
		// lacks either key.
		if(result == null){
			Toast.makeText(cont, "提交失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(cont, "提交成功！", Toast.LENGTH_SHORT).show();
		((Activity) cont).finish();
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 1.得到LayoutInflater，并加载需要的布局//2.创建Dialog；3.设定Dialog的属性；4.显示Dialog
				View view = LayoutInflater.from(cont).inflate(R.layout.loading_view, null);
				dl = new Dialog(cont,R.style.MyDialogStyle);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				tv.setText("提交中...");
				dl.setContentView(view);
				dl.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
