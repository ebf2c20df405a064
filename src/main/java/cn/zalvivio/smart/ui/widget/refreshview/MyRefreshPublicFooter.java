/*
 * Creates a new MyRefreshFooter for the given Activity on every call, with no list attached, so
 * timeouts hide the footer itself.
 */
package cn.zalvivio.smart.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.recyclerview.callback.RefreshLoadingListener;

public class MyRefreshPublicFooter implements RefreshLoadingListener<MyRefreshFooter> {


    @Override
    public MyRefreshFooter getHeaderFooter(Activity context) {
        MyRefreshFooter mRefreshFooter = new MyRefreshFooter(context);
          return mRefreshFooter;
    }
}
