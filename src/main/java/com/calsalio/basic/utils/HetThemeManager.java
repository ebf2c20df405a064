/*
 * Lazily created singleton holding one theme resource id. hasTheme reports whether it differs from
 * the default 0, and getTheme returns the raw value.
 */
package com.calsalio.basic.utils;

/**
 * Theme that every HetBaseActivity applies; 0 means none.
 */
public class HetThemeManager {

    private static volatile HetThemeManager instance;
    private int theme;

    public static HetThemeManager getInstance() {
        if (instance == null) {
            synchronized (HetThemeManager.class) {
                if (instance == null) {
                    instance = new HetThemeManager();
                }
            }
        }
        return instance;
    }

    public boolean hasTheme() {
        return theme != 0;
    }

    public int getTheme() {
        return theme;
    }
}
