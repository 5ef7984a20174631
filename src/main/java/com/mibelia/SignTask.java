/*
 * Sends a sign-up request in the background and updates a button from the reply. onPreExecute
 * disables the button and shows a centred loading dialog, doInBackground GETs the URL passed as
 * the first argument and returns the JSON error field, and onPostExecute closes the dialog and
 * marks or re-enables the button. dl is created in onPreExecute, so the task must run through
 * execute before onPostExecute can dismiss it.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.quanmeiapp.R;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 报名任务
 *
 */
public class SignTask extends AsyncTask<String, Integer, String> {
	private Context cont;
	private Button cb;
	private String tag;
	private Dialog dl;
	private TextView total;
	public SignTask(Context cont,Button cb,String tag,TextView total) {
		this.cont =cont;
		this.cb = cb;
		this.tag = tag;
		this.total = total;
	}
	@Override
	protected String doInBackground(String... params) {
		 HttpClient httpClient = new DefaultHttpClient();
		 HttpResponse httpResponse = null;
		 HttpGet hp = new HttpGet(params[0]);
		 String error = null;
		try {
			httpResponse = httpClient.execute(hp);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		       // The body is read as UTF-8 and then URL-decoded as a whole before parsing, so
		       // percent sequences in the reply become plain characters.
		       String jsonString = URLDecoder.decode(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), "utf-8").trim();
		       // trim does not remove a leading byte-order mark, so when one is present the text
		       // is cut down to the span from the first '{' to the last '}'.
		       if (jsonString != null && jsonString.startsWith("\ufeff")) {
					jsonString = jsonString.substring(
							jsonString.indexOf("{"),
							jsonString.lastIndexOf("}") + 1);
			   } 
		       JSONObject jobj = new JSONObject(jsonString);
		       error = jobj.getString("error");
		      
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null on a non-200 status, a missing error key or any exception, which
		// onPostExecute treats as failure.
		return error;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dl.dismiss();
		if("success".equals(result)){
			Toast.makeText(cont, "报名成功", Toast.LENGTH_SHORT).show();
			// Tag "1" hides the button entirely; any other tag leaves it visible but disabled and
			// relabelled.
			if(tag.equals("1")){
				cb.setVisibility(View.GONE);
			}else{
				cb.setText("已报名");
				cb.setFocusable(false);
				cb.setEnabled(false);
				cb.setClickable(false);
			}
			
		}else{
			Toast.makeText(cont, "连接失败！", Toast.LENGTH_SHORT).show();
			cb.setFocusable(true);
			cb.setEnabled(true);
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		 cb.setFocusable(false);
		 cb.setEnabled(false);
		  LayoutInflater mInflater = LayoutInflater.from(cont);
		  View view = mInflater.inflate(R.layout.loading_view, null);
		  dl = new Dialog(cont, R.style.MyDialogStyle);
		  Window dialogWindow = dl.getWindow();
	      dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
	      dl.setContentView(view);
		  WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		  dialogWindow.setGravity(Gravity.CENTER);
		  lp.x = 0; 
		  lp.y = 0;
		  TextView tv = (TextView) view.findViewById(R.id.tv);
		  tv.setText("提交中...");
		  dialogWindow.setAttributes(lp);
		  dl.show();

	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
