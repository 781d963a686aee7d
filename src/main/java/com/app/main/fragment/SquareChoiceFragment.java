/*
 * Shows a paged, pull-to-refresh list of shares and handles the like and share buttons on its
 * rows. onCreateView runs init, bind, data and listener in that order: init reads the current user
 * id, bind wires the list to a SquareAdapter, data asks for the first page, and listener hooks
 * both pull directions. A pull from the start runs RefreshTask and a pull from the end runs
 * LoadMoreTask. Each task sleeps one second off the main thread and then sends a share-list
 * request whose reply comes to uiHandler. uiHandler replaces or appends the list depending on the
 * loadmore flag, and applies like replies to the cached item at the stored position.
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
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.common.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareDetailBodyLikeItem;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.share.RspGetShareListBodyItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

/**
 * 精选
 * 
 * 
 */
public class SquareChoiceFragment extends BaseFragment implements SquareAdapter.ISquareShare {

	private PullToRefreshListView mListView;
	private SquareAdapter mSquareAdapter;

	/**
	 * Latest refreshed response; like replies look up their item in data.body.sharelist.
	 */
	private RspGetShareList data;
	private HostUserInfo hostuser;
	private String userid;
	/**
	 * Number of the newest page asked for; refresh replies reset it to 0, and load-more requests
	 * raise it before sending.
	 */
	private int pageindex = 0;
	/**
	 * Set by LoadMoreTask right before its request and cleared by uiHandler once that reply is
	 * handled.
	 */
	private boolean loadmore = false;// 是否是拉到底部正在加载数据的
	private ISquareShareListener mISquareShareListener;

