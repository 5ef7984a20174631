/*
 * Uploads a bitmap for the logged-in user with a form POST and returns the reply's "content" value
 * as a string. It runs synchronously, so the calling thread waits for the whole request. Null is
 * returned on a non-200 status or any failure.
 */
package com.mibelia;

import ImageManager.ImageChang;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetMapUrl {

	public String mapUrl(Context cont, String params, Bitmap map) {

		HttpPost httpPost = new HttpPost(params);
		List<NameValuePair> paramas = new ArrayList<NameValuePair>();
		ImageChang ch = new ImageChang();
		// The bitmap is turned into text by ImageChang.toBase and sent as the "image" form field
		// beside "uid", so LoginTask.uid must be set first.
		String basemap = ch.toBase(map);
		paramas.add(new BasicNameValuePair("uid", LoginTask.uid));
		paramas.add(new BasicNameValuePair("image", basemap));
		String url = null;

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(paramas, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				// Unlike the GET tasks, this body is not URL-decoded before parsing; only a
				// leading U+FEFF is stripped.
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (result != null && result.startsWith("\uFEFF")) {// 汉字编码格式
					int start = result.indexOf("{");
					int end = result.lastIndexOf("}");
					result = result.substring(start, end + 1);
				}
				JSONObject object = new JSONObject(result);
				String content = object.getString("content");
				Log.d("imageurl", result);
				url = content;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}
}
