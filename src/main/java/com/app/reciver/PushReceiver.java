/*
 * Relays each broadcast it receives as a new broadcast with MainActivity's action, copying the
 * message text, title and extras strings across under MainActivity's keys; a missing extra is
 * copied as null.
 */
package com.app.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.main.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息接收：把JPush的自定义消息转给MainActivity
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
		msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		msgIntent.putExtra(MainActivity.KEY_TITLE, intent.getStringExtra(JPushInterface.EXTRA_TITLE));
		msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		// Only receivers holding MainActivity's permission get the relayed broadcast.
		context.sendBroadcast(msgIntent, MainActivity.MESSAGE_PERMISSION);
	}
}
