package com.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;

import com.app.network.MainCtrl;
import com.app.square.SquareDetailActivity;
import com.app.user.Accounts;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.my.RsqGetUnReadmsgCount;
import com.renrerio.app.struct.my.RsqMessageList;
import com.renrerio.app.struct.my.RsqMessageListBody;
import com.renrerio.app.struct.my.RsqMessageListBodyItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessageActivityTest extends Accounts
{
	static int unread(String userid)
	{
		return Integer.parseInt(((RsqGetUnReadmsgCount) ok("unread", h -> MainCtrl.net.sendGetUnReadmsgCount(h, userid))).body.count);
	}

	private MainActivity main;
	private String fan, owner;

	/** Registers a fan and an owner, logs the owner in and posts a share of theirs; gives its id. */
	private String ownersShare(String content)
	{
		fan = register(newPhone(), "secret", "Fan");
		String phone = newPhone();
		owner = register(phone, "secret", "Owner");
		login(phone, "secret");
		return addShare(owner, content, "1");
	}

	/** The Me tab's message button, as the user reaches the messages from the start. */
	private MessageActivity openFromMeTab()
	{
		main = startMain().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		meTab().findViewById(R.id.ibtn_message).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(main).clearNextStartedActivities(); // the same start also stands in the plain list
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	private View meTab()
	{
		return main.getSupportFragmentManager().findFragmentByTag("我").getView();
	}

	private int messageIcon()
	{
		return shadowOf(((ImageButton) meTab().findViewById(R.id.ibtn_message)).getDrawable()).getCreatedFromResId();
	}

	/** Another user's like and comment reach the owner's list, unread; opening them reads them and opens the share. */
	@Test
	public void likeAndCommentArriveAndOpeningReadsThem()
	{
		String shareid = ownersShare("roses");
		ok("like", h -> MainCtrl.net.sendLikeShare(h, fan, shareid, "0"));
		ok("comment", h -> MainCtrl.net.sendAddComment(h, shareid, owner, fan, "", "lovely"));
		int before = unread(owner);

		MessageActivity screen = openFromMeTab();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		int top = list.getHeaderViewsCount();
		await("messages", () -> list.getAdapter().getCount() > top + 2);
		RsqMessageListBodyItem comment = (RsqMessageListBodyItem) list.getAdapter().getItem(top);
		RsqMessageListBodyItem like = (RsqMessageListBodyItem) list.getAdapter().getItem(top + 1);
		assertEquals("4", comment.msgtype);
		assertEquals("lovely", comment.msgcontent);
		assertEquals("Fan", comment.username);
		assertEquals("3", like.msgtype);
		list.layout(0, 0, 480, 4000);
		assertEquals(screen.getResources().getColor(R.color.msg_new_color),
				((ColorDrawable) list.getChildAt(top).getBackground()).getColor());

		for (RsqMessageListBodyItem item : new RsqMessageListBodyItem[] { comment, like })
		{
			shadowOf(list).performItemClick(item == comment ? top : top + 1);
			await("read", () -> "1".equals(item.status));
			await("share detail", () -> shadowOf(screen).peekNextStartedActivity() != null);
			Intent detail = shadowOf(screen).getNextStartedActivity();
			assertEquals(SquareDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(shareid, detail.getStringExtra("share_id"));
		}
		assertEquals(before - 2, unread(owner));
		list.layout(0, 0, 480, 4000);
		assertEquals(0xFFFFFFFF, ((ColorDrawable) list.getChildAt(top).getBackground()).getColor());

		// the seeded system messages are still unread
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("message_status", false));
	}

	/** System messages open their page; a message about a deleted share says so; with all read, back clears the Me icon. */
	@Test
	public void systemPagesDeletedSharesAndAllRead()
	{
		String shareid = ownersShare("gone soon");
		ok("like", h -> MainCtrl.net.sendLikeShare(h, fan, shareid, "0"));
		ok("delete", h -> MainCtrl.net.sendDeleteShare(h, owner, shareid));

		MessageActivity screen = openFromMeTab();
		await("unread icon", () -> messageIcon() == R.drawable.ic_msg_come);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		int top = list.getHeaderViewsCount();
		await("messages", () -> list.getAdapter().getCount() > top + 2);
		for (int i = top; i < top + 3; i++)
		{
			RsqMessageListBodyItem item = (RsqMessageListBodyItem) list.getAdapter().getItem(i);
			shadowOf(list).performItemClick(i);
			await("read", () -> "1".equals(item.status));
			if ("3".equals(item.msgtype))
			{
				await("deleted", () -> "作品已被删除!".equals(ShadowToast.getTextOfLatestToast()));
				continue;
			}
			Intent web = shadowOf(screen).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(item.msgurl, web.getStringExtra("webUrl"));
			assertEquals("1".equals(item.msgtype) ? "系统消息" : item.msgcontent, web.getStringExtra("web_title"));
		}
		assertEquals(0, unread(owner));
		screen.onBackPressed();
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(R.drawable.ic_msg, messageIcon());
	}

	/** A pull at the end appends the next page; a pull at the top reloads the first page alone; also after a failed or empty reply. */
	@Test
	public void loadMoreAppendsAndRefreshReloads()
	{
		String shareid = ownersShare("busy");
		for (int i = 0; i < 20; i++)
		{
			String text = "comment " + i;
			ok("comment", h -> MainCtrl.net.sendAddComment(h, shareid, owner, fan, "", text));
		}

		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.listview);
		ListView list = view.getRefreshableView();
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		await("first page", () -> list.getCount() == extra + 20);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(view, 300, 50);
		settle();
		await("next page", () -> list.getCount() == extra + 22);
		assertEquals("1", ((RsqMessageListBodyItem) list.getItemAtPosition(list.getHeaderViewsCount() + 21)).msgtype);

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(view, 50, 300);
		settle();
		await("first page again", () -> list.getCount() == extra + 20);
		assertEquals("comment 19", ((RsqMessageListBodyItem) list.getItemAtPosition(list.getHeaderViewsCount())).msgcontent);

		// a load-more without the server, then one with it: the next page follows
		pullWithoutServer(view, list);
		drag(view, 300, 50);
		settle();
		await("next page after a failed one", () -> list.getCount() == extra + 22);
		// a load-more without the server, then a refresh: the first page alone
		pullWithoutServer(view, list);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(view, 50, 300);
		settle();
		await("first page after a failed load-more", () -> !view.isRefreshing());
		assertEquals(extra + 20, list.getCount());

		// a reply with no list, then a pull at the end: the next page shows
		RsqMessageList none = new RsqMessageList();
		none.body = new RsqMessageListBody();
		screen.uiHandler.obtainMessage(110, 0, 0, none).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(extra, list.getCount());
		drag(view, 300, 50);
		settle();
		await("next page after an empty reply", () -> list.getCount() == extra + 2);
	}

	/** Scrolls to the end and pulls there while the server cannot be reached; waits for the pull to end. */
	private static void pullWithoutServer(PullToRefreshListView view, ListView list)
	{
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		withoutServer(() -> {
			drag(view, 300, 50);
			settle();
			await("failed pull", () -> !view.isRefreshing());
		});
	}
}
