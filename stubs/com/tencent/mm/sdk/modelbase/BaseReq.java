// Stand-in for the WeChat SDK (com.tencent.mm.sdk, old SDK): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
