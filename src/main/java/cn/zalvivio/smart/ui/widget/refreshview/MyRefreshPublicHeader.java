/*
 * Creates a new MyRefreshHeader for the given Activity on every call, giving the list a fresh
 * pull-to-refresh header each time.
 */
package cn.zalvivio.smart.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.recyclerview.callback.RefreshLoadingListener;

public class MyRefreshPublicHeader implements RefreshLoadingListener<MyRefreshHeader> {

    @Override
    public MyRefreshHeader getHeaderFooter(Activity context) {
        MyRefreshHeader myRefreshHeader = new MyRefreshHeader(context);

         return myRefreshHeader;
    }
}
