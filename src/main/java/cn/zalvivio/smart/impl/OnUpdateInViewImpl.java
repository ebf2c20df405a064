/*
 * Adapts the device library's synchronous status callbacks for the app. Config, run and warm codes
 * go to the listener given to the constructor. Online, offline and error events are broadcast
 * through RxManage under string keys with integer payloads.
 */
package cn.zalvivio.smart.impl;

import com.calsalio.basic.base.RxManage;
import com.calsalio.device.logic.control.callback.OnUpdateInView;

 /**
  * @desc 除异步回调，同步回调的设备状态
  */
 public class OnUpdateInViewImpl extends OnUpdateInView {
     private OnUpdataCallBack onUpdataCallBack;

     public OnUpdateInViewImpl(OnUpdataCallBack CallBack) {
         this.onUpdataCallBack = CallBack;
     }

     @Override
     protected void onUpdateConfig(String code) {
         // A null listener or a null code drops the update, so the listener never receives null.
         if (onUpdataCallBack!=null&&code!=null)onUpdataCallBack.onUpdateConfig(code);
     }

     @Override
     protected void onUpdateRun(String code) {
         if (onUpdataCallBack!=null&&code!=null)onUpdataCallBack.onUpdateRun(code);
     }

     @Override
     protected void onUpdateWarm(String code) {
         if (onUpdataCallBack!=null&&code!=null)onUpdataCallBack.onUpdateWarm(code);
     }

     @Override
     protected void onDeviceOffline() {
         // Offline posts 2 and online posts 1 on the same key, so subscribers tell them apart by
         // value.
         RxManage.getInstance().post("online_status", 2);
     }

     @Override
     protected void onDeviceOnline() {
         RxManage.getInstance().post("online_status", 1);
     }


     @Override
     protected void onDeviceError(String errorCode) {
         // The error code itself is discarded; every error posts 0 under a separate key.
         RxManage.getInstance().post("device_not_exist", 0);
     }
 }
