/*
 * Configures an XRecyclerView once per manager instance. The first call stores the given view,
 * gives it a vertical LinearLayoutManager and sets its progress styles, arrow icon and refresh and
 * load-more flags. Later calls return that stored view as it is.
 */
package cn.zalvivio.smart.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import cn.zalvivio.smart.R;

import com.calsalio.recyclerview.XRecyclerView;

public class RecyclerViewManager {
    private XRecyclerView mXRecyclerView;

    /**
     * 获取XRecyclerView实例
     **/
    public XRecyclerView getXLinearInstance(Context mContext, XRecyclerView mXRecyclerView, boolean isPullRefreshEnabled, boolean isLoadingMoreEnabled) {
        // Double-checked lock on the class object. Once a view is stored, later arguments,
        // including a different view or different flags, are ignored.
        if (this.mXRecyclerView == null) {
            synchronized (RecyclerViewManager.class) {
                if (this.mXRecyclerView == null) {
                    this.mXRecyclerView = mXRecyclerView;
                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
                    mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    this.mXRecyclerView.setLayoutManager(mLinearLayoutManager);
                    //设置header
                    this.mXRecyclerView.setRefreshProgressStyle(0);
                    this.mXRecyclerView.setLoadingMoreProgressStyle(0);
                    this.mXRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
                    this.mXRecyclerView.setPullRefreshEnabled(isPullRefreshEnabled);
                    this.mXRecyclerView.setLoadingMoreEnabled(isLoadingMoreEnabled);
                }
            }
        }
        return this.mXRecyclerView;
    };

}
