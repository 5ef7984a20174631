/*
 * Performs a blocking GET with a 5-second connect timeout and a 10-second read timeout, then
 * decodes the body into a Bitmap. Android refuses network access on the main thread, so callers
 * need a worker thread.
 */
package com.mibelia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads one image. Runs on the calling thread; null on any failure.
 */
public class UrlBitmapMap {
	public Bitmap getUrlMap(String url) {
		Bitmap bitmap = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpParams httpParams = new BasicHttpParams();
			// Timeouts are in milliseconds and are set on this request only. Without them, a
			// stalled server could hold the calling thread indefinitely.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			httpGet.setParams(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				// decodeStream returns null for data that is not an image, and the caller gets
				// that null just as for a failed request.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
