/*
 * Shows a pull-to-refresh list of shares, fetched page by page through MainCtrl.net, with every
 * reply coming back to uiHandler. Pulling from the top reloads page 0 and replaces the list.
 * Pulling from the bottom asks for the next page and appends it. The loadmore flag and pageindex
 * are shared between the two AsyncTasks and the handler, and the handler uses loadmore to decide
 * whether a reply replaces or extends the list. Taps on like and share come back from the adapter.
 * A like reply changes the tapped row in place, and a share builds a Bundle that is handed to an
 * outside listener.
 */
package com.app.main.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.base.BaseFragment;
import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.main.adapter.SquareAdapter;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.share.ShareUtils;
import com.app.util.GeneralUtil;
import com.common.util.TLog;
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareDetailBodyLikeItem;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.share.RspGetShareListBodyItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

/**
 * Implementing SquareAdapter.ISquareShare lets the adapter, registered in bind(), call like() and
 * share() for a row.
 */
public class SquareNewFragment extends BaseFragment implements SquareAdapter.ISquareShare{
    private static final String      TAG            = "SquareNewFragment";
    private PullToRefreshListView    mListView;
    private SquareAdapter            mSquareAdapter;
    /**
     * Number of the last page requested; it rises before each load-more request and drops back to
     * 0 on refresh.
     */
    private int pageindex = 0;
    /**
     * The first-page reply kept after a refresh; its body.sharelist is the list the adapter shows
     * and the one that like replies edit.
     */
    private RspGetShareList          data;
    private boolean loadmore = false; // 是加载更多还是刷新
    private INewSquareShareListener mISquareShareListener;

    private HostUserInfo hostuser;
    private String userid;

    /**
     * isLike and position hold the last like() call, so a LIKE_SHARE reply is applied to that row
     * with that direction.
     */
    private boolean isLike;
    private int position;

