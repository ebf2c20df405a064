package com.calsalio.module.api.callback;

import com.calsalio.module.api.http.HeTHttpArgment;

import java.io.IOException;
import java.util.Map;

/**
 * 功能：http请求标准协议接口（get 请求、post请求）<br/>
 * 描述：<br/>
 */
public interface IHttpApi {

    /**
     * GET请求获取数据
     * @param url
     * @param callback
     */
    void getUrl(String url, IHttpCallback callback);

    /**
     * GET请求获取数据
     * @param callback
     */
    void get(String serverName, String urlPath, Map<String, String> params, IHttpCallback callback);

    /**
     * post 请求获取数据
     * @param callback
     */
    void post(String serverName, String urlPath, Map<String, String> params, IHttpCallback callback);


    /**
     * 同步GET请求
     */
    String getSync(String serverName, String urlPath, Map<String, String> params) throws IOException;



    /**
     * 同步POST请求
     */
    String postSync(String serverName, String urlPath, Map<String, String> params) throws IOException;

    /**
     * POST请求，参数由argment描述，返回结果字符串
     */
    String hetPostSync(HeTHttpArgment argment) throws IOException;

    /**
     * POST请求，参数由argment描述，结果通过callback回调
     */
    void hetPostAsync(HeTHttpArgment argment, IHttpCallback callback);

    /**
     * GET请求，参数由argment描述，返回结果字符串
     */
    String hetGetSync(HeTHttpArgment argment) throws IOException;

    /**
     * GET请求，参数由argment描述，结果通过callback回调
     */
    void hetGetAsync(HeTHttpArgment argment, IHttpCallback callback);

}
