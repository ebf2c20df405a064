/*
 * Builds a bottom sheet of share-platform buttons, four to a page, when the dialog is constructed.
 * Which platforms appear is decided by the flags of a newly created ShareConfigBean. Each button
 * carries its CommonSharePlatform as its tag, so the one onClick handler can pass the tapped
 * platform to the listener's onStartShare. The cancel button dismisses the dialog.
 */
package com.calsalio.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.library.share.bean.ShareConfigBean;
import com.calsalio.share.R;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom panel of share platforms; a tap hands the platform to the listener's onStartShare.
 */
public class CommonShareDialog extends Dialog implements View.OnClickListener {

    /** Platforms on one page of the panel. */
    private static final int PAGE_SIZE = 4;
    private final ICommonShareListener mListener;
    /**
     * A fresh bean read only by buildPages, so the platforms shown are its default flags.
     */
    private final ShareConfigBean mConfig = new ShareConfigBean();
    private HetThirdDelegate mShareManager;
    private ViewFlow shareViewPager;

    public CommonShareDialog(Activity activity, ICommonShareListener listener) {
        super(activity, R.style.HetUi_Style_Dialog);
        mListener = listener;
        View content = LayoutInflater.from(activity).inflate(R.layout.share_dialog, null);
        setContentView(content);
        shareViewPager = (ViewFlow) content.findViewById(R.id.share_view_flow);
        // The pages are built here rather than in onCreate, so they exist before the dialog is
        // first shown.
        content.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
        buildPages(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Anchors the sheet to the bottom of the screen at full width, with height taken from
            // the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setShareManager(HetThirdDelegate shareManager) {
        mShareManager = shareManager;
    }

    private void buildPages(Activity activity) {
        List<CommonSharePlatform> platforms = new ArrayList<>();
        if (mConfig.isShowWeChat()) platforms.add(CommonSharePlatform.WeixinFriend);
        if (mConfig.isShowWechatMoments()) platforms.add(CommonSharePlatform.WeixinFriendCircle);
        if (mConfig.isShowWeibo()) platforms.add(CommonSharePlatform.SinaWeibo);
        if (mConfig.isShowQQ()) platforms.add(CommonSharePlatform.QQ_Friend);
        if (mConfig.isShowQQZone()) platforms.add(CommonSharePlatform.QQ_Zone);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout page = null;
        // Starts a new horizontal page whenever the index reaches a multiple of PAGE_SIZE. With 5
        // platforms, indexes 0 and 4 each start a page, giving pages of 4 and 1.
        for (int i = 0; i < platforms.size(); i++) {
            if (i % PAGE_SIZE == 0) {
                page = new LinearLayout(activity);
                page.setOrientation(LinearLayout.HORIZONTAL);
                shareViewPager.addPage(page);
            }
            CommonSharePlatform platform = platforms.get(i);
            View item = inflater.inflate(R.layout.share_item, page, false);
            ((ImageView) item.findViewById(R.id.share_item_icon)).setImageResource(iconOf(platform));
            ((TextView) item.findViewById(R.id.share_item_name)).setText(nameOf(platform));
            // onClick reads this tag back to learn which platform was tapped.
            item.setTag(platform);
            item.setOnClickListener(this);
            // Width 0 with weight 1 shares a page's width equally among its PAGE_SIZE slots.
            page.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // the last page keeps the same item width
        for (int n = platforms.size() % PAGE_SIZE; n > 0 && n < PAGE_SIZE; n++) {
            // With 5 platforms, n runs 1, 2, 3, so the last page gets 3 blank 1 px views. A count
            // that is a multiple of PAGE_SIZE, or zero, adds no blank views.
            page.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onStartShare((CommonSharePlatform) v.getTag());
        }
    }

    private static int iconOf(CommonSharePlatform platform) {
        switch (platform) {
            case WeixinFriend:
                return R.drawable.share_ic_wechat;
            case WeixinFriendCircle:
                return R.drawable.share_ic_moments;
            case SinaWeibo:
                return R.drawable.share_ic_weibo;
            case QQ_Friend:
                return R.drawable.share_ic_qq;
            default:
                // Every other value lands here, so it serves QQ_Zone; nameOf below follows the
                // same order.
                return R.drawable.share_ic_qzone;
        }
    }

    private static int nameOf(CommonSharePlatform platform) {
        switch (platform) {
            case WeixinFriend:
                return R.string.share_wechat;
            case WeixinFriendCircle:
                return R.string.share_wechat_moments;
            case SinaWeibo:
                return R.string.share_weibo;
            case QQ_Friend:
                return R.string.share_qq;
            default:
                return R.string.share_qzone;
        }
    }
}
