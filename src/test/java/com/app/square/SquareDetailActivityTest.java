/*
 * Opens the share detail screen for shares made by users from SquareTestBase and checks
 * commenting, replying, deleting and reporting. open() waits until the description is filled,
 * which marks the share as loaded. send() appends text to the comment box and waits for the list
 * to reach a given total. first() finds views inside fragment layouts. Users switch between steps,
 * and the signed-in user decides which action the top bar offers.
 */
package com.app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareDetailBodyComment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SquareDetailActivityTest extends SquareTestBase
{
	static SquareDetailActivity open(String shareid)
	{
		SquareDetailActivity detail = Robolectric.buildActivity(SquareDetailActivity.class,
				new Intent().putExtra("share_id", shareid)).setup().get();
		// The description is empty until the share's detail reply has been shown, so a non-empty
		// text marks the load as done.
		await("share", () -> ((TextView) detail.findViewById(R.id.item_desc)).getText().length() > 0);
		return detail;
	}

	static ListView comments(SquareDetailActivity detail)
	{
		return (ListView) detail.findViewById(R.id.comment_list);
	}

	/**
	 * count is the expected total of comments after sending, not the number added. append keeps
	 * anything already in the box, such as an emoji picked before.
	 */
	static void send(SquareDetailActivity detail, String text, int count)
	{
		((EditText) detail.findViewById(R.id.comment)).append(text);
		detail.findViewById(R.id.btn_send).performClick();
		await("comment", () -> comments(detail).getCount() == count);
	}

	@Test
	public void commentWithEmojiAndReplyAppearAndSurviveAReload()
	{
		// newUser returns the phone and leaves that user signed in, so the share is the owner's;
		// the second newUser makes the fan the commenter.
		String owner = newUser();
		String shareid = addShare(userid(), "comment me", "");
		newUser();
		String fan = userid();
		SquareDetailActivity detail = open(shareid);
		detail.findViewById(R.id.comment).performClick();
		detail.findViewById(R.id.btn_emoji).performClick();
		// The emoji grid lives in a fragment; its first GridView is found by searching the
		// fragment's view tree.
		GridView emoji = first(detail.getSupportFragmentManager().findFragmentById(R.id.emojicons).getView(), GridView.class);
		emoji.performItemClick(null, 0, 0);
		send(detail, "lovely", 1);

		// newUser registers with the password "pw", so the owner signs back in with it.
		login(owner, "pw");
		detail = open(shareid);
		ListView list = comments(detail);
		// Tapping the fan's comment makes it the reply target, shown as a hint with the fan's
		// name.
		list.performItemClick(null, 0, 0);
		assertEquals("回复：" + ((RspGetShareDetailBodyComment) list.getItemAtPosition(0)).username,
				((EditText) detail.findViewById(R.id.comment)).getHint().toString());
		send(detail, "thanks", 2);

		detail = open(shareid);
		list = comments(detail);
		// The emoji picked at position 0 is stored ahead of the text, as the surrogate pair shown.
		assertEquals("\uD83D\uDE00lovely", ((RspGetShareDetailBodyComment) list.getItemAtPosition(0)).commentcontent);
		RspGetShareDetailBodyComment reply = (RspGetShareDetailBodyComment) list.getItemAtPosition(1);
		assertEquals("thanks", reply.commentcontent);
		assertEquals(fan, reply.replyuserid);
		// one's own comment is no reply target
		list.performItemClick(null, 1, 0);
		assertNull(((EditText) detail.findViewById(R.id.comment)).getHint());
	}

	/**
	 * Depth-first, pre-order search: the view itself is tested first, then each child in order. It
	 * returns null when no view in the tree is of the type, and a view that is not a ViewGroup
	 * ends the loop at once.
	 */
	static <T> T first(View view, Class<T> type)
	{
		if (type.isInstance(view))
		{
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@Test
	public void ownerDeletesTheShareAfterConfirming()
	{
		newUser();
		String shareid = addShare(userid(), "delete me", "");
		SquareDetailActivity detail = open(shareid);
		TextView action = (TextView) detail.findViewById(R.id.topbar_right_txt);
		// As the owner, the top bar offers delete.
		assertEquals("删除", action.getText().toString());
		action.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server no longer returns the share once deleted.
		assertNull(detail(shareid).body.share);
		// The finish runs from the main looper after the toast, so the looper's clock is moved on
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void anotherUserReportsTheShare()
	{
		newUser();
		String shareid = addShare(userid(), "report me", "");
		newUser();
		SquareDetailActivity detail = open(shareid);
		TextView action = (TextView) detail.findViewById(R.id.topbar_right_txt);
		// A different user gets report instead of delete on the same button.
		assertEquals("举报", action.getText().toString());
		action.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_porn).performClick();
		await("report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// Choosing a reason also dismisses the popup.
		assertFalse(popup.isShowing());
	}
}
