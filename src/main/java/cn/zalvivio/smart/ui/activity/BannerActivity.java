/*
 * Splash screen that hides the shared title bar, asks for phone-state and storage permissions on
 * Android 6.0 and later, then after three seconds opens the main screen and closes itself.
 * initData posts a delayed message, and the handler turns it into the move to MainActivity.
 * onDestroy clears the queue so that move cannot fire once the screen is gone.
 */
package cn.zalvivio.smart.ui.activity;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalvivio.smart.R;

import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;

public class BannerActivity extends BaseActivity {

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated without a parent because the base class adds it into its own content frame.
        return inflater.inflate(R.layout.activity_banner,null);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; it is the one posted in initData.
            if (msg.what == 0) {
                handler.removeMessages(0);
                toActivity(MainActivity.class);
                finish();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        // Waits 3000 ms before leaving the splash screen.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped before the base teardown, so a denial that finishes early
        // cancels the timed move.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        initTitle();
        getPermission();
    }

    private void initTitle() {
        mTitleView.setVisibility(View.GONE);
    }

    private void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(this).request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                    granted -> {
                        // If the user refuses any requested permission, a long toast explains it
                        // and the splash closes without reaching the main screen.
                        if (!granted) {
                            ToastUtil.showLongToast(this, getString(R.string.permissions_denied));
                            finish();
                        }
                    },
                    throwable -> {

                    });
        }
    }
}
