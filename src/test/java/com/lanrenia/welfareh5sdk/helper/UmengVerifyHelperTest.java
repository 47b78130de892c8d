/*
 * Drives one-click login from the login screen using the device's phone number read through
 * TelephonyManager. Setup resets the statics, grants the phone-state permission, skips the
 * red-packet screen and installs a login notifier that records user names in logins, then
 * initialises the SDK. A number registered beforehand logs in, finishes the screen and leaves a
 * saved token. An unregistered number first asks for real name and ID number in IDVerifyFragment
 * before logging in. A device without a number only shows a toast.
 */
package com.lanrenia.welfareh5sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.api.WelfareH5SDK;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.listener.LoginNotifier;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.CarrierLoginService;

/** One-click login from the login screen's entry, with the device's own number. */
@RunWith(RobolectricTestRunner.class)
public class UmengVerifyHelperTest {
    private final List<String> logins = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // Granted up front, so reading the device's number needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Skips the red-packet screen, so login opens the login screen directly.
        SPUtil.save(game, "SP_IS_SHOW_RED_PACKET", true);
        YXNotifier.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(LoginBean bean) {
                logins.add(bean.getUsername());
            }

            public void onFailed(String error) {
            }
        });
        TestSupport.initSdk(game);
    }

    /** Gives the device a new number, or none. */
    private static String devicePhone(boolean has) {
        // "159" plus eight digits, new on each call, so the number is unregistered unless a test
        // registers it; null leaves the device without a number.
        String phone = has ? "159" + (10000000 + System.nanoTime() % 90000000) : null;
        // The SDK reads the number from this TelephonyManager.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(phone);
        return phone;
    }

    private SDKActivity tapOneClick() {
        WelfareH5SDK.getSDK().login();
        TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // tv_switch_oneclick_login is the one-click entry on the login screen that login opened.
        screen.findViewById(RUtil.id("tv_switch_oneclick_login")).performClick();
        TestSupport.idleUntil(() -> true);
        return screen;
    }

    @Test
    public void registeredPhoneLogsInAndClosesTheScreen() {
        String phone = devicePhone(true);
        // Registers the number first with a carrier login token and real-name data; its success
        // adds "registered", so logins reaches 1 before the tap and 2 once the one-click login
        // reports the user.
        new WelfareController().phoneRegIdentify(game, phone, CarrierLoginService.getLoginToken(game), "张三", "11010519491231002X",
                new WelfareController.ResultCallback<Object>() {
                    public void onSuccess(Object data) {
                        logins.add("registered");
                    }

                    public void onFailed(int code, String msg) {
                    }
                });
        TestSupport.idleUntil(() -> logins.size() == 1);
        SDKActivity screen = tapOneClick();
        TestSupport.idleUntil(() -> logins.size() == 2);
        assertTrue(screen.isFinishing());
        // A successful one-click login saves the session token under h5sdk_token.
        assertFalse(SPUtil.get(game, "h5sdk_token", "").isEmpty());
    }

    @Test
    public void unregisteredPhoneRegistersWithRealNameThenLogsIn() {
        devicePhone(true);
        SDKActivity screen = tapOneClick();
        // An unregistered number leads to IDVerifyFragment instead of a login.
        TestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("IDVerifyFragment") != null);
        ((EditText) screen.findViewById(RUtil.id("sdk7477_id_verify_name_et"))).setText("李四");
        ((EditText) screen.findViewById(RUtil.id("sdk7477_id_verify_id_card_et"))).setText("110105194912310038");
        // Submitting name and ID number registers the number and logs in, after which the screen
        // finishes.
        screen.findViewById(RUtil.id("sdk7477_id_verify_btn")).performClick();
        TestSupport.idleUntil(() -> !logins.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noNumberOnTheDeviceOnlyShowsAMessage() {
        devicePhone(false);
        SDKActivity screen = tapOneClick();
        // Without a number only a toast is shown, the screen stays open and no login is reported.
        assertEquals("未获取到本机号码，请使用其他方式登录", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(logins.isEmpty());
    }
}
