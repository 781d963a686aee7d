/*
 * Lists topic covers in a pull-to-refresh list that can be pulled from both ends. data first shows
 * the topic list DataModel already holds, then asks DataModel for page 0. Each pull asks for page
 * 0 or the next page and passes uiHandler along. uiHandler handles the replies on the main looper:
 * it updates mTopics and pageindex, then stops the refresh spinner. Tapping a row opens
 * FirstDetailActivity with that topic's id as a string.
 */
package com.app.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.base.BaseFragment;
import com.app.data.DataModel;
import com.app.data.bean.TopicEntity;
import com.app.main.FirstDetailActivity;
import com.app.network.CmdType;
import com.app.util.ImageLoaderManager;
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.common.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.topic.RspGetTopicList;
import com.renrerio.app.struct.topic.RspGetTopicListItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页: the topic covers, pull down to refresh, pull up for the next page. Until the first reply
 * the topics cached by the last replies are shown.
 */
public class FirstFragment extends BaseFragment {
	private PullToRefreshListView mListView;
	private TopicAdapter mAdapter;
	private List<TopicEntity> mTopics;
	/**
	 * The index of the last page that was appended; a page-0 reply sets it back to 0.
	 */
	private int pageindex = 0;
	/**
	 * The refresh listener sets this to tell the handler whether the pending reply is a next page
	 * to append or page 0 to replace the list with. The handler clears it after every reply.
	 */
	private boolean loadmore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.first_fragment, container, false);
		init();
		bind();
		data();
		listener();
		return mView;
	}

	@Override
	public void bind() {
		super.bind();
		mListView = (PullToRefreshListView) mView.findViewById(R.id.list);
		mListView.setMode(Mode.BOTH);
		mAdapter = new TopicAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void data() {
		super.data();
		// Shown at once so the list is not empty while page 0 is being fetched. The handler later
		// clears this same list object and adds to it in place.
		mTopics = DataModel.getInstance().getTopicList();
		DataModel.getInstance().getTopicList(uiHandler, 0);
	}

	@Override
	public void listener() {
		super.listener();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up (PULL_FROM_END) asks for page pageindex + 1, and pulling down asks
				// for page 0. For example, with pageindex 2 a pull up requests page 3.
				loadmore = mListView.getCurrentMode() == Mode.PULL_FROM_END;
				DataModel.getInstance().getTopicList(uiHandler, loadmore ? pageindex + 1 : 0);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TopicEntity topic = (TopicEntity) parent.getItemAtPosition(position);
				if (topic != null) {
					Intent intent = new Intent(mContext, FirstDetailActivity.class);
					intent.putExtra(FirstDetailActivity.TOPIC_ID_TAG, String.valueOf(topic.topicid));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 101 carries a page of topics: page 0 replaces the list, a later page is appended.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CmdType.GET_TOPIC_LIST:
				RspGetTopicList rsp = msg.arg1 == 0 ? (RspGetTopicList) msg.obj : null;
				// A reply with a nonzero arg1, a null object or no topics list changes nothing
				// here, but it still clears loadmore and stops the spinner below.
				if (msg.arg1 == 0 && rsp != null && rsp.body.topics != null) {
					if (loadmore) {
						// pageindex moves on only when the page had items. With pageindex 2, a
						// reply of 5 topics makes it 3; an empty reply leaves it at 2, so the next
						// pull up asks for page 3 again.
						if (rsp.body.topics.size() > 0) {
							pageindex++;
						}
					} else {
						// A page-0 reply replaces the whole list and restarts paging from 0.
						mTopics.clear();
						pageindex = 0;
					}
					for (RspGetTopicListItem item : rsp.body.topics) {
						mTopics.add(TopicEntity.createEntity(item));
					}
					mAdapter.notifyDataSetChanged();
				}
				loadmore = false;
				// This runs on every reply path, so a failed pull does not leave the spinner
				// turning.
				if (mListView.isRefreshing()) {
					mListView.onRefreshComplete();
				}
				break;
			}
		}
	};

	class TopicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTopics == null ? 0 : mTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The cast below needs the root view of first_list_item to be an ImageView. A
				// recycled convertView is reused without being inflated again.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.first_list_item, parent, false);
			}
			// ImageLoader draws the coverbimg address into the row. ApplicationContext configures
			// ImageLoader when the process starts, which has to happen before any row is drawn.
			ImageLoader.getInstance().displayImage(mTopics.get(position).coverbimg, (ImageView) convertView,
					ImageLoaderManager.getDefaultImageDisplayImageOptions(), ImageLoaderManager.animateFirstListener);
			return convertView;
		}
	}
}
