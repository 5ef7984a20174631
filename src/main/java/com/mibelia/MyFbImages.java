/*
 * Uploads one bitmap in the background through GetMapUrl.mapUrl and stores the returned address in
 * a caller-owned list. onPreExecute shows a modal loading dialog, doInBackground runs the upload
 * off the UI thread, and onPostExecute inserts the result and closes the dialog. The list is
 * therefore only changed on the UI thread.
 */
package com.mibelia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;

import java.util.List;

/**
 * 上传图片，并把返回的地址放入列表
 */
public class MyFbImages extends AsyncTask<String, Integer, String> {
	private Context cont;
     private Dialog dl;
	private int id;
	private Bitmap map;
	private List<String> hm;
	public MyFbImages(Context cont,Bitmap map,int id,List<String> hm){
		this.cont=cont;
		this.map=map;
		this.id=id;
		this.hm=hm;
	}
	@Override
	protected String doInBackground(String... params) {
		GetMapUrl mapurl=new GetMapUrl();
		String url = mapurl.mapUrl(cont, MyIp.czp, map);
		return url;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// List.add(index, value) shifts later entries right rather than replacing one, and id must
		// lie between 0 and the current size; for example, id 2 on a list of size 1 throws.
		hm.add(id, result);//把一个图片添加到指定位置
		dl.dismiss();//关闭dialong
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
