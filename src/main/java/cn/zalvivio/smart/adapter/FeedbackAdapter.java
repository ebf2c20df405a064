/*
 * Binds feedback entries into swipeable rows showing the question text, a type or product label,
 * and the submission time. A delete button in the swipe menu hands the row's item and position to
 * the listener set through setISwipeMenuClickListener. With no listener set, the tap does nothing.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.view.View;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.FeedbackBean;
import cn.zalvivio.smart.utils.DateUtil;

import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import java.util.Date;

public class FeedbackAdapter  extends HelpRecyclerViewDragAdapter<FeedbackBean> {

    private Context context;

    /**
     * Optional, and it may be set or replaced at any time, since the click handler reads it only
     * when tapped.
     */
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public void setISwipeMenuClickListener(ISwipeMenuClickListener mIDeleteBtnClickListener) {
        this.mIDeleteBtnClickListener = mIDeleteBtnClickListener;
    }

    public interface ISwipeMenuClickListener {
        /**
         * 删除按钮点击.
         */
        void onDeleteBtnClick(FeedbackBean item, int pos);
    }


    public FeedbackAdapter(Context mContex) {
        super(mContex, R.layout.item_feedback);
        this.context = mContex;
    }

    @Override
    protected void HelperBindData(final HelperRecyclerViewHolder viewHolder, final int position, final FeedbackBean item) {
        SwipeMenuLayout root = (SwipeMenuLayout) viewHolder.itemView;
        // Swiping is switched on at every bind, so a recycled row is always swipeable.
        root.setSwipeEnable(true);
        viewHolder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIDeleteBtnClickListener !=null){
                    // The position passed is the one captured when the row was bound, not one read
                    // at tap time.
                    mIDeleteBtnClickListener.onDeleteBtnClick(item,position);
                }
            }
        });
        viewHolder.setText(R.id.question,item.getContent());
        // Rebuilt from string resources on every bind; entry 2 is never shown, since type 2 takes
        // the product branch.
        String [] types={context.getString(R.string.suggestion_desc)
                ,context.getString(R.string.hardware_device)
                ,context.getString(R.string.network_rel)
                ,context.getString(R.string.suggestion_)
                ,"     "+context.getString(R.string.others)};
        // The feedback type indexes types starting from 1, so type 5 shows the others text with
        // its leading spaces. Type 2 shows the product name instead, and the name view is cleared
        // when the product is null.
        int temp_type=item.getFeedbackType();
        if(temp_type==2)
        {
            if(item.getProduct()!=null){
                viewHolder.setText(R.id.name,item.getProduct().getProductName());
            }else{
                viewHolder.setText(R.id.name,"");
            }
        }
        else
        {
            viewHolder.setText(R.id.name,types[temp_type-1]);
        }
        // The feedback time, taken by Date as milliseconds, is formatted to the minute, parsed
        // back, passed through DateUtil.getLocalDate, and formatted again in the same pattern. The
        // round trip drops seconds, so 10:15:42 shows as 10:15.
        viewHolder.setText(R.id.time,DateUtil.format(DateUtil.getLocalDate(DateUtil.parse(DateUtil.format(new Date(item.getFeedbackTime()),"yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm")),"yyyy-MM-dd HH:mm"));

    }
}
