/*
 * Server feature switches, cached during init. All are booleans, so any switch that is not set
 * stays false. The class is read-only, with getters only, named after the server's field names.
 */
package com.lanrenia.welfareh5sdk.data.http;

public class SwitchBean {
    private boolean alipay_switch;
    private boolean wechat_switch;
    private boolean login_fcm;
    private boolean regster_fcm;
    private boolean phone_one_click_login_switch;
    private boolean user_ticked_switch;

    public boolean isAlipay_switch() {
        return alipay_switch;
    }

    public boolean isWechat_switch() {
        return wechat_switch;
    }

    public boolean isLogin_fcm() {
        return login_fcm;
    }

    public boolean isRegster_fcm() {
        return regster_fcm;
    }

    public boolean isPhone_one_click_login_switch() {
        return phone_one_click_login_switch;
    }

    public boolean isUser_ticked_switch() {
        return user_ticked_switch;
    }
}
