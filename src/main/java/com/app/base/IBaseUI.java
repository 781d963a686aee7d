/*
 * Setup steps a screen runs: context, action bar, views, data, then listeners.
 */
package com.app.base;

public interface IBaseUI {

    public void init();

    public void initActionBar();

    public void bind();

    public void data();

    public void listener();
}
