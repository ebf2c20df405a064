/*
 * Shows the user's message categories in a vertical list and opens the matching category screen
 * when a row is tapped. On every resume it asks the presenter for the category list. The presenter
 * answers through refreshSuccess or Failed, and both end in dismissView, which swaps between the
 * list and the empty-state layout. A static helper also turns known Chinese notification texts
 * into English phrases.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.widget.refreshview.CHomePublicLoading;

import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.ui.adapter.MsgMainAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageMain.MsgMainContract;
import com.calsalio.message.sdk.ui.messageMain.MsgMainModel;
import com.calsalio.message.sdk.ui.messageMain.MsgMainPresenter;
import com.calsalio.message.sdk.ui.messageTypeList.device.HetMsgDeviceActivity;
import com.calsalio.message.sdk.ui.messageTypeList.friends.HetMsgFriendActivity;
import com.calsalio.message.sdk.ui.messageTypeList.invitation.HetMsgInvitationActivity;
import com.calsalio.message.sdk.ui.messageTypeList.system.HetMsgSysActivity;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.List;

/**
 * 消息列表
 */
public class MyMsgActivity extends BaseHetMessageActivity<MsgMainPresenter, MsgMainModel> implements MsgMainContract.View {

    private RecyclerView mRecyclerView;

    private LinearLayout llNoMsg;
    private MsgMainAdapter mAdapter;
    private CHomePublicLoading loading;


    /**
     * Convenience launcher; the caller supplies any Context that can start an activity.
     */
    public static void startMsgMainActivity(Context context) {
        context.startActivity(new Intent(context, MyMsgActivity.class));
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_mymsg;
    }

    @Override
    public void initView() {
        super.initView();
        llNoMsg = (LinearLayout) findViewById(R.id.ll_nomsg);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_message_main);
        // The back control simply closes this screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MsgMainAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // 0: system, 1: friends, 2: device, 3: invitation
        mAdapter.setOnItemClickListener((BaseRecyclerViewAdapter.OnItemClickListener) (view, item, position) -> {
            // A type outside 0 to 3 matches no case, so tapping that row does nothing.
            switch (((MessageTypeBean) item).getMessageType()) {
                case 0:
                    jumpToTarget(HetMsgSysActivity.class);
                    break;
                case 1:
                    jumpToTarget(HetMsgFriendActivity.class);
                    break;
                case 2:
                    jumpToTarget(HetMsgDeviceActivity.class);
                    break;
                case 3:
                    jumpToTarget(HetMsgInvitationActivity.class);
                    break;
            }
        });
        //设置透明颜色
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, not only in initView, refreshes the list when the user comes back from a
        // category screen.
        mPresenter.getMsgTypeList();
    }

    @Override
    public void refreshSuccess(List<MessageTypeBean> list) {
        // The adapter content is replaced before dismissView reads its item count.
        mAdapter.setListAll(list);
        dismissView();
    }

    /**
     * Only the first matching phrase applies, so the order of checks decides the result. Text that
     * matches none comes back unchanged, and a null name throws NullPointerException. For example,
     * "您已失去了设备智能鞋柜护理机的控制权限" has its prefix and suffix stripped, leaving the product name, which
     * becomes "Smart shoe cabinet". The result is "You have lost control of the device Smart shoe
     * cabinet".
     */
    public  static String chineseTOEnglish(String name) {
        if (name.contains("系统通知")){
            name="System Notification,";
        } else if (name.contains("好友邀请")){
            name="Friends Invited";
        }else if (name.contains("设备邀请")){
            name="Device Invitation";
        } else if (name.contains("您已失去了设备")){
            name=name.replace("您已失去了设备","");
            name=name.replace("的控制权限","");
            if (name.contains("智能鞋柜护理机")){
             name="Smart shoe cabinet";
            }
            name="You have lost control of the device "+name;
        } else if (name.contains("添加你为好友")){
            name=name.replace("添加你为好友.","");
            name=name+"add you as a friend";
        } else if (name.contains("邀请你控制他的设备.")){
            name=name.replace("邀请你控制他的设备.","");
            name=name+"invite you to control the device";
        }
        return name;
    }
    @Override
    public void Failed(String msg) {
        // On failure the adapter keeps its earlier items, so a previously loaded list stays
        // visible.
        dismissView();
    }

    private void dismissView() {
        // An empty adapter hides the list and shows the no-message layout; any items reverse this.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            llNoMsg.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            llNoMsg.setVisibility(View.GONE);
        }
    }

}
