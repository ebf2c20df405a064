package com.calsalio.module.api.callback;

/**
 * 功能：设备绑定相关的http请求接口<br/>
 * 描述：<br/>
 */
public interface IHeTHttpApi extends IHttpApi {
    /**
     * IHttpCallback is used raw in this interface, so the response type is not fixed.
     */
    void getBindConfig(IHttpCallback callback);

    /**
     * The value for the given key is delivered through callback.
     */
    void getHetValueForKey(String key, IHttpCallback callback);
    /**
     * @param deviceId   设备ID
     * @param callback   解析成功  code=100
     *                   二维码已绑定 code=604
     */
    void getBindState(String deviceId, IHttpCallback callback);

    /**
     * @param modelKey 如果是HeT设备就是modelKey即识别码，如果是CLINK设备就是设备mac地址，如果不知道是否是CLINK设备就要验证一次.
     *                  返回码    码值描述
     *                  100    操作成功
     *                 601    未传入参数
     *                 607    无效的二维码识别码
     *                 609    暂时无法解析二维码：返回异常
     * @param callback
     */
    void bindForCLink(String modelKey, String appId, String appSecret, IHttpCallback callback);

    /**
     * @param type
     * @param mac
     * @param modeKey
     * @param callback
     */
    void bind(int type, String mac, String modeKey, IHttpCallback callback);

    /**
     * @param mac
     * @param modeKey
     * @param callback
     */
    void bind(String mac, int modeKey, IHttpCallback callback);

    /**
     *设置蓝牙设备固件版本号
     * @param mac
     * @param productId
     * @param version
     * @param moduleId
     * @param callback
     */
    void setBleVersion(String mac, int productId, String version, int moduleId, IHttpCallback callback);


    /**
     * @param BindCode 重量等标准协议设备是imei号 CLink是此值为""
     * @param modeKey
     * @param moduleId
     * @param devType
     * @param devSubType
     * @param macAddr
     * @param callback
     */
    void bind(int type, String BindCode, int modeKey, int moduleId, int devType, int devSubType, String macAddr, IHttpCallback callback);


    /**
     * Takes the same parameters as bindForCLink. The two are told apart only by name.
     */
    void bindForBindCode(String modelKey, String appId, String appSecret, IHttpCallback callback);
}
