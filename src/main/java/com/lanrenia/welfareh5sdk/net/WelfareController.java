/*
 * Wraps each backend endpoint of the SDK in a method that builds a string parameter map from its
 * arguments, cached session values (token, uid, app and role info) and stored preferences, then
 * sends it through HttpController as a GET or POST. Every string response goes to a shared parser:
 * parseData for most calls, or parseDataReturnPhone for one-click login. The parser reads the
 * envelope code, parses the "data" field into the Type token each method supplies, and reports
 * through the caller's ResultCallback. The class holds no fields, so calls do not depend on each
 * other except through the cache and preferences they read. Results arrive only through callbacks,
 * on whatever thread HttpController delivers them.
 */
package com.lanrenia.welfareh5sdk.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrenia.welfareh5sdk.api.net.APIs;
import com.lanrenia.welfareh5sdk.data.CoinBean;
import com.lanrenia.welfareh5sdk.data.CouponBean;
import com.lanrenia.welfareh5sdk.data.CreateOrderResult;
import com.lanrenia.welfareh5sdk.data.CreateVipOrderResult;
import com.lanrenia.welfareh5sdk.data.GameRoleInfo;
import com.lanrenia.welfareh5sdk.data.HomeInfoBean;
import com.lanrenia.welfareh5sdk.data.MinTaskBean;
import com.lanrenia.welfareh5sdk.data.OrderInfo;
import com.lanrenia.welfareh5sdk.data.PhoneCodeCheckBean;
import com.lanrenia.welfareh5sdk.data.ReportCheckSetting;
import com.lanrenia.welfareh5sdk.data.ReportJudgeBean;
import com.lanrenia.welfareh5sdk.data.SDKConfig;
import com.lanrenia.welfareh5sdk.data.UserLevelBean;
import com.lanrenia.welfareh5sdk.data.http.AppInfoBean;
import com.lanrenia.welfareh5sdk.data.http.BaseData;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.data.http.NoticeBean;
import com.lanrenia.welfareh5sdk.data.http.PublicBean;
import com.lanrenia.welfareh5sdk.data.http.RewardBean;
import com.lanrenia.welfareh5sdk.data.http.SwitchBean;
import com.lanrenia.welfareh5sdk.data.http.UserInfo;
import com.lanrenia.welfareh5sdk.data.pwd.CheckPwdBean;
import com.lanrenia.welfareh5sdk.data.pwd.UpdateCoinPwdBean;
import com.lanrenia.welfareh5sdk.helper.AnalysisHelper;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.helper.GameHelper;
import com.lanrenia.welfareh5sdk.utils.HttpUtil;
import com.lanrenia.welfareh5sdk.utils.LogUtils;
import com.lanrenia.welfareh5sdk.utils.SPUtil;
import com.lanrenia.welfareh5sdk.utils.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless request builder; instances carry no data, so any number can be created and used at
 * once.
 */
public class WelfareController {

