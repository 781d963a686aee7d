/*
 * Hosts the app's three-tab home screen on MainFragmentTabHost and shows a splash image over it
 * for two seconds; the splash file is refreshed from an ad reply delivered to uiHandler. onCreate
 * runs the base-class hooks in order (init, initActionBar, bind, data, listener), then binds
 * NotificationManagerService and registers MessageReceiver; onDestroy undoes those last two. The
 * tab listeners, onActivityResult, onResume and onNewIntent work together to keep the user off the
 * tab tagged "我" while DataModel has no current host user. They send the user to LoginActivity and
 * switch to tab 2 once a user exists. Incoming message broadcasts light the tab badge and call the
 * IMessageUpdate callback while the activity is visible; otherwise they become notifications
 * through the bound service.
 */
package com.app.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.ApplicationContext;
import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.main.fragment.CameraPhotoFragment;
import com.app.main.fragment.FirstFragment;
import com.app.main.fragment.MeFragment;
import com.app.main.fragment.ShareMessageFragment;
import com.app.main.fragment.SquareFragment;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.reciver.MessageEntity;
import com.app.service.NotificationManagerService;
import com.app.square.SquareDetailActivity;
import com.app.user.LoginActivity;
import com.app.util.DataCleanManager;
import com.app.util.ExampleUtil;
import com.app.util.GeneralUtil;
import com.app.view.MainFragmentTabHost;
import com.common.data.PreferencesWrapper;
import com.common.download.FileDownloadManager;
import com.common.util.TLog;
import com.google.gson.Gson;
import com.renrerio.app.R;
import com.renrerio.app.struct.ad.RsqAd;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseSherlockFragmentActivity {
    /**
     * Intent extra keys that MessageReceiver reads from MESSAGE_RECEIVED_ACTION broadcasts.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    public static final String PAGE_INDEX = "page_index";
    public static final String MESSAGE_RECEIVED_ACTION = "com.renrerio.app.MESSAGE_RECEIVED_ACTION";
    public static final String MESSAGE_PERMISSION = "com.renrerio.app.permission.MESSAGE";
    private MainFragmentTabHost mFragmentTabHost;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Class<?>> fragments;
    private String[] tabbarTextArray;
    private int[] tabbarImageArray;
    private ImageView mImageView;
    private Fragment mFirstFragment;
    private MessageReceiver mMessageReceiver;
    private Gson gson = new Gson();
    /**
     * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
     * first press always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Set only in onServiceConnected, so it stays null until the binding started in onCreate
     * completes.
     */
    private NotificationManagerService mNotificationManagerService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.i(TAG, "onCreate");
        setContentView(R.layout.main_activity);
        init();
        initActionBar();
        bind();
        data();
        listener();
        // BIND_AUTO_CREATE creates the service if needed; the connection is released in onDestroy.
        Intent notificationIntent = new Intent(this, NotificationManagerService.class);
        bindService(notificationIntent, mNotificationServiceConnection, Context.BIND_AUTO_CREATE);
        initJpush();
        registerMessageReceiver();
    }

    void initJpush() {
        // The ExampleUtil helpers are called for their side effects; their return values are
        // discarded.
        ExampleUtil.getImei(getApplicationContext(), "");
        ExampleUtil.getAppKey(getApplicationContext());
        String pkg = getPackageName();
        System.out.println("PackageName: " + pkg);
        ExampleUtil.GetVersion(getApplicationContext());
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // The tab bar and the splash take the whole screen, so the action bar set up by the base
        // class is hidden.
        getActionBar().hide();
    }

    @Override
    public void bind() {
        super.bind();
        mImageView = (ImageView) findViewById(R.id.imageview);
        mFragmentTabHost = (MainFragmentTabHost) findViewById(android.R.id.tabhost);
    }

    @Override
    public void data() {
        super.data();
        mLayoutInflater = LayoutInflater.from(mContext);
        tabbarTextArray = getResources().getStringArray(R.array.TabBarText);
        tabbarImageArray = new int[]{R.drawable.ic_tab_btn_left, R.drawable.ic_tab_btn_mid,
                R.drawable.ic_tab_btn_right};
        fragments = new ArrayList<Class<?>>();
        fragments.add(FirstFragment.class);
        fragments.add(SquareFragment.class);
        fragments.add(MeFragment.class);
        // setup must run before addTab; the tab fragments are placed in the realtabcontent
        // container.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // One tab is added per fragment class. Tab i uses tabbarTextArray[i] as its tag and label
        // and tabbarImageArray[i] as its icon, so the string array needs at least three entries.
        for (int i = 0; i < fragments.size(); i++) {
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(tabbarTextArray[i]);
            tabSpec.setIndicator(getTabItemView(i));
            mFragmentTabHost.addTab(tabSpec, fragments.get(i), null);
        }
        // The reply arrives on uiHandler as CmdType.GET_AD and may replace the splash file for the
        // next launch.
        MainCtrl.net.sendGetAd(uiHandler);
        // A previously downloaded splash is used if it exists; otherwise the bundled background is
        // shown.
        if (splashFile.exists()) {
            mImageView.setImageURI(Uri.fromFile(splashFile));
        } else {
            mImageView.setImageResource(R.drawable.main_show_bg);
        }
        // hide the splash image after two seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The exit animation is attached and the view is hidden in the same step, two
                // seconds after data() runs.
                mImageView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_show_out));
                mImageView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private String getSplashPhotoFileName() {
        return "flower_splash.jpg";
    }

    /**
     * This field initializer runs before onCreate, so data() can already check whether the file
     * exists.
     */
    private File splashFile = new File(DataCleanManager.JSH_FILE_SPLASH_DIRECTORY, getSplashPhotoFileName());
    /**
     * Main-looper handler for network replies. arg1 0 carries an RsqAd in obj; arg1 1 carries an
     * error object that is only logged.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CmdType.GET_AD:
                    if (msg.arg1 == 0) {
                        RsqAd rsp = (RsqAd) msg.obj;
                        PreferencesWrapper pw = new PreferencesWrapper(mContext);
                        // On first run nothing is stored, so the file path is the default compared
                        // against the new URL. Example: if the stored URL equals rsp.body.imgurl
                        // and the file exists, the switch breaks; if the file was deleted, the
                        // same URL is fetched again.
                        String imgurl = pw.getStringValue("splash_img", splashFile.getAbsolutePath());
                        TLog.i(TAG, "handleMessage   imgurl.equals(rsp.body.imgurl) = " + imgurl.equals(rsp.body.imgurl));
                        // download the splash image only when it changed or is missing
                        if (imgurl.equals(rsp.body.imgurl) && splashFile.exists()) {
                            break;
                        }
                        imgurl = rsp.body.imgurl;
                        // mkdirs creates the whole splash directory tree so the download has a
                        // place to write.
                        if(!splashFile.getParentFile().exists()){
                            splashFile.getParentFile().mkdirs();
                        }
                        FileDownloadManager.getInstance().startDownload(imgurl, splashFile.getAbsolutePath(), true, null);
                        // The URL is stored right after startDownload returns, not when the
                        // download finishes.
                        pw.setStringValueAndCommit("splash_img", imgurl);
                    } else if (msg.arg1 == 1) {
                        TLog.d(TAG, "handleMessage error = " + msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ends up holding the badge of the last tab built, because getTabItemView overwrites it on
     * every call. MessageReceiver shows it, and selecting the tab tagged "我" hides it.
     */
    ImageView badgeView;
    /**
     * Set when the tab listener forces a login, so that onResume can open tab 2 once a user
     * exists.
     */
    boolean isMepage = false;
    @Override
    public void listener() {
        super.listener();
        // Selecting the tab tagged "我" with no host user switches back to the previous tab. It
        // then opens LoginActivity with request code 11, which onActivityResult handles.
        mFragmentTabHost.setMyTabChangeListener(new MainFragmentTabHost.MyTabChangeListener() {
            @Override
            public void onTabChanged(String TabID, boolean isChanged) {
                if (TabID.equals("我") && DataModel.getInstance().getCurrentHostUserInfo() == null) {
                    mFragmentTabHost.setCurrentTab(mFragmentTabHost.getLastTab());
                    isMepage = true;
                    startActivityForResult(new Intent(mContext, LoginActivity.class).putExtra("me_page_status", true), 11);
                }
            }
        });
        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TLog.i(TAG, " onTabChanged tabId = " + tabId);
                if (tabId.equals("我")) {
                    if (DataModel.getInstance().getCurrentHostUserInfo() != null) {
                        // Fragments are looked up by their tab tag, which is the tab's label text.
                        MeFragment fragment = (MeFragment) getSupportFragmentManager().findFragmentByTag(tabId);
                        Bundle args = new Bundle();
                        if (fragment != null) {
                            // An empty Bundle is passed on each selection while a user is logged
                            // in.
                            fragment.setArgs(args);
                        }
                    }
                    // Opening this tab clears the unread badge.
                    badgeView.setVisibility(View.INVISIBLE);
                }
                // Every label is first reset to the gray default, and then only the current tab is
                // recolored, so exactly one label is highlighted.
                for (int i = 0; i < mFragmentTabHost.getTabWidget().getChildCount(); i++) {
                    TextView mTabTextView = (TextView) mFragmentTabHost.getTabWidget().getChildAt(i)
                            .findViewById(R.id.textview);
                    mTabTextView.setTextColor(Color.parseColor("#746F6F"));
                }

                final TextView nowText = (TextView) mFragmentTabHost.getTabWidget()
                        .getChildAt(mFragmentTabHost.getCurrentTab()).findViewById(R.id.textview);
                nowText.setTextColor(getResources().getColor(R.color.main_color));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls pair with registerMessageReceiver and bindService in onCreate.
        unregisterReceiver(mMessageReceiver);
        unbindService(mNotificationServiceConnection);
    }

    /**
     * Inflates one tab indicator. Index 0 starts in main_color; the others start in
     * tab_text_color.
     */
    private View getTabItemView(int index) {
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.main_activity_tabbar_item_view,
                null);
        ImageView mImageView = (ImageView) layout.findViewById(R.id.imageview);
        mImageView.setImageResource(tabbarImageArray[index]);
        TextView mTextView = (TextView) layout.findViewById(R.id.textview);
        mTextView.setText(tabbarTextArray[index]);
        if (index == 0) {
            mTextView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            mTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
        }
        badgeView = (ImageView) layout.findViewById(R.id.tabBarBadge);
        return layout;
    }

    public MainActivity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            List<Fragment> mFragments = mFragmentManager.getFragments();
            int count = mFragments.size();
            for (int i = 0; i < count; i++) {
                Fragment mFragment = mFragments.get(i);
                if (mFragment instanceof CameraPhotoFragment && mFragment.isVisible()) {
                    mFragmentManager.beginTransaction().hide(mFragment).commit();
                    return ret;
                } else if (mFragment instanceof ShareMessageFragment && mFragment.isVisible()) {
                    mFragmentManager.beginTransaction().hide(mFragment).commit();
                    return ret;
                }
            }
            // Example: a press at 10,000 ms shows the toast and stores that time. A press at
            // 11,500 ms is 1,500 ms later and exits; a press at 12,500 ms would show the toast
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                GeneralUtil.showToastLong(getApplicationContext(), "再按就退出了哦~~");
                exitTime = System.currentTimeMillis();
            } else {
                // Exits by launching the home screen and finishing this activity; true marks the
                // key as consumed in both branches.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                finish();
            }
            return true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // With the permission argument, only senders holding MESSAGE_PERMISSION can deliver
        // MESSAGE_RECEIVED_ACTION to this receiver.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter, MESSAGE_PERMISSION, null);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(KEY_MESSAGE);
            String title = intent.getStringExtra(KEY_TITLE);
            String extras = intent.getStringExtra(KEY_EXTRAS);
            MessageEntity entity = gson.fromJson(extras, MessageEntity.class);
            entity.content = message;
            entity.titile = title;
            Message msg = new Message();
            msg.obj = entity;
            // Visibility comes from the ApplicationContext flag set in onResume and cleared in
            // onPause. When visible, the badge is shown and the optional IMessageUpdate callback
            // runs; otherwise the Message is handed to the bound service as a notification.
            if (ApplicationContext.isActivityVisible()) {
                badgeView.setVisibility(View.VISIBLE);
                if(messageUpdate != null){
                    messageUpdate.update();
                }
            } else {
                mNotificationManagerService.sendNotification(msg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.e(TAG, "onActivityResult  requestCode = " + requestCode + "  resultCode = " + resultCode + " data = "
                + data);
        if (data != null) {
            TLog.e(TAG, "onActivityResult    Bundle  = " + data.getExtras());
        }
        // Only RESULT_OK results are acted on; code 11 is the login started from the tab listener.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    // The login result carries message_status; if it is true, the view switches to
                    // tab 2.
                    boolean status = data.getBooleanExtra("message_status", false);
                    if (status) {
                        mFragmentTabHost.setCurrentTab(2);
                    }
                    break;
                case 65555:
                    // When a user is logged in, the MeFragment found under the tag "我" is
                    // refreshed.
                    if (DataModel.getInstance().getCurrentHostUserInfo() != null) {
                        MeFragment fragment = (MeFragment) getSupportFragmentManager().findFragmentByTag("我");
                        if (fragment != null) {
                            fragment.onUpdate();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    private ServiceConnection mNotificationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the binder to the service's NotificationBinder to get the service instance
            // directly.
            mNotificationManagerService = ((NotificationManagerService.NotificationBinder) service).getService();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        TLog.i(TAG, "onNewIntent  mFragmentTabHost.getCurrentTab() = " + mFragmentTabHost.getCurrentTab()
                + "  DataModel.getInstance().getCurrentHostUserInfo() = "
                + DataModel.getInstance().getCurrentHostUserInfo());
        // If tab 2 is showing but no user is logged in, the view falls back to tab 0.
        if (mFragmentTabHost.getCurrentTab() == 2 && DataModel.getInstance().getCurrentHostUserInfo() == null) {
            mFragmentTabHost.setCurrentTab(0);
        }

        // Intents of type 3, 4 or 5 open SquareDetailActivity with the share_id and msg_id extras
        // passed through. Any other type, including the default 0, does nothing more.
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case 3:
            case 4:
            case 5:
                Intent i = new Intent(this,SquareDetailActivity.class);
                i.putExtra("share_id",intent.getStringExtra("share_id"));
                i.putExtra("msg_id",intent.getStringExtra("msg_id"));
                startActivity(i);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes the login redirect: once a user exists after the forced login, tab 2 opens a
        // single time and the flag is cleared.
        if(isMepage && DataModel.getInstance().getCurrentHostUserInfo() != null){
            isMepage = false;
            mFragmentTabHost.setCurrentTab(2);
        }
        // Page and session tracking for the analytics agent, plus the visibility flag that
        // MessageReceiver reads.
        MobclickAgent.onPageStart("主页");
        MobclickAgent.onResume(this);
        ApplicationContext.activityResumed();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主页");
        MobclickAgent.onPause(this);
        // The flag is cleared here so that broadcasts received while the activity is paused become
        // notifications.
        ApplicationContext.activityPaused();
    }

    boolean isFirst=true;
    String TAG=MainActivity.class.getSimpleName();
    /**
     * Optional callback that MessageReceiver runs when a message arrives while the activity is
     * visible; it may be null.
     */
    private IMessageUpdate messageUpdate;
    public void setIMessageUpdate(IMessageUpdate messageUpdate){
        this.messageUpdate = messageUpdate;
    }

    public static interface IMessageUpdate {
        public void update();

    }
}
