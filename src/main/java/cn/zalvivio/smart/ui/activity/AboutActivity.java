/*
 * Shows the about screen from the inherited about activity, adds the app name with a fixed version
 * string, hides the introduction item, and reports resume and pause to Umeng analytics.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvivio.smart.R;

import com.calsalio.ui.sdk.ItemView;
import com.calsalio.version.lib.ui.activity.HetAboutActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends HetAboutActivity {

    /**
     * Launches this screen with an explicit intent that carries no extras or flags.
     */
    public static void startAboutActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_name = (TextView) findViewById(R.id.tv_appname);
        ItemView iv_introduce = (ItemView) findViewById(R.id.iv_introduce);
        // Name and version share one text view on two lines, e.g. the app name, a line break, then
        // "2.2.1".
        tv_name.setText(getResources().getString(R.string.app_name) + "\n" + "2.2.1");
        // INVISIBLE keeps the item's space in the layout, where GONE would close it up.
        iv_introduce.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
