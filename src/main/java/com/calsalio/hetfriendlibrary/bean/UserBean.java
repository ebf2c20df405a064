package com.calsalio.hetfriendlibrary.bean;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

/**
 * A user found by account: the account SDK's user shape.
 */
public class UserBean extends HetUserInfoBean {
}
