/*
 * Tests the share sheet of SquareDetailActivity. A share is made and its detail image fetched,
 * then the activity is started with that share_id and each of four platform buttons is tapped in
 * turn, while the posts recorded by ShareController are counted and checked. Cancel and a tap
 * outside must close the sheet with no new post. A post started just before the activity is
 * destroyed must still be recorded.
 */
package com.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.app.network.MainCtrl;
import com.app.share.ShareController;
import com.app.square.SquareDetailActivity;
import com.app.user.Accounts;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMImage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ShareMessageFragmentTest extends Accounts
{
	/** From the share detail, the share sheet posts the share's link, text and image to each platform. */
	@Test
	public void theShareGoesToEachPlatform()
	{
		String phone = newPhone();
		String userid = register(phone, "secret", "Sharer");
		login(phone, "secret");
		String shareid = addShare(userid, "tulips", "1");
		// The original image URL from the detail reply is the one each post's image must carry.
		String image = ((RspGetShareDetail) ok("detail", h -> MainCtrl.net.sendGetShareDetail(h, shareid, userid))).body.share.shareoriginal;
		ActivityController<SquareDetailActivity> controller = Robolectric.buildActivity(SquareDetailActivity.class,
				new Intent().putExtra("share_id", shareid)).setup();
		SquareDetailActivity screen = controller.get();
		await("share", () -> ((TextView) screen.findViewById(R.id.item_desc)).getText().length() > 0);
		List<SocializeEntity> posts = ShareController.getController().posts;
		// Clearing the controller's list first makes index i the post of the i-th tap.
		posts.clear();

		// platforms and buttons are parallel arrays: button i must post to platform i.
		SHARE_MEDIA[] platforms = { SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DOUBAN };
		int[] buttons = { R.id.iv_sina, R.id.iv_wechat, R.id.iv_circle, R.id.iv_douban };
		for (int i = 0; i < buttons.length; i++)
		{
			screen.findViewById(R.id.btn_share).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("share");
			assertTrue(sheet.isVisible());
			sheet.getView().findViewById(buttons[i]).performClick();
			// The sheet hiding marks that the platform's result came back and the toast was shown.
			await("posted", sheet::isHidden);
			assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
			assertEquals(i + 1, posts.size());
			SocializeEntity post = posts.get(i);
			assertEquals(platforms[i], post.platform);
			assertEquals("tulips", post.text);
			// The link must end with the share id as its last query parameter; the link itself is
			// the failure message.
			assertTrue(((UMImage) post.media).targetUrl, ((UMImage) post.media).targetUrl.endsWith("&id=" + shareid));
			assertEquals(image, ((UMImage) post.media).url);
		}

		// cancel and a tap outside the panel close it without posting
		for (int id : new int[] { R.id.share_cancel, R.id.share_othercontent })
		{
			screen.findViewById(R.id.btn_share).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("share");
			sheet.getView().findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The sheet hides without a platform result, and the count checked after the loop
			// shows no post was added.
			assertTrue(sheet.isHidden());
		}
		assertEquals(buttons.length, posts.size());

		// the user leaves the detail before the platform's result comes
		screen.findViewById(R.id.btn_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.getSupportFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.iv_sina).performClick();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The post is recorded even though the activity is gone, one more than the four platform
		// taps.
		assertEquals(buttons.length + 1, posts.size());
	}
}
