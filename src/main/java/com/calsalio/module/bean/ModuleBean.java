/*
 * Carries the state of one device module through setup and binding. It holds identifiers (product,
 * module, device type and subtype, MAC, IMEI, bind code), a network endpoint (IP, port, router and
 * AP Wi-Fi), protocol bytes, app credentials, a payload of type T and a module object of type TM.
 * ISocketUdpApi.send takes one of these to address a module. Every field is a plain getter and
 * setter pair with no checks, so values are only as valid as whatever set them.
 */
package com.calsalio.module.bean;

import android.net.wifi.ScanResult;

import com.calsalio.module.api.NetWorkApi;

import java.io.Serializable;

/**
 * Cloneable lets clone() copy this bean field by field through Object.clone.
 */
public class ModuleBean<T, TM> implements Serializable,Cloneable {
    private int productId;
    private int moduleId;
    private short command;
    /**
     * args is an untyped Object, so a reader must cast it to whatever type the writer stored.
     */
    private Object args;
    private String qrCode;

    private String devMacAddr;
    private String identify;
    private String imei;
    private int devType;
    private int devSubType;
    private String ip;
    private String bindCode;
    private String appId;
    private String appSecret;
    private String radioCastName;
    private NetWorkApi netWorkApi;

    private int port;
    /**
     * protocolHead and protocolVersion are single Java bytes, so they read back as signed values
     * from -128 to 127.
     */
    private byte protocolHead;
    private int bindType;
    private int brandId;
    private int hostType;
    private byte protocolVersion;
    private String apPassword;
    private WiFiBean routerWiFi;
    private WiFiBean ApWiFi;
    /**
     * The typed payload of this bean; only the ModuleBean(T) constructor and setData set it.
     */
    private T data;

    /**
     * Holds an object of the second type parameter; nothing in this class limits what it may be.
     */
    private TM module;

    /**
     * Leaves every field at its default: null for references, zero for numbers and bytes.
     */
    public ModuleBean() {
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public byte getProtocolHead() {
        return protocolHead;
    }

    public void setProtocolHead(byte protocolHead) {
        this.protocolHead = protocolHead;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public NetWorkApi getNetWorkApi() {
        return netWorkApi;
    }

    public void setNetWorkApi(NetWorkApi netWorkApi) {
        this.netWorkApi = netWorkApi;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    /**
     * Sets only the payload; every other field keeps its default.
     */
    public ModuleBean(T data) {
        this.data = data;
    }

    public TM getModule() {
        return module;
    }

    public void setModule(TM module) {
        this.module = module;
    }

    public WiFiBean getApWiFi() {
        return ApWiFi;
    }

    public void setApWiFi(WiFiBean apWiFi) {
        ApWiFi = apWiFi;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getDevMacAddr() {
        return devMacAddr;
    }

    public void setDevMacAddr(String devMacAddr) {
        this.devMacAddr = devMacAddr;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevSubType() {
        return devSubType;
    }

    public void setDevSubType(int devSubType) {
        this.devSubType = devSubType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public WiFiBean getRouterWiFi() {
        return routerWiFi;
    }

    public void setRouterWiFi(WiFiBean routerWiFi) {
        this.routerWiFi = routerWiFi;
    }

    public int getHostType() {
        return hostType;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getRadioCastName() {
        return radioCastName;
    }

    public void setRadioCastName(String radioCastName) {
        this.radioCastName = radioCastName;
    }

    @Override
    public String toString() {
        // Lists most fields, but leaves out command, args, qrCode, identify and imei. Objects such
        // as data, module and routerWiFi are shown through their own toString.
        return "ModuleBean{" +
                "productId=" + productId +
                ", moduleId=" + moduleId +
                ", devMacAddr='" + devMacAddr + '\'' +
                ", devType=" + devType +
                ", devSubType=" + devSubType +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", protocolHead=" + protocolHead +
                ", bindType=" + bindType +
                ", brandId=" + brandId +
                ", protocolVersion=" + protocolVersion +
                ", apPassword='" + apPassword + '\'' +
                ", routerWiFi=" + routerWiFi +
                ", ApWiFi=" + ApWiFi +
                ", hostType=" + hostType +
                ", appId='" + appId + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", bindCode='" + bindCode + '\'' +
                ", radioCastName='" + radioCastName + '\'' +
                ", data=" + data +
                ", module=" + module +
                ", netWorkApi=" + netWorkApi +
                '}';
    }

    public void setScanResult(ScanResult scanResult) {

    }
    /**
     * Makes a shallow copy. Primitive fields are copied, but references such as data, module,
     * routerWiFi, ApWiFi and netWorkApi point to the same objects as the original, so a change
     * made through one bean shows in both.
     */
    @Override
    public ModuleBean clone() {
        ModuleBean o = null;
        try {
            o = (ModuleBean)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
