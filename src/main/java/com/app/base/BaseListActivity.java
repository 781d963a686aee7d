/*
 * Base activity for list screens: bind finds the list view with id listview, and listener forwards
 * its item clicks and long clicks to the abstract itemClick and itemLongClick. bind must run
 * before listener, or mListView is still null when the listeners are attached.
 */
package com.app.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrerio.app.R;

public abstract class BaseListActivity extends BaseSherlockActivity {

    protected ListView mListView;


    @Override
    public void init() {
        super.init();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
    }

    @Override
    public void bind() {
        super.bind();
        // This is null if the content view has no view with this id, and listener then fails on
        // it.
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void data() {
        super.data();
    }

    @Override
    public void listener() {
        super.listener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClick(parent, view, position, id);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The returned value tells the list whether the long click was consumed; true
                // stops a normal click from following it.
                return itemLongClick(parent, view, position, id);
            }
        });
    }

    public abstract void itemClick(AdapterView<?> parent, View view,
                                   int position, long id);

    public abstract boolean itemLongClick(AdapterView<?> parent, View view,
                                          int position, long id);

}
