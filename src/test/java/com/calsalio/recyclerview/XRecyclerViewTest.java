/*
 * Drives an XRecyclerView holding a text header and 30 one-line rows in a 480x800 activity. The
 * tests cover the header-then-rows order, pull-to-refresh made of synthetic touch events, and
 * load-more on reaching the end. The LoadingListener only counts its calls in refreshes and loads,
 * which the tests assert. layout() must run after any change that should show: it runs pending
 * main-looper work and then measures and lays out the list by hand.
 */
package com.calsalio.recyclerview;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    private XRecyclerView list;
    private RowAdapter adapter;
    private int refreshes;
    private int loads;

    /**
     * Binds each string into text1 of the platform's simple_list_item_1 row.
     */
    static class RowAdapter extends HelperRecyclerViewAdapter<String> {
        RowAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder holder, int position, String item) {
            holder.setText(android.R.id.text1, item);
        }
    }

    @Before
    public void setUp() {
        Activity activity = AppEnv.build(Activity.class).setup().get();
        list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TextView header = new TextView(activity);
        header.setText("header");
        list.addHeaderView(header);
        adapter = new RowAdapter(activity);
        list.setAdapter(adapter);
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        // Same size as layout() measures with, so the activity and the hand layout agree.
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        // 30 rows are more than 800 px can show, so the last ones start off screen.
        adapter.setListAll(rows(0, 30));
        layout();
    }

    private static List<String> rows(int from, int to) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i < to; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    private void layout() {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /**
     * Walks the tree depth first in child order, so texts come out top to bottom as added. Only
     * shown TextViews count, and a hidden group drops all its children because isShown checks
     * every ancestor.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void touch(int action, float y, long time) {
        // Down time 0 and x fixed at 200 so only y moves; callers pass increasing times to space
        // the events out.
        MotionEvent event = MotionEvent.obtain(0, time, action, 200, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsHeaderThenRows() {
        List<String> texts = shownTexts();
        assertEquals("header", texts.get(0));
        assertEquals("row 0", texts.get(1));
        assertEquals("row 1", texts.get(2));
        // row 29 lies beyond the first screen.
        assertFalse(texts.contains("row 29"));
    }

    @Test
    public void pullingDownFarEnoughRefreshes() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, t);
        // Twenty moves of 20 px, 20 ms apart, take the finger from 100 to 500: a 400 px pull.
        for (int y = 120; y <= 500; y += 20) {
            touch(MotionEvent.ACTION_MOVE, y, t += 20);
        }
        touch(MotionEvent.ACTION_UP, 500, t + 20);
        assertEquals(1, refreshes);

        list.refreshComplete();
        // One second of looper time lets the work posted by refreshComplete run before the next
        // gesture.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A short pull only shows the header.
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, t);
        touch(MotionEvent.ACTION_MOVE, 130, t + 20);
        touch(MotionEvent.ACTION_MOVE, 160, t + 40);
        // A 60 px pull leaves the count at one.
        touch(MotionEvent.ACTION_UP, 160, t + 60);
        assertEquals(1, refreshes);

        // setRefreshing(true) calls onRefresh without any gesture.
        list.setRefreshing(true);
        assertEquals(2, refreshes);
    }

    @Test
    public void scrollingToTheEndLoadsMoreOnce() {
        // A position past the last row, so the scroll runs to the bottom of the list.
        list.smoothScrollToPosition(adapter.getItemCount() + 2);
        // Five seconds of looper time let the smooth scroll finish and settle, which is when the
        // load is asked for; layout() then lays out the newly reached rows.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        layout();
        assertEquals(1, loads);
        assertTrue(shownTexts().contains("row 29"));

        // No second load while the first one runs.
        list.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads);

        adapter.addItemsToLast(rows(30, 40));
        // Appending rows then calling loadMoreComplete ends the running load, so reaching the new
        // end asks again.
        list.loadMoreComplete();
        assertEquals(40, adapter.getItemCount());
        list.smoothScrollToPosition(adapter.getItemCount() + 2);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, loads);

        list.loadMoreComplete();
        list.setLoadingMoreEnabled(false);
        // With load-more turned off, an idle scroll state asks for nothing.
        list.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
    }
}
