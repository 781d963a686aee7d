/*
 * Shows a three-column image grid of shares for the id stored under "user_id" in the args bundle:
 * either that id's own shares or its liked ones, depending on gridType. Pages are requested
 * through MainCtrl.net.sendGetShareList, and the reply arrives on uiHandler. The handler replaces
 * or appends to mBodyItems, refreshes ProductAdapter, and reports the grid's pixel size, the first
 * item's original image and completion to an OnUpdateLayoutListener. Pull-to-refresh and load-more
 * go through short AsyncTasks that set pageIndex and the loadmore flag before asking again;
 * onCreateView must run before a reply is handled, because the handler uses the adapter and grid
 * view it creates.
 */
package com.app.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.base.BaseFragment;
import com.app.network.CmdType;
import com.app.network.MainCtrl;
import com.app.square.SquareDetailActivity;
import com.app.util.ConstantValues;
import com.app.util.ImageLoaderManager;
import com.app.view.NoScrollGridView;
import com.common.AppContext;
import com.common.util.TLog;
import com.common.widget.pulltorefresh.PullToRefreshBase;
import com.renrerio.app.R;
import com.renrerio.app.struct.share.RspGetShareList;
import com.renrerio.app.struct.share.RspGetShareListBodyItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GridFragment extends BaseFragment {
    /**
     * Bundle read by updateView for "user_id". It is filled by setArguments and replaced by
     * setArgs.
     */
    private Bundle args;
    private ProductAdapter mAdapter;
    private NoScrollGridView mGridView;
    private String TAG = GridFragment.class.getSimpleName();
    private GridType gridType = GridType.TYPE_PRODUCT;
    /**
     * Items the adapter shows, shared by the handler, the click listener and ProductAdapter. A
     * replacing reply swaps in the reply's own list, which may be null.
     */
    List<RspGetShareListBodyItem> mBodyItems;
    OnUpdateLayoutListener onUpdateLayoutListener;
    /**
     * True from LoadMoreTask's post until the next share-list reply. It tells the handler to
     * append instead of replace, and on a failed reply or one without a body, to give the page
     * number back.
     */
    private boolean loadmore = false;
    /**
     * Page number sent with each request, as a string. Refresh, setArgs and every replacing reply
     * set it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Last first-item original image passed to onUpdateImageUrl, so the same value is not reported
     * twice in a row.
     */
    private String topbgurl;


    public OnUpdateLayoutListener getOnUpdateLayoutListener() {
        return onUpdateLayoutListener;
    }

    public void setOnUpdateLayoutListener(
            OnUpdateLayoutListener onUpdateLayoutListener) {
        this.onUpdateLayoutListener = onUpdateLayoutListener;
    }

    public enum GridType {
        TYPE_PRODUCT, TYPE_LOVE;
    }

    public GridType getGridType() {
        return gridType;
    }

    public void setGridType(GridType gridType) {
        this.gridType = gridType;
    }

    public GridFragment() {
    }

    public GridFragment(GridType gridType) {
        this.gridType = gridType;
        // kept in the arguments too: a grid the system rebuilds uses the default constructor
        Bundle arguments = new Bundle();
        arguments.putSerializable("grid_type", gridType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable("grid_type") != null) {
            gridType = (GridType) getArguments().getSerializable("grid_type");
        }
    }

    /**
     * Callbacks the host uses to size the grid's container and its background. OnUpdate gets the
     * total width and height in pixels; onUpdateImageUrl gets the first item's original image, or
     * null for an empty grid; onUpdateComplete follows every share-list reply, successful or not.
     */
    public interface OnUpdateLayoutListener {
        void OnUpdate(GridType gridType, int width, int height);

        void onUpdateImage(Bitmap bitmap);

        void onUpdateImageUrl(String url);

        void onUpdateComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView on the same instance first detaches the previous grid from its old
        // parent before inflating a fresh one.
        if (mGridView != null) {
            ((ViewGroup) mGridView.getParent()).removeView(mGridView);
        }
        // The layout's root must be a NoScrollGridView, since the inflated root is cast to it and
        // returned as the whole fragment view.
        mGridView = (NoScrollGridView) inflater.inflate(R.layout.grid_fragment,
                container, false);
        // Order matters: bind creates the list and adapter that data's request and the later reply
        // rely on.
        init();
        bind();
        data();
        listener();
        return mGridView;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void bind() {
        super.bind();
        // Existing items are kept across view recreation, so the new adapter shows them before any
        // reply arrives.
        if (mBodyItems == null) {
            mBodyItems = new ArrayList<RspGetShareListBodyItem>();
        }
        mAdapter = new ProductAdapter(getActivity());
        mGridView.setAdapter(mAdapter);


    }

    @Override
    public void data() {
        super.data();
        if (getArgs() != null) {
            updateView(getArgs());
        }
    }

    @Override
    public void listener() {
        super.listener();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d(TAG, "onItemClick  gridType = " + gridType
                        + " mProducts.size() = " + mBodyItems.size()
                        + " position = " + position);
                Intent intent = new Intent(getActivity(), SquareDetailActivity.class);
                // The position indexes mBodyItems directly, the same list the adapter draws from.
                // The detail screen is started from the parent fragment when there is one, so that
                // parent's onActivityResult receives REQUEST_SHARE_DETAIL.
                intent.putExtra("share_id", mBodyItems.get(position).shareid);
                (getParentFragment() != null ? getParentFragment() : GridFragment.this).startActivityForResult(intent, ConstantValues.REQUEST_SHARE_DETAIL);
            }
        });
    }


    /**
     * Waits one second off the main thread and returns an unused result. onPostExecute, on the
     * main thread, restarts from page 0 and requests again; since loadmore is not set, the reply
     * replaces the list.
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

            pageIndex = 0;
            Log.e(TAG, "RefreshTask pageIndex = " + pageIndex);
            updateView(getArgs());

        }

    }

    /**
     * Same one-second wait, then moves to the next page and sets loadmore so the reply is
     * appended. Example: on page 2 it asks for page 3; if that reply fails or has no body, the
     * handler drops pageIndex back to 2.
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
            pageIndex = pageIndex + 1;
            loadmore = true;
            Log.e(TAG, "LoadMoreTask pageIndex = " + pageIndex);
            updateView(getArgs());
        }

    }

    /**
     * Each pull builds a new task because an AsyncTask instance can be executed only once.
     */
    public void pullFromStart() {
        TLog.d(TAG, "------pullFromStart  gridType = " + gridType);

        new RefreshTask().execute();
    }

    public void pullFromEnd() {
        TLog.d(TAG, "------pullFromEnd gridType = " + gridType);

        new LoadMoreTask().execute();
    }

    public void setRefreshMode(PullToRefreshBase.Mode mode) {


    }

    /**
     * Also keeps the bundle in args, so the constructor's bundle is what updateView later reads.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        this.args = args;

    }

    public Bundle getArgs() {
        return args;
    }

    /**
     * Swaps the bundle without changing the fragment's framework arguments, starts again from page
     * 0 and requests at once. Since loadmore is untouched, the reply normally replaces the list.
     */
    public void setArgs(Bundle args) {
        this.args = args;
        pageIndex = 0;
        updateView(getArgs());
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "**********onStart()********");
    }

    @SuppressLint("NewApi")
    public void updateLayout() {
    }

    /**
     * Sends nothing without a bundle or without a "user_id" string. The id is passed as both of
     * the last two request parameters.
     */
    private void updateView(Bundle args) {
        if (args != null) {
            String userid = args.getString("user_id");
            if (null != userid) {
                // search type 4 lists the user's own shares, 5 the liked ones
                String searchtype = String.valueOf(gridType == GridType.TYPE_PRODUCT ? 4 : 5);
                MainCtrl.net.sendGetShareList(uiHandler, String.valueOf(pageIndex),
                        searchtype, userid, userid);
            }
        }
    }

    /**
     * Bound to the main looper, so reply handling and adapter updates run on the UI thread
     * whatever thread posts the message. An arg1 of 0 carries an RspGetShareList in obj; an arg1
     * of 1 only logs obj.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CmdType.GET_SHARE_LIST: {
                    TLog.e(TAG, "GET_SHARE_LIST -----");
                    reply:
                    if (msg.arg1 == 0) {
                        RspGetShareList rsp = (RspGetShareList) msg.obj;
                        // Only this block is left; the paging check and onUpdateComplete() below still run.
                        if (rsp == null || rsp.body == null) {
                            break reply;
                        }
                        // Load-more appends the page, skipping a null list. Otherwise the reply's
                        // list becomes mBodyItems, possibly null, and the page resets to 0.
                        if (loadmore) {
                            if (rsp.body.sharelist != null) {
                                mAdapter.addProducts(rsp.body.sharelist);
                            }
                        } else {
                            mAdapter.setProducts(rsp.body.sharelist);
                            pageIndex = 0;
                        }
                        mAdapter.notifyDataSetChanged();
                        loadmore = false;
                        // mBodyItems is null after a replacing reply without a list, and then no
                        // size or image is reported.
                        if (mBodyItems != null) {
                            if (onUpdateLayoutListener != null && mBodyItems.size() > 0) {

                                // Only the product grid reports a background image: the first
                                // item's shareoriginal, sent when it differs from the last value
                                // reported.
                                if (gridType == GridType.TYPE_PRODUCT) {
                                    int index = 0;
                                    if (topbgurl != null) {
                                        if (!topbgurl.equals(mBodyItems.get(index).shareoriginal)) {
                                            topbgurl = mBodyItems.get(index).shareoriginal;
                                            onUpdateLayoutListener.onUpdateImageUrl(topbgurl);

                                        }
                                    } else {
                                        topbgurl = mBodyItems.get(index).shareoriginal;
                                        onUpdateLayoutListener.onUpdateImageUrl(topbgurl);
                                    }
                                }
                                // count is the number of three-item rows, rounded up: 7 items give
                                // 7 / 3 = 2 plus 1, so 3 rows, while 9 items give exactly 3.
                                int count = 0;
                                if (mBodyItems.size() % 3 == 0) {
                                    count = mBodyItems.size() / 3;
                                } else {
                                    count = mBodyItems.size() / 3 + 1;
                                }
                                // Cells are square at a third of the screen width, so more than
                                // three rows report width * rows / 3, plus one vertical spacing
                                // per row and one extra. Example: width 1080 and 5 rows give 1800
                                // plus 6 spacings. Up to three rows report a square of the screen
                                // width.
                                if (count > 3) {
                                    onUpdateLayoutListener.OnUpdate(gridType, AppContext.getDM(mContext).widthPixels,
                                            AppContext.getDM(mContext).widthPixels * count / 3 + ((count + 1) * mGridView.getVerticalSpacing()));
                                } else {
                                    onUpdateLayoutListener.OnUpdate(gridType, AppContext.getDM(mContext).widthPixels,
                                            AppContext.getDM(mContext).widthPixels);
                                }

                            } else if (onUpdateLayoutListener != null) {
                                onUpdateLayoutListener.onUpdateImageUrl(null);
                                onUpdateLayoutListener.OnUpdate(gridType, AppContext.getDM(mContext).widthPixels,
                                        AppContext.getDM(mContext).widthPixels);
                            }
                        }
                    } else if (msg.arg1 == 1) {
                        TLog.d(TAG, "handleMessage  " + msg.obj.toString());
                    }
                    // A load-more that brought no page gives its page number back, so a refresh
                    // replaces the list and the next load-more asks for that page again.
                    if (loadmore) {
                        pageIndex = pageIndex - 1;
                        loadmore = false;
                    }
                    // Called for every share-list reply, whatever its outcome or content.
                    if (onUpdateLayoutListener != null) {
                        onUpdateLayoutListener.onUpdateComplete();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    private LinkedList<View> imageViews = new LinkedList<View>();

    /**
     * Reads the fragment's mBodyItems directly, so setProducts and addProducts change the outer
     * field and the grid follows after notifyDataSetChanged.
     */
    class ProductAdapter extends BaseAdapter {

        int width;
        Context context;
        int size = 0;

        public ProductAdapter(Context context) {
            this.context = context;
            // Cell size is a third of the screen width, for example 360 pixels on a 1080-pixel
            // screen. getView also uses it as each cell's height, which matches the square-cell
            // math in the handler.
            width = AppContext.getDM(context).widthPixels / 3;
        }

        @Override
        public int getCount() {
            return mBodyItems == null ? 0 : mBodyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mBodyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null page is ignored; other pages are appended to the current list, begun anew when a
         * replacing reply without a list left it null.
         */
        public void addProducts(List<RspGetShareListBodyItem> data) {
            if (data != null) {
                if (mBodyItems == null) {
                    mBodyItems = new ArrayList<RspGetShareListBodyItem>();
                }
                mBodyItems.addAll(data);
            }

        }

        public void setProducts(List<RspGetShareListBodyItem> data) {
            mBodyItems = data;
        }

        public void setSize(int size) {
            this.size = size;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TLog.e(TAG, "getView  position = " + position);
            // A cell is taken from the imageViews queue when one is there; otherwise it is
            // inflated and given the cell width as its height.
            View view = imageViews.poll();
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_layout, null);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
            }
            ImageView mItemImage = (ImageView) view.findViewById(R.id.item_image);
            // The image at shareimg is loaded asynchronously into the cell, with the shared
            // display options and the first-display animation listener.
            ImageLoader.getInstance().displayImage(mBodyItems.get(position).shareimg, mItemImage,
                    ImageLoaderManager.getImageDisplayImageOptions(), ImageLoaderManager.animateFirstListener);

            return view;
        }
    }
}
