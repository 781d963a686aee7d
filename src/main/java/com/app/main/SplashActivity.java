/*
 * Shows a splash image and then opens MainActivity 1.5 seconds after each onStart. onStop cancels
 * anything still pending, so a splash left early does not launch later. On the first run, init
 * broadcasts a launcher-shortcut request and records in preferences that it did so. Push and
 * analytics hooks run in onResume and onPause.
 */
package com.app.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.app.base.IBaseUI;
import com.app.util.BitmapUtils;
import com.app.util.DataCleanManager;
import com.app.view.HeadIconView;
import com.common.data.PreferencesWrapper;
import com.renrerio.app.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

@SuppressLint("HandlerLeak") 
public class SplashActivity extends SherlockActivity implements IBaseUI{
	private HeadIconView mImageView;
	private LinearLayout mLinearLayout;
	private String imgurl;
	/**
	 * A message with what 1 opens MainActivity without finishing this screen. onStop's
	 * removeCallbacksAndMessages also clears such messages.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				Intent in=new Intent(SplashActivity.this,MainActivity.class);
				startActivity(in);
				break;
			}
		}
	};
	/**
	 * Built as a field initializer, so the path is fixed when the activity object is created.
	 */
	private File splashFile=new File(DataCleanManager.JSH_FILE_SPLASH_DIRECTORY,getSplashPhotoFileName());
	private String getSplashPhotoFileName(){
		return "flower_splash.jpg";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spalsh_activity);
		init();
		initActionBar();
		bind();
		data();
		listener();
	}
	@Override
	public void init() {
		PreferencesWrapper pw=new PreferencesWrapper(this);
		// The flag defaults to false, so the shortcut is requested once and the flag is then saved
		// as true.
		boolean is_add_shortcut=pw.getBooleanValue("IS_ADD_SHORTCUT", false);
		if(!is_add_shortcut){
			addShortcutToDesktop();
			pw.setBooleanValueAndCommit("IS_ADD_SHORTCUT", true);
		}
		 
	}
	@Override
	public void initActionBar() {

	}

	@Override
	public void bind() {
		mImageView=(HeadIconView) findViewById(R.id.imageview);
		mImageView.setBackGround(true);
		mImageView.setDefaultImage(R.drawable.main_show_bg);
	}

	@Override
	public void data() {
	}

	@Override
	public void listener() {
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Every onStart posts its own delayed launch, and onStop drops it. After 1.5 s it opens
		// MainActivity and closes the splash, so the back button does not return here.
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				Intent in=new Intent(SplashActivity.this,MainActivity.class);
				startActivity(in);
				SplashActivity.this.finish();
			}
		}, 1500);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// A null token removes every pending Runnable and message on this handler, including the
		// delayed launch.
		uiHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Saves imgurl under "splash_img" and writes the bitmap to splashFile.
	 */
	private void saveBitmap(Bitmap bitmap){
		PreferencesWrapper pw=new PreferencesWrapper(this);
		pw.setStringValueAndCommit("splash_img", imgurl);
		BitmapUtils.saveLocalBitmap(bitmap,splashFile.getAbsolutePath());
	}
	private void addShortcutToDesktop() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
		// Setting "duplicate" to false asks the launcher not to add a second copy of the shortcut.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_logo_icon));
		// The shortcut starts this activity with ACTION_MAIN, so a launch from it runs the splash
		// again.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(this, getClass()).setAction(Intent.ACTION_MAIN));
		sendBroadcast(shortcut);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("闪屏页"); //统计页面
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("闪屏页");		
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

}
