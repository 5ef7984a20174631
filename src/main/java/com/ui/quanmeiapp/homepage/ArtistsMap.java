/*
 * Lists an artist's pictures and opens a full-screen gallery when one is tapped. onStart builds
 * the request URL from the intent extra "id" and runs GetArtistMap off the main thread. That task
 * parses the image paths into row maps and also joins them into one comma-separated string.
 * onPostExecute stores that string and the row count, then getItem installs the adapter and the
 * click handler. The scroll listener locks the shared ImageLoader while the list moves and unlocks
 * it at rest, so images load only when scrolling stops.
 */
package com.ui.quanmeiapp.homepage;

import ImageManager.ImageLoader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyretra.infor.MyIp;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.umeng.analytics.MobclickAgent;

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
 * 显示艺人的图片列表
 */
public class ArtistsMap extends ActivitySupport implements View.OnClickListener {
	
	private ProgressDialog dialog;
	private Button backButton;
	private ListView lv;
	/**
	 * Holds the comma-joined image paths from the last finished task; the click handler passes it
	 * to the gallery.
	 */
	private String al;
	private GetArtistMap task;
	private ImageLoader mImageLoader;
	/**
	 * Set to the number of rows each time a fetch succeeds.
	 */
	public static int size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artistsmap);
		
		backButton=(Button) findViewById(R.id.fh);
		lv=(ListView) findViewById(R.id.lv);
		// A single loader instance is shared by every row the adapter builds.
		mImageLoader=ImageLoader.getInstance(this, 1, 4);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.unlock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mImageLoader.lock();
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		backButton.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		String id = getIntent().getStringExtra("id");
		// Because this runs in onStart instead of onCreate, the list is fetched again each time
		// the activity becomes visible, including on return from the gallery.
		String url=MyIp.m_zp+"&id="+id;
		task=new GetArtistMap(this);
		task.execute(url);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.fh:
			finish();
			break;
		default:
			break;
		}
	}
	public void getItem(List<HashMap<String, Object>> list)
	{
		lv.setAdapter(new myImage(list, this));
		// A selector with color 0 is fully transparent, so a pressed row shows no highlight.
		lv.setSelector(new ColorDrawable(0));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(ArtistsMap.this, GalleryUrlActivity.class);
				intent.putExtra("position", arg2);
				// names starts as null, and string concatenation turns it into "null", so for
				// paths a.jpg and b.jpg al is "null,a.jpg,b.jpg". substring(5) strips "null," and
				// leaves "a.jpg,b.jpg". With an empty list al stays null, but then there are no
				// rows to click.
				intent.putExtra("image", al.substring(5));
				startActivity(intent);
			}
		});
	}
	class GetArtistMap extends AsyncTask<String, Integer, List<HashMap<String,Object>>>

	{
		private Context context;
		/**
		 * Accumulates ",path" per image. It is never initialized, so it begins as null.
		 */
		private String names;

		public GetArtistMap(Context context){

			this.context=context;

		}
		@Override
		protected List<HashMap<String,Object>> doInBackground(String... params) {
			HttpClient client=new DefaultHttpClient();
			HttpGet get=new HttpGet(params[0]);
			List<HashMap<String,Object>> mlist = null;
			try {
				
				HttpParams httpParameters = new BasicHttpParams(); //设置联网超时时间
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000); //定义超时访问数据
				HttpConnectionParams.setSoTimeout(httpParameters, 5000); //定义超时访问数据 
				get.setParams(httpParameters); 

				HttpResponse response=client.execute(get);	

				int s_code=response.getStatusLine().getStatusCode();
				if (s_code==200) {
					
					
					mlist=new ArrayList<HashMap<String,Object>>();
					String result=EntityUtils.toString(response.getEntity(), "UTF-8");
					// The body is URL-decoded after UTF-8 reading, so "+" becomes a space. A
					// malformed "%" sequence throws, and the catch then returns the empty list.
					result=URLDecoder.decode(result,"utf-8");
					Log.d(" result", result);
					if (result!=null) {
						if(result.startsWith("\ufeff"))
						result=result.substring(result.indexOf("{"),result.lastIndexOf("}")+1);
						JSONObject jb=new JSONObject(result);
						// getString also accepts an array value and returns its JSON text, so the
						// next line parses "content" whether it arrives as a string or as an
						// array.
						String row=jb.getString("content");
						JSONArray array=new JSONArray(row);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object=array.getJSONObject(i);
							HashMap<String,Object> map=new HashMap<String, Object>();
							String myurl = object.getString("tel_file");
							map.put("image", myurl);
							names+=","+myurl;
							mlist.add(map);
						}
					}	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mlist;
		}
		@Override
		protected void onPostExecute(List<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			// size and al are set before getItem, so the click handler sees the list that matches
			// the adapter.
			size=result.size();
			al=names;
			getItem(result);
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
	class myImage extends BaseAdapter
	{
		private List<HashMap<String, Object>> list;
		private Context context;
		private LayoutInflater inflater;

		public myImage(List<HashMap<String, Object>> list,Context context)
		{
			this.list=list;
			this.context=context;
			this.inflater=LayoutInflater.from(context);

		}
		@Override
		public int getCount() {
			// The row count comes straight from the fetched list. getView reads rows by position
			// from list, not through getItem.
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.im_tview, null);
				holder=new ViewHolder();
				holder.image=(ImageView) convertView.findViewById(R.id.im);
				holder.text=(TextView) convertView.findViewById(R.id.im_te);
				convertView.setTag(holder);

			}else {
				holder=(ViewHolder) convertView.getTag();	
			}
			// Each stored path is appended to a fixed base address, and the loader request is tied
			// to this row's ImageView. A recycled view gets the image for its new position.
			mImageLoader.addTask("http://www.images.example/"+list.get(position).get("image").toString(), holder.image);
			return convertView;
		}
	}	
	static class ViewHolder
	{
		ImageView image;
		TextView text;
	}
}
