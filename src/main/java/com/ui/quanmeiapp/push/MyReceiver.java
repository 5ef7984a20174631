/*
 * Handles JPush broadcasts. On each call it reads "con_type" from the JSON in the extra-data field
 * into tag, then branches on the intent action. Custom messages are re-broadcast to the foreground
 * screen. A received notification signals static handlers on other screens, chosen by tag. An
 * opened notification starts a screen chosen by tag and passes it the whole push bundle. The only
 * state shared with other classes is their static handlers and LoginTask.type.
 */
package com.ui.quanmeiapp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mibelia.LoginTask;
import com.ui.quanmeiapp.GroupActivity;
import com.ui.quanmeiapp.MessMain;
import com.ui.quanmeiapp.asmack.ActivitySupport;
import com.ui.quanmeiapp.institutioninfor.InstitutionTgGroup;
import com.ui.quanmeiapp.mess.Comments;
import com.ui.quanmeiapp.mine.ArtistsCenter;
import com.ui.quanmeiapp.mine.InstitutionsCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private String tag;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String type=bundle.getString(JPushInterface.EXTRA_EXTRA);
		// Reset on every broadcast so a failed parse leaves "", which matches none of the tag
		// tests below, instead of the previous broadcast's value.
		tag = "";
		try {
			// For example, extra {"con_type":"3"} gives tag "3". If the key is missing, a
			// JSONException is thrown, caught below, and tag stays "".
			tag = new JSONObject(type).getString("con_type");
			
		} catch (Exception e) {// also the NullPointerException of new JSONObject(null): registration broadcasts carry no EXTRA_EXTRA
			e.printStackTrace();
		}
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			
			// Custom, non-notification messages are only forwarded, and processCustomMessage drops
			// them unless the app is in the foreground.
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			
			if(tag.equals("9")){//另处登陆
				ActivitySupport.asHanlder.sendEmptyMessage(0);
			}
			if(tag.equals("3")&&InstitutionsCenter.in_h!=null){//机构动态 (the handler exists once the centre page is built)
				InstitutionsCenter.in_h.sendEmptyMessage(0);
			}
			if(tag.equals("2")&&ArtistsCenter.ar_h!=null){//艺人动态
				ArtistsCenter.ar_h.sendEmptyMessage(0);
			}
			// For tag "7" the shown alert text travels as msg.obj, so MessMain.hd_zs receives the
			// notification's own wording.
			if(tag.equals("7")){
				String mess=bundle.getString(JPushInterface.EXTRA_ALERT);
				Log.d("messssss", mess);
				Message ms=new Message();
				ms.obj=mess;
				MessMain.hd_zs.sendMessage(ms);
			}
			// LoginTask.type "1" sends the refresh to the artist centre. Any other value, null
			// included since "1".equals(null) is false, sends it to the institution centre.
			if(tag.equals("4")||tag.equals("5")||tag.equals("12")){
				if("1".equals(LoginTask.type)){
					if(ArtistsCenter.ar_h!=null)ArtistsCenter.ar_h.sendEmptyMessage(0);
				}else{
					if(InstitutionsCenter.in_h!=null)InstitutionsCenter.in_h.sendEmptyMessage(0);
				}
			}
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			
			// The tests are independent ifs, but tag holds one value, so at most one screen
			// starts. Tags 2, 4, 6, 9 and 11 open GroupActivity, 3 opens InstitutionTgGroup, 8
			// opens Comments, and any other tag opens nothing. FLAG_ACTIVITY_NEW_TASK is required
			// because a receiver's context is not an Activity.
			if(tag.equals("2")){
				Intent i = new Intent(context, GroupActivity.class);  //打开自定义的Activity
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i); 
			}
			if(tag.equals("3")){
				Intent i = new Intent(context, InstitutionTgGroup.class);  //打开自定义的Activity
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i); 
			}
			if(tag.equals("6")){
				Intent i = new Intent(context, GroupActivity.class);  //打开自定义的Activity
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			if(tag.equals("11")){
				Intent i = new Intent(context, GroupActivity.class);  //打开自定义的Activity
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			if(tag.equals("4")){
				Intent i = new Intent(context, GroupActivity.class);  //打开自定义的Activity
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			if(tag.equals("8")){
				Intent i = new Intent(context, Comments.class);  //打开自定义的Activity
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			if(tag.equals("9")){
				Log.d("dengl", "dengl");
				Intent i = new Intent(context, GroupActivity.class);  //打开自定义的Activity
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "\ufffd\u00fb\ufffd\ufffd\u0575\ufffd\ufffd\ufffdRICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
		Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification ID is read with getInt because it is stored as an int. Every other key
		// is read with getString, which yields null for a value of another type, so such values
		// log as "null".
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else
			sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		return sb.toString();
	}

	/**
	 * Runs only while MainPush.isForeground is true, and otherwise drops the message. The text is
	 * re-sent under a fixed action string. Extras are attached only when they parse to a non-empty
	 * JSON object: "{}" has length 0 and is left off, and a parse failure also leaves them off,
	 * but the broadcast is still sent.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		if (MainPush.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}
}