	/**
	 * Position and direction of the latest like request, read by the LIKE_SHARE reply; a newer
	 * like overwrites them.
	 */
	private int position;
	private boolean isLike;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.square_choice_fragment, container, false);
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
		if (hostuser != null) {
			// With no logged-in user, userid stays null and is sent that way in requests.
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
		mListView.setMode(Mode.BOTH);
		mSquareAdapter = new SquareAdapter(mContext);
		mSquareAdapter.setISquareShare(this);
		mListView.setAdapter(mSquareAdapter);
	}

	@Override
	public void data() {
		super.data();
		// First page; the leading "0" is the page index, the same slot LoadMoreTask fills from
		// pageindex.
		MainCtrl.net.sendGetShareList(uiHandler, "0", "1", "0",userid);
	}

	@Override
	public void onResume() {

		hostuser = DataModel.getInstance().getCurrentHostUserInfo();
		// Cleared before re-reading so that after a logout, later requests no longer carry the
		// previous user's id.
		userid = null;
		if (hostuser != null) {
			userid = String.valueOf(hostuser.userId);
		}

		MobclickAgent.onPageStart("精选－share");

		super.onResume();
	}

	@Override
	public void onPause() {

		MobclickAgent.onPageEnd("精选－share");

		super.onPause();
	}

	@Override
	public void listener() {
		super.listener();

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list allows both directions, so the current mode tells which end was pulled.
				if (mListView.getCurrentMode() == Mode.PULL_FROM_START) {
					new RefreshTask().execute();
				} else if (mListView.getCurrentMode() == Mode.PULL_FROM_END) {
					new LoadMoreTask().execute();
				}

			}
		});

	}

	@Override
	public void share(int position) {

		if (mISquareShareListener != null) {
			Bundle bundle = new Bundle();

			// The adapter position indexes the adapter's current rows.
			RspGetShareListBodyItem item = (RspGetShareListBodyItem) mSquareAdapter.getItem(position);

			String url = "http://share.example/web/index.php?m=share&a=index&id=" + item.shareid;

			bundle.putParcelable("share_message", ShareUtils.getShareContent(url, item.sharecontent, new UMImage(
					mContext, item.shareimg)));

			mISquareShareListener.startShare(bundle);
		}

	}

	@Override
	public void like(Boolean islike, String shareid, int position) {

		// A like sends "0" and an unlike sends "-1"; the reply is applied using the position and
		// flag stored below.
		MainCtrl.net.sendLikeShare(uiHandler, userid, shareid, islike ? "0" : "-1");

		this.isLike = islike;
		this.position = position;
	}

	public void setISquareShareListener(ISquareShareListener listener) {
		mISquareShareListener = listener;
	}

	public interface ISquareShareListener {
		public void startShare(Bundle bundle);
	}

	// 刷新
	class RefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return new String[]{ "" };
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			MainCtrl.net.sendGetShareList(uiHandler, "0", "1", "0", userid);

		}
	}

	// 加载更多
	class LoadMoreTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return new String[]{ "" };
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Raised before the request: after a refresh (page 0), the first load-more asks for
			// page "1".
			pageindex += 1;
			loadmore = true;
			MainCtrl.net.sendGetShareList(uiHandler, String.valueOf(pageindex), "1", "0", userid);

		}
	}

	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CmdType.GET_SHARE_LIST:
				reply:
				if (msg.arg1 == 0) {
					RspGetShareList share = (RspGetShareList) msg.obj;
					if (share != null) {
						if (loadmore) {// 上拉加载更多
							// Appending needs a first page already in data; otherwise this page is
							// dropped and only this block is left.
							if (isEmptyData())
								break reply;

							// The adapter holds data.body.sharelist itself, so addData appends the
							// page to both and an adapter position also indexes data.body.sharelist.
							mSquareAdapter.addData(share.body.sharelist);

						} else {// 刷新
							data = share;
							mSquareAdapter.setData(share.body.sharelist);

							// After a refresh the next load-more asks for page 1 again.
							pageindex = 0;
						}

						mSquareAdapter.notifyDataSetChanged();

						// Cleared here so the rollback below runs only when no page was applied.
						loadmore = false;
					}
				}

				// A load-more that brought no page gives its page number back, so a refresh
				// replaces the list and the next load-more asks for that page again.
				if (loadmore) {
					pageindex -= 1;
					loadmore = false;
				}

				// Stops the pull indicator whatever the reply was.
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}

				break;
			case CmdType.LIKE_SHARE:

				if (msg.arg1 == 0) {
					// The adapter shares this list, so the adapter position from like() indexes
					// it.
					RspGetShareListBodyItem item = data.body.sharelist.get(position);
					RspGetShareDetailBodyLikeItem user = new RspGetShareDetailBodyLikeItem();
					user.userhead = hostuser.userhead;
					user.userid = String.valueOf(hostuser.userId);

					int likenum = 0;
					if (!isLike) {
						int index = 0;
						// The removal is followed by an immediate break, so the for-each loop
						// never advances over the changed list.
						for (RspGetShareDetailBodyLikeItem liker : item.userlist) {
							if (liker.userid.equals(user.userid)) {
								item.userlist.remove(index);
								break;
							}

							index++;
						}

						// likenum is held as a string; a non-numeric value makes Integer.valueOf
						// throw. For example, "3" becomes 2 on unlike and 4 on like.
						likenum = Integer.valueOf(item.likenum) - 1;
					} else {
						item.userlist.add(0, user);
						likenum = Integer.valueOf(item.likenum) + 1;
					}

					// Keeps the count at zero or above, e.g. unliking at "0" gives -1, which is
					// stored as 0.
					if (likenum < 0)
						likenum = 0;
					item.likenum = String.valueOf(likenum);
					item.haveliked = isLike ? "1" : "0";
					mSquareAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Reports whether a refreshed list exists to append to, and shows a toast when it does not.
	 */
	private boolean isEmptyData() {
		if (data == null || data.body == null || data.body.sharelist == null) {
			GeneralUtil.showToastShort(mContext, "网络异常!");
			return true;
		}

		return false;
	}
}
