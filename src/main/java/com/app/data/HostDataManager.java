/*
 * Sends user account requests (register, login, profile updates and profile fetch) and keeps the
 * signed-in user in memory and in the database. Each request is sent with this class's own
 * handler, which runs on the looper from HandlerUtils.getNUILooper. The sequence number returned
 * by the send is stored in cacheRequest together with the caller's handler and what code. When the
 * reply arrives, the seq in arg2 finds the caller, a successful reply updates the stored user, and
 * a copy of the reply is forwarded with the caller's what code. The database row flagged isActive
 * is loaded as the current user at construction.
 */
package com.app.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.app.data.bean.HostUserInfo;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.util.HandlerUtils;
import com.common.data.DbManagerFactory;
import com.common.data.bean.HandlerWrapper;
import com.common.dblib.EntityManager;
import com.common.dblib.sqlite.Selector;
import com.common.util.TLog;
import com.renrerio.app.struct.user.RspUser;

public class HostDataManager {

    public static final String TAG = "UserModelManager";

    /**
     * Maps each request's sequence number to the caller's handler and what code. Entries are
     * removed when the reply arrives, and all access synchronizes on this array.
     */
    public SparseArray<HandlerWrapper> cacheRequest =
            new SparseArray<HandlerWrapper>();

    private HostUserInfo mHostUserInfo;

    private EntityManager<HostUserInfo> mEntityManager;

