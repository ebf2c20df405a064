/*
 * Receives JPush broadcasts and acts on each by its action type: it caches the registration ID,
 * logs custom messages, callbacks and connection changes, and turns notifications into screens.
 * When a notification arrives with a rich-push HTML path, a viewer for that path opens at once.
 * When the user taps a notification, a web view opens, followed by a message detail screen, or by
 * the message center if the extra JSON yields no message ID. printBundle turns every extra into
 * log text before any of this runs.
 */
package cn.zalvivio.smart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.zalvivio.smart.ui.activity.MyMsgActivity;
import cn.zalvivio.smart.ui.activity.OperateMsgDetailActivity;
import cn.zalvivio.smart.ui.activity.WebViewActivity;

import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.log.Logc;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extras of every broadcast are logged before the action is checked, so printBundle
        // runs even for unhandled actions.
        Logc.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // Stored in ACache under the same key name as the extra, so readers look it up with
            // JPushInterface.EXTRA_REGISTRATION_ID.
            ACache.get(context).put(JPushInterface.EXTRA_REGISTRATION_ID,regId);
            Logc.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logc.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logc.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String url = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
            Log.e(TAG, "onReceive: " + url);
            // 指定开启一个浏览器
            Intent action = new Intent();
            action.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity;
            // when there is no path, nothing is started.
            action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != url) {
                action.setData(Uri.parse(url));
                context.startActivity(action);
            }
            Logc.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logc.d(TAG, "[JPushReceiver] 用户点击打开了通知");

            String url = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
            Intent action = new Intent(context, WebViewActivity.class);
            action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The URL extra is put even when the path is null, and the web view is started before
            // the extra JSON is read.
            action.putExtra("URL",url);
            context.startActivity(action);
            try {
                String Extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // A null extra becomes an empty string, which JSONObject rejects with
                // JSONException, and a missing messageId makes getInt throw the same; either case
                // opens the message center instead of the detail screen.
                JSONObject object = new JSONObject(Extra == null ? "" : Extra);
                int messageId = object.getInt("messageId");//具体的消息id
                Intent intent1 = new Intent(context,OperateMsgDetailActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("message_id", messageId);
                context.startActivity(intent1);
            } catch (JSONException e) {
                e.printStackTrace();
                //json错误就进入消息中心
                Intent intentMsg = new Intent(context, MyMsgActivity.class);
                intentMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentMsg);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logc.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logc.w(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Logc.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的intent extra数据
    private static String printBundle(Bundle bundle) {
        StringBuffer sb = new StringBuffer();
        for (String key : bundle.keySet()) {
            // The notification ID and the connection flag are read with their own typed getters
            // because Bundle.getString returns null for a value that is not a String.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or absent extra adds no line at all, only a separate info log.
                if (StringUtils.isNull(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logc.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each top-level JSON member becomes its own line under the extra's key;
                        // for {"messageId":5} the line ends value:[messageId - 5].
                        sb.append("\nkey:").append(key).append(", value:[").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                    }
                } catch (JSONException e) {
                    // A parse failure drops the extra's lines, but the loop goes on with the
                    // remaining keys.
                    Logc.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
