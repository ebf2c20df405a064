package com.calsalio.bind.logic.api.bind.modules.ap.msg;

/**
 * A message that comes with ApCallBack.onConnecting (the callers pass none).
 */
public class MessgeModel {
}
