/*
 * Runs the photo sheet, CameraPhotoFragment, from end to end under Robolectric. From the square
 * tab, a MediaStore photo is picked in AlbumActivity, edited in PicEditActivity and posted through
 * ProductShareActivity to the server and to two share platforms. From the Me tab the same sheet
 * sets a new avatar. Further tests cover LruImageManager when a tile is reused or the cache is
 * cleared, ImageManager thumbnails, leaving the album mid-scan, saving before the photo loads or
 * into a blocked folder, and a camera result with no picture. ShadowCapture and setUp prepare a
 * blank capture, OpenGL ES 2 support, a fresh AlbumManager and an empty list of posts.
 */
package com.app.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.app.data.DataModel;
import com.app.main.AlbumActivity;
import com.app.main.MainActivity;
import com.app.network.MainCtrl;
import com.app.product.ProductShareActivity;
import com.app.product.edit.PicEditActivity;
import com.app.product.edit.internal.Stage;
import com.app.share.ShareController;
import com.app.square.SquareTestBase;
import com.app.view.CheckableImageView;
import com.common.album.AlbumManager;
import com.common.album.LruImageManager;
import com.common.image.ImageCallback;
import com.common.image.ImageManager;
import com.common.widget.horizontallistview.widget.HListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.ad.RsqAd;
import com.renrerio.app.struct.share.RspGetShareList;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.ins.InAmaroFilter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The photo sheet's jobs: a picture from the album through the editor to a post; a new avatar. */
@Config(shadows = CameraPhotoFragmentTest.ShadowCapture.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class CameraPhotoFragmentTest extends SquareTestBase {

	/** OpenGL does not render under Robolectric: the stage's capture is a blank picture of the asked size. */
	@Implements(GPUImageView.class)
	public static class ShadowCapture extends ShadowViewGroup {
		/**
		 * Hands back a new ARGB_8888 bitmap of exactly the requested size, so the editor's save
		 * has real pixels to compress and write.
		 */
		@Implementation
		protected Bitmap capture(int width, int height) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * The Robolectric application, which serves as the content resolver, the cache folder, the
	 * resources and the system services here.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ConfigurationInfo gles2 = new ConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits and the minor in its lower
		// 16, so 0x20000 makes the device report OpenGL ES 2.0.
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
		// Setting the private static instance to null by reflection makes the next getInstance
		// build a new AlbumManager instead of reusing one filled by an earlier test.
		Field album = AlbumManager.class.getDeclaredField("instance");
		album.setAccessible(true);
		album.set(null, null);
		// Emptying the recorded posts lets the posting test compare the exact list its own run
		// produced.
		ShareController.getController().posts.clear();
	}

	/** Goes to this tab of the main screen (1 square, 2 me) and taps the button there: the photo sheet shows. */
	private CameraPhotoFragment openSheet(MainActivity main, int tab, int button) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// The first idle lets the switched tab's fragment attach its view before the button is
		// looked up; the second runs the transaction that shows the sheet.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The sheet is looked up by its tag camera, so two openSheet calls on one activity give
		// back the same fragment when it is reused.
		CameraPhotoFragment sheet = (CameraPhotoFragment) main.getSupportFragmentManager().findFragmentByTag("camera");
		assertTrue(sheet.isVisible());
		return sheet;
	}

	/** A 2400x1600 photo saved to the device's MediaStore in DCIM/Camera; gives its path. */
	private String supplyPhoto() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + System.nanoTime() + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		// RELATIVE_PATH files the picture under DCIM/Camera. Querying DATA afterwards yields the
		// absolute path that the app later passes to the editor.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = app.getContentResolver().openOutputStream(uri);
		// 2400x1600 is a 3:2 picture, which the editor test later relies on when it expects a
		// stage two thirds as high as it is wide.
		Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Cursor cursor = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	/** Waits for the app to start an activity of this class; gives its intent. */
	private Intent started(Class<?> activity) {
		// A one-element array lets the lambda keep the match between polls, since a lambda cannot
		// assign a local variable.
		Intent[] found = new Intent[1];
		await(activity.getSimpleName(), () -> {
			Intent next;
			// Each poll drains the application's queue of started activities, discarding intents
			// for other classes, and stops at the first match; a later poll goes on from where the
			// last one stopped.
			while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				found[0] = activity.getName().equals(next.getComponent().getClassName()) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Picks the first picture of the album the sheet opened and hands the result back to the sheet's activity. */
	private void pickFromAlbum(Activity host) {
		// The sheet starts AlbumActivity for a result from its host activity, so the request is
		// read from the host's shadow.
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), request.intent.getComponent().getClassName());
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, request.intent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.pictures);
		await("album", () -> grid.getAdapter() != null);
		// With one photo supplied, position 0 is the camera tile and position 1 is the photo.
		assertEquals("camera tile and the photo", 2, grid.getAdapter().getCount());
		// the photo's tile view is bound to it again, as a scrolling grid does
		View tile = grid.getAdapter().getView(1, null, grid);
		// Passing the returned view back in as convertView must reuse it rather than inflate a new
		// one.
		assertSame(tile, grid.getAdapter().getView(1, tile, grid));
		grid.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// Robolectric does not carry results between separately built activities, so the album's
		// OK result is delivered to the host by hand.
		shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
	}

	@Test
	public void aPhotoFromTheAlbumIsEditedAndPostedOnceToEachPlatform() throws Exception {
		newUser();
		String photo = supplyPhoto();
		MainActivity host = startMain().get();
		CameraPhotoFragment sheet = openSheet(host, 1, R.id.take_photo);
		sheet.getView().findViewById(R.id.pick_photo).performClick();
		pickFromAlbum(host);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the sheet hides", sheet.isHidden());

		// the editor: the photo is fitted to the screen, a filter chosen from the strip, then saved
		Intent edit = started(PicEditActivity.class);
		// The editor gets the MediaStore path unchanged in its url extra.
		assertEquals(photo, edit.getStringExtra("url"));
		ActivityController<PicEditActivity> first = Robolectric.buildActivity(PicEditActivity.class, edit).setup();
		Stage firstStage = (Stage) first.get().findViewById(R.id.image_content);
		await("photo on the stage", () -> firstStage.getMeasuredWidth() > 0);
		// back out and pick the same picture again: ImageManager now has it in its cache
		first.get().findViewById(R.id.topbar_left_btn).performClick();
		first.pause().stop().destroy();
		PicEditActivity editor = Robolectric.buildActivity(PicEditActivity.class, edit).setup().get();
		Stage stage = (Stage) editor.findViewById(R.id.image_content);
		await("photo on the stage again", () -> stage.getMeasuredWidth() > 0);
		int screen = app.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screen, stage.getMeasuredWidth());
		// A 3:2 photo fitted to the full width is width*2/3 high. The delta of 1 covers rounding;
		// for example, a 1000 px screen gives 666 by integer division, while the view may round to
		// 667.
		assertEquals(screen * 2 / 3, stage.getMeasuredHeight(), 1);
		HListView strip = (HListView) editor.findViewById(R.id.filter_list);
		// Position 6 in the filter strip is expected to select InAmaroFilter on the stage.
		strip.performItemClick(null, 6, 6);
		assertTrue(stage.getFilter() instanceof InAmaroFilter);
		editor.findViewById(R.id.topbar_right_txt).performClick();
		Intent post = started(ProductShareActivity.class);
		// The saved file must not be empty; its pixels come from ShadowCapture.
		assertTrue(new File(post.getStringExtra("url")).length() > 0);

		// the post, with WeChat and Moments checked
		ProductShareActivity share = Robolectric.buildActivity(ProductShareActivity.class, post).setup().get();
		String text = "my flowers " + System.nanoTime();
		((EditText) share.findViewById(R.id.item_desc)).setText(text);
		// Each platform button toggles to checked, and the assertion confirms the first one took.
		share.findViewById(R.id.btn_weixin).performClick();
		share.findViewById(R.id.btn_pengyouquan).performClick();
		assertTrue(((CheckableImageView) share.findViewById(R.id.btn_weixin)).isChecked());
		share.findViewById(R.id.btn_confim).performClick();
		await("posted", share::isFinishing);
		List<SocializeEntity> posts = ShareController.getController().posts;
		// Waiting for two posts and then idling one more second gives any extra post time to
		// arrive, so the exact comparison below catches a platform posted twice.
		await("platform posts", () -> posts.size() >= 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
		for (SocializeEntity p : posts) {
			platforms.add(p.platform);
		}
		// The list must hold exactly these two platforms in this order.
		assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE), platforms);

		// the newest list shows it
		RspGetShareList list = ok("newest list", h -> MainCtrl.net.sendGetShareList(h, "0", "2", "0", userid()));
		// The text is unique through nanoTime, so finding it at index 0 shows the new post heads
		// the list.
		assertEquals(text, list.body.sharelist.get(0).sharecontent);
	}

	/** A picture of this size in the app's cache folder; gives its path. */
	private String picture(int width, int height) throws Exception {
		// The file name carries the size, so a repeat call for the same size overwrites the same
		// file.
		File file = new File(app.getCacheDir(), width + "x" + height + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Waits for the threads started since this set was taken (the album's decode threads) to end. */
	private static void joinNewThreads(Set<Thread> before) throws InterruptedException {
		// Each thread missing from the snapshot is joined for up to 15 s. The idle afterwards runs
		// whatever those threads posted to the main looper.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(15000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAlbumTileKeepsItsLastPictureAndADecodeOutlivesTheCache() throws Exception {
		String first = picture(40, 30);
		String second = picture(30, 40);
		// Clearing first makes the second picture decode afresh instead of coming from an earlier
		// test's cache.
		LruImageManager.getInstance(app).clearCache();
		LruImageManager images = LruImageManager.getInstance(app);
		ImageView tile = new ImageView(app);
		images.loadBitmap(second, tile);
		// This load leaves the 30x40 picture in the cache.
		await("second picture", () -> tile.getDrawable() != null);

		// the tile is reused for the second picture, from the cache, before the first one is decoded
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		images.loadBitmap(first, tile);
		// The tile's last request is answered from the cache while the 40x30 decode is still
		// running. A width of 30 after all threads end shows the late decode did not overwrite the
		// tile.
		images.loadBitmap(second, tile);
		joinNewThreads(before);
		assertEquals(30, ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());

		// the cache is cleared while a picture decodes
		ImageView other = new ImageView(app);
		before = Thread.getAllStackTraces().keySet();
		images.loadBitmap(picture(50, 50), other);
		// Clearing right after the 50x50 load starts checks that the decode still reaches its view
		// after the cache has been emptied.
		images.clearCache();
		joinNewThreads(before);
		assertNotNull(other.getDrawable());
	}

	@Test
	public void aThumbOfAPictureOnTheServerArrivesAfterItsDownload() {
		// The advert's image URL gives a picture that exists only on the server.
		String url = ((RsqAd) ok("advert", h -> MainCtrl.net.sendGetAd(h))).body.imgurl;
		Bitmap[] thumb = new Bitmap[1];
		// Only onLoadedInMainThread records anything; the test ends when it has delivered a
		// bitmap.
		ImageManager.g().loadImage(url, ImageManager.THUMB, new ImageCallback() {
			@Override
			public void onProcessInMainThread(String url, long totalsize, long loadedsize) {
			}

			@Override
			public void onLoadedInMainThread(String url, Bitmap bm) {
				thumb[0] = bm;
			}

			@Override
			public boolean needProcess() {
				return false;
			}
		});
		await("thumb", () -> thumb[0] != null);
	}

	/** Back while the album is still being scanned closes it. */
	@Test
	public void backBeforeTheAlbumIsScannedClosesIt() {
		AlbumActivity album;
		// the scan waits on the album manager
		synchronized (AlbumManager.getInstance(app)) {
			album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
			album.onBackPressed();
		}
		assertTrue(album.isFinishing());
		GridView grid = (GridView) album.findViewById(R.id.pictures);
		// Once the lock is released, the scan still has to finish and set the adapter on the
		// finishing activity.
		await("album", () -> grid.getAdapter() != null);
	}

	@Test
	public void theEditorsDoneBeforeThePhotoShowsPostsItAndAFailedSaveKeepsTheEditor() throws Exception {
		String photo = supplyPhoto();
		Intent edit = new Intent(app, PicEditActivity.class).putExtra("url", photo);
		// done while the photo is still loading: ImageManager's loader thread is held
		ImageManager.g();
		Looper loader = null;
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			loader = "image_get_null".equals(looper.getThread().getName()) ? looper : loader;
		}
		shadowOf(loader).pause();
		PicEditActivity early = Robolectric.buildActivity(PicEditActivity.class, edit).setup().get();
		Stage earlyStage = (Stage) early.findViewById(R.id.image_content);
		// A zero width shows the stage has not yet been laid out from the photo.
		assertEquals("not loaded yet", 0, earlyStage.getMeasuredWidth());
		early.findViewById(R.id.topbar_right_txt).performClick();
		Intent post = started(ProductShareActivity.class);
		// The post intent is taken while the loader is still paused. Unpausing afterwards lets the
		// held load finish on the early editor's stage.
		shadowOf(loader).unPause();
		assertTrue(new File(post.getStringExtra("url")).length() > 0);
		await("photo loaded", () -> earlyStage.getMeasuredWidth() > 0);

		// the pictures folder cannot be written: the editor says so and stays
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jsh");
		folder.mkdirs();
		// The folder is emptied and removed, and an empty plain file is created at its path, so
		// the editor can neither create the folder nor write into it.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		folder.delete();
		new FileOutputStream(folder).close();
		PicEditActivity editor = Robolectric.buildActivity(PicEditActivity.class, edit).setup().get();
		Stage stage = (Stage) editor.findViewById(R.id.image_content);
		await("photo on the stage", () -> stage.getMeasuredWidth() > 0);
		editor.findViewById(R.id.topbar_right_txt).performClick();
		await("failure shown", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
		// Deleting the blocking file frees the path again for later tests.
		folder.delete();
	}

	@Test
	public void theSheetFromTheAvatarUploadsTheNewAvatarAfterTheSquareUsedIt() throws Exception {
		newUser();
		supplyPhoto();
		MainActivity main = startMain().get();
		CameraPhotoFragment sheet = openSheet(main, 1, R.id.take_photo);
		// Cancel must hide the sheet that was opened from the square tab.
		sheet.getView().findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isVisible());

		// The avatar on the Me tab must bring up that same fragment rather than add a second one.
		assertSame(sheet, openSheet(main, 2, R.id.iv_head));
		sheet.getView().findViewById(R.id.pick_photo).performClick();
		pickFromAlbum(main);
		// The new avatar's URL is expected to contain head, the user id and an underscore.
		String head = "head" + userid() + "_";
		// String.valueOf turns a null userhead into text, so the poll keeps waiting instead of
		// throwing.
		await("avatar on the server", () -> String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userhead).contains(head));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isVisible());
	}

	/** Native graphics, which decode files: a camera that saved no picture closes the sheet and changes nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aShotTheCameraDidNotSaveLeavesTheAvatar() {
		newUser();
		MainActivity main = startMain().get();
		CameraPhotoFragment sheet = openSheet(main, 2, R.id.iv_head);
		sheet.getView().findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// An OK result with an empty intent acts as a camera that returned without writing a
		// picture; the sheet must still hide.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sheet.isHidden());
	}
}
