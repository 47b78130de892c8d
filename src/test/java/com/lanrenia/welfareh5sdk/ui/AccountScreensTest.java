/*
 * Drives the account screens through ScreenFixture, opening each in SDKActivity by its fragment
 * tag, typing into fields and clicking views by id. Each test starts with an initialised SDK, and
 * logIn registers a user through WelfareController, saves the session and can bind a phone, so the
 * screens act for that user. The flows covered are password recovery by SMS code or security
 * question with its refusals, setting and changing the coin password, and binding a phone. After a
 * flow, direct controller requests through call check that the server took the change.
 */
package com.lanrenia.welfareh5sdk.ui;

import static com.lanrenia.welfareh5sdk.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.lanrenia.welfareh5sdk.R;
import com.lanrenia.welfareh5sdk.ScreenFixture;
import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.data.http.UserInfo;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.fragment.phone.BindPhoneFragment;
import com.lanrenia.welfareh5sdk.ui.fragment.pwd.ChangeCoinPwdFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the account screens, opened in SDKActivity by their tag as the SDK opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenFixture {
    private final WelfareController controller = new WelfareController();

    /**
     * done is written after data or code, and all three are volatile, so a check that sees done
     * also sees the result.
     */
    static final class Result<T> implements WelfareController.ResultCallback<T> {
        volatile boolean done;
        volatile T data;
        volatile Integer code;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            done = true;
        }
    }

    @Before
    public void setUp() {
        // initSdk returns null on success, so every test starts with the SDK initialised.
        assertNull(TestSupport.initSdk(host));
    }

    private void logIn(String name, String pwd, String phone) {
        Result<LoginResult> reg = call(r -> controller.register(host, name, pwd, r));
        // Saved as a LOGIN session, which the opened screens use as the current user.
        CacheHelper.getCache().saveLoginResult(host, reg.data, CacheHelper.LoginStatus.LOGIN);
        if (phone != null) {
            // Binds the phone with the code the server last sent it, and asserts that the bind did
            // not fail.
            call(r -> controller.sendSMS(host, phone, "5", "+86", r));
            assertNull(call(r -> controller.bindPhone(host, phone, TestSupport.server().lastSmsCode(phone), r)).code);
        }
    }

    /**
     * Waits until the request's callback has fired; the Result holds data on success and the code
     * on failure.
     */
    private static <T> Result<T> call(Consumer<Result<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        idleUntil(() -> result.done);
        return result;
    }

    /** The account screens' ids, named without their common prefix. */
    @Override
    protected View v(String name) {
        // For example v("change_pwd_account_et") looks up "sdk7477_change_pwd_account_et".
        return super.v("sdk7477_" + name);
    }

    private boolean shown(String name) {
        return v(name).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads only the latest dialog and only while it is showing; findViewsWithText matches views
     * whose text contains the given text, ignoring case.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    @Test
    public void recoversPasswordByPhoneCode() {
        String name = "acc" + digits();
        String phone = "139" + digits();
        logIn(name, "old123456", phone);
        open("ChangePwdFragment");
        type("change_pwd_account_et", name);
        click("change_pwd_confirm_account_btn");
        // A known account with a phone moves on to choosing the verification, and back returns to
        // the account step.
        idleUntil(() -> shown("change_pwd_select_verify_include"));
        click("change_pwd_title_back_iv");
        assertTrue(shown("change_pwd_confirm_account_include"));
        assertFalse(shown("change_pwd_select_verify_include"));
        click("change_pwd_confirm_account_btn");
        idleUntil(() -> shown("change_pwd_select_verify_include"));
        // The tip masks the phone as its first three digits, "****" and the rest from index 7;
        // 13912345678 shows as 139****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text("change_pwd_tip_context_tv"));
        click("change_pwd_select_verify_btn");
        assertTrue(shown("change_pwd_phone_verify_ll"));
        click("change_pwd_title_back_iv");
        assertTrue(shown("change_pwd_select_verify_include"));
        assertFalse(shown("change_pwd_safe_verify_include"));
        click("change_pwd_select_verify_btn");

        type("change_pwd_phone_et", phone);
        click("change_pwd_get_code_btn");
        // The button counting down from "60秒" shows the code was sent.
        idleUntil(() -> "60秒".equals(text("change_pwd_get_code_btn")));
        type("change_pwd_code_et", "wrong");
        int toasts = ShadowToast.shownToastCount();
        click("change_pwd_phone_verify_btn");
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // A wrong code only shows a toast, and the change step stays hidden.
        assertFalse(shown("change_pwd_change_include"));
        type("change_pwd_code_et", TestSupport.server().lastSmsCode(phone));
        click("change_pwd_phone_verify_btn");
        idleUntil(() -> shown("change_pwd_change_include"));
        click("change_pwd_title_back_iv");
        assertTrue(shown("change_pwd_safe_verify_include"));
        assertFalse(shown("change_pwd_change_include"));
        // The correct code is still in the field, so verifying again returns to the change step.
        click("change_pwd_phone_verify_btn");
        idleUntil(() -> shown("change_pwd_change_include"));

        type("change_pwd_pwd_et", "no!");
        click("change_pwd_change_btn");
        // A bad format and then mismatched entries each stop at a tip under their own field.
        assertEquals(screen.getString(R.string.sdk7477_change_pwd_format_error_hint), text("change_pwd_pwd_tip_tv"));
        type("change_pwd_pwd_et", "new_12345");
        type("change_pwd_re_pwd_et", "new_12346");
        click("change_pwd_change_btn");
        assertEquals("两个密码不一致！", text("change_pwd_re_pwd_tip_tv"));
        type("change_pwd_re_pwd_et", "new_12345");
        click("change_pwd_change_btn");
        idleUntil(() -> shown("change_pwd_success_include"));
        assertFalse(shown("change_pwd_title_include"));

        // The new password logs in and the old one no longer does.
        assertNull(call(r -> controller.login(host, name, "new_12345", r)).code);
        assertTrue(call(r -> controller.login(host, name, "old123456", r)).code != null);
    }

    @Test
    public void recoveryRefusesEmptyFreeAndUnprovableAccounts() {
        open("ChangePwdFragment");
        click("change_pwd_confirm_account_btn");
        // An empty account is refused with a tip before any request is made.
        assertEquals("请输入账号！", text("change_pwd_account_tip_tv"));
        type("change_pwd_account_et", "acc" + digits());
        click("change_pwd_confirm_account_btn");
        // An unknown account gets a dialog.
        idleUntil(() -> dialogShows("账号不存在"));
        String bare = "acc" + digits();
        logIn(bare, "pwd123456", null);
        type("change_pwd_account_et", bare);
        click("change_pwd_confirm_account_btn");
        // An account with neither a phone nor a question gets a different dialog and stays on the
        // account step.
        idleUntil(() -> dialogShows("该账号暂不支持找回密码"));
        assertTrue(shown("change_pwd_confirm_account_include"));
    }

    @Test
    public void recoveryByQuestionWhenAccountHasBoth() {
        String name = "acc" + digits();
        logIn(name, "pwd123456", "139" + digits());
        // With both a phone and a question, the tip shows the account name rather than a masked
        // phone, the step count reads 2/4, and verification goes by question.
        TestSupport.server().setQuestion(name, "我的小学？", "实验小学");
        open("ChangePwdFragment");
        type("change_pwd_account_et", name);
        click("change_pwd_confirm_account_btn");
        idleUntil(() -> shown("change_pwd_select_verify_include"));
        assertEquals(name, text("change_pwd_tip_context_tv"));
        assertEquals("2/4", text("change_pwd_title_schedule_tv"));
        assertEquals("我的小学？", text("change_pwd_question_tv"));
        click("change_pwd_select_verify_btn");
        assertTrue(shown("change_pwd_question_verify_ll"));
        click("change_pwd_question_verify_btn");
        // An empty answer is refused with a tip before any request; a wrong one brings a dialog,
        // and the right one opens the change step.
        assertEquals("密保答案不能为空！", text("change_pwd_question_tip_tv"));
        type("change_pwd_answer_et", "错误答案");
        click("change_pwd_question_verify_btn");
        idleUntil(() -> dialogShows("密保问题验证错误"));
        type("change_pwd_answer_et", "实验小学");
        click("change_pwd_question_verify_btn");
        idleUntil(() -> shown("change_pwd_change_include"));
    }

    @Test
    public void setsCoinPasswordAfterInputChecks() {
        logIn("acc" + digits(), "pwd123456", null);
        open("SetCoinPwdFragment");
        click("pay_set_coin_pwd_btn");
        // Empty, not six digits, and mismatched entries are each refused with a tip.
        assertEquals("请输入支付密码！", text("pay_set_coin_pwd_tip_tv"));
        type("pay_set_coin_pwd_et", "123");
        click("pay_set_coin_pwd_btn");
        assertEquals("格式错误，需要是纯6位数字！", text("pay_set_coin_pwd_tip_tv"));
        type("pay_set_coin_pwd_et", "246810");
        type("pay_set_coin_pwd_re_et", "246811");
        click("pay_set_coin_pwd_btn");
        assertEquals("两个密码不一致！", text("pay_set_coin_pwd_re_tip_tv"));
        type("pay_set_coin_pwd_re_et", "246810");
        click("pay_set_coin_pwd_btn");
        // Success finishes the screen and caches fresh user info; both are awaited before the
        // server is asked.
        idleUntil(() -> screen.isFinishing() && CacheHelper.getCache().getmUserInfo() != null);
        assertNull(call(r -> controller.checkPayCode(host, "246810", r)).code);
    }

    @Test
    public void bindsPhoneFromTheTipScreen() {
        logIn("acc" + digits(), "pwd123456", null);
        open("BindPhoneTipFragment");
        click("binding_phone_tip_to_binding_ll");
        assertFalse(screen.isFinishing());
        // The tip screen is replaced in the same activity, leaving BindPhoneFragment as the only
        // fragment.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof BindPhoneFragment);

        click("binding_phone_get_code_btn");
        assertEquals("请输入手机号！", text("binding_phone_tip_tv"));
        // A short number fails the phone format check.
        type("binding_phone_et", "1391234");
        click("binding_phone_btn");
        assertEquals("手机号格式错误！", text("binding_phone_tip_tv"));
        String phone = "139" + digits();
        type("binding_phone_et", phone);
        click("binding_phone_btn");
        assertEquals("验证码不能为空！", text("binding_phone_code_tip_tv"));
        click("binding_phone_get_code_btn");
        idleUntil(() -> "60秒".equals(text("binding_phone_get_code_btn")));
        // One more second on the main looper moves the countdown from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text("binding_phone_get_code_btn"));
        type("binding_phone_code_et", TestSupport.server().lastSmsCode(phone));
        click("binding_phone_btn");
        idleUntil(() -> screen.isFinishing() && CacheHelper.getCache().getmUserInfo() != null);
        // The verify screen shows the bound phone masked, taken from the user info cached when
        // binding finished.
        open("ChangeCoinPwdVerifyFragment");
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text("pay_change_coin_pwd_verify_phone_tv"));
    }

    @Test
    public void changesCoinPasswordAfterPhoneCheck() {
        String phone = "139" + digits();
        logIn("acc" + digits(), "pwd123456", phone);
        assertNull(call(r -> controller.setCoinPwd(host, "246810", r)).code);
        // The verify screen reads the phone from the cached user info, so it is fetched and cached
        // first; the explicit type argument lets call infer UserInfo.
        CacheHelper.getCache().setmUserInfo(AccountScreensTest.<UserInfo>call(r -> controller.getUserInfo(host, r)).data);
        open("ChangeCoinPwdVerifyFragment");
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text("pay_change_coin_pwd_verify_phone_tv"));
        type("pay_change_coin_pwd_verify_phone_et", phone);
        click("pay_change_coin_pwd_verify_get_code_btn");
        idleUntil(() -> "60秒".equals(text("pay_change_coin_pwd_verify_get_code_btn")));
        type("pay_change_coin_pwd_verify_code_et", "wrong");
        click("pay_change_coin_pwd_verify_btn");
        // A wrong code shows a tip and the screen stays on the verify step.
        idleUntil(() -> "验证码未通过".equals(text("pay_change_coin_pwd_verify_code_tip_tv")));
        type("pay_change_coin_pwd_verify_code_et", TestSupport.server().lastSmsCode(phone));
        click("pay_change_coin_pwd_verify_btn");
        // The right code replaces the top fragment with ChangeCoinPwdFragment.
        idleUntil(() -> top() instanceof ChangeCoinPwdFragment);
        type("pay_change_coin_pwd_pwd_et", "135790");
        type("pay_change_coin_pwd_re_pwd_et", "135790");
        click("pay_change_coin_pwd_btn");
        idleUntil(() -> screen.isFinishing());
        // The server accepts the new coin password.
        assertNull(call(r -> controller.checkPayCode(host, "135790", r)).code);
    }
}
