package com.calsalio.basic.base;

/**
 * Marker of an MVP model (contracts' Model interfaces extend it).
 */
public interface BaseModel {
}
