/*
 * Drives FirstDetailActivity for topic 1 against the test server and follows where its taps lead.
 * The main test gives a fresh user a 24x16 avatar and posts two shares for the topic. It then
 * checks the title, the three goods, the portraits and the activities started by the share image,
 * the buy button and the video area. The second test shows MediaActivity passing a non-video URL
 * on to WebActivity and finishing. next pops the next started intent and asserts its class, so
 * each tap is checked before the next one.
 */
package com.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.network.MainCtrl;
import com.app.square.SquareDetailActivity;
import com.app.square.SquareTestBase;
import com.renrerio.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstDetailActivityTest extends SquareTestBase
{
	private static Intent next(Activity activity, Class<?> expected)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The avatar is uploaded at 24x16, so a 16x16 bitmap shows the portrait was cut to a square on
	 * the shorter side before it was rounded.
	 */
	private static boolean circle(View row)
	{
		Drawable portrait = ((ImageView) row.findViewById(R.id.item_portrait)).getDrawable();
		return portrait instanceof BitmapDrawable && ((BitmapDrawable) portrait).getBitmap().getWidth() == 16
				&& ((BitmapDrawable) portrait).getBitmap().getHeight() == 16;
	}

	@Test
	public void topicShowsGoodsAndSharesAndOpensShareBuyAndVideo()
	{
		newUser();
		Bitmap avatar = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		ok("avatar", h -> MainCtrl.net.sendUpdateUserImg(h, userid(), avatar, "Rose"));
		// Both shares belong to the same user and topic; nanoTime keeps their texts distinct
		// across runs. The second one is the newest, which is why its id is kept.
		addShare(userid(), "my tulips " + System.nanoTime(), "1");
		String shareid = addShare(userid(), "my roses " + System.nanoTime(), "1");
		FirstDetailActivity detail = Robolectric.buildActivity(FirstDetailActivity.class,
				new Intent().putExtra(FirstDetailActivity.TOPIC_ID_TAG, "1")).setup().get();
		LinearLayout shares = (LinearLayout) detail.findViewById(R.id.product_share_list);
		// The share rows arrive asynchronously, so every later check waits until at least one row
		// is in the list.
		await("topic detail", () -> shares.getChildCount() > 0);
		assertEquals("春日玫瑰", ((TextView) detail.findViewById(R.id.topbar_title)).getText().toString());
		assertEquals(3, ((ListView) detail.findViewById(R.id.product_list)).getAdapter().getCount());
		// both shares of the one user show the portrait, cropped to a circle
		await("portraits", () -> circle(shares.getChildAt(0)) && circle(shares.getChildAt(1)));

		// newest share first
		shares.getChildAt(0).findViewById(R.id.item_image).performClick();
		// The first row must be the share posted last, shown by the share_id extra on the detail
		// intent.
		assertEquals(shareid, next(detail, SquareDetailActivity.class).getStringExtra("share_id"));

		detail.findViewById(R.id.buy).performClick();
		Intent buy = next(detail, WebActivity.class);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, buy).setup().get();
		String page = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the scheme prefix and the page suffix are checked, so the test does not depend on
		// the server host.
		assertTrue(page, page.startsWith("http") && page.endsWith("sale.html?topic=1"));

		detail.findViewById(R.id.viedio_content).performClick();
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class, next(detail, MediaActivity.class)).setup().get();
		// MediaActivity hands an mp4 URL to an outside player with ACTION_VIEW and the video/mp4
		// type, as the three assertions require.
		Intent player = shadowOf(media).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/mp4", player.getType());
		assertTrue(player.getDataString().endsWith("topic1.mp4"));
	}

	@Test
	public void mediaOtherThanVideoOpensTheWebPage()
	{
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class,
				new Intent().putExtra("mediaUrl", "http://127.0.0.1/files/notice.html")).setup().get();
		// The URL reaches WebActivity unchanged in the webUrl extra.
		assertEquals("http://127.0.0.1/files/notice.html", next(media, WebActivity.class).getStringExtra("webUrl"));
		assertTrue(media.isFinishing());
	}
}
