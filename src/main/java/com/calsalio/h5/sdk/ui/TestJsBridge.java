/*
 * A sample bridge that exposes testJsInterface to page JavaScript, plus an inner activity that
 * places the bridge in a parameter bean and opens the Wifi control page with it.
 */
package com.calsalio.h5.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.H5NativeBridge;

public class TestJsBridge extends H5NativeBridge {
    /**
     * The name argument is unused. The page-side setJsUi call is made on the UI thread through
     * runOnUiThread, passing the fixed values '10' and '20' in a javascript: URL.
     */
    @JavascriptInterface
    public void testJsInterface(String name) {
        Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null){

                        String mUrl = "javascript:" + "webInterface" + "." + "setJsUi" + "('" +"10"+ "','" +"20"+"')";
                        webView.loadUrl(mUrl);
                    }
                }
            });
        }
    }

    /**
     * This inner, non-static activity overrides the two-argument onCreate, which takes a
     * PersistableBundle, and does not call super.
     */
    public class TestActicity extends Activity{
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
            H5PackParamBean h5PackParam=new H5PackParamBean();
            h5PackParam.setJsBrdigeInterface(new TestJsBridge());
            H5ComWifiControlActivity.startH5ComWifiControlActivity(this,h5PackParam);
        }
    }
}
