/*
 * Fills the layout with a ViewPager and pins a row of dots to its bottom, building each page from
 * datas through a holder made by holderCreator. Every page selection, whether from the user or
 * from the turn runnable, repaints the dots through selectDot. The turn runnable reposts itself on
 * the main-thread handler every TURNING_TIME while turning is set and there are at least two
 * pages. setPages and setPageIndicator work in either order, because setPages rebuilds the dots
 * once indicator ids are known.
 */
package cn.zalvivio.smart.ui.widget.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalvivio.smart.ui.widget.convenientbanner.holder.CBViewHolderCreator;
import cn.zalvivio.smart.ui.widget.convenientbanner.holder.Holder;
import cn.zalvivio.smart.ui.widget.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages with dot indicators that turns to the next page every few seconds while
 * turning is on; after the last page it starts again at the first.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    /**
     * Delay between automatic turns, ms.
     */
    private static final long TURNING_TIME = 5000;
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never null: setPages replaces a null list with an empty one.
     */
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private int[] indicatorIds;
    private boolean turning;
    private OnItemClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // When turning is off or only one page is left, the runnable ends without reposting,
            // and startTurning must be called again.
            if (turning && datas.size() > 1) {
                // Wraps to the first page, e.g. with 3 pages current 2 gives (2+1)%3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size());
                handler.postDelayed(this, TURNING_TIME);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // 8 dp converted to px, e.g. 24 px at density 3.
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicator, lp);
        // This dot listener stays attached; setOnPageChangeListener only swaps the caller's own
        // listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        // The given list is kept as is, and a new adapter makes the pager build its pages again
        // from it.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        viewPager.setAdapter(new BannerAdapter());
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /** One dot per page: ids[0] for the other pages, ids[1] for the page shown. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicator.removeAllViews();
        dots.clear();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        // One dot per item at the time of the call, so a call before setPages makes no dots until
        // setPages calls it again.
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicator.addView(dot);
            dots.add(dot);
        }
        selectDot(viewPager.getCurrentItem());
        return this;
    }

    private void selectDot(int position) {
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            // ids needs at least two entries; a position outside the dots highlights none.
            dots.get(i).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    public void startTurning() {
        // Removing first leaves only one pending turn, so repeated calls do not make pages turn
        // faster.
        handler.removeCallbacks(turn);
        turning = true;
        handler.postDelayed(turn, TURNING_TIME);
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turn);
    }

    /** A page was selected: while turning, it stays the whole turning time before the next one. */
    public void setAutoTurningTime(int position) {
        // When turning is off, nothing is scheduled.
        if (turning) {
            startTurning();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only the last listener given stays attached.
        if (onPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(onPageChangeListener);
        }
        onPageChangeListener = listener;
        viewPager.addOnPageChangeListener(listener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new holder and view; views are not reused.
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(container.getContext());
            holder.UpdateUI(container.getContext(), position, datas.get(position));
            view.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // Reports the page position, an index into datas.
                    onItemClickListener.onItemClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
