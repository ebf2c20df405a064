package cn.zalvivio.smart.ui;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cloud.CloudError;
import cloud.CloudServer;
import cloud.Req;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The find tab's banner and news list with load-more. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
    /**
     * Shared by the load-more check and the second test's filter.
     */
    private static final String NEWS = "/v1/app/cms/news/getNewsList";

    @Test
    public void bannerAndNewsListLoadMore() {
        CloudServer cloud = AppEnv.start();
        MainActivity main = AppEnv.startMain();
        main.findViewById(R.id.rb_find).performClick();
        // the tab asks for page 1 once (initView; the first onResume does not ask again); the list
        // loads no more while the refresh header is not "done", so that answer is awaited
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.find_list);
        AtomicInteger firstPages = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Each full data change counts; exactly one means page 1 was loaded a single time.
                firstPages.incrementAndGet();
            }
        });
        AppEnv.await(() -> AppEnv.bannerPages(list) == 5 && news(list) == 10 && firstPages.get() == 1);
        // The banner request asks for five ids, one for each of the five pages awaited above.
        assertEquals("58,59,60,61,62", lastRequest(cloud, "/v1/app/manage/common/adv/getAdvListByIds").param("ids"));

        // the refresh header settles (0.6 s), then the list scrolled to its end asks for page 2: the 3 left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Called by hand, as the end of a real scroll would, so the list checks whether to load
        // more.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Ten news rows plus the three left on page 2 make 13.
        AppEnv.await(() -> news(list) == 13);
        assertEquals("2", lastRequest(cloud, NEWS).param("pageIndex"));
    }

    @Test
    public void aListAnswerThatComesAfterTheScreenTurnedIsDropped() throws Exception {
        CloudServer cloud = AppEnv.start();
        MainActivity main = AppEnv.startMain();
        AtomicBoolean armed = new AtomicBoolean(true); // the filter stays on the shared stand-in
        AtomicBoolean asked = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        CountDownLatch turned = new CountDownLatch(1);
        // the tab's first list fails, once the screen has turned
        cloud.filter(r -> {
            // Only the first news request while armed is held, waiting up to five seconds for the
            // turn, then fails with an error.
            if (armed.get() && r.path.equals(NEWS) && !asked.getAndSet(true)) {
                try {
                    turned.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                answered.set(true);
                throw new CloudError(100010000, "busy");
            }
            return null;
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler phone = Thread.currentThread().getUncaughtExceptionHandler();
        // Exceptions reaching this thread's handler are collected instead, so a crash from the
        // late answer shows in the assertion below.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            main.findViewById(R.id.rb_find).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            // The screen is turned only once the request is held, so its answer must arrive after
            // the turn.
            AppEnv.await(asked::get);
            AppEnv.turn(main);
            turned.countDown();
            AppEnv.await(answered::get);
            long settled = System.nanoTime() + 1_000_000_000L;
            // One more second of awaiting gives the app time to handle the failed answer after it
            // arrives.
            AppEnv.await(() -> System.nanoTime() > settled);
        } finally {
            armed.set(false);
            turned.countDown();
            Thread.currentThread().setUncaughtExceptionHandler(phone);
        }
        // Compared with an empty list, so a failure prints the collected crashes.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /** Rows of news: the list's rows holding a news title. */
    private static int news(RecyclerView list) {
        // Three rows are not news, so an adapter of 13 items gives 10 news.
        return list.getAdapter().getItemCount() - 3;
    }

    private static Req lastRequest(CloudServer cloud, String path) {
        synchronized (cloud.requests) {
            for (int i = cloud.requests.size() - 1; i >= 0; i--) {
                if (cloud.requests.get(i).path.equals(path)) {
                    return cloud.requests.get(i);
                }
            }
        }
        return null;
    }
}
