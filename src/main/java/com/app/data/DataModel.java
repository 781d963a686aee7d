/*
 * Process-wide entry point that hands user and topic requests to two managers and reads their
 * stored data. Requests take a UI handler and return at once; the manager later posts the reply to
 * that handler, with the CmdType constant for the call as what. Each access through getInstance
 * also creates any manager that is missing.
 */
package com.app.data;

import android.graphics.Bitmap;
import android.os.Handler;

import com.app.data.bean.HostUserInfo;
import com.app.data.bean.TopicEntity;
import com.app.network.CmdType;

import java.util.List;

public class DataModel {
    public static final int dbVersion = 1;

    private volatile static DataModel instance;

    private HostDataManager mHostDataManager;
    private TopicDataManager mTopicDataManager;

    /**
     * Double-checked locking on the volatile field creates the single instance, and init then runs
     * outside the lock on every call.
     */
    public static DataModel getInstance() {
        if (instance == null) {
            synchronized (DataModel.class) {
                if (instance == null) {
                    instance = new DataModel();
                }
            }
        }
        instance.init();

        return instance;
    }

    private void init() {
        if (mHostDataManager == null) {
            mHostDataManager = new HostDataManager();
        }
        if(mTopicDataManager == null){
            mTopicDataManager = new TopicDataManager();
        }
    }

    private DataModel() {
    }

    public HostUserInfo getCurrentHostUserInfo() {
        return mHostDataManager.getCurrentUser();
    }


    public void register(Handler handler, String mobile, String password, String captcha) {
        mHostDataManager.register(handler, mobile, password, captcha, CmdType.REGISTER);
    }

    public void login(Handler handler, String account, String password, int loginType) {
        mHostDataManager.login(handler, account, password, loginType, CmdType.LOGIN);
    }

    public void updateUserImg(Handler handler, String userid, Bitmap headImg, String nickname) {
        mHostDataManager.updateUserImg(handler, userid, headImg, nickname, CmdType.USER_UPDATE);
    }

    public void updateUserUrl(Handler handler, String userid, String headImgUrl, String nickname) {
        mHostDataManager.updateUserUrl(handler, userid, headImgUrl, nickname, CmdType.USER_UPDATE);
    }

    public void getUserInfo(Handler handler, String userid) {
        mHostDataManager.getUserInfo(handler, userid, CmdType.USER_USERINFO);
    }

    /**
     * Asynchronous: fetches page pageindex from the network, stores its topics, then notifies
     * handler.
     */
    public void getTopicList(Handler handler, int pageindex) {
        mTopicDataManager.getTopicList(handler, pageindex, CmdType.GET_TOPIC_LIST);
    }

    /**
     * Synchronous: reads every stored topic from the database, in the reverse of the order findAll
     * returns.
     */
    public List<TopicEntity> getTopicList(){
        return mTopicDataManager.getTopicList();
    }

    /**
     * Clears the active flag of the current user in the database and forgets that user in memory.
     */
    public void onlogout(){
        mHostDataManager.onlogout();
    }

    public void deleteTopic(){
        mTopicDataManager.delete();
    }
}