    private Handler mHandler = new Handler(HandlerUtils.getNUILooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The network layer puts the request sequence in arg2 and the outcome in arg1, where 0
            // means success.
            int seq = msg.arg2;
            HandlerWrapper uiHandler;
            TLog.e("SEQ", "seq" + seq);
            // The entry is removed before dispatch, so a second reply with the same seq is not
            // forwarded. The lock waits for the sender to have recorded it.
            synchronized (cacheRequest) {
                uiHandler = cacheRequest.get(seq);
                cacheRequest.remove(seq);
            }
            switch (msg.what) {
                case CmdType.REGISTER:
                {
                    TLog.d(TAG, "onregister");
                    // This is a copy, so arg1, arg2 and obj pass to the caller, while what is
                    // replaced below.
                    Message outMessage = Message.obtain(msg);
                    if (msg.arg1 == 0) {
                        RspUser rsp = (RspUser) msg.obj;
                        // A null reply still counts as success; it is forwarded without touching
                        // the stored user.
                        if (rsp == null || msg.obj == null) ;
                        else {
                            mHostUserInfo = new HostUserInfo();
                            // Register keeps only the parsed user id and does not set isActive;
                            // parseLong throws on a non-numeric userid.
                            mHostUserInfo.userId = Long.parseLong(rsp.body.userid);
                            clearActiveFlag();
                            save(mHostUserInfo);
                        }
                    } else {
                        // Any non-zero outcome becomes 1, which the base screens turn into an
                        // error toast.
                        outMessage.arg1 = 1;
                    }
                    if (uiHandler != null && uiHandler.handler != null) {
                        // The caller's what code replaces the network command so the screen can
                        // tell replies apart; with no recorded caller, the reply is dropped.
                        outMessage.what = uiHandler.what;
                        uiHandler.handler.sendMessage(outMessage);
                    }
                }
                break;
                case CmdType.LOGIN: {
                    TLog.d(TAG, "onlogin");
                    Message outMessage = Message.obtain(msg);
                    if (msg.arg1 == 0) {
                        RspUser rsp = (RspUser) msg.obj;
                        if (rsp == null || msg.obj == null) ;
                        else {
                            mHostUserInfo = HostUserInfo.createUser(rsp);
                            mHostUserInfo.isActive = true;
                            // Clearing every row's flag first means that, after the save, this
                            // user is the only row with isActive true and is the row
                            // loadCurrentUser finds next time.
                            clearActiveFlag();
                            save(mHostUserInfo);
                        }
                    } else {
                        outMessage.arg1 = 1;
                    }
                    if (uiHandler != null && uiHandler.handler != null) {
                        outMessage.what = uiHandler.what;
                        uiHandler.handler.sendMessage(outMessage);
                    }
                }
                break;
                case CmdType.USER_UPDATE: {
                    TLog.d(TAG, "onupdate");
                    Message outMessage = Message.obtain(msg);
                    if (msg.arg1 == 0) {
                        RspUser rsp = (RspUser) msg.obj;
                        if (rsp == null || msg.obj == null) ;
                        else {
                            mHostUserInfo = HostUserInfo.createUser(rsp);
                            mHostUserInfo.isActive = true;
                            clearActiveFlag();
                            save(mHostUserInfo);
                        }
                    } else {
                        outMessage.arg1 = 1;
                    }
                    if (uiHandler != null && uiHandler.handler != null) {
                        outMessage.what = uiHandler.what;
                        uiHandler.handler.sendMessage(outMessage);
                    }
                }
                break;
                case CmdType.USER_USERINFO: {
                    TLog.d(TAG, "onuserinfo");
                    Message outMessage = Message.obtain(msg);
                    if (msg.arg1 == 0) {
                        RspUser rsp = (RspUser) msg.obj;
                        if (rsp == null || msg.obj == null) ;
                        else {
                            mHostUserInfo = HostUserInfo.createUser(rsp);
                            mHostUserInfo.isActive = true;
                            clearActiveFlag();
                            save(mHostUserInfo);
                        }
                    } else {
                        outMessage.arg1 = 1;
                    }
                    if (uiHandler != null && uiHandler.handler != null) {
                        outMessage.what = uiHandler.what;
                        uiHandler.handler.sendMessage(outMessage);
                    }
                }
                break;
            }
        }
    };

    /**
     * Opens the HostUserInfo table and restores the active user, so getCurrentUser can return a
     * user before any request is made.
     */
    public HostDataManager() {
        mEntityManager = DbManagerFactory.getPubDbEntityManager()
                .getEntityManager(HostUserInfo.class, "");
        loadCurrentUser();
    }

    private void loadCurrentUser() {
        try {
            Selector selector = Selector.create();
            selector.where("isActive", "=", true);
            // findFirst returns the first matching row; any exception is printed and leaves
            // mHostUserInfo null.
            mHostUserInfo = mEntityManager.findFirst(selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HostUserInfo getCurrentUser() {
        return mHostUserInfo;
    }


    public void register(Handler handler, String mobile, String password, String captcha, int whatMsg) {
        // Every request method follows this pattern: send with mHandler as the reply target, then
        // record the caller under the returned seq.
        synchronized (cacheRequest) {
            int seq = MainCtrl.net.sendRegister(mHandler, mobile, password, captcha);
            cacheRequest.append(seq, new HandlerWrapper(handler, whatMsg));
        }
    }

    public void login(Handler handler, String account, String password, int loginType, int whatMsg) {
        synchronized (cacheRequest) {
            int seq = MainCtrl.net.sendLogin(mHandler, account, password, loginType);
            cacheRequest.append(seq, new HandlerWrapper(handler, whatMsg));
        }
    }

    public void updateUserImg(Handler handler, String userid, Bitmap headImg, String nickname, int whatMsg) {
        synchronized (cacheRequest) {
            int seq = MainCtrl.net.sendUpdateUserImg(mHandler, userid, headImg, nickname);
            cacheRequest.append(seq, new HandlerWrapper(handler, whatMsg));
        }
    }

    public void updateUserUrl(Handler handler, String userid, String headImgUrl, String nickname, int whatMsg) {
        synchronized (cacheRequest) {
            int seq = MainCtrl.net.sendUpdateUserUrl(mHandler, userid, headImgUrl, nickname);
            cacheRequest.append(seq, new HandlerWrapper(handler, whatMsg));
        }
    }

    public void getUserInfo(Handler handler, String userid, int whatMsg) {
        synchronized (cacheRequest) {
            int seq = MainCtrl.net.sendUserInfo(mHandler, userid);
            cacheRequest.append(seq, new HandlerWrapper(handler, whatMsg));
        }
    }

    public void save(HostUserInfo ui) {
        mEntityManager.saveOrUpdate(ui);
    }

    private void clearActiveFlag() {
        // Resets the flag on every stored user, not just the current one.
        mEntityManager.execSQL("update HostUserInfo set isActive = 0");
    }

    public void onlogout() {
        // With no current user this does nothing; otherwise the row is saved inactive, so
        // loadCurrentUser will not restore it.
        if (mHostUserInfo == null) {

        } else {
            mHostUserInfo.isActive = false;
            save(mHostUserInfo);
            mHostUserInfo = null;
        }
    }


}
