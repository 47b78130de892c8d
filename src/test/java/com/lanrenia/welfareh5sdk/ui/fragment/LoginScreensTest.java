/*
 * Robolectric tests of the login screens opened in SDKActivity. They cover account registration
 * and login, phone login with an SMS code, real-name binding before login, the policy agreement
 * dialog, the account history drop-down, the post-register screen and the service and policy web
 * pages. Each test calls start first, which sets the three server switches, inits the SDK and
 * records every reported login in logins and every failure message in failures. tearDown turns all
 * three switches off again. Accounts are created on the test server through WelfareController.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import static com.lanrenia.welfareh5sdk.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.ScreenFixture;
import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.listener.LoginNotifier;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.ui.dialog.PolicyAgreeDialog;
import com.lanrenia.welfareh5sdk.utils.AutoLoginUtil;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.RemeberAccountUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the login screens, opened in SDKActivity by their tag after the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenFixture {
    /**
     * These are the server switches this class changes. start sets all of them and tearDown clears
     * all of them.
     */
    private static final String[] SWITCHES = {"regster_fcm", "login_fcm", "user_ticked_switch"};
    /**
     * Usernames from successful logins, in the order the login notifier reports them.
     */
    private final List<String> logins = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();
    @After
    public void tearDown() {
        for (String name : SWITCHES) {
            TestSupport.server().setSwitch(name, false);
        }
    }

    /** Sets the switches the server answers at init (the named ones on), then inits the SDK. */
    private void start(String... on) {
        for (String name : SWITCHES) {
            // Every switch is set explicitly, not just the named ones, so a switch left on
            // elsewhere cannot change the test.
            TestSupport.server().setSwitch(name, Arrays.asList(on).contains(name));
        }
        assertNull(TestSupport.initSdk(host));
        YXNotifier.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(LoginBean bean) {
                logins.add(bean.getUsername());
            }

            @Override
            public void onFailed(String msg) {
                failures.add(msg);
            }
        });
    }

    /**
     * Registers an account and blocks until the server confirms it. A refusal throws an
     * AssertionError from inside the callback.
     */
    private void register(String name, String pwd) {
        boolean[] done = {false};
        new WelfareController().register(host, name, pwd, new WelfareController.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        idleUntil(() -> done[0]);
    }

    private String str(String name) {
        return host.getString(RUtil.string(name));
    }

    /**
     * Fills the real-name form with a valid 18-character ID card ending in X and submits it.
     */
    private void realName() {
        type("sdk7477_id_verify_name_et", "张三");
        type("sdk7477_id_verify_id_card_et", "11010119900307123X");
        click("sdk7477_id_verify_btn");
    }

    @Test
    public void newDeviceRegistersRandomAccountAndLogsIn() {
        start();
        open("RegisterFragment");
        String name = text("et_register_account");
        String pwd = text("et_register_password");
        // The register screen pre-fills generated credentials: four lowercase letters and five
        // digits for the name, four capitals and four digits for the password, such as abcd12345
        // and WXYZ1234.
        assertTrue(name, name.matches("[a-z]{4}\\d{5}"));
        assertTrue(pwd, pwd.matches("[A-Z]{4}\\d{4}"));
        click("btn_account_register");
        idleUntil(() -> top() instanceof RegisterSuccessFragment);
        assertEquals(List.of(name), logins);
        // Registration both reports the login and stores the name as the only entry in the
        // history.
        assertEquals(List.of(name), AutoLoginUtil.getHistoryList(host));
    }

    @Test
    public void registerWithRealNameSwitchAsksRealNameFirst() {
        start("regster_fcm");
        open("RegisterFragment");
        String name = text("et_register_account");
        click("btn_account_register");
        idleUntil(() -> top() instanceof IDVerifyFragment);
        // With the switch on, no login is reported until the real-name step is done.
        assertTrue(logins.isEmpty());
        realName();
        idleUntil(() -> top() instanceof RegisterSuccessFragment);
        assertEquals(List.of(name), logins);
    }

    @Test
    public void accountLoginChecksFieldsPasswordAndBan() {
        start();
        String name = "acc" + digits();
        String banned = "ban" + digits();
        register(name, "pwd123456");
        register(banned, "pwd123456");
        TestSupport.server().banAccount(banned);
        open("RegisterFragment");

        // Empty and badly formatted account names are rejected on the screen, before any request.
        type("et_register_account", "");
        click("btn_account_register");
        assertEquals(str("sdk7477_login_input_account_null_hint"), text("tv_account_err_tips"));
        type("et_register_account", "ab_1");
        click("btn_account_register");
        assertEquals(str("sdk7477_login_input_account_format_error_hint"), text("tv_account_err_tips"));

        type("et_register_account", name);
        type("et_register_password", "");
        click("btn_account_register");
        idleUntil(() -> text("tv_pwd_err_tips").equals(str("sdk7477_login_input_pwd_null_hint")));
        type("et_register_password", "wrong999");
        click("btn_account_register");
        // A wrong password reaches the notifier as a failure, and the same message is shown under
        // the password field.
        idleUntil(() -> !failures.isEmpty());
        assertEquals(failures.get(0), text("tv_pwd_err_tips"));

        type("et_register_account", banned);
        // Moving focus from the account field to the password field triggers the account check,
        // which reports the ban without any click.
        v("et_register_account").requestFocus();
        v("et_register_password").requestFocus();
        idleUntil(() -> text("tv_account_err_tips").equals(str("sdk7477_login_input_account_banned")));

        type("et_register_account", name);
        type("et_register_password", "pwd123456");
        click("btn_account_register");
        idleUntil(() -> !logins.isEmpty());
        assertEquals(List.of(name), logins);
        // A plain account login closes the screen instead of showing the register success page.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void untickedPolicyAsksAgreementFirst() {
        start("user_ticked_switch");
        open("RegisterFragment");
        // With user_ticked_switch on, the policy box starts unticked, and submitting opens the
        // agreement dialog instead of registering.
        assertFalse(((CheckBox) v("cb_protocol")).isChecked());
        click("btn_account_register");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PolicyAgreeDialog);
        PolicyAgreeDialog dialog = (PolicyAgreeDialog) ShadowDialog.getLatestDialog();
        assertTrue(logins.isEmpty());

        TextView msg = dialog.findViewById(RUtil.id("sdk7477_login_policy_msg_tv"));
        Spanned spanned = (Spanned) msg.getText();
        // The first clickable span in the message opens the policy URL in a WebPopupFragment
        // started from the application.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(msg);
        Intent page = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals("WebPopupFragment", page.getStringExtra("fragment_tag"));
        assertEquals(CacheHelper.getCache().getAppInfo().getPolicy_url(), page.getStringExtra("url"));

        String name = text("et_register_account");
        // Agreeing ticks the box and continues the registration without another click.
        dialog.findViewById(RUtil.id("sdk7477_login_policy_agree_tv")).performClick();
        assertTrue(((CheckBox) v("cb_protocol")).isChecked());
        idleUntil(() -> top() instanceof RegisterSuccessFragment);
        assertEquals(List.of(name), logins);
    }

    @Test
    public void historyDropDownPicksAndDeletesAccounts() {
        start();
        AutoLoginUtil.saveAccountInfo(host, "first111", "pwd111");
        AutoLoginUtil.saveAccountInfo(host, "second222", "pwd222");
        open("RegisterFragment");
        // The account saved last is the one shown.
        assertEquals("second222", text("et_register_account"));
        click("sdk7477_login_account_more");
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter adapter = popup.getListView().getAdapter();
        assertEquals(2, adapter.getCount());

        // Deleting row 0 removes second222, so the list puts the most recent account first, and
        // the adapter shrinks with the saved history.
        adapter.getView(0, null, popup.getListView()).findViewById(RUtil.id("sdk7477_pop_item_del_iv")).performClick();
        assertEquals(List.of("first111"), AutoLoginUtil.getHistoryList(host));
        assertEquals(1, adapter.getCount());
        // Picking the remaining row fills both the account and its saved password.
        popup.performItemClick(0);
        assertEquals("first111", text("et_register_account"));
        assertEquals("pwd111", text("et_register_password"));
    }

    @Test
    public void phoneLoginWithCodeAfterCountdown() {
        start();
        open("PhoneLoginFragment");
        // Seven digits fail the phone format check before any code is requested.
        type("et_phone_login_number", "1380013");
        click("tv_phone_login_get_code");
        assertEquals(str("sdk7477_phone_input_number_format_error_tips"), text("tv_phone_number_tips"));

        String phone = "138" + digits();
        type("et_phone_login_number", phone);
        click("tv_phone_login_get_code");
        // The code button stays disabled while its countdown runs. After 2 seconds its text ends
        // in 秒, and after 60 more seconds it is enabled again.
        idleUntil(() -> !v("tv_phone_login_get_code").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text("tv_phone_login_get_code").endsWith("秒"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(v("tv_phone_login_get_code").isEnabled());

        // The SMS code is read from what the test server issued for this number.
        type("et_phone_login_code", TestSupport.server().lastSmsCode(phone));
        click("btn_phone_login");
        idleUntil(() -> !logins.isEmpty());
        // A phone login reports the username as "p" followed by the number.
        assertEquals(List.of("p" + phone), logins);

        // A refused number (here banned) closes the loading dialog and shows the server's message.
        TestSupport.server().banAccount("p" + phone);
        open("PhoneLoginFragment");
        type("et_phone_login_number", phone);
        click("tv_phone_login_get_code");
        idleUntil(() -> "账号已被封禁".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unregisteredPhoneWithRealNameSwitchRegistersThroughRealName() {
        start("regster_fcm");
        open("PhoneLoginFragment");
        String phone = "139" + digits();
        type("et_phone_login_number", phone);
        click("tv_phone_login_get_code");
        // Here the test waits for the server to have issued the code rather than for the button
        // state.
        idleUntil(() -> TestSupport.server().lastSmsCode(phone) != null);
        type("et_phone_login_code", TestSupport.server().lastSmsCode(phone));
        click("btn_phone_login");
        idleUntil(() -> top() instanceof IDVerifyFragment);
        assertTrue(logins.isEmpty());
        realName();
        idleUntil(() -> !logins.isEmpty());
        // An unregistered number with regster_fcm on is registered only after the real-name step,
        // and the screen then closes.
        assertEquals(List.of("p" + phone), logins);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginAsksRealNameWhenSwitchOnAndAccountHasNone() {
        // With login_fcm on, logging in to an account that has no real name goes through the
        // real-name screen first.
        start("login_fcm");
        String name = "acc" + digits();
        register(name, "pwd123456");
        open("RegisterFragment");
        type("et_register_account", name);
        type("et_register_password", "pwd123456");
        click("btn_account_register");
        idleUntil(() -> top() instanceof IDVerifyFragment);
        assertTrue(logins.isEmpty());
        realName();
        idleUntil(() -> !logins.isEmpty());
        assertEquals(List.of(name), logins);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerSuccessSavesPictureRemembersAccountAndCloses() {
        start();
        // The account and password come in as intent extras and are shown as they are.
        open(new Intent(host, SDKActivity.class).putExtra("fragment_tag", "RegisterSuccessFragment")
                .putExtra("ACCOUNT", "abcd12345").putExtra("PASSWORD", "WXYZ1234"));
        assertEquals("abcd12345", text("tv_account"));
        assertEquals("WXYZ1234", text("tv_password"));
        assertTrue(text("tv_public_account_hint").contains(CacheHelper.getCache().getAppInfo().getPublic_accounts2()));

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Opening the screen requests storage permission. The test grants it and feeds the result
        // back through the activity, which saves the picture.
        int request = shadowOf(screen).getLastRequestedPermission().requestCode;
        shadowOf(host.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(request, storage, new int[]{0, 0});
        File[] pictures = host.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one non-empty PNG is expected in the app's external Pictures directory.
        assertTrue(pictures.length == 1 && pictures[0].getName().endsWith(".png") && pictures[0].length() > 0);
        RemeberAccountUtil.readAccount(host);
        // After readAccount, the remembered account is stored under SP_ACCOUNT.
        assertEquals("abcd12345", SPUtil.get(host, "SP_ACCOUNT"));
        idleUntil(screen::isFinishing);
    }

    @Test
    public void serviceAndPolicyOpenInWebPopup() {
        start();
        open("RegisterFragment");
        click("sdk7477_service_portrait_ll");
        idleUntil(() -> top() instanceof WebPopupFragment);
        // The service link opens the kf_url from the cached app info. Back returns to the register
        // screen, and the protocol link opens the policy_url.
        assertEquals(CacheHelper.getCache().getAppInfo().getKf_url(), top().requireArguments().getString("url"));
        screen.onBackPressed();
        idleUntil(() -> top() instanceof RegisterFragment);
        click("tv_register_user_protocol");
        idleUntil(() -> top() instanceof WebPopupFragment);
        assertEquals(CacheHelper.getCache().getAppInfo().getPolicy_url(), top().requireArguments().getString("url"));
    }
}
