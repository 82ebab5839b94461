/*
 * Gathers app-wide constants for contact kinds, QQ lookup kinds, a source label, logo image
 * addresses and third-party app IDs, plus static slots any code can reassign. topMsg, lcls and
 * vcls start null and ANDROID is non-final, so readers see whatever value was last stored.
 */
package com.telririx.doclib.utils;

import com.telririx.doclib.activity.BaseActivity;

public class CommonUtils {
    public static final int MOBILE =1;
    public static final int EMAIL = 2;
    public static final int QQTYPELOGIN = 0;
    public static final int QQTYPEUSER = 1;
    public static final int QQTYPEUNIONID = 2;

    public static final String SOURCE = "W\u2781\u6587\u6863";
    public static final String APPSUFFIX = "OP";
    public static final String logoUrl = "https://img.zcool.cn/community/015af261d8eeb711013e8cd037e60b.png";
    public static final String customerLogoUrl = "https://img.zcool.cn/community/01eb8261d7b46311013f01cd628716.jpg";
    public static  String ANDROID = "1";

    public static BaseActivity topMsg;
    public static Class lcls;
    public static Class vcls;
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String MPID = "YOUR_MP_ID";
    public static final String WPS_APP_ID = "YOUR_WPS_APP_ID";
}
