/*
 * Fetches pages of topics from the network, stores each topic in the database, and reads them
 * back. getTopicList with a handler records the caller under the request's sequence number. The
 * handler on the non-UI looper then saves the topics from a successful reply and forwards a copy
 * of that reply with the caller's what code. The no-argument getTopicList and delete work on the
 * database alone.
 */
package com.app.data;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.app.data.bean.TopicEntity;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.util.HandlerUtils;
import com.common.data.DbManagerFactory;
import com.common.data.bean.HandlerWrapper;
import com.common.dblib.EntityManager;
import com.common.util.TLog;
import com.renrerio.app.struct.topic.RspGetTopicList;
import com.renrerio.app.struct.topic.RspGetTopicListItem;

import java.util.Collections;
import java.util.List;

public class TopicDataManager {

    public static final String TAG = "TopicDataManager";

    /**
     * Maps each sequence number to its caller; the request method and the reply handler both
     * synchronize on it.
     */
    public SparseArray<HandlerWrapper> cacheRequest =
            new SparseArray<HandlerWrapper>();

    private EntityManager<TopicEntity> mEntityManager;

    private Handler mHandler = new Handler(HandlerUtils.getNUILooper()) {
        @Override
        public void handleMessage(Message msg) {
            int seq = msg.arg2;
            HandlerWrapper uiHandler;
            TLog.e("SEQ", "seq" + seq);
            // the lock waits for the sender to have recorded seq
            synchronized (cacheRequest) {
                uiHandler = cacheRequest.get(seq);
                cacheRequest.remove(seq);
            }
            switch (msg.what) {
                case CmdType.GET_TOPIC_LIST: {
                    TLog.d(TAG, "ongettopic");
                    Message outMessage = Message.obtain(msg);
                    if (msg.arg1 == 0) {
                        RspGetTopicList rsp = (RspGetTopicList) msg.obj;
                        // A null reply or a null topics list is forwarded as success, with nothing
                        // saved.
                        if (rsp == null || msg.obj == null || null == rsp.body.topics)
                            ;
                        else {
                            // Topics are saved one at a time, in reply order, on the handler's
                            // looper thread.
                            for (RspGetTopicListItem item : rsp.body.topics) {
                                saveTopic(TopicEntity.createEntity(item));
                            }
                        }
                    } else {
                        // Any failure becomes 1, so base screens show an error toast.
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

    public void getTopicList(Handler handler, int pageindex, int whatMsg) {
        MainCtrl.g();
        synchronized (cacheRequest) {
            // The page index is sent as its decimal string, for example 3 becomes "3".
            int seq = MainCtrl.net.sendGetTopicList(mHandler, String.valueOf(pageindex));
            cacheRequest.append(seq, new HandlerWrapper(handler, whatMsg));
        }
    }


    private void saveTopic(TopicEntity topicEntity) {
        mEntityManager.saveOrUpdate(topicEntity);
    }

    public TopicDataManager() {
        mEntityManager = DbManagerFactory.getPubDbEntityManager()
                .getEntityManager(TopicEntity.class, "");
    }

    public List<TopicEntity> getTopicList() {
        List<TopicEntity> data = mEntityManager.findAll();
        // Reverses findAll's list in place before returning it, so the last row findAll yields
        // comes first.
        Collections.reverse(data);
        return data;
    }

    public void delete(){
        // Removes every stored topic, so the no-argument getTopicList returns none until another
        // page is fetched.
        mEntityManager.deleteAll();
    }

}
