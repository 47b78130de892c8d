/*
 * A lazily created singleton over its own WelfareController, used for account checks and for
 * refreshing the cached user info. Both checks send the same request: one with the account and an
 * empty phone, the other with an empty account and the phone.
 */
package com.lanrenia.welfareh5sdk.api;

import android.content.Context;

import com.lanrenia.welfareh5sdk.data.http.UserInfo;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.net.WelfareController;

public class WelfateApi {
    private static WelfateApi instance;
    private final WelfareController controller = new WelfareController();

    private WelfateApi() {
    }

    public static WelfateApi getApi() {
        if (null == instance) {
            instance = new WelfateApi();
        }
        return instance;
    }

    /**
     * 查询账号状态：成功表示账号可注册，错误码 2 表示已注册，3 表示已封禁
     */
    public void checkAccountState(Context context, String account, WelfareController.ResultCallback callback) {
        controller.checkAccount(context, account, "", callback);
    }

    /**
     * 查询手机号状态：与 checkAccountState 相同的读法
     */
    public void checkPhoneState(Context context, String phone, WelfareController.ResultCallback callback) {
        controller.checkAccount(context, "", phone, callback);
    }

    public void updateUserInfo() {
        // Uses the activity cached by init. Success replaces the cached UserInfo, and a failure
        // leaves the earlier value in place.
        controller.getUserInfo(CacheHelper.getCache().getCurrentActivity(), new WelfareController.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                CacheHelper.getCache().setmUserInfo(data);
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }
}
