/*
 * Handles incoming Google Cloud Messaging intents on a worker thread and forwards what matters to
 * the main activity's handler. A normal message whose command extra is cmd_toast or cmd_car_toast
 * is passed on with its whole extras bundle. Send-error and deleted-message events become a
 * cmd_toast message, an on-screen toast and a status bar notification that opens FActivity. Every
 * intent, handled or not, ends by releasing the wake lock that the broadcast receiver held for it.
 */
package com.rallaria.nettaxix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.rallaria.nettaxix000.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;

	NotificationCompat.Builder builder;
	public static final String TAG = "GCM_NETTAXI";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.

		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; other message types
			 * are ignored.
			 **/            
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
				// If it's a regular GCM message, do some work.
			} else {
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					if ( extras.containsKey("command")){
						String s_command = extras.getString("command");//e.g. cmd_toast
						// Other commands are only logged. The bundle goes through unchanged, so
						// the handler sees the sender's command and any display or payload keys as
						// sent.
						if ( s_command.equals("cmd_toast") || s_command.equals("cmd_car_toast")){
							Message msg = new Message();
							msg.setData(extras); 	
							FActivity.dlg.programHandler.sendMessage(msg);
						}
					}
					Log.i(TAG, "Received: " + extras.toString());
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);        
	}

	/**
	 * Builds the command, display and payload bundle that the activity handler reads, the same
	 * shape DownloadFile posts.
	 */
	void PostMessage(String sMessage, String sDisplay, String sPayload) {
		Bundle stats = new Bundle();
		stats.putString("command", sMessage);
		stats.putString("display", sDisplay);
		stats.putString("payload", sPayload);
		//------------------
		Message msg = new Message();
		msg.setData(stats);
		FActivity.dlg.programHandler.sendMessage(msg);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		PostMessage("cmd_toast",msg,"");
		Toast.makeText(FActivity.dlg, msg, Toast.LENGTH_LONG).show(); 
		// 
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, FActivity.class), 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_stat_gcm)
		.setContentTitle("GCM 1234")
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(msg))
		.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		// Using a fixed NOTIFICATION_ID means each new notification replaces the previous one
		// instead of stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
