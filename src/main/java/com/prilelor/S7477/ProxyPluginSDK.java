/*
 * Bridges the host framework (JyslSDK, PrileLorConfig, DcHttp) to the WelfareH5SDK channel SDK
 * through one lazily created instance. initChannelSDK must run before the other channel calls: it
 * starts channel init and registers the logout, exit, login and pay notifiers, and each outcome is
 * passed on as a numbered result to JyslSDK's result callback. Login goes from login() to the
 * channel, then the login notifier sends the channel token to the server in loginVerifyToken,
 * whose reply fills the shared PrileLorConfig statics and mUid. Payment first creates an order on
 * the server in localpay and then hands it to the channel in SdkPay, while the role methods report
 * role data with a flag.
 */
package com.prilelor.S7477;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dcproxy.framework.DcInit;
import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.funHttp.httputil.BaseJsonResponse;
import com.dcproxy.framework.funHttp.httputil.DcHttp;
import com.dcproxy.framework.funHttp.httputil.HttpContract;
import com.dcproxy.framework.httpcontroller.PartnerController;
import com.dcproxy.framework.plugin.DcPublicPlugin;
import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.DcToast;
import com.dcproxy.framework.util.MessageService;
import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.framework.util.StringUtil;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.S7477.plugin.ProxyPayPlugin;
import com.google.gson.Gson;
import com.lanrenia.welfareh5sdk.api.WelfareH5SDK;
import com.lanrenia.welfareh5sdk.data.GameRoleInfo;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.OrderInfo;
import com.lanrenia.welfareh5sdk.listener.ExitNotifier;
import com.lanrenia.welfareh5sdk.listener.InitListener;
import com.lanrenia.welfareh5sdk.listener.LoginNotifier;
import com.lanrenia.welfareh5sdk.listener.LogoutNotifier;
import com.lanrenia.welfareh5sdk.listener.PayNotifier;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.utils.PermissionUtil;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyPluginSDK{

    private String TAG = "7477-9130";
    /**
     * Created on first call to getInstance and then reused, so every caller shares the same mUid,
     * mAccount and mActivity.
     */
    private static ProxyPluginSDK instance;
    /**
     * Set only after server login verification succeeds; localpay sends it as the user id for
     * order creation.
     */
    private String mUid;
    private String mAccount;
    private String Da_appId = "";
    private String Da_appKey = "";
    /**
     * Activity handed to the channel SDK; refreshed from JyslSDK in initChannelSDK, onCreate and
     * InitSDK, and null until one of them runs.
     */
    private Activity mActivity;

    private ProxyPluginSDK() {
    }

    public static ProxyPluginSDK getInstance() {
        if (null == instance) {
            instance = new ProxyPluginSDK();
        }
        return instance;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DcLogUtil.d(TAG, "onRequestPermissionsResult");
        // Forwards the permission result so the channel SDK can finish any permission request it
        // started on mActivity.
        PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
    }

    public void applicationOnCreate(Context app) {

    }

    public void initChannelSDK() {

        // Captured before init so that the later channel calls made by the lifecycle methods, pay
        // and role reporting have an Activity.
        mActivity = JyslSDK.getInstance().getActivity();
        WelfareH5SDK.getSDK().init(mActivity, new InitListener() {
            @Override
            public void onFailed(int code, String msg) {
                DcLogUtil.d(TAG, "init fail" + msg);
                // Marks init as failed, then reports result code 2 to the host with the same game
                // info that success sends with code 1.
                PrileLorConfig.getInstance().setIsInit(false);
                JSONObject gameInfo = new JSONObject();
                try {
                    gameInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
                    gameInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
                    gameInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
                    // Falls back to an empty package name when JYSL_GAME_PKG is not configured.
                    gameInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));
                    // A JSONException from any put skips this callback, so the host gets no init
                    // result at all in that case.
                    JyslSDK.getInstance().getResultCallback().onResult(2, gameInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess() {
                DcLogUtil.d(TAG, "init success");
                // Setting the flag before the callback lets the host's result handler already see
                // the SDK as initialised.
                PrileLorConfig.getInstance().setIsInit(true);
                JSONObject gameInfo = new JSONObject();
                try {
                    gameInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
                    gameInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
                    gameInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
                    gameInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));
                    JyslSDK.getInstance().getResultCallback().onResult(1, gameInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Logout started from inside the channel ends here; like logout() it sends result code 7
        // and clears the login flag.
        YXNotifier.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onFailed(String errMsg) {
                DcLogUtil.e(TAG, "logout fail " + errMsg);
            }

            @Override
            public void onSuccess() {
                DcLogUtil.e(TAG, "logout start");
                JyslSDK.getInstance().getResultCallback().onResult(7, null);
                // Game_Type defaults to "h5" when unset, so unless the config names another type a
                // new login is started right after logout.
                String Game_Type = PlatformConfig.getInstance().getData("Game_Type", "h5");
                PrileLorConfig.getInstance().setIsLogin(false);
                if (Game_Type.equals("h5")) {
                    login();
                }
            }
        });

        // Both exit callbacks are empty, so the exit that onBackPressed asks for leaves no trace
        // in this class.
        YXNotifier.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
            }
        });

        YXNotifier.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onFailed(String error) {
                DcLogUtil.e(TAG, "onFailed() called with: errMsg = [" + error + "]");
            }

            @Override
            public void onSuccess(LoginBean userInfo) {
                Log.d(TAG, "onSuccess() called with: userInfo = [" + new Gson().toJson(userInfo) + "]");
                // The TreeMap keeps the keys in ascending order, so the request parameters come
                // out as token, uid, username whatever order they are put in.
                SortedMap<String, String> loginParams = new TreeMap<String, String>();
                loginParams.put("token", userInfo.getAuth());
                loginParams.put("uid", userInfo.getUid());
                loginParams.put("username", userInfo.getUsername());
                // The channel login alone does not log the user in here; the login flag is set
                // only once the server accepts this token.
                loginVerifyToken(loginParams);
            }
        });

        YXNotifier.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onFailed(String outOrderId, String orderId, String message) {
                // Each pay outcome sends a fixed message with its own result code: 11 for failure,
                // 13 for cancel and 9 for success; the order ids are not passed on.
                JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
            }

            @Override
            public void onCancel(String outOrderId) {
                JyslSDK.getInstance().getResultCallback().onResult(13, StringUtil.toJSON("{msg:'支付取消'}"));
            }

            @Override
            public void onSuccess(String outOrderId, String orderId, String payway) {
                JyslSDK.getInstance().getResultCallback().onResult(9, StringUtil.toJSON("{msg:'支付成功'}"));
            }
        });
    }

    /**
     * Posts the channel login fields to the auth-login endpoint; only a JSON object reply
     * completes the login, while a JSON array reply is ignored.
     */
    private void loginVerifyToken(SortedMap<String, String> sortedMap) {
        DcHttp.url(HttpContract.SDK_AUTHLOGIN).param(sortedMap).post(new BaseJsonResponse() {
            @Override
            public void onComplete() {
                // 请求完成
            }
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // 请求返回一个正常数组
            }
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                // 请求正常返回一个json
                DcLogUtil.d("loginVerifyToken", "onSuccess data: " + jsonObject);
                Activity activity = JyslSDK.getInstance().getActivity();
                // The reply is handled on the UI thread, so the shared statics and the login flag
                // change there and not on the HTTP callback thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The framework gets the raw reply before any field is read, so it
                            // still receives it even when a required field is missing below.
                            DcPublicPlugin.getInstance().loginSuccessData(jsonObject);

                            // getString throws when user_id or token is absent, which jumps to the
                            // catch and leaves the login flag false; username uses optString and
                            // becomes empty instead.
                            PrileLorConfig.sUid = jsonObject.getString("user_id");
                            PrileLorConfig.sAccount = jsonObject.getString("user_id");
                            PrileLorConfig.sNewUid = jsonObject.getString("user_id");
                            PrileLorConfig.sToken = jsonObject.getString("token");
                            PrileLorConfig.sUserName = jsonObject.optString("username");

                            mUid = PrileLorConfig.sUid;
                            mAccount = PrileLorConfig.sAccount;

                            // Only set after all required fields are stored, so a true flag means
                            // the uid and token statics are filled.
                            PrileLorConfig.getInstance().setIsLogin(true);
                            MessageService.getConnet(JyslSDK.getInstance().getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onFail(JSONObject error) {
                // 请求失败
                String msg = "";
                // A null error or one without "msg" leaves the logged message empty rather than
                // throwing.
                if (error != null && error.has("msg")) {
                    msg = error.optString("msg");
                }
                DcLogUtil.e("loginVerifyToken", "onFaile msg: " + msg);
                String Game_Type = PlatformConfig.getInstance().getData("Game_Type", "h5");
                // For the default "h5" game type a failed verification reopens the channel login,
                // so the user is asked again instead of being left logged out.
                if (Game_Type.equals("h5")) {
                    login();
                }
            }
            @Override
            public void onMessage(String msg) {
                // 请求完成状态提示信息
                DcToast.showMessage(JyslSDK.getInstance().getActivity(), msg);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        mActivity = JyslSDK.getInstance().getActivity();
    }

    public void InitSDK() {
        mActivity = JyslSDK.getInstance().getActivity();
        // Starts the framework's own init sequence; channel init happens in initChannelSDK.
        DcInit.getInstance().beginInit();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onPause() {
        // The lifecycle forwards are skipped while mActivity is still null, i.e. before onCreate,
        // InitSDK or initChannelSDK has run.
        if (null != mActivity) {
            WelfareH5SDK.getSDK().onPause(mActivity);
        }
    }

    public void onResume() {
        if (null != mActivity) {
            WelfareH5SDK.getSDK().onResume(mActivity);
        }
    }

    public void onDestroy() {
        if (null != mActivity) {
            WelfareH5SDK.getSDK().onDestroy(mActivity);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded without a check so the channel SDK sees every activity result.
        WelfareH5SDK.getSDK().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onBackPressed() {
        // Always returns false after asking the channel to exit.
        WelfareH5SDK.getSDK().exit(mActivity);
        return false;
    }

    public void login() {
        DcLogUtil.d(TAG, "login up");
        // The result arrives through the LoginNotifier set in initChannelSDK, not through a return
        // value.
        WelfareH5SDK.getSDK().login();

    }

    public void logout() {
        DcLogUtil.e(TAG, "logout start");
        // The host is told of the logout and the flag cleared before the channel logout is
        // requested, so this happens even if the channel logout later fails.
        JyslSDK.getInstance().getResultCallback().onResult(7, null);
        PrileLorConfig.getInstance().setIsLogin(false);
        WelfareH5SDK.getSDK().logout(mActivity);
    }

    public void localpay(final DcPayParam dcPayParam) {
        // Asks the server for an order id first; the channel payment starts only from the success
        // callback.
        ProxyPayPlugin.payOrderId(JyslSDK.getInstance().getActivity(), mUid + "", dcPayParam, new PartnerController.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                dcPayParam.setOrderID(data.optString("orderId"));
                // A missing payType counts as 1; types 2 and 3 stop here with no channel call, and
                // any other value, e.g. 1 or 4, goes on to SdkPay.
                int payType = data.optInt("payType", 1);
                DcLogUtil.d(TAG, "payType = " + payType);
                switch (payType) {
                    case 2:
                    case 3:
                        break;
                    default:
                        SdkPay(dcPayParam);
                        break;
                }
            }

            @Override
            public void onFaile(String msg) {
                // Order creation failure sends result code 11 with the same payment-failed message
                // the channel pay notifier uses.
                JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
            }

        });
    }

    public void SdkPay(final DcPayParam dcPayParam) {
        try {
            GameRoleInfo gameRole = new GameRoleInfo();
            gameRole.setServerID(dcPayParam.getServerId());
            gameRole.setServerName(dcPayParam.getServerName());
            // Server start time and role creation time are both filled with the current time in
            // milliseconds, as DcPayParam supplies neither here.
            gameRole.setServerStartTime(System.currentTimeMillis() + "");
            gameRole.setGameRoleName(dcPayParam.getRoleName());
            gameRole.setGameRoleID(dcPayParam.getRoleId());
            gameRole.setGameRoleLevel(dcPayParam.getRoleLevel());
            gameRole.setVipLevel(0);
            gameRole.setGameBalance("0");
            gameRole.setPartyName("0");
            gameRole.setCreateRoleTime(System.currentTimeMillis() + "");
            OrderInfo orderInfo = new OrderInfo();
            // Uses the order id that localpay stored from the server reply, so calling SdkPay
            // directly sends whatever order id the parameter already holds.
            orderInfo.setcPOrderID(dcPayParam.getOrderID());
            orderInfo.setProductID(dcPayParam.getProductId());
            orderInfo.setProductName(dcPayParam.getProductName());
            orderInfo.setProductDesc(dcPayParam.getProductDesc());
            orderInfo.setItemTypes("7477");
            orderInfo.setPrice(dcPayParam.getPrice());
            orderInfo.setCount(0);
            // Price is also used as amount while count and exchange rate are 0, so the channel is
            // given only the single price value.
            orderInfo.setAmount(dcPayParam.getPrice());
            orderInfo.setExchangeRate(0);
            orderInfo.setCurrencyCode("CNY");
            orderInfo.setExtrasParams("");
            orderInfo.setPayChannel(7477);
            WelfareH5SDK.getSDK().pay(mActivity, gameRole, orderInfo);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void enterGame() {
        // The flags passed by the three role methods are 3 for entering the game, 1 for role
        // creation and 2 for level-up.
        submitUserInfo(PrileLorConfig.onEnterRoleInfo, 3);
    }

    public void createRole() {
        submitUserInfo(PrileLorConfig.onCreateRoleInfo, 1);
    }

    public void roleUpLevel() {
        submitUserInfo(PrileLorConfig.onLevelUpRoleInfo, 2);
    }

    private void submitUserInfo(DcRoleParam mDcRoleParam, int flag) {
        GameRoleInfo gameRole = new GameRoleInfo();
        // Any flag other than 1, 2 or 3 leaves the current flag at whatever GameRoleInfo has by
        // default.
        switch (flag) {
            case 1:
                gameRole.setCurrentFlag(1);
                break;
            case 2:
                gameRole.setCurrentFlag(2);
                break;
            case 3:
                gameRole.setCurrentFlag(3);
                break;
            default:
                break;
        }
        gameRole.setPartyName("");
        gameRole.setVipLevel(0);
        gameRole.setGameRoleID(mDcRoleParam.getRoleId());
        gameRole.setGameRoleName(mDcRoleParam.getRoleName());
        gameRole.setServerName(mDcRoleParam.getServerName());
        // Both times default to the current time in milliseconds and are overwritten below when
        // the role has a creation time.
        gameRole.setServerStartTime(System.currentTimeMillis() + "");
        gameRole.setCreateRoleTime(System.currentTimeMillis() + "");
        // Empty strings and the literal "null" are treated like a missing value, so the
        // current-time defaults stay.
        if (mDcRoleParam.getRoleCreateTime() != null
                && !mDcRoleParam.getRoleCreateTime().equals("")
                && !mDcRoleParam.getRoleCreateTime().equals("null")) {
            // Appending "000" scales the numeric string by 1000, e.g. 1600000000 becomes
            // 1600000000000, the same scale as the currentTimeMillis default.
            gameRole.setServerStartTime(mDcRoleParam.getRoleCreateTime() + "000");
            gameRole.setCreateRoleTime(mDcRoleParam.getRoleCreateTime() + "000");
        }
        gameRole.setServerID(mDcRoleParam.getServerId());
        gameRole.setGameBalance("0");
        gameRole.setGameRoleLevel(mDcRoleParam.getRoleLevel());
        // Uses mActivity, so reports made before the Activity is captured are passed a null
        // Activity.
        WelfareH5SDK.getSDK().reportRoleData(mActivity, gameRole);
    }

}
