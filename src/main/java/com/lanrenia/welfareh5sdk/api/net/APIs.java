/*
 * Holds the request paths as string constants, grouped by area: app setup and device check,
 * notices, account and login, SMS and phone login, password reset, coin password and coin pay, pay
 * orders, role and event reports, tasks, red packet level, rewards and home info.
 */
package com.lanrenia.welfareh5sdk.api.net;

/**
 * 接口路径，相对于 SDKConfig 的 base_url
 */
public class APIs {
    public static final String APP_INFO = "sdk/app/info";
    public static final String SWITCH_INIT = "sdk/app/switch";
    public static final String DEVICE_BANNED = "sdk/device/check";
    public static final String GAME_NOTICE = "sdk/notice/game";
    public static final String USER_NOTICE = "sdk/notice/user";
    public static final String WHITE_LIST = "sdk/user/white_list";
    /**
     * Distinct from CHECK_ACCOUNT_STATE below: this one is user/check and that one is user/state.
     */
    public static final String USER_ACCOUNT_CHECK = "sdk/user/check";
    public static final String REGISTER = "sdk/user/register";
    /**
     * A second registration path, register_realname, separate from REGISTER.
     */
    public static final String ACCOUNTREGISTER = "sdk/user/register_realname";
    public static final String ACCOUNT_LOGIN = "sdk/user/login";
    public static final String AUTO_LOGIN = "sdk/user/auto_login";
    public static final String USER_INFO = "sdk/user/info";
    public static final String CHECK_ACCOUNT_STATE = "sdk/user/state";
    public static final String REAL_NAME = "sdk/user/real_name";
    public static final String BIND_PHONE = "sdk/user/bind_phone";
    public static final String SEND_SMS = "sdk/sms/send";
    public static final String PHONE_CODE_CHECK = "sdk/sms/check";
    public static final String PHONE_LOGIN = "sdk/phone/login";
    public static final String PHONE_REGISTER = "sdk/phone/register";
    public static final String UMENG_ONECLICK_LOGIN = "sdk/phone/one_click_login";
    public static final String PHONE_REGISTER_IDENTIFY = "sdk/phone/one_click_register";
    /**
     * Four paths share the sdk/pwd/ prefix.
     */
    public static final String CHECK_USERNAME = "sdk/pwd/check_username";
    public static final String CHECK_SAFE_TYPE = "sdk/pwd/check_safe";
    public static final String SEND_SMS_CODE = "sdk/pwd/send_code";
    public static final String CHANGE_PASSWORD = "sdk/pwd/change";
    /**
     * The coin password paths share the sdk/coin/ prefix with the coin list and coin pay.
     */
    public static final String UPDATE_USER_PAY_PWD = "sdk/coin/set_pwd";
    public static final String CHECK_USER = "sdk/coin/check_user";
    public static final String UPDATE_PAY_PWD = "sdk/coin/update_pwd";
    public static final String CHECK_PAY_CODE = "sdk/coin/check_pwd";
    public static final String COIN_LIST = "sdk/coin/list";
    public static final String PLATFORM_GAME_PAY = "sdk/coin/pay";
    public static final String COUPON_LIST = "sdk/coupon/list";
    /**
     * Two order-creation paths and the order query sit under sdk/pay/.
     */
    public static final String CREATE_ORDER = "sdk/pay/create_order";
    public static final String CREATE_VIP_ORDER = "sdk/pay/create_vip_order";
    public static final String QUERY_ORDER = "sdk/pay/query_order";
    public static final String REPORT_ROLE_INFO = "sdk/role/report";
    public static final String GAME_EVENT = "sdk/event/report";
    public static final String REPORT_CHECK = "sdk/report/check";
    public static final String REPORT_SETTING = "sdk/report/setting";
    public static final String MIN_TASK = "sdk/task/min";
    public static final String USER_LEVEL = "sdk/red_packet/level";
    public static final String REWARD = "sdk/reward/list";
    public static final String HOME_INFO = "sdk/home/info";
}
