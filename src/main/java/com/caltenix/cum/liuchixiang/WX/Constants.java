/*
 * Holds the WeChat app ID, merchant ID, API key and app secret as static string constants for this
 * package.
 */
package com.caltenix.cum.liuchixiang.WX;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; //appID
    public static final String MCH_ID = "YOUR_MCH_ID"; //商户id
    public static final String API_KEY = ""; //api密钥
    public static final String APP_Secret = "YOUR_APP_SECRET";//AppSecret

}
