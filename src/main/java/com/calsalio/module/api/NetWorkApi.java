/*
 * Holds the UDP socket API and HTTP API that a module uses, on top of ModuleApi. The no-argument
 * constructor leaves both null until the setters are called.
 */
package com.calsalio.module.api;

import com.calsalio.module.api.callback.IHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.base.ModuleApi;

public class NetWorkApi extends ModuleApi{
    
    private ISocketUdpApi socketUdp;
    private IHttpApi httpApi;
    
    
    
    public NetWorkApi(){
        
    }
    
    public NetWorkApi(ISocketUdpApi socketUdp,IHttpApi httpApi){
        this.socketUdp=socketUdp;
        this.httpApi=httpApi;
    }



    public ISocketUdpApi getSocketUdp() {
        return socketUdp;
    }



    public void setSocketUdp(ISocketUdpApi socketUdp) {
        this.socketUdp = socketUdp;
    }



    public IHttpApi getHttpApi() {
        return httpApi;
    }



    public void setHttpApi(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }
    
    
}
