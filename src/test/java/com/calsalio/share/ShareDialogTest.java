/*
 * Shows the share panel on a fresh activity, with keys set for two platforms and a
 * CommonShareOperate installed in the HetThirdDelegate singleton. The dialog's listener answers a
 * chosen platform by building a web page share and passing it to that same delegate. Success,
 * failure and cancel callbacks append to result, which choose returns after clicking the
 * platform's button and idling the main looper. tearDown clears the keys and releases the
 * delegate, since both singletons outlive a test.
 */
package com.calsalio.share;

import android.app.Activity;
import android.os.Looper;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.library.share.ShareArgsBean;
import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.share.widget.ViewFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share panel as ShareManager wires it: a platform's choice reaches its stand-in and reports back. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private final StringBuilder result = new StringBuilder();
    private CommonShareDialog dialog;

    @Before
    public void setUp() {
        ThirdPlatformKey.getInstance().setShareArgs(new ShareArgsBean().weixin("wx-app", "wx-secret").QQ("qq-app", "qq-secret"));
        Activity a = AppEnv.build(Activity.class).setup().get();
        HetThirdDelegate.getInstance().setShareOperate(new CommonShareOperate(a));
        dialog = new CommonShareDialog(a, new ICommonShareListener() {
            @Override
            public void onStartShare(CommonSharePlatform platform) {
                CommonShareWebpage page = new CommonShareWebpage(platform);
                // The listener itself is the page's UI listener, so the outcome comes back to the
                // callbacks below.
                page.setUiListener(this);
                page.setTitle("Smart");
                page.setTargetUrl("https://example.com/app");
                page.setWebpageUrl("https://example.com/app");
                HetThirdDelegate.getInstance().shareWebpage(page);
            }

            @Override
            public void onShareSuccess(CommonSharePlatform platform, String msg) {
                // result reads platform, then ok, then the message, and the tests match it whole.
                result.append(platform).append(" ok ").append(msg);
            }

            @Override
            public void onShareFialure(CommonSharePlatform platform, String msg) {
                result.append(platform).append(" failed ").append(msg);
            }

            @Override
            public void onShareCancel(CommonSharePlatform platform, String msg) {
                // A cancel adds no message.
                result.append(platform).append(" cancelled");
            }
        });
        dialog.setShareManager(HetThirdDelegate.getInstance());
        dialog.show();
    }

    @After
    public void tearDown() {
        ThirdPlatformKey.getInstance().setShareArgs(null);
        HetThirdDelegate.getInstance().releaseResource();
    }

    private String choose(CommonSharePlatform platform) {
        // Panel buttons are found by a tag equal to their platform value; idling runs any work the
        // click posted before result is read.
        dialog.getWindow().getDecorView().findViewWithTag(platform).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return result.toString();
    }

    @Test
    public void qqShareReportsSuccess() {
        assertEquals("QQ_Friend ok 分享成功", choose(CommonSharePlatform.QQ_Friend));
    }

    @Test
    public void weChatShareFailsWithoutTheApp() {
        // Robolectric's package manager has no apps installed, so this share fails with the
        // not-installed message.
        assertEquals("WeixinFriend failed 系统检测到您未安装微信", choose(CommonSharePlatform.WeixinFriend));
    }

    @Test
    public void panelHoldsTheFieldShareManagerResizes() throws ReflectiveOperationException {
        // The field is private and read by name, so renaming it or changing it from a ViewFlow
        // fails here.
        Field f = CommonShareDialog.class.getDeclaredField("shareViewPager");
        f.setAccessible(true);
        assertTrue(f.get(dialog) instanceof ViewFlow);
    }
}
