package cn.zalvivio.smart.ui;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.fragment.FindFragment;
import cn.zalvivio.smart.ui.widget.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cloud.AppRoutes;
import cloud.CloudError;
import cloud.CloudServer;
import cloud.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the find tab's banner and news list with load-more, and its cache when the list fails. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
    private static final String NEWS = "/v1/app/cms/news/getNewsList";

    @Test
    public void bannerAndNewsListLoadMore() {
        CloudServer cloud = AppEnv.start();
        MainActivity main = AppEnv.startMain();
        main.findViewById(R.id.rb_find).performClick();
        AppEnv.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.find_list);
        AppEnv.await(() -> pages(list) == 5 && news(list) == 10);
        assertEquals("58,59,60,61,62", lastRequest(cloud, "/v1/app/manage/common/adv/getAdvListByIds").param("ids"));

        // scrolled to its end, the list asks for page 2: the 3 left
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.support.v7.widget.LinearLayoutManager lm = (android.support.v7.widget.LinearLayoutManager) list.getLayoutManager();
        System.out.println("DBG last=" + lm.findLastVisibleItemPosition() + " items=" + lm.getItemCount() + " children=" + lm.getChildCount());
        try {
            for (String f : new String[]{"isLoadingData", "loadingMoreEnabled", "mLoadingListener", "mRefreshHeader"}) {
                java.lang.reflect.Field fl = list.getClass().getDeclaredField(f);
                fl.setAccessible(true);
                System.out.println("DBG " + f + "=" + fl.get(list));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        try {
            java.lang.reflect.Field fl = list.getClass().getDeclaredField("isLoadingData");
            fl.setAccessible(true);
            System.out.println("DBG after isLoadingData=" + fl.get(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        for (int i = 0; i < 20; i++) { AppEnv.idle(); try { Thread.sleep(100); } catch (Exception e) { } }
        System.out.println("DBG reqs2=" + cloud.requests);
        AppEnv.await(() -> "2".equals(lastRequest(cloud, NEWS).param("pageIndex")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AppEnv.await(() -> news(list) == 13);
    }

    @Test
    public void aFailingListShowsTheCachedPage() {
        CloudServer cloud = AppEnv.start();
        MainActivity main = AppEnv.startMain();
        main.findViewById(R.id.rb_find).performClick();
        AppEnv.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.find_list);
        AppEnv.await(() -> news(list) == 10);
        cloud.route(NEWS, r -> {
            throw new CloudError(100010200, "down");
        });
        try {
            FindFragment find = (FindFragment) main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof FindFragment).findFirst().get();
            int asked = cloud.requests.size();
            find.onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            AppEnv.await(() -> cloud.requests.size() > asked && lastRequest(cloud, NEWS) != null);
            AppEnv.idle();
            assertEquals(10, news(list));
            assertNotEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            new AppRoutes(cloud);
        }
    }

    /** Rows of news: the list's rows holding a news title. */
    private static int news(RecyclerView list) {
        return list.getAdapter().getItemCount() - 3;
    }

    private static int pages(RecyclerView list) {
        ConvenientBanner banner = (ConvenientBanner) list.findViewById(R.id.find_banner);
        if (banner == null || ((ViewPager) banner.getChildAt(0)).getAdapter() == null) {
            return 0;
        }
        return ((ViewPager) banner.getChildAt(0)).getAdapter().getCount();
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
