/*
 * Exposes eventTrack to page script and passes each event by reflection to an onEvent method of a
 * logging class looked up by name.
 */
package com.calsalio.h5.sdk.biz;

import android.webkit.JavascriptInterface;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * h5 埋点
 */
public class HetEventTrack {

    @JavascriptInterface
    public void eventTrack(String id,String time,String  json) {
        Logc.e("HetEventTrack,"+id+","+time+","+json);
        try {
            Class cls= Class.forName("com.calsalio.hetlogmanagersdk.Hetlogmanager");
            Map map= GsonUtil.getInstance().toObject(json,Map.class);
            Method method =cls.getDeclaredMethod("onEvent", String.class,Long.class,Map.class);
            Object object=cls.newInstance();
            // time must be a decimal long; a bad number, bad JSON or a missing class or method is
            // caught and logged.
            method.invoke(object,id, Long.parseLong(time),map);
        } catch (Exception e) {
            Logc.e("class method not found");
            e.printStackTrace();
        }
    }


}
