package com.calsalio.sdk;

import com.calsalio.basic.ModuleApi;

/**
 * The library service registry: the same registry as ModuleApi.
 */
public class LibraryService extends ModuleApi {
}
