/*
 * Package-only contract for paged lists: load or refresh pages, report sizes, and handle replies.
 */
package com.app.base;

import android.os.Message;

interface IHandlerPagerCallBack {

    public void load();

    public void refresh();

    public void notifyDataSetChanged();

    public void processMessage(Message msg);

    public int size();

    public long getTotalCount();
}
