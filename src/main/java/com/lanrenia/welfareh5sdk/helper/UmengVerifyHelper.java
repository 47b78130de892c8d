/*
 * Logs in with the device's own number. CarrierLoginService supplies a login token, and
 * WelfareController sends it to the server. On success, CacheHelper stores the login, GameHelper
 * hands it to the game, and then the listener's onFinish runs. A 114 failure opens
 * IDVerifyFragment in one-click mode on the caller's BaseFragmentActivity, with the returned phone
 * number and the same token; any other failure only shows a toast.
 */
package com.lanrenia.welfareh5sdk.helper;

import android.content.Context;
import android.widget.Toast;

import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.BaseFragmentActivity;
import com.lanrenia.welfareh5sdk.ui.fragment.IDVerifyFragment;

import standin.CarrierLoginService;

/**
 * 本机号码一键登录：运营商给出本机号码的登录凭证，服务器据此登录；号码未注册（114）时先实名注册
 */
public class UmengVerifyHelper {
    private static UmengVerifyHelper instance;
    /**
     * One controller, reused for every request this singleton makes.
     */
    private final WelfareController controller = new WelfareController();

    private UmengVerifyHelper() {
    }

    public static UmengVerifyHelper getInstance() {
        if (null == instance) {
            instance = new UmengVerifyHelper();
        }
        return instance;
    }

    /**
     * The context must be the login screen's activity: a 114 answer opens the real-name form in it.
     */
    public void openOneClickLoginPage(Context context, UmengVerifyListener listener) {
        final String token = CarrierLoginService.getLoginToken(context);
        // With no token, only a toast is shown and no request is sent.
        if (token == null) {
            Toast.makeText(context, "未获取到本机号码，请使用其他方式登录", Toast.LENGTH_SHORT).show();
            return;
        }
        controller.umengOneClickLogin(context, token, new WelfareController.ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LoginBean loginBean = CacheHelper.getCache().saveLoginResult(context, result, CacheHelper.LoginStatus.PHONE);
                GameHelper.getGameHelper().loginSuccess(CacheHelper.getCache().getCurrentActivity(), loginBean);
                // onFinish runs only after a successful login; a 114 answer, any other failure or
                // a missing token never calls it.
                listener.onFinish();
            }

            @Override
            public void onFailed(int code, String msg) {
                // 114: the phone is not registered yet, and msg carries the phone number.
                if (code == 114) {
                    ((BaseFragmentActivity) context).loadFragment(IDVerifyFragment.class.getSimpleName(), IDVerifyFragment.newOneClickInstance(msg, token));
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public interface UmengVerifyListener {
        void onFinish();
    }
}
