/*
 * A load-more footer view that hosts a RefreshView spinner and reacts to the numeric states the
 * list passes to setState. State 0 makes it visible and starts the timed spin. State 1 stops the
 * spin and hides the footer after two 300 ms steps. The spinner reports its 10-second timeout from
 * a timer thread, so that callback is posted to the UI thread and handled by resetDisInvalidate.
 * With an attached XRecyclerView that method hands completion to the list; without one, the footer
 * stops and hides itself.
 */
package cn.zalvivio.smart.ui.widget.refreshview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.XRecyclerView;

public class MyRefreshFooter extends LinearLayout implements BaseLoadingFooter{

    /**
     * Holds the last state given to setState. It starts at the int default 0, so a new footer
     * reports isLoadingMore as true before any setState call.
     */
    private  int mState;
    private RefreshView mRefreshView;
    private LinearLayout mContainer;
    /**
     * Set only by the two-argument constructor, and read only when the spinner times out. When it
     * is null, the timeout hides the footer locally.
     */
    private XRecyclerView mRecyclerView;


    public MyRefreshFooter(Context context) {
        super(context);
        initView();
    }

    public MyRefreshFooter(Context context, XRecyclerView recyclerView) {
        super(context);
        initView();
        // Assigning this after initView is enough, because the timeout listener reads the field
        // only when it fires, not during setup.
        mRecyclerView = recyclerView;
    }


    public MyRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public  void initView(){
        mRefreshView = new RefreshView(getContext());
        mRefreshView.setLoadingTimeOutListener(new RefreshView.LoadingTimeOutListener() {
            @Override
            public void timeOut() {
                // RefreshView calls timeOut on its Timer thread, so the view changes are posted to
                // this view's UI thread.
                MyRefreshFooter.this.post(new Runnable() {
                    @Override
                    public void run() {
                        resetDisInvalidate();
                    }
                });
            }
        });
        mContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        mContainer.addView(mRefreshView);
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isLoadingMore() {
        return mState == 0;
    }

    @Override
    public void setState(int state) {
        mState = state;
        // Any state other than 0 or 1 is only recorded in mState and changes nothing on screen.
        switch (state){
            case 0:
                setVisibility(View.VISIBLE);
                mRefreshView.startAnim();
                break;
            case 1:
                mRefreshView.stopAnim();
                // The arc freezes at once. After 300 ms reset draws the completion plate, and
                // after another 300 ms the footer is hidden, so it takes about 600 ms in total.
                new Handler().postDelayed(new Runnable(){
                   @Override
                   public void run() {
                        reset();
                   }
                }, 300);
                break;
        }
    }

    /**
     * The hint and style setters do nothing, so the footer shows only the spinner.
     */
    @Override
    public void setLoadingHint(String hint) {

    }

    @Override
    public void setNoMoreHint(String hint) {

    }

    @Override
    public void setLoadingDoneHint(String hint) {

    }

    @Override
    public void setProgressStyle(int style) {

    }

    @Override
    public View getFooterView() {
        return this;
    }

    /**
     * First draws the plate. 300 ms later it hides the footer and clears the spinner flags, so the
     * next startAnim begins from a fresh arc.
     */
    public void reset() {
        mRefreshView.refreshComplete();
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                setVisibility(View.GONE);
                mRefreshView.reset();
            }
        }, 300);
    }

    public  void resetDisInvalidate(){
        if(mRecyclerView !=null ){
            // With a list attached, completion is left to the XRecyclerView instead of the footer
            // hiding itself.
            mRecyclerView.refreshComplete();
        }else{
            // Unlike reset, this path skips the plate: the timer stops and the footer hides after
            // 300 ms.
            mRefreshView.stopAnim();
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    mRefreshView.reset();
                }
            }, 300);

        }

    }

}