    /**
     * Bound to the main looper, so replies are handled on the UI thread, where the list and
     * adapter may be touched.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CmdType.GET_SHARE_LIST:
                  // The label lets break reply leave the success branch early while still running
                  // the shared tail that restores pageindex and stops the refresh spinner.
                  reply:
                  if(msg.arg1 == 0) {
                      RspGetShareList share = (RspGetShareList) msg.obj;
                      if (share == null) {
                          break reply;
                      }
                      if (loadmore) {
                          TLog.e(TAG, "onloadmore" + loadmore);

                          // Appending needs a first page with its list already held; without one,
                          // this page is dropped.
                          if (data == null || data.body.sharelist == null) {
                              break reply;
                          }
                          // the adapter holds data.body.sharelist itself, so this appends to both
                          mSquareAdapter.addData(share.body.sharelist);
                      } else {
                          // On refresh the reply replaces data, so later like replies index into
                          // the new list.
                          data = share;
                          mSquareAdapter.setData(share.body.sharelist);
                          pageindex = 0;

                      }
                      // Reached on both the append and the replace path; clearing loadmore here
                      // also stops the tail from decrementing pageindex after a page that did
                      // arrive.
                      mSquareAdapter.notifyDataSetChanged();
                      loadmore = false;
                      // 列表为空时的提示
                      if (data.body.sharelist == null) {
                          GeneralUtil.showToastLong(getActivity(), "从头拉，么么哒");
                      }
                  }
                  // A load-more that brought no page gives its page number back, so a refresh
                  // replaces the list and the next load-more asks for that page again.
                  if (loadmore) {
                      pageindex --;
                      loadmore = false;
                  }
                  // Runs for success, failure and empty replies alike, so the pull gesture is
                  // always closed.
                  if(mListView.isRefreshing()) {
                      mListView.onRefreshComplete();
                  }
                    break;
                case CmdType.LIKE_SHARE:
                    // 点赞的结果
                   if(msg.arg1 == 0){
                       // position indexes data.body.sharelist, the same list the adapter shows, so
                       // the row edited here is the one that was tapped.
                       RspGetShareListBodyItem item = data.body.sharelist.get(position);
                       //改变点赞列表
                       // 当前用户的信息
                       RspGetShareDetailBodyLikeItem user = new RspGetShareDetailBodyLikeItem();
                       user.userhead = hostuser.userhead;
                       user.userid = String.valueOf(hostuser.userId);
                       int num;
                       // isLike false removes the current user's first matching entry from
                       // userlist; true puts the user at the front.
                       if(!isLike){
                           // 取消点赞
                           int index = 0;
                           for (RspGetShareDetailBodyLikeItem liker :
                                   item.userlist) {
                               if(liker.userid.equals(user.userid)){
                                  item.userlist.remove(index);
                                   break;
                               }
                               index++;
                           }
                           // likenum is parsed as text, for example "5" becomes 4 on an unlike and
                           // 6 on a like.
                           num = Integer.valueOf(item.likenum) - 1;
                       }else {
                           num = Integer.valueOf(item.likenum) + 1;
                           item.userlist.add(0, user);
                       }
                       // Keeps the count at zero or above, for example an unlike on "0" gives -1,
                       // which is stored as "0".
                       if(num < 0){
                           num = 0;
                       }
                       item.likenum = String.valueOf(num);
                       // haveliked is stored as "1" or "0" to match the new state.
                       item.haveliked = isLike ? "1" : "0";
                       mSquareAdapter.notifyDataSetChanged();
                }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.square_new_fragment, container, false);
        // The order matters: init() sets userid before data() sends the first request, and bind()
        // creates the adapter before any reply can reach the handler.
        init();
        bind();
        data();
        listener();
        return mView;
    }

    @Override
    public void init() {
        super.init();
        hostuser = DataModel.getInstance().getCurrentHostUserInfo();
        if(hostuser != null){
            userid = String.valueOf(hostuser.userId);
        }

    }

    @Override
    public void initActionBar() {
        super.initActionBar();

    }

    @Override
    public void bind() {
        super.bind();
        mListView = (PullToRefreshListView) mView.findViewById(R.id.list);
        // BOTH enables pulling from the start and from the end; the refresh listener tells them
        // apart by getCurrentMode().
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mSquareAdapter = new SquareAdapter(mContext);
        mSquareAdapter.setISquareShare(this);
        mListView.setAdapter(mSquareAdapter);
    }

    @Override
    public void data() {
        super.data();
        // Asks for page "0" with the current userid; the reply arrives at uiHandler as
        // GET_SHARE_LIST while loadmore is false, so it replaces the list.
        MainCtrl.net.sendGetShareList(uiHandler,"0","2","0",userid);
    }

    @Override
    public void listener() {
        super.listener();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the start reloads, and pulling from the end loads more; any other
                // mode sends nothing.
                if(mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                    new RefreshTask().execute();
                }else if(mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
                    new LoadMoreTask().execute();
                }
            }
        });

        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
    }

    @Override
    public void onResume() {
        // Re-read on each resume so later requests carry the current host user; with none, no
        // userid is sent.
        hostuser = DataModel.getInstance().getCurrentHostUserInfo();
        userid = null;
        if(hostuser != null){
            userid = String.valueOf(hostuser.userId);
        }
        MobclickAgent.onPageStart("最新－share");
        super.onResume();
    }


    public void onPause() {
        MobclickAgent.onPageEnd("最新－share");
        super.onPause();
    }

    public void setISquareShareListener(INewSquareShareListener l) {
        mISquareShareListener = l;
    }

    public interface INewSquareShareListener {
        void startShare(Bundle message);
    }

    @Override
    public void like(Boolean islike, String shareid, int position) {
        // 发送点赞信息
        MainCtrl.net.sendLikeShare(uiHandler,userid,shareid,islike ? "0" : "-1");
        // These are stored after the request is sent but are read only when the handler gets the
        // reply.
        isLike = islike;
        this.position = position;
    }

    @Override
    public void share(int position) {
        Bundle message = new Bundle();
        RspGetShareListBodyItem item = (RspGetShareListBodyItem) mSquareAdapter.getItem(position);
        // The Bundle carries one Parcelable under "share_message", built from a link with the
        // row's shareid, its text and an image from shareimg.
        message.putParcelable("share_message",ShareUtils.getShareContent("http://app.example/web/index.php?m=share&a=index&id=" + item.shareid, item.sharecontent, new UMImage(mContext, item.shareimg)));
        // share() calls the listener directly, so setISquareShareListener must have run before any
        // share tap.
        mISquareShareListener.startShare(message);
    }

    /**
     * Waits about one second off the main thread; onPostExecute then runs on the main thread,
     * where the state is changed and the request is sent.
     */
    class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return new String[]{""};
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // loadmore is left unchanged, so a refresh reply replaces the list.
            pageindex = 0;
            // 正在刷新
            TLog.e(TAG, "onrefresh1" + loadmore);
            MainCtrl.net.sendGetShareList(uiHandler,"0","2","0",userid);
        }
    }

    /**
     * Moves to the next page before sending; for example pageindex 0 becomes 1 and page "1" is
     * requested, and if no page comes back the handler sets it back to 0.
     */
    class LoadMoreTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return new String[]{""};
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            pageindex ++;
            // Set before the request so the handler treats the reply as an append.
            loadmore = true;
            TLog.e(TAG, "onloadmore1" + loadmore);
            MainCtrl.net.sendGetShareList(uiHandler,String.valueOf(pageindex),"2","0",userid);
        }

    }

}
