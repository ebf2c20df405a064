package com.calsalio.module.api.bind;

import android.app.Activity;

/**
 * 功能：<br/>
 * 描述：绑定成功之后处理<br/>
 */

public interface IBindSucessInterceptor {

    /**
     * 功能：绑定成功之后操作<br/>
     * 描述：<br/>
     * @param moduleId 模块ID
     * @param activity 当前界面
     * @param listaner 操作完成之后回调
     * @return 是否拦截
     */

    boolean onBindSucessInterceptor(int moduleId, Activity activity, OnBindInterceptotListaner listaner);
}
