/*
 * Callback pair reporting whether a control command succeeded or failed with an error.
 */
package cn.zalvivio.smart.impl;

 /**
  * @desc 控制指令返回的结果
  */
 public interface IMethodCallBack {
     void onSucess();

     void onFailed(Throwable e);
 }
