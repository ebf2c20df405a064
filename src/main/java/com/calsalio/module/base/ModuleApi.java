package com.calsalio.module.base;

/**
 * The services a module works with (see NetWorkApi).
 */
public class ModuleApi {
}
