/*
 * Holds a single static, mutable string for the binding help address.
 */
package com.calsalio.bind.ui.v4;

public class BindParam {
    public static String BIND_HELP_URL;//绑定帮助文档地址
}
