/*
 * Registers a chat account for the given name in the background, logs it in when registration
 * allows it, and reports failures as toasts. doInBackground takes the shared connection from
 * XmppConnectionManager, registers with a fixed password, and on success logs in, handles offline
 * messages, announces available presence and stores the credentials in loginConfig. It returns a
 * numeric code that onPostExecute maps to a message.
 */
package com.mibelia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.entity.LoginConfig;
import com.ui.quanmeiapp.R;
import com.ui.quanmeiapp.asmack.IActivitySupport;
import com.ui.quanmeiapp.asmack.OfflineMsgManager;
import com.ui.quanmeiapp.asmack.RegistXmpp;
import com.ui.quanmeiapp.asmack.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class XmAsyn extends AsyncTask<String, Integer, Integer> {
	private String name;
	private Context context;
	private XMPPConnection connection;
	private LoginConfig loginConfig;
	private IActivitySupport activitySupport;
	public XmAsyn(String name,IActivitySupport activitySupport,LoginConfig loginConfig,Context context) {
	
	 this.name =name;
	 this.activitySupport =activitySupport;
	 this.loginConfig= loginConfig;
	 this.context =context;
	}
	@Override
	protected Integer doInBackground(String... params) {
		// Codes: 0 success, 3 rejected credentials, 4 other XMPP error, 5 anything else; starting
		// at 5 means a registration reply other than "1" or "3" ends as unrecoverable.
		int xc=5;
		connection= XmppConnectionManager.getInstance().getConnection();
		String pass="123456";
		String iszc =new RegistXmpp().regist(name, pass);
		Log.d("thirderr", iszc);
		try {
			// Only replies "1" and "3" lead to login; the execute params are ignored, and the name
			// comes from the constructor.
			if(iszc.equals("1")||iszc.equals("3")){
				    connection.login(name, pass);
				    OfflineMsgManager.getInstance(activitySupport).dealOfflineMsg(connection);
					connection.sendPacket(new Presence(Presence.Type.available));
					loginConfig.setUsername(name);
					loginConfig.setPassword(pass);
					loginConfig.setOnline(true);
				  xc=0;
			}
		} catch (Exception xee) {
			if (xee instanceof XMPPException) {
                XMPPException xe = (XMPPException) xee;
                final XMPPError error = xe.getXMPPError();
                // A missing XMPPError leaves the code at 0, which falls through to result 4.
                int errorCode = 0;
                if (error != null) {
                    errorCode = error.getCode();
                }
                if (errorCode == 401) {
                    xc = 3;
                } else if (errorCode == 403) {
                    xc = 3;
                } else {
                    xc = 4;
                }
            } else {
                xc = 5;
            }
		}
		
		return xc;
	}

	@Override
	protected void onPostExecute(Integer result) {
		String message = null;
		// Code 0 has no case, so success shows nothing.
		switch (result) {
		case 3:
			message = context.getResources().getString(R.string.message_invalid_username_password);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			message = context.getResources().getString(R.string.message_server_unavailable);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			break;
		case 5:
			message = context.getResources().getString(R.string.unrecoverable_error);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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
