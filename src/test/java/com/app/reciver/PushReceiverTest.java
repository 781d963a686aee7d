/*
 * Follows one comment push end to end. Two users are registered, the owner signs in and uses their
 * user id as push alias, and the fan comments on the owner's share. The owner's newest message
 * supplies msgid and msgtype for the JSON extras. The same push is sent with the main screen in
 * front and again after it is paused and stopped. The resulting notification's intent is then fed
 * back to the main screen, which must start the share detail.
 */
package com.app.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.app.main.MainActivity;
import com.app.network.MainCtrl;
import com.app.square.SquareDetailActivity;
import com.app.user.Accounts;
import com.renrerio.app.R;
import com.renrerio.app.struct.my.RsqMessageList;
import com.renrerio.app.struct.my.RsqMessageListBodyItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

public class PushReceiverTest extends Accounts
{
	/** A push lights the Me tab's badge while the app is shown, else posts a notification that opens the share. */
	@Test
	public void aPushLightsTheBadgeOrPostsANotificationThatOpensTheShare()
	{
		Context app = RuntimeEnvironment.getApplication();
		String fan = register(newPhone(), "secret", "Fan");
		String phone = newPhone();
		String owner = register(phone, "secret", "Owner");
		login(phone, "secret");
		// The pushes below are addressed to owner, so the alias must match for the receiver to get
		// them.
		JPushInterface.setAlias(app, owner, null);
		String shareid = addShare(owner, "roses", "1");
		ok("comment", h -> MainCtrl.net.sendAddComment(h, shareid, owner, fan, "", "lovely"));
		// The comment just made is the first entry of the owner's message list; its ids, with the
		// share id, become the push extras.
		RsqMessageListBodyItem comment = ((RsqMessageList) ok("messages", h -> MainCtrl.net.sendGetMessageList(h, owner, 0))).body.messagelist.get(0);
		String extras = "{\"msgid\":\"" + comment.msgid + "\",\"msgtype\":\"" + comment.msgtype + "\",\"shareid\":\"" + shareid + "\"}";

		ActivityController<MainActivity> controller = startMain();
		// The badge checked is the one inside the third tab, index 2.
		View badge = ((TabHost) controller.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2)
				.findViewById(R.id.tabBarBadge);
		assertTrue(JPushInterface.push(app, owner, "新评论", "Fan: lovely", extras));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// In the foreground the push only lights the badge; no notification is posted.
		assertEquals(0, shadowOf(notifications).size());

		// Pausing and stopping takes the screen out of the foreground, which turns the same push
		// into a notification instead of a badge.
		controller.pause().stop();
		JPushInterface.push(app, owner, "新评论", "Fan: lovely", extras);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("新评论", shadowOf(notification).getContentTitle());
		assertEquals("Fan: lovely", shadowOf(notification).getContentText());

		// The notification's saved intent is delivered to the main screen as a new intent, and the
		// screen must forward the share and message ids to the detail screen.
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent()).restart().resume();
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SquareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(shareid, detail.getStringExtra("share_id"));
		assertEquals(comment.msgid, detail.getStringExtra("msg_id"));
	}
}
