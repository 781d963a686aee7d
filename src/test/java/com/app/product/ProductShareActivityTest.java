/*
 * Drives the post screen under Robolectric. One test signs in, writes a small PNG for the screen
 * to post, and taps the confirm button through three cases: empty text, a repeated tap, and an
 * accepted post. The other test empties the share controller's authorised set through reflection
 * and taps each platform toggle. Both build the activity with setup(), so it is created, started
 * and resumed before any tap.
 */
package com.app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.app.AppTestBase;
import com.app.data.DataModel;
import com.app.share.ShareController;
import com.app.view.CheckableImageView;
import com.renrerio.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The post screen's rules: no post without a text, a second tap at once is refused; Weibo and Douban need authorising. */
public class ProductShareActivityTest extends AppTestBase {

	@Test
	public void aPostNeedsATextAndOneTap() throws Exception {
		// A nanoTime suffix gives each run a new third-party id, so the sign-in never meets an
		// account left from an earlier run.
		DataModel.getInstance().login(new Handler(Looper.getMainLooper()), "wx-post-" + System.nanoTime(), "", 2);
		await("login", () -> DataModel.getInstance().getCurrentHostUserInfo() != null);
		// The screen is handed this file's path under "url"; a 40×30 PNG is enough for it to load
		// an image.
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductShareActivity.class);
		intent.putExtra("url", image.getPath());
		ProductShareActivity share = Robolectric.buildActivity(ProductShareActivity.class, intent).setup().get();
		// the double click rule runs on the clock's time
		Thread.sleep(900);

		// With the text still empty this tap is refused, but it still counts as the last tap. That
		// is why the next one, made at once, gets the repeated-tap toast rather than a post.
		share.findViewById(R.id.btn_confim).performClick();
		assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());

		((EditText) share.findViewById(R.id.item_desc)).setText("twice " + System.nanoTime());
		share.findViewById(R.id.btn_confim).performClick();
		assertEquals("连续点击无效！", ShadowToast.getTextOfLatestToast());
		// Waiting again and draining the main looper shows the refused tap queued no post, because
		// the screen is still open.
		Thread.sleep(900);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("nothing sent", share.isFinishing());

		// Now the text is set and enough time has passed, so the tap posts and the screen finishes
		// with the success toast.
		share.findViewById(R.id.btn_confim).performClick();
		await("posted", share::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboAndDoubanAreCheckedOnceAuthorised() throws Exception {
		// mAuthorized is private, so it is opened by reflection and emptied. Without this, a
		// platform authorised in an earlier test would start checked and the first assertion would
		// fail.
		Field authorized = ShareController.getController().getClass().getDeclaredField("mAuthorized");
		authorized.setAccessible(true);
		((Set<?>) authorized.get(ShareController.getController())).clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductShareActivity.class);
		ProductShareActivity share = Robolectric.buildActivity(ProductShareActivity.class, intent).setup().get();
		for (int button : new int[] { R.id.btn_weibo, R.id.btn_douban }) {
			CheckableImageView platform = (CheckableImageView) share.findViewById(button);
			assertFalse(platform.isChecked());
			platform.performClick();
			// Draining the main looper lets the authorisation result, handled on the main thread,
			// check the toggle before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("checked after authorising", platform.isChecked());
		}
	}
}
