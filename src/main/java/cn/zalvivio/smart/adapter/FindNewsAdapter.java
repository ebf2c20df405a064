/*
 * Binds news rows: title, summary, collect count and view count as text, plus the cover loaded
 * from its URI into a SimpleDraweeView when the cover string is not empty.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.FindNewsBean;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class FindNewsAdapter extends HelperRecyclerViewAdapter<FindNewsBean> {
    /**
     * The layout id comes from the caller and must contain the list_ views bound below.
     */
    public FindNewsAdapter(Context mContex, int mLayoutRid) {
        super(mContex, mLayoutRid);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, FindNewsBean item) {
        if (!TextUtils.isEmpty(item.getCover())) {
            SimpleDraweeView simpleDraweeView = viewHolder.getView(R.id.list_icon);
            simpleDraweeView.setImageURI(Uri.parse(item.getCover()));
        }

        viewHolder.setText(R.id.list_title, item.getTitle());
        viewHolder.setText(R.id.list_content, item.getSummary());
        // Counts are joined with an empty string so setText receives text rather than an int.
        viewHolder.setText(R.id.list_collect_num, item.getCollectCount() + "");
        viewHolder.setText(R.id.list_browse_num, item.getViewsCount() + "");
    }
}
