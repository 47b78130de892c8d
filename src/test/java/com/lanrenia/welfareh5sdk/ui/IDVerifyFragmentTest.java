/*
 * Robolectric tests of the real-name screen. The first test registers an account through
 * WelfareController, caches the resulting login and then submits the name and ID-card form three
 * times: with empty fields, with a short number and with a valid 18-character number. The second
 * test checks that backing out of the screen returns to the register form or phone-login form that
 * led to it, with that form's fields unchanged. Both tests use the fixture's host and screen, and
 * both expect initSdk to return null before any screen is opened.
 */
package com.lanrenia.welfareh5sdk.ui;

import static com.lanrenia.welfareh5sdk.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrenia.welfareh5sdk.ScreenFixture;
import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.fragment.IDVerifyFragment;
import com.lanrenia.welfareh5sdk.ui.fragment.PhoneLoginFragment;
import com.lanrenia.welfareh5sdk.ui.fragment.RegisterFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IDVerifyFragment: real-name binding for a logged-in user, and back from the register modes. */
@RunWith(RobolectricTestRunner.class)
public class IDVerifyFragmentTest extends ScreenFixture {
    @Test
    public void bindsRealNameOfLoggedInUser() {
        assertNull(TestSupport.initSdk(host));
        AtomicReference<LoginResult> login = new AtomicReference<>();
        // The account name is "idv" plus the last eight digits of nanoTime, zero-padded, so
        // repeated runs rarely collide. For example, 123456789012 % 100000000 gives 56789012,
        // which makes "idv56789012". The failure branch is empty, so a refused registration shows
        // up only as the wait below never being met.
        new WelfareController().register(host, String.format("idv%08d", System.nanoTime() % 100000000), "pwd12345", new WelfareController.ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult data) {
                login.set(data);
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        idleUntil(() -> login.get() != null);
        // The login is cached before the screen opens, because the binding in this test is for
        // that cached user.
        CacheHelper.getCache().saveLoginResult(host, login.get(), CacheHelper.LoginStatus.REGISTER_ACCOUNT);
        open("IDVerifyFragment");

        // Submitting with both fields empty fails at once on the screen with the name prompt, so
        // no wait is needed.
        click("sdk7477_id_verify_btn");
        assertEquals("请输入真实姓名", text("sdk7477_id_verify_tip_tv"));
        type("sdk7477_id_verify_name_et", "张三");
        // Ten digits are too few for an ID card, and the format message is waited for rather than
        // asserted straight away.
        type("sdk7477_id_verify_id_card_et", "1101051949");
        click("sdk7477_id_verify_btn");
        idleUntil(() -> text("sdk7477_id_verify_tip_tv").equals("身份证号码格式错误"));

        // A full 18-character number ending in X is accepted. Success finishes the screen and
        // fills the cached user info, which is then checked for the same number.
        type("sdk7477_id_verify_id_card_et", "11010519491231002X");
        click("sdk7477_id_verify_btn");
        idleUntil(() -> screen.isFinishing() && CacheHelper.getCache().getmUserInfo() != null);
        assertEquals("11010519491231002X", CacheHelper.getCache().getmUserInfo().id_card);
    }

    @Test
    public void backFromRegisterModesKeepsTheFilledForm() {
        // With regster_fcm on, registering leads to the real-name screen first. The finally block
        // turns it off even if an assertion fails, so later tests start with it off.
        TestSupport.server().setSwitch("regster_fcm", true);
        try {
            assertNull(TestSupport.initSdk(host));
            open("RegisterFragment");
            String account = text("et_register_account");
            String password = text("et_register_password");
            click("btn_account_register");
            idleUntil(() -> top() instanceof IDVerifyFragment);
            back();
            assertTrue(top() instanceof RegisterFragment);
            assertEquals(account, text("et_register_account"));
            assertEquals(password, text("et_register_password"));
        } finally {
            TestSupport.server().setSwitch("regster_fcm", false);
        }

        // This loads the real-name screen straight into the already open activity, built for the
        // phone flow with a number and a code. Backing out must rebuild the phone form from these
        // two values.
        screen.loadFragment("IDVerifyFragment", IDVerifyFragment.newPhoneInstance("13800001234", "123456", "next", "PHONE"));
        shadowOf(Looper.getMainLooper()).idle();
        back();
        assertTrue(top() instanceof PhoneLoginFragment);
        assertEquals("13800001234", text("et_phone_login_number"));
        assertEquals("123456", text("et_phone_login_code"));
    }

    /**
     * The main looper is drained after the back press so the fragment pop has finished before
     * top() is read.
     */
    private void back() {
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
