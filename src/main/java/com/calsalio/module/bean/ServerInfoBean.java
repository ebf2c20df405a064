/*
 * Holds connection details for a remote server (IP, port, user key, product ID) and for a local
 * server (IP, MAC, port). Values are set through one of four constructors or the setters, and none
 * is checked. The three local-server fields can only be set through setters.
 */
package com.calsalio.module.bean;

import java.io.Serializable;

public class ServerInfoBean implements Serializable {
    private String serverIp;
    private int serverPort;
    private String userKey;
    private int productId;
    private String localServerIp;
    private String localServerMac;
    private int localServePort;

    /**
     * Leaves every field at its default: null strings and zero numbers.
     */
    public ServerInfoBean() {
    }

    /**
     * Sets only IP and port, so userKey stays null and productId stays 0.
     */
    public ServerInfoBean(String serverIp, int serverPort) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    /**
     * Same as the two-argument form, but also stores a product ID; userKey stays null.
     */
    public ServerInfoBean(String serverIp, int serverPort, int productId) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.productId = productId;
    }

    /**
     * Differs from the previous constructor only in taking a user key in place of a product ID,
     * which then stays 0.
     */
    public ServerInfoBean(String serverIp, int serverPort, String userKey) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.userKey = userKey;
    }

    public String getLocalServerIp() {
        return localServerIp;
    }

    public void setLocalServerIp(String localServerIp) {
        this.localServerIp = localServerIp;
    }

    public int getLocalServePort() {
        return localServePort;
    }

    public void setLocalServePort(int localServePort) {
        this.localServePort = localServePort;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getLocalServerMac() {
        return localServerMac;
    }

    public void setLocalServerMac(String localServerMac) {
        this.localServerMac = localServerMac;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public String toString() {
        // Prints only serverIp, serverPort and userKey; productId and the local-server IP, MAC and
        // port do not appear in the output.
        return "ServerInfoBean{" +
                "serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", userKey='" + userKey + '\'' +
                '}';
    }
}
