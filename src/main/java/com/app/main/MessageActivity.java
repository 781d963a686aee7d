/*
 * Shows the signed-in user's messages in a pull-to-refresh list, pages through them, marks tapped
 * messages as read and opens what each message points to. onCreate runs the base-class hooks in
 * order, and data() asks for page 0. Every server reply arrives on uiHandler and is chosen by
 * msg.what. The activity and its adapter share one list, mMBodyItems, which replies either replace
 * or extend. Pulling down restarts at page 0 and pulling up asks for the next page. Tapping a row
 * sends a read request for an unread item and then branches on its msgtype. Leaving the screen
 * returns a flag telling the caller whether any unread message remains.
 */
package com.app.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseSherlockFragmentActivity;
import com.app.data.DataModel;
import com.app.data.bean.HostUserInfo;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.square.SquareDetailActivity;
import com.app.util.DateUtil;
import com.app.util.GeneralUtil;
import com.app.view.HeadIconView;
import com.common.image.CommonImageView;
import com.common.util.TLog;
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.common.widget.pulltorefresh.PullToRefreshListView;
import com.renrerio.app.R;
import com.renrerio.app.struct.my.RsqMessageList;
import com.renrerio.app.struct.my.RsqMessageListBodyItem;
import com.renrerio.app.struct.my.RsqReadMessage;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.share.RspGetShareList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseSherlockFragmentActivity{
	private String TAG=MessageActivity.class.getSimpleName();
	private PullToRefreshListView mListView;
	private MessageAdapter adapter;
	/**
	 * Set only by LoadMoreTask. The list reply checks it to decide between appending the page and
	 * replacing the list.
	 */
	private boolean loadmore=false;
	/**
	 * Page number sent with every list request. A refresh resets it to 0, each load-more adds 1,
	 * and a failed load-more takes it back, so a failed request for page 3 leaves it at 2.
	 */
	private int pageindex=0;
	private RspGetShareList data;
	/**
	 * The list the adapter draws. setMessages reassigns this field, so a reference taken before a
	 * reply can go stale.
	 */
	List<RsqMessageListBodyItem> mMBodyItems;
	private HostUserInfo hostuser;
	private String userid;
	/**
	 * The last tapped row. The READ_MESSAGE and GET_SHARE_DETAIL replies read these to know which
	 * message they belong to.
	 */
	private String readmsgid;
	private RsqMessageListBodyItem readItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before data(), because the list request's reply uses the adapter that init
		// creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		init();
		initActionBar();
		bind();
		data();
		listener();
		setTitle("消息");
	}
	/**
	 * Built on the main looper, so replies update the views on the UI thread. arg1 0 is treated as
	 * success and 1 as failure.
	 */
	final Handler uiHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			RsqMessageList rsq;
			switch (msg.what) {
			case CmdType.GET_MESSAGE_LIST:
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(msg.arg1==0){
					rsq=(RsqMessageList) msg.obj;
					if(rsq==null){
						return;
					}
					// When loading more, the page is appended to the current list. Otherwise the
					// adapter takes the reply's list itself (an empty one when the reply has none),
					// and paging restarts at 0.
					if(loadmore){
						if(rsq.body.messagelist!=null){
							adapter.addMessages(rsq.body.messagelist);
						}
					}else{
						adapter.setMessages(rsq.body.messagelist);
						pageindex=0;
					}
					adapter.notifyDataSetChanged();
					// Cleared after each reply, a failed one too, so the next reply replaces the list
					// unless LoadMoreTask sets the flag again.
					loadmore=false;
				}else if(msg.arg1==1){
					TLog.d(TAG,"handleMessage  "+msg.obj.toString());
					// A failed page is asked for again by the next load-more.
					if(loadmore){
						pageindex--;
						loadmore=false;
					}
				}
				// The pull gesture is ended here whether the reply succeeded or failed.
				if(mListView.isRefreshing()){
					mListView.onRefreshComplete();
				}
				break;
			case CmdType.GET_SHARE_DETAIL:
				if(msg.arg1==0){
					RspGetShareDetail rsp=(RspGetShareDetail) msg.obj;
					if(rsp==null||rsp.body==null||rsp.body.share==null){
						GeneralUtil.showToastShort(mContext, "作品已被删除!");
						return;
					}
					// The share exists, so the tapped message's type picks the screen. Type 3
					// opens the detail plainly, types 4 and 5 add extra "type" 1, and any other
					// type opens nothing.
					switch (Integer.parseInt(readItem.msgtype)) {
					case 3:
						Intent in=new Intent(mContext,SquareDetailActivity.class);
						in.putExtra("share_id", readItem.shareid);
						startActivity(in);
						break;
					case 4:
						Intent in2=new Intent(mContext,SquareDetailActivity.class);
						in2.putExtra("share_id", readItem.shareid);
						in2.putExtra("type", 1);
						startActivity(in2);
						break;
					case 5:
						Intent in3=new Intent(mContext,SquareDetailActivity.class);
						in3.putExtra("share_id", readItem.shareid);
						in3.putExtra("type", 1);
						startActivity(in3);
						break;
					default:
						break;
					}
				}else{
					GeneralUtil.showToastShort(mContext, "作品已被删除!");
				}
				break;
			case CmdType.READ_MESSAGE:
				TLog.e(TAG,"  READ_MESSAGE  msg.obj = "+msg.obj);
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if(msg.arg1==0){
					RsqReadMessage obj=(RsqReadMessage)msg.obj;
						// Only the first row whose msgid matches is set to status "1", so it is
						// drawn white on the next redraw. Passing mMBodyItems back to setMessages
						// keeps the same list.
						int size=mMBodyItems.size();
						if(readmsgid!=null){
						for(int i=0;i<size;i++){
							if(readmsgid.equals(mMBodyItems.get(i).msgid)){
								mMBodyItems.get(i).status="1";
								break;
							}
						}
						}
						adapter.setMessages(mMBodyItems);
						adapter.notifyDataSetChanged();
				}else if(msg.arg1==1){
					TLog.d(TAG,"handleMessage  "+msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void init() {
		super.init();
		mListView=(PullToRefreshListView) findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Starting with an empty list lets getCount and clickBack work before the first reply
		// arrives.
		if(mMBodyItems==null){
			mMBodyItems=new ArrayList<RsqMessageListBodyItem>();
		}
		adapter=new MessageAdapter(this);
		mListView.setAdapter(adapter);
		
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		mActionBarTitle.setText("消息");
	}
	@Override
	public void data() {
		super.data();
		// userid stays null when no user is signed in, and the request is still sent with it.
		hostuser=DataModel.getInstance().getCurrentHostUserInfo();
		if(hostuser!=null){
			userid=String.valueOf(hostuser.userId);
		}
		MainCtrl.net.sendGetMessageList(uiHandler,userid, pageindex);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void listener() {
		super.listener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TLog.i(TAG,"onItemClick  position = "+position);
				RsqMessageListBodyItem item=(RsqMessageListBodyItem)parent.getAdapter().getItem(position);
				readItem=item;
				readmsgid=item.msgid;
				// A status ending in "0", such as "0", sends the read request. Navigation below
				// runs whether or not the request is sent.
				if(item.status.endsWith("0")){
					MainCtrl.net.sendReadMessage(uiHandler, readmsgid);
				}
				// msgtype must parse as an int, or this throws. Types 1 and 2 open the web page
				// directly, with different titles. Types 3 to 5 first fetch the share detail, and
				// the handler opens the screen.
				switch(Integer.parseInt(item.msgtype)){
				case 1:
					Intent in=new Intent(mContext,WebActivity.class);
					in.putExtra("webUrl", item.msgurl);
					in.putExtra("web_title", getResources().getString(R.string.message_system));
					startActivity(in);
					break;
				case 2:
					Intent in1=new Intent(mContext,WebActivity.class);
					in1.putExtra("webUrl", item.msgurl);
					in1.putExtra("web_title", item.msgcontent);
					startActivity(in1);
					break;
				case 3:
					MainCtrl.net.sendGetShareDetail(uiHandler, item.shareid,userid);
					break;
				case 4:
					MainCtrl.net.sendGetShareDetail(uiHandler, item.shareid,userid);
					break;
				case 5:
					MainCtrl.net.sendGetShareDetail(uiHandler, item.shareid,userid);
					break;
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current mode tells which edge was pulled: the start refreshes and the end
				// loads more.
				if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					new RefreshTask().execute();
					
				} else if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					new LoadMoreTask().execute();
				}
			}
		});
		mActionBarBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickBack();
			}
		});
	}
	@Override
	public void onBackPressed() {
		clickBack();
	}
	protected void clickBack() {
		// Any row with status exactly "0" makes isnew true. The caller receives it as
		// "message_status" with RESULT_OK.
		boolean isnew=false;
		if(mMBodyItems!=null){
			int size=mMBodyItems.size();
			for(int i=0;i<size;i++){
				if(mMBodyItems.get(i).status.equals("0")){
					isnew=true;
					break;
				}
			}
		}
		Intent in=new Intent(this,MainActivity.class);
		in.putExtra("message_status", isnew);
		setResult(RESULT_OK, in);
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// userid is read again on each resume, so later requests use the current signed-in user.
		hostuser=DataModel.getInstance().getCurrentHostUserInfo();
		if(hostuser!=null){
			userid=String.valueOf(hostuser.userId);
		}
		MobclickAgent.onPageStart("消息页"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息页");		
		MobclickAgent.onPause(this);
	}
	class ViewHolder {
		View cv;
		HeadIconView iv_headicon;
		CommonImageView iv_image;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
	/**
	 * Waits one second off the UI thread. Then, on the UI thread, it resets to page 0 and asks
	 * again, and the reply replaces the list.
	 */
	class RefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[]{""};
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			pageindex=0;
			MainCtrl.net.sendGetMessageList(uiHandler,userid, pageindex);
		}
	}
	/**
	 * Sets loadmore before raising the page, so the reply for the new page is appended rather than
	 * replacing the list.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[]{""};
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			loadmore=true;
			pageindex++;
			MainCtrl.net.sendGetMessageList(uiHandler,userid, pageindex); 
		}
	}
	/**
	 * Reads and writes the activity's mMBodyItems directly instead of keeping its own copy.
	 */
	class MessageAdapter extends BaseAdapter{
		LayoutInflater inflater;
		Context context;
		int size;
		public MessageAdapter(Context ctx){
			context=ctx;
			inflater=LayoutInflater.from(context);
		}
		public void addMessages(List<RsqMessageListBodyItem> data){
			if(data!=null){
				mMBodyItems.addAll(data);
			}
		}
		public void setMessages(List<RsqMessageListBodyItem> data){
			// A null reply list becomes a new empty list, so getCount and getView never see null
			// after a reply.
			mMBodyItems=data==null?new ArrayList<RsqMessageListBodyItem>():data;
		}
		public int getCount() {
			return mMBodyItems==null?0:mMBodyItems.size();
		}
		public int getItemType(int position){
			return Integer.parseInt(mMBodyItems.get(position).msgtype);
		}
		public Object getItem(int position) {
			return mMBodyItems.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Rows are reused through the ViewHolder stored in the view's tag, so every field is set
		 * again on each call.
		 */
		public View getView(int position, View cv, ViewGroup parent) {
			ViewHolder vh;
			 if(cv==null){
				 vh=new ViewHolder();
				 cv=inflater.inflate(R.layout.message_item, parent,false);
				 vh.cv=cv;
				 vh.iv_headicon=(HeadIconView) cv.findViewById(R.id.iv_headicon);
				 vh.iv_headicon.setRound(true);
				 vh.iv_image=(CommonImageView) cv.findViewById(R.id.iv_image);
				 vh.tv_name=(TextView) cv.findViewById(R.id.tv_name);
				 vh.tv_time=(TextView) cv.findViewById(R.id.tv_time);
				 vh.tv_content=(TextView) cv.findViewById(R.id.tv_content);
				 cv.setTag(vh);
			 }else{
				 vh=(ViewHolder) cv.getTag();
			 }
			 RsqMessageListBodyItem msg=mMBodyItems.get(position);
				// A status that fails to parse stays 0 and is drawn as unread. A value other than
				// 0 or 1 leaves the reused row's previous background.
				int status=0;
				try {
					status=Integer.parseInt(msg.status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 // 0 = unread, 1 = read
			 switch(status){
			 case 0:
				 vh.cv.setBackgroundColor(getResources().getColor(R.color.msg_new_color));
				 break;
			 case 1:
				 vh.cv.setBackgroundColor(Color.WHITE);;
				 break;
			 }
			
			vh.iv_headicon.loadImage(msg.userhead);
			vh.tv_name.setText(getNonNullString(msg.username));
			// addtime must be a numeric string that parses as a long.
			vh.tv_time.setText(DateUtil.getDisplayTime(Long.parseLong(msg.addtime), true, true));
			vh.tv_content.setText(getNonNullString(msg.msgcontent));
			String imgurl=null;
			// Only types 3 to 5 show the share image. Visibility is set both ways because a reused
			// row may have shown or hidden it before.
			switch(Integer.parseInt(msg.msgtype)){
			case 3:
				imgurl=msg.shareimg;
				break;
			case 4:
				imgurl=msg.shareimg;
				break;
			case 5:
				imgurl=msg.shareimg;
				break;
			}
			if(imgurl!=null){
				if(vh.iv_image.getVisibility()!=View.VISIBLE){
					vh.iv_image.setVisibility(View.VISIBLE);
				}
				vh.iv_image.loadImage(imgurl);
			}else{
				if(vh.iv_image.getVisibility()!=View.GONE){
					vh.iv_image.setVisibility(View.GONE);
				}
			}
			return cv;
		}
		private String getNonNullString(String str){
			return str==null?"":str;
		}
	}
}
