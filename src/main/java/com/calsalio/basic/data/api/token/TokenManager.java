package com.calsalio.basic.data.api.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.google.gson.Gson;

/**
 * Keeps the login token (stored in preferences, so it outlives a restart) and the offset between
 * the cloud's clock and this one, which request timestamps use.
 */
public class TokenManager {
    private static final String PREFS = "het_token";
    private static final String KEY_AUTH = "auth";
    private static final String KEY_EVER_LOGGED = "everLogged";

    private static volatile TokenManager instance;

    private AuthModel authModel;
    private boolean loaded;
    private boolean everLogged;
    private boolean fistLogin;
    /**
     * Cloud time minus local time, in ms.
     */
    private long timeOffset;

    private TokenManager() {
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    public synchronized AuthModel getAuthModel() {
        load();
        return authModel;
    }

    public boolean isLogin() {
        AuthModel model = getAuthModel();
        return model != null && !TextUtils.isEmpty(model.getAccessToken());
    }

    /**
     * Stores a new token; the first one ever stored on this install marks a first login.
     */
    public synchronized void setAuthModel(AuthModel model) {
        load();
        authModel = model;
        fistLogin = !everLogged;
        everLogged = true;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(KEY_AUTH, model == null ? null : new Gson().toJson(model))
                    .putBoolean(KEY_EVER_LOGGED, true).apply();
        }
    }

    public synchronized void clearAuth() {
        load();
        authModel = null;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(KEY_AUTH).apply();
        }
    }

    public boolean isFistLogin() {
        return fistLogin;
    }

    /**
     * The cloud's current time in ms, as far as the last setTimestamp told it, in whole seconds:
     * HeTInterceptor reads it again while it rebuilds a retried request, and the sign it computes
     * must cover the timestamp it sends.
     */
    public long getTimestamp() {
        return (System.currentTimeMillis() + timeOffset) / 1000 * 1000;
    }

    /**
     * Takes the cloud's current time (ms); null (no answer) keeps the old offset.
     */
    public void setTimestamp(Long serverTime) {
        if (serverTime != null) {
            timeOffset = serverTime - System.currentTimeMillis();
        }
    }

    private void load() {
        if (loaded) {
            return;
        }
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        loaded = true;
        everLogged |= sp.getBoolean(KEY_EVER_LOGGED, false);
        String json = sp.getString(KEY_AUTH, null);
        if (authModel == null && !TextUtils.isEmpty(json)) {
            authModel = new Gson().fromJson(json, AuthModel.class);
        }
    }

    private SharedPreferences prefs() {
        Context context = AppNetDelegate.getAppContext();
        if (context == null) {
            context = AppDelegate.getAppContext();
        }
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
