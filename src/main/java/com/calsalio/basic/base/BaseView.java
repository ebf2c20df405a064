package com.calsalio.basic.base;

/**
 * Marker of an MVP view (contracts' View interfaces extend it).
 */
public interface BaseView {
}
