/*
 * Describes one HTTP request for the het* methods of IHttpApi: host, path, method, parameters and
 * four flags (sign, time stamp, access token, https). Each setter stores its value and returns
 * this, so calls can be chained in any order. Strings left unset stay null and flags left unset
 * stay false.
 */
package com.calsalio.module.api.http;

import java.util.TreeMap;

public class HeTHttpArgment {
    /**
     * A TreeMap keeps parameters in ascending key order, so getParams always iterates them sorted
     * by key. Adding a key that is already present replaces its value.
     */
    private TreeMap<String, String> params = new TreeMap<String, String>();
    private String host;

    private boolean sign;
    private boolean timeStamp;
    private boolean accessToken;
    private boolean ishttps;
    private String  path;
    private String  method;


    public HeTHttpArgment add(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Returns the map itself, not a copy, so changes made through it change this request's
     * parameters.
     */
    public TreeMap<String, String> getParams() {
        return params;
    }


    public String getHost() {
        return host;
    }

    public HeTHttpArgment host(String host) {
        this.host = host;
        return this;
    }

    public boolean isSign() {
        return sign;
    }

    public HeTHttpArgment sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    public boolean isIshttps() {
        return ishttps;
    }

    public HeTHttpArgment https(boolean ishttps) {
        this.ishttps = ishttps;
        return this;
    }

    public boolean isAccessToken() {
        return accessToken;
    }

    public HeTHttpArgment accessToken(boolean accessToken) {
        this.accessToken = accessToken;
        return this;

    }

    public boolean isTimeStamp() {
        return timeStamp;

    }

    public HeTHttpArgment timeStamp(boolean timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public String getPath() {
        return path;
    }

    public HeTHttpArgment path(String path) {
        this.path = path;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public HeTHttpArgment method(String method) {
        this.method = method;
        return this;
    }
}
