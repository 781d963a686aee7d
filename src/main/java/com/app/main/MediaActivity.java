/*
 * Opens the media URL passed as the mediaUrl extra and then closes itself. URLs containing a known
 * video extension go to any app that handles ACTION_VIEW with a video MIME type; anything else
 * goes to WebActivity. All the work happens in data(), which runs through the base-class setup
 * order in onCreate.
 */
package com.app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.app.base.BaseSherlockActivity;
import com.app.util.GeneralUtil;
import com.common.util.TLog;
import com.renrerio.app.R;
import com.umeng.analytics.MobclickAgent;

public class MediaActivity extends BaseSherlockActivity {
    private String TAG=MediaActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_avtivity);
        init();
        initActionBar();
        bind();
        data();
        listener();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        mActionBarTitle.setText("媒体播放");
    }

    @Override
    public void bind() {
        super.bind();
    }

    @Override
    public void data() {
        super.data();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String videoPath = getIntent().getStringExtra("mediaUrl");
        TLog.e(TAG, "data  videoPath = " + videoPath);
        // If the extra is missing, a short toast is shown and the activity finishes without
        // launching anything.
        if(videoPath == null ){
            GeneralUtil.showToastShort(this, "无效的媒体URL");
            finish();
            return;
        }
        String extension = "";
        // Matching uses contains, checked in this order, so the extension can appear anywhere in
        // the URL. Example: a URL containing ".mp4?x=1" gives video/mp4; one with none of the five
        // suffixes gets the marker "**" and opens in WebActivity.
        String[] suffixes=new String[]{".mp4",".avi",".3gp",".mov",".wmv"};
        // known video extensions open in a player, anything else in the web page
        if( videoPath.contains(suffixes[0])){
            extension = "mp4";
        }else if( videoPath.contains(suffixes[1])){
            extension = "avi";
        }else if( videoPath.contains(suffixes[2])){
            extension = "3gp";
        }else if( videoPath.contains(suffixes[3])){
            extension = "mov";
        }else if( videoPath.contains(suffixes[4])){
            extension = "wmv";
        }else{
            extension = "**";
        }
        TLog.e(TAG, "data  videoPath = " + videoPath);
        // Both branches finish this activity right after starting the next one.
        if(extension.equals("**")){
            intent.setClass(this, WebActivity.class);
            intent.putExtra("webUrl", videoPath);
            startActivity(intent);
            finish();
        }else {
            Uri uri = Uri.parse(videoPath);
            intent.setDataAndType(uri, "video/"+extension);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void listener() {
        super.listener();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("视频页");
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("视频页");
        MobclickAgent.onPause(this);
    }
}
