/*
 * Bound service that turns push messages into system notifications: a client binds, gets the
 * service through NotificationBinder.getService, then calls sendNotification with a Message whose
 * obj is a MessageEntity. Each call posts a new notification whose tap reopens MainActivity with
 * the message's type, share id and message id.
 */
package com.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.app.main.MainActivity;
import com.app.reciver.MessageEntity;
import com.renrerio.app.R;

/**
 * 通知服务：MainActivity绑定后用它发出推送消息的通知
 */
public class NotificationManagerService extends Service {

	private NotificationBinder mBinder = new NotificationBinder();
	/**
	 * Shared by the pending-intent request code and the notification id; it starts at 0, so the
	 * first notification gets id 1.
	 */
	private int mNotificationId = 0;

	public class NotificationBinder extends Binder {
		public NotificationManagerService getService() {
			return NotificationManagerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * msg.obj为MessageEntity；点击通知回到MainActivity(onNewIntent)，带上消息类型、作品id和消息id
	 */
	public void sendNotification(Message msg) {
		MessageEntity entity = (MessageEntity) msg.obj;
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("type", entity.msgtype);
		intent.putExtra("share_id", entity.shareid);
		intent.putExtra("msg_id", entity.msgid);
		// Incremented before use so each notification gets its own id and request code, and
		// FLAG_UPDATE_CURRENT cannot rewrite the extras of an earlier pending intent whose intent
		// compares equal.
		mNotificationId++;
		PendingIntent pendingIntent = PendingIntent.getActivity(this, mNotificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_logo_icon)
				.setContentTitle(entity.titile)
				.setContentText(entity.content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(mNotificationId, builder.build());
	}
}
