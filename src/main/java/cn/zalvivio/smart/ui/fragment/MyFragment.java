/*
 * Runs the "my" tab. showUser fills the name and avatar from TokenManager's login state and
 * HetUserManager's user model, and it reruns on four RxManage events so the header follows login,
 * logout and profile changes. initEvent routes nine views to one click handler, which opens the
 * matching screen. The login-gated entries go through checkLogin, which sends a logged-out user to
 * the login screen instead.
 */
package cn.zalvivio.smart.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.CommonProblemActivity;
import cn.zalvivio.smart.ui.activity.FeedBackActivity;
import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.activity.MyCollectActivity;
import cn.zalvivio.smart.ui.activity.MyDeviceActivity;
import cn.zalvivio.smart.ui.activity.MyMsgActivity;
import cn.zalvivio.smart.ui.activity.ServiceAfterSaleActivity;
import cn.zalvivio.smart.ui.activity.SettingActivity;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.HetUserInfoActivity;
import com.calsalio.ui.sdk.CommonToast;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The "my" tab: the user's header (login when logged out, the profile when logged in) and the
 * entries to the user's screens. Devices, collection, messages and feedback need a login.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private SimpleDraweeView mAvatar;
    private TextView mName;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_my, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Found here, before showUser runs, because showUser writes to both views.
        mAvatar = (SimpleDraweeView) mView.findViewById(R.id.my_avatar);
        mName = (TextView) mView.findViewById(R.id.my_name);
        showUser();
        // Each of the four events ignores its payload and simply re-reads the current user.
        RxManage.getInstance().register("login_success", o -> showUser());
        RxManage.getInstance().register("logout_success", o -> showUser());
        RxManage.getInstance().register("updateSuccess", o -> showUser());
        RxManage.getInstance().register("loginout", o -> showUser());
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Every id must exist in fragment_my, since each lookup is dereferenced to set the
        // listener.
        int[] ids = {R.id.my_header, R.id.my_device, R.id.my_collect, R.id.my_msg, R.id.my_feedback,
                R.id.my_problem, R.id.my_setting, R.id.my_after_sale, R.id.my_share};
        for (int id : ids) {
            mView.findViewById(id).setOnClickListener(this);
        }
    }

    private void showUser() {
        // When logged out, any stored user model is ignored and the header shows the logged-out
        // state.
        HetUserInfoBean user = TokenManager.getInstance().isLogin() ? HetUserManager.getInstance().getUserModel() : null;
        if (user == null) {
            mName.setText(getString(R.string.login_register));
            // A null Uri clears any avatar left from a previous user.
            mAvatar.setImageURI((Uri) null);
        } else {
            // An empty user name falls back to the placeholder string.
            mName.setText(TextUtils.isEmpty(user.getUserName()) ? getString(R.string.no_nickname) : user.getUserName());
            // An empty avatar string becomes null, which clears the image rather than parsing an
            // empty Uri.
            mAvatar.setImageURI(TextUtils.isEmpty(user.getAvatar()) ? null : Uri.parse(user.getAvatar()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_header:
                // The header opens the user center directly, without checkLogin.
                HetUserInfoActivity.startUserCenterActivity(mActivity);
                break;
            case R.id.my_device:
                if (checkLogin()) {
                    startActivity(new Intent(mActivity, MyDeviceActivity.class));
                }
                break;
            case R.id.my_collect:
                if (checkLogin()) {
                    MyCollectActivity.startMyCollectActivity(mActivity);
                }
                break;
            case R.id.my_msg:
                if (checkLogin()) {
                    MyMsgActivity.startMsgMainActivity(mActivity);
                }
                break;
            case R.id.my_feedback:
                if (checkLogin()) {
                    startActivity(new Intent(mActivity, FeedBackActivity.class));
                }
                break;
            // Common problems, settings and after-sale service are open without a login.
            case R.id.my_problem:
                startActivity(new Intent(mActivity, CommonProblemActivity.class));
                break;
            case R.id.my_setting:
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;
            case R.id.my_after_sale:
                startActivity(new Intent(mActivity, ServiceAfterSaleActivity.class));
                break;
            case R.id.my_share:
                ((MainActivity) mActivity).shareManager.showShareDialog();
                break;
        }
    }

    /** Logged out: as the device tab does, a hint and the login screen. */
    private boolean checkLogin() {
        // Returns true only when logged in, so callers navigate on true. Otherwise it shows a
        // hint, opens the login screen and returns false.
        if (TokenManager.getInstance().isLogin()) {
            return true;
        }
        CommonToast.showShortToast(mActivity, getString(R.string.not_login_msg));
        HetLoginActivity.startHetLoginActy(mActivity, null, null, 0);
        return false;
    }
}