    /**
     * Turns a raw response into a callback call. The text is read once as a BaseData envelope;
     * code 1 is success and any other code goes to onFailed with the server's msg. On success, a
     * response such as {"code":1,"msg":"ok","data":{...}} has its data field parsed into type,
     * while {"code":1,"msg":"ok"} hands the envelope itself to onSuccess. Any exception, including
     * one thrown by a callback method, ends in onFailed(-1, exception message).
     */
    private void parseData(String result, Type type, ResultCallback callback) {
        try {
            Gson gson = new Gson();
            // A null or empty result makes fromJson return null, so reading baseData.code throws
            // and the outer catch reports onFailed(-1, ...).
            BaseData baseData = gson.fromJson(result, new TypeToken<BaseData>() {
            }.getType());
            // Only code 1 counts as success; zero, negative and every other server code take the
            // failure path.
            if (baseData.code != 1) {
                LogUtils.e("HTTP_RESULT_ERR", "result:" + result + ", e:" + baseData.msg);
                callback.onFailed(baseData.code, baseData.msg);
            } else {
                // This is a plain substring test, so "data" appearing anywhere in the text, even
                // inside msg, picks the parse path; if there is no real data key, JSONObject.get
                // then throws.
                if (result.contains("\"data\"")) {
                    if (callback instanceof ResultWithOtherParamsCallback) {
                        ResultWithOtherParamsCallback finalCallback = (ResultWithOtherParamsCallback) callback;
                        // Parsing here has no local try, so a data field that does not fit type
                        // sends a with-params callback to onFailed(-1) instead of onSuccess.
                        finalCallback.onSuccess(baseData, gson.fromJson(new JSONObject(result).get("data").toString(), type));
                    } else {
                        // For a plain callback, data that fails to parse ends in onSuccess(null), so
                        // callers must accept a null payload on success. An exception thrown from
                        // onSuccess itself reaches the outer catch.
                        Object data = null;
                        try {
                            data = gson.fromJson(new JSONObject(result).get("data").toString(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(data);
                    }
                } else {
                    // Without a data field the payload is the BaseData envelope, not an instance
                    // of the requested type; the callback is used raw, so nothing checks that the
                    // caller's T matches.
                    callback.onSuccess(baseData);
                }
            }
        } catch (Exception e) {
            LogUtils.e("HTTP_RESULT_ERR", "data:" + result + ", e:" + e.getMessage());
            callback.onFailed(-1, e.getMessage());
        }
    }

    /**
     * 请求结果集
     */
    public interface ResultCallback<T> {
        /**
         * 请求成功的回调
         */
        void onSuccess(T data);

        /**
         * 请求失败的回调
         */
        void onFailed(int code, String msg);
    }

    /**
     * Adds a two-argument onSuccess that also receives the envelope. The parsers call it only when
     * the response holds a data field; without one, the inherited single-argument onSuccess still
     * receives the BaseData, so implementers need both.
     */
    public interface ResultWithOtherParamsCallback<T> extends ResultCallback<T> {
        /**
         * 请求成功的回调
         */
        void onSuccess(BaseData baseData, T data);

        /**
         * 请求失败的回调
         */
        void onFailed(int code, String msg);
    }

    /**
     * 我的信息
     */
    public void getUserInfo(final Context context, final ResultCallback callback) {
        // Sends no parameters of its own and parses the data field as UserInfo.
        HttpController.doGet(context, APIs.USER_INFO,  new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<UserInfo>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 获取联运配置
     */
    public void getAppInfo(final Context context, final ResultCallback callback) {
        // Parses the data field as AppInfoBean; other methods later read the app id from the
        // cached app info.
        HttpController.doGetWithoutDeviceId(context, APIs.APP_INFO, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<AppInfoBean>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * Fetches switch settings as a SwitchBean, with no parameters.
     */
    public void getSwitch(final Context context, final ResultCallback callback) {
        HttpController.doGetWithoutDeviceId(context, APIs.SWITCH_INIT, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<SwitchBean>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 游戏公告
     */
    public void getGameNotice(final Context context, final ResultWithOtherParamsCallback callback) {
        // The empty map is passed on purpose to reach the overload that takes parameters; data is
        // parsed as a list of NoticeBean and given to the two-argument onSuccess with the
        // envelope.
        Map<String, String> params = new HashMap<>();
        HttpController.doGetWithoutDeviceId(context, APIs.GAME_NOTICE, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<List<NoticeBean>>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 用户公告
     */
    public void getUserNotice(final Context context, final ResultWithOtherParamsCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Token and uid come from the cache at call time, so this request carries whatever session
        // is cached then.
        params.put("token", CacheHelper.getCache().getToken(context));
        params.put("uid", CacheHelper.getCache().getUid());
        HttpController.doGet(context, APIs.USER_NOTICE, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<List<NoticeBean>>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 白名单请求
     */
    public void getWhiteList(final Context context, String account, final ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the account name is sent; the answer is parsed as PublicBean.
        params.put("username", account);
        HttpController.doGet(context, APIs.WHITE_LIST, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<PublicBean>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 注册
     */
    public void register(final Context context, String account, String password, final ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account);
        params.put("password", password);
        // online_time is reset to "0" when isNextDay reports a new day; otherwise it is the stored
        // count under "h5sdk_online_time", defaulting to 0. For example, a stored 3600 on the same
        // day sends "3600".
        if (GameHelper.getGameHelper().isNextDay(context)) {
            params.put("online_time", "0");
        } else {
            params.put("online_time", "" + SPUtil.get(context, "h5sdk_online_time", 0));
        }
        HttpController.doPost(context, APIs.REGISTER, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 注册并实名
     */
    public void accountRegister(final Context context, String account, String password, String idCard, String realName, final ResultCallback callback) {
        // Same as register but also sends the real name and id card, on a separate endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", account);
        params.put("password", password);
        params.put("realname", realName);
        params.put("idcard", idCard);
        // Same online_time rule as in register: "0" on a new day, otherwise the stored value.
        if (GameHelper.getGameHelper().isNextDay(context)) {
            params.put("online_time", "0");
        } else {
            params.put("online_time", "" + SPUtil.get(context, "h5sdk_online_time", 0));
        }
        HttpController.doPost(context, APIs.ACCOUNTREGISTER, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 帐号登陆
     */
    public void login(final Context context, String account, String password, final ResultCallback callback) {
        // Parameters and online_time rule match register; only the endpoint differs.
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("password", password);
        if (GameHelper.getGameHelper().isNextDay(context)) {
            params.put("online_time", "0");
        } else {
            params.put("online_time", "" + SPUtil.get(context, "h5sdk_online_time", 0));
        }
        HttpController.doPost(context, APIs.ACCOUNT_LOGIN, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 自动登陆
     */
    public void autoLogin(final Context context, final ResultCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Uid, username and token come from stored preferences, each defaulting to "", so with
        // nothing stored the request still goes out with empty values.
        params.put("uid", SPUtil.get(context, "h5sdk_uid", ""));
        params.put("username", SPUtil.get(context, "h5sdk_username", ""));
        params.put("token", SPUtil.get(context, "h5sdk_token", ""));
        // Same online_time rule as the other login calls.
        if (GameHelper.getGameHelper().isNextDay(context)) {
            params.put("online_time", "0");
        } else {
            params.put("online_time", "" + SPUtil.get(context, "h5sdk_online_time", 0));
        }
        HttpController.doPost(context, APIs.AUTO_LOGIN, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 提交实名信息
     */
    public void bindIdCard(final Context context, String idCard, String realName, final ResultCallback<Object> callback) {
        // The cached token identifies the user; the keys here are id_card and real_name, unlike
        // the idcard and realname used by the register calls.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_card", idCard);
        params.put("real_name", realName);
        params.put("token", CacheHelper.getCache().getToken(context));
        // HttpCallback takes a lambda here; the payload type is Object, so Gson yields maps, lists
        // or primitives.
        HttpController.doPost(context, APIs.REAL_NAME, params, result -> {
            parseData(result, new TypeToken<Object>() {
            }.getType(), callback);
        });
    }

    /**
     * 发送验证码
     */
    public void sendSMS(final Context context, String phone, String type, String areaCode, final ResultCallback callback) {
        // The type value is passed through unchanged, and data, if present, is parsed as BaseData.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("type", type);
        params.put("area_code", areaCode);
        HttpController.doGet(context, APIs.SEND_SMS, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<BaseData>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 获取图片
     */
    public void getImageBitmap(String url, final ResultCallback callback) {
        // Skips parseData entirely: a non-null Bitmap goes straight to onSuccess, and null becomes
        // onFailed(-1, "Bitmap data is Null"). No Context is needed.
        HttpController.getImageBitmap(url, new HttpUtil.HttpCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap obj) {
                if (obj != null) {
                    callback.onSuccess(obj);
                } else {
                    callback.onFailed(-1, "Bitmap data is Null");
                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindPhone(final Context context, String phoneNumber, String smsCode, final ResultCallback callback) {
        // Sends the phone number and SMS code as given; sending the code is left to sendSMS.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("code", smsCode);
        HttpController.doGet(context, APIs.BIND_PHONE, params, result -> {
            parseData(result, new TypeToken<BaseData>() {
            }.getType(), callback);
        });
    }

    public void minTask(final Context context, final ResultCallback<MinTaskBean> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The auth key is sent with an empty string value.
        params.put("auth", "");
        HttpController.doGet(context, APIs.MIN_TASK, params, result -> {
            parseData(result, new TypeToken<MinTaskBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 获取红包等级信息
     */
    public void getRedPacketLevel(final Context context, GameRoleInfo roleInfo, final ResultCallback<UserLevelBean> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The role info must be non-null; its VIP level is turned into a string, so 5 is sent as
        // "5".
        params.put("sid", roleInfo.getServerID());
        params.put("role", roleInfo.getGameRoleID());
        params.put("vip_level", "" + roleInfo.getVipLevel());
        HttpController.doGet(context, APIs.USER_LEVEL, params, result -> {
            parseData(result, new TypeToken<UserLevelBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 创建H5SDK的游戏订单
     */
    public void createOrder(final Context context, String authCode, String payChannel, String ticketCode, String payPwd, GameRoleInfo roleInfo, OrderInfo orderInfo, final ResultCallback<CreateOrderResult> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Token and app id come from the cache, so the cached app info must be set before this is
        // called or the lookup fails.
        params.put("auth", CacheHelper.getCache().getToken(context));
        params.put("appid", CacheHelper.getCache().getAppInfo().getAppid());
        params.put("pay_money", "" + orderInfo.getAmount());
        params.put("server_id", roleInfo.getServerID());
        params.put("pay_type", authCode);
        params.put("pay_way_num", payChannel);
        params.put("out_orderid", orderInfo.getcPOrderID());
        params.put("goods_name", orderInfo.getProductName());
        params.put("param", orderInfo.getExtrasParams());
        // sec_pwd is added only for channel "1"; other channels leave it out. A null payChannel
        // throws here, before any request is sent.
        if (payChannel.equals("1")) {
            params.put("sec_pwd", payPwd);
        }
        // ticketCode is stored as given, so a null becomes a null entry in the map.
        params.put("ticket_id", ticketCode);
        params.put("product_id", orderInfo.getProductID());
        HttpController.doGet(context, APIs.CREATE_ORDER, params, result -> {
            parseData(result, new TypeToken<CreateOrderResult>() {
            }.getType(), callback);
        });
    }

    /**
     * 创建VIP购买订单--微信
     */
    public void createVipOrderWx(final Context context, String productID, String payWay, final ResultCallback<CreateVipOrderResult> callback) {
        // Shares its endpoint with createVipOrderAli; the two differ only in the result type the
        // data field is parsed into.
        Map<String, String> params = new HashMap<String, String>();
        params.put("goods", productID);
        params.put("pay_way", payWay);
        params.put("token", CacheHelper.getCache().getToken(context));
        params.put("request_type", "android");
        HttpController.doGet(context, APIs.CREATE_VIP_ORDER, params, result -> {
            parseData(result, new TypeToken<CreateVipOrderResult>() {
            }.getType(), callback);
        });
    }

    /**
     * 创建VIP购买订单--支付宝
     */
    public void createVipOrderAli(final Context context, String productID, String payWay, final ResultCallback<CreateOrderResult> callback) {
        // Same request as createVipOrderWx, but the data field is parsed as CreateOrderResult.
        Map<String, String> params = new HashMap<String, String>();
        params.put("goods", productID);
        params.put("pay_way", payWay);
        params.put("token", CacheHelper.getCache().getToken(context));
        params.put("request_type", "android");
        HttpController.doGet(context, APIs.CREATE_VIP_ORDER, params, result -> {
            parseData(result, new TypeToken<CreateOrderResult>() {
            }.getType(), callback);
        });
    }

    /**
     * H5SDK支付结果查询
     */
    public void queryOrder(final Context context, String orderID, final ResultCallback<BaseData> callback) {
        // Only the order id is sent; data, if present, is parsed as BaseData.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderID);
        HttpController.doGet(context, APIs.QUERY_ORDER, params, result -> {
            parseData(result, new TypeToken<BaseData>() {
            }.getType(), callback);
        });
    }

    /**
     * 用户信息上报
     */
    public void reportUserRoleInfo(final Context context, GameRoleInfo roleInfo, final ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("gid", SDKConfig.getConfig().getAppId());
        params.put("uid", CacheHelper.getCache().getUid());
        params.put("token", CacheHelper.getCache().getToken(context));
        // ts is in milliseconds, while start_time, create_time and level_time below are in
        // seconds.
        params.put("ts", "" + System.currentTimeMillis());
        params.put("cur_level", "" + roleInfo.getGameRoleLevel());
        params.put("report_level", roleInfo.getReportLevel());
        // The role's server start time must be a decimal millisecond string; "123456789000"
        // becomes "123456789". A non-numeric or null value throws NumberFormatException to the
        // caller before any request is made.
        params.put("start_time", "" + Long.parseLong(roleInfo.getServerStartTime()) / 1000L);
        params.put("sid", roleInfo.getServerID());
        params.put("role", roleInfo.getGameRoleID());
        params.put("s_name", roleInfo.getServerName());
        params.put("role_name", roleInfo.getGameRoleName());
        // Same millisecond-to-second conversion as start_time, with the same failure on
        // non-numeric input.
        params.put("create_time", "" + Long.parseLong(roleInfo.getCreateRoleTime()) / 1000L);
        params.put("level_time", "" + System.currentTimeMillis() / 1000L);
        HttpController.doGet(context, APIs.REPORT_ROLE_INFO, params, result -> {
            parseData(result, new TypeToken<Object>() {
            }.getType(), callback);
        });
    }

    /**
     * 获取用户账号状态
     */
    public void getAccountState(final Context context, final ResultCallback callback) {
        // The cached token is sent as auth, and the answer is parsed as PublicBean.
        HashMap<String, String> params = new HashMap<>();
        params.put("auth", CacheHelper.getCache().getToken(context));
        HttpController.doGet(context, APIs.CHECK_ACCOUNT_STATE, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<PublicBean>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 友盟一键登录
     */
    public void umengOneClickLogin(final Context context, String token, final ResultCallback callback) {
        // The token argument is the one-click login token, not the cached session token; the
        // response goes through parseDataReturnPhone.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SDKConfig.getConfig().getAppId());
        params.put("token", token);
        HttpController.doPost(context, APIs.UMENG_ONECLICK_LOGIN, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseDataReturnPhone(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 与 parseData 相同，但 code 为 114 时把手机号交给 onFailed
     */
    private void parseDataReturnPhone(String result, Type type, ResultCallback callback) {
        // Differs from parseData in three ways. On code 114 the string passed as msg to onFailed
        // is baseData.phone, not the message. That failure is not logged. A plain callback whose
        // data cannot be parsed gets onSuccess(null) with no stack trace printed.
        try {
            Gson gson = new Gson();
            BaseData baseData = gson.fromJson(result, new TypeToken<BaseData>() {
            }.getType());
            if (baseData.code != 1) {
                // Callers must read the second onFailed argument as a phone number when the code
                // is 114.
                if (baseData.code == 114) {
                    callback.onFailed(baseData.code, baseData.phone);
                } else {
                    LogUtils.e("HTTP_RESULT_ERR", "result:" + result + ", e:" + baseData.msg);
                    callback.onFailed(baseData.code, baseData.msg);
                }
            } else {
                if (result.contains("\"data\"")) {
                    if (callback instanceof ResultWithOtherParamsCallback) {
                        ResultWithOtherParamsCallback finalCallback = (ResultWithOtherParamsCallback) callback;
                        finalCallback.onSuccess(baseData, gson.fromJson(new JSONObject(result).get("data").toString(), type));
                    } else {
                        Object data = null;
                        try {
                            // Parse failure here is dropped silently, so onSuccess receives null.
                            data = gson.fromJson(new JSONObject(result).get("data").toString(), type);
                        } catch (Exception e) {
                        }
                        callback.onSuccess(data);
                    }
                } else {
                    callback.onSuccess(baseData);
                }
            }
        } catch (Exception e) {
            LogUtils.e("HTTP_RESULT_ERR", "data:" + result + ", e:" + e.getMessage());
            callback.onFailed(-1, e.getMessage());
        }
    }

    /**
     * 查询设备封禁状态
     */
    public void getDeviceBanned(final Context context, final ResultCallback callback) {
        // Sends no parameters and parses the answer as PublicBean.
        HttpController.doGet(context, APIs.DEVICE_BANNED, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<PublicBean>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 自定义事件
     */
    public void gameEvent(final Context context, String eventCode, String eventParam, GameRoleInfo roleInfo, final ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("event_code", eventCode);
        params.put("event_params", eventParam);
        params.put("gid", SDKConfig.getConfig().getAppId());
        params.put("role_id", roleInfo.getGameRoleID());
        params.put("role_name", roleInfo.getGameRoleName());
        params.put("server_id", roleInfo.getServerID());
        params.put("server_name", roleInfo.getServerName());
        // Server start and role creation times are converted from milliseconds to seconds as in
        // reportUserRoleInfo, and throw the same way on non-numeric strings.
        long startTime = Long.parseLong(roleInfo.getServerStartTime()) / 1000L;
        params.put("start_time", "" + startTime);
        long createTime = Long.parseLong(roleInfo.getCreateRoleTime()) / 1000L;
        params.put("create_time", "" + createTime);
        params.put("ts", "" + System.currentTimeMillis());
        params.put("uid", CacheHelper.getCache().getUid());
        // The signature is computed from the map as it stands here, so the auth and token entries
        // added after it are not inputs to it; moving those puts above this line would change the
        // signature.
        String sign = Util.getSignString(params, "YOUR_SIGN_KEY");
        params.put("sign", sign);
        params.put("auth", CacheHelper.getCache().getToken(context));
        params.put("token", CacheHelper.getCache().getToken(context));
        // Uses the send path without common parameters, so the map is sent with only the keys
        // built above.
        HttpController.doGetWithoutCommonPar(context, APIs.GAME_EVENT, params, result -> {
            parseData(result, new TypeToken<Object>() {
            }.getType(), callback);
        });
    }

    /**
     * 手机号注册
     */
    public void phoneRegister(final Context context, String phone, String code, String id_card, String realname, String next, final ResultCallback callback) {
        // The id card goes out under idcard and next is passed through; online_time follows the
        // same new-day rule as the login calls.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("realname", realname);
        params.put("idcard", id_card);
        params.put("next", next);
        if (GameHelper.getGameHelper().isNextDay(context)) {
            params.put("online_time", "0");
        } else {
            params.put("online_time", "" + SPUtil.get(context, "h5sdk_online_time", 0));
        }
        HttpController.doPost(context, APIs.PHONE_REGISTER, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 登录验证注册
     */
    public void phoneRegIdentify(final Context context, String phone, String umToken, String realName, String idCard, final ResultCallback callback) {
        // Unlike phoneRegister, no online_time is sent; the app id and the one-click token
        // identify the request.
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", SDKConfig.getConfig().getAppId());
        params.put("um_token", umToken);
        params.put("phone", phone);
        params.put("realname", realName);
        params.put("idcard", idCard);
        HttpController.doPost(context, APIs.PHONE_REGISTER_IDENTIFY, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 上报信息校验
     */
    public void reportCheck(final Context context, String event, String payMoney, final ResultCallback<ReportJudgeBean> callback) {
        // The signature covers gid, uid, channel, event and time, with time in seconds, using the
        // key from SDKConfig.
        Map<String, String> params = new HashMap<>();
        params.put("gid", SDKConfig.getConfig().getAppId());
        params.put("uid", CacheHelper.getCache().getUid());
        params.put("channel", AnalysisHelper.getInstance().getChannelID(context));
        params.put("event", event);
        params.put("time", "" + System.currentTimeMillis() / 1000L);
        String sign = Util.getSignString(params, SDKConfig.getConfig().getTgKey());
        params.put("sign", sign);
        // pay_money is added after signing, so it is not among the signature's inputs.
        params.put("pay_money", payMoney);
        HttpController.doGetWithoutCommonPar(context, APIs.REPORT_CHECK, params, result -> {
            parseData(result, new TypeToken<ReportJudgeBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 上报设置
     */
    public void reportSetting(final Context context, final ResultCallback<ReportCheckSetting> callback) {
        // Signed like reportCheck but without uid, event or pay_money; the answer is parsed as
        // ReportCheckSetting.
        Map<String, String> params = new HashMap<>();
        params.put("gid", SDKConfig.getConfig().getAppId());
        params.put("channel", AnalysisHelper.getInstance().getChannelID(context));
        params.put("time", "" + System.currentTimeMillis() / 1000L);
        String sign = Util.getSignString(params, SDKConfig.getConfig().getTgKey());
        params.put("sign", sign);
        HttpController.doGetWithoutCommonPar(context, APIs.REPORT_SETTING, params, result -> {
            parseData(result, new TypeToken<ReportCheckSetting>() {
            }.getType(), callback);
        });
    }

    /**
     * 密码安全检测，忘记密码
     */
    public void checkPwdSafe(final Context context, String verify, CheckPwdBean checkPwdBean, String idcard, String code, String phone, final ResultCallback<CheckPwdBean> callback) {
        // The id card argument is sent as answer and the SMS code as phoneCode; uid and next come
        // from the passed bean, and checkPwdBean must be non-null.
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("uid", "" + checkPwdBean.getUid());
        params.put("next", checkPwdBean.getCheckNext());
        params.put("answer", idcard);
        params.put("phoneCode", code);
        params.put("phone", phone);
        HttpController.doPost(context, APIs.CHECK_SAFE_TYPE, params, result -> {
            parseData(result, new TypeToken<CheckPwdBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 检测支付密码
     */
    public void checkPayCode(final Context context, String payPwd, final ResultCallback<Object> callback) {
        // Sends the payment password as sec_pwd, with Object as the payload type.
        Map<String, String> params = new HashMap<>();
        params.put("sec_pwd", payPwd);
        HttpController.doGet(context, APIs.CHECK_PAY_CODE, params, result -> {
            parseData(result, new TypeToken<Object>() {
            }.getType(), callback);
        });
    }

    /**
     * 获取手机验证码,修改密码
     */
    public void getSmsCode(final Context context, String phone, String next, final ResultCallback<Object> callback) {
        // next is sent as prefix, code is sent empty, and source is fixed to "modifypwd".
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", "");
        params.put("prefix", next);
        params.put("source", "modifypwd");
        HttpController.doPost(context, APIs.SEND_SMS_CODE, params, result -> {
            parseData(result, new TypeToken<Object>() {
            }.getType(), callback);
        });
    }

    /**
     * 更改密码
     */
    public void changePassword(final Context context, String uid, String next, String pwd, String repwd, final ResultCallback<CheckPwdBean> callback) {
        // Both password fields are passed through as given; nothing here checks that they match.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("password", pwd);
        params.put("repassword", repwd);
        params.put("next", next);
        HttpController.doPost(context, APIs.CHANGE_PASSWORD, params, result -> {
            parseData(result, new TypeToken<CheckPwdBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 检查用户名
     */
    public void checkUsername(final Context context, String username, final ResultCallback<CheckPwdBean> callback) {
        // The answer is parsed as CheckPwdBean, the same type used by the password-reset steps.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        HttpController.doPost(context, APIs.CHECK_USERNAME, params, result -> {
            parseData(result, new TypeToken<CheckPwdBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 获取我的平台币
     */
    public void coinList(final Context context, final ResultCallback<List<CoinBean>> callback) {
        // The app id comes from the cached app info, unlike payFlatformGame, which takes it from
        // SDKConfig.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", CacheHelper.getCache().getAppInfo().getAppid());
        HttpController.doGet(context, APIs.COIN_LIST, params, result -> {
            parseData(result, new TypeToken<List<CoinBean>>() {
            }.getType(), callback);
        });
    }

    /**
     * 游戏内调用充值
     */
    public void payFlatformGame(final Context context, String orderNumber, OrderInfo orderInfo, GameRoleInfo roleInfo, final ResultCallback<Object> callback) {
        // The orderNumber argument is sent under sec_pwd, and ticket_id is always an empty string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", CacheHelper.getCache().getToken(context));
        params.put("server_id", roleInfo.getServerID());
        params.put("pay_money", "" + orderInfo.getAmount());
        params.put("goods_name", orderInfo.getProductName());
        params.put("out_orderid", orderInfo.getcPOrderID());
        params.put("param", orderInfo.getExtrasParams());
        params.put("appid", SDKConfig.getConfig().getAppId());
        params.put("ticket_id", "");
        params.put("sec_pwd", orderNumber);
        HttpController.doGet(context, APIs.PLATFORM_GAME_PAY, params, result -> {
            parseData(result, new TypeToken<Object>() {
            }.getType(), callback);
        });
    }

    /**
     * 获取代金券列表
     */
    public void couponList(final Context context, final ResultCallback<List<CouponBean>> callback) {
        // The token comes from the cache, and the list is parsed as CouponBean entries.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", CacheHelper.getCache().getToken(context));
        HttpController.doGet(context, APIs.COUPON_LIST, params, result -> {
            parseData(result, new TypeToken<List<CouponBean>>() {
            }.getType(), callback);
        });
    }

    /**
     * 游戏内发放奖励
     */
    public void reward(final Context context, final ResultCallback<List<RewardBean>> callback) {
        // Server id, role name and role id come from the cached role info, so a role must be
        // cached before this call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", CacheHelper.getCache().getToken(context));
        params.put("appid", CacheHelper.getCache().getAppInfo().getAppid());
        params.put("sid", CacheHelper.getCache().getGameRoleInfo().getServerID());
        params.put("role_name", CacheHelper.getCache().getGameRoleInfo().getGameRoleName());
        params.put("role_id", CacheHelper.getCache().getGameRoleInfo().getGameRoleID());
        HttpController.doGet(context, APIs.REWARD, params, result -> {
            parseData(result, new TypeToken<List<RewardBean>>() {
            }.getType(), callback);
        });
    }

    /**
     * 手机验证码校验
     */
    public void phoneCodeCheck(final Context context, String phone, String code, String type, final ResultCallback<PhoneCodeCheckBean> callback) {
        // Phone, code and type are passed through unchanged, and the answer is parsed as
        // PhoneCodeCheckBean.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("type", type);
        HttpController.doPost(context, APIs.PHONE_CODE_CHECK, params, result -> {
            parseData(result, new TypeToken<PhoneCodeCheckBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 获取首页信息
     */
    public void getHomeInfo(final Context context, final ResultCallback<HomeInfoBean> callback) {
        // Posts an empty map; the answer is parsed as HomeInfoBean.
        HashMap<String, String> params = new HashMap<>();
        HttpController.doPost(context, APIs.HOME_INFO, params, result -> {
            parseData(result, new TypeToken<HomeInfoBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 验证码登录
     */
    public void phoneLogin(final Context context, String phone, String code, final ResultCallback callback) {
        // Phone and SMS code login, with the same online_time rule as the other login calls.
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        if (GameHelper.getGameHelper().isNextDay(context)) {
            params.put("online_time", "0");
        } else {
            params.put("online_time", "" + SPUtil.get(context, "h5sdk_online_time", 0));
        }
        HttpController.doPost(context, APIs.PHONE_LOGIN, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<LoginResult>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 修改游戏支付密码
     */
    public void updateCoinPwd(final Context context, String next, String pwd, String repwd, final ResultCallback<Object> callback) {
        // next goes out under checkNext, and both new-password fields are passed through as given.
        Map<String, String> params = new HashMap<>();
        params.put("checkNext", next);
        params.put("new_password", pwd);
        params.put("again_password", repwd);
        HttpController.doPost(context, APIs.UPDATE_PAY_PWD, params, result -> {
            parseData(result, new TypeToken<Object>() {
            }.getType(), callback);
        });
    }

    /**
     * The same value fills both password fields, so they always match; the endpoint differs from
     * the one updateCoinPwd uses.
     */
    public void setCoinPwd(final Context context, String pwd, final ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("new_password", pwd);
        params.put("again_password", pwd);
        HttpController.doPost(context, APIs.UPDATE_USER_PAY_PWD, params, new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String obj) {
                parseData(obj, new TypeToken<Object>() {
                }.getType(), callback);
            }
        });
    }

    /**
     * 校验手机号与验证码
     */
    public void checkUser(final Context context, String next, String lastCode, final ResultCallback<UpdateCoinPwdBean> callback) {
        // The argument named next is sent as phone, and lastCode is sent as code.
        Map<String, String> params = new HashMap<>();
        params.put("phone", next);
        params.put("code", lastCode);
        HttpController.doPost(context, APIs.CHECK_USER, params, result -> {
            parseData(result, new TypeToken<UpdateCoinPwdBean>() {
            }.getType(), callback);
        });
    }

    /**
     * 检测账号可用性
     */
    public void checkAccount(final Context context, String account, String phone, final ResultCallback<BaseData> callback) {
        // Sends the username and phone together; data, if present, is parsed as BaseData.
        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("phone", phone);
        HttpController.doGet(context, APIs.USER_ACCOUNT_CHECK, params, result -> {
            parseData(result, new TypeToken<BaseData>() {
            }.getType(), callback);
        });
    }
}
