/*
 * Read-only app info returned by the app-info request and cached during init. Every field is a
 * string with a getter and no setter.
 */
package com.lanrenia.welfareh5sdk.data.http;

public class AppInfoBean {
    private String appid;
    private String kf_url;
    private String policy_url;
    private String public_accounts2;
    private String game_lead_img;
    private String game_login_loading_img;

    public String getAppid() {
        return appid;
    }

    public String getKf_url() {
        return kf_url;
    }

    public String getPolicy_url() {
        return policy_url;
    }

    public String getPublic_accounts2() {
        return public_accounts2;
    }

    public String getGame_lead_img() {
        return game_lead_img;
    }

    public String getGame_login_loading_img() {
        return game_login_loading_img;
    }
}
