/*
 * Drives ProxyPluginSDK through init, login, logout, pay, role reports, the back key and the
 * lifecycle, and checks the codes and JSON the game receives through JyslSDK's result callback.
 * setUp resets statics, starts the server with the regster_fcm switch off, and builds a plain game
 * activity. It also sets a callback that appends every answer to codes and results. Screens the
 * plug-in opens are recorded but not started, so openedScreen builds SDKActivity from the recorded
 * intent, and the helpers fill and click views found through RUtil ids. The plug-in answers
 * asynchronously, so every check waits through TestSupport.idleUntil first.
 */
package com.prilelor.S7477;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.plugin.DcPublicPlugin;
import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.openapi.JyslSDK;
import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.SDKConfig;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.ui.dialog.PayTypeDialog;
import com.lanrenia.welfareh5sdk.ui.fragment.MessageDialog;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The plug-in's jobs, each from the host's call to what the game receives. */
@RunWith(RobolectricTestRunner.class)
public class ProxyPluginSDKTest {
    /**
     * codes and results are appended together by the callback, so the same index pairs a code with
     * its data.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> results = new ArrayList<>();
    private StandInServer server;
    private Activity game;
    private ProxyPluginSDK plugin;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        server = TestSupport.server();
        server.setSwitch("regster_fcm", false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity and callback are set before any plug-in call, since every code the tests
        // check arrives through this callback.
        JyslSDK.getInstance().setActivity(game);
        JyslSDK.getInstance().setResultCallback((code, data) -> {
            codes.add(code);
            results.add(data);
        });
        // init reports this back as game_pkg, with the server up or down.
        PlatformConfig.getInstance().setData("JYSL_GAME_PKG", "com.example.game");
        plugin = ProxyPluginSDK.getInstance();
    }

    /**
     * onCreate comes before InitSDK, and the wait ends at the first code: 1 when the server
     * answers, 2 when it cannot be reached.
     */
    private void init() {
        plugin.onCreate(null);
        plugin.InitSDK();
        TestSupport.idleUntil(() -> !codes.isEmpty());
    }

    private SDKActivity openedScreen(String fragmentTag) {
        // getNextStartedActivity also removes the start it returns, so a later call sees only
        // newer ones.
        TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(fragmentTag, intent.getStringExtra("fragment_tag"));
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    /** Logs a new account in on the login screen (a free name registers and logs in). */
    private void loginOnScreen() {
        SPUtil.save(game, "SP_IS_SHOW_RED_PACKET", true);
        plugin.login();
        // login is expected to open RegisterFragment; the account name set below ends in
        // System.nanoTime() modulo 100000000, so each run offers a different name.
        SDKActivity screen = openedScreen("RegisterFragment");
        ((EditText) screen.findViewById(RUtil.id("et_register_account"))).setText("host" + System.nanoTime() % 100000000);
        ((EditText) screen.findViewById(RUtil.id("et_register_password"))).setText("pass1234");
        ((CheckBox) screen.findViewById(RUtil.id("cb_protocol"))).setChecked(true);
        // Moves the shadow clock a second on, more than the 500 ms the double-click gate needs,
        // before the register button is clicked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(RUtil.id("btn_account_register")).performClick();
        // The helper returns only once the host config reports a logged-in user.
        TestSupport.idleUntil(() -> PrileLorConfig.getInstance().isLogin());
    }

    @Test
    public void initReportsCode1WithTheGameIds() throws Exception {
        init();
        // Exactly one callback, code 1, whose data carries the three config ids and the package
        // set in setUp.
        assertEquals(Arrays.asList(1), codes);
        JSONObject ids = results.get(0);
        assertEquals(PrileLorConfig.JYSL_GAMEID, ids.getString("game_id"));
        assertEquals(PrileLorConfig.JYSL_PARTNERID, ids.getString("partner_id"));
        assertEquals(PrileLorConfig.JYSL_CHANNEL_ID, ids.getString("channel_id"));
        assertEquals("com.example.game", ids.getString("game_pkg"));
    }

    @Test
    public void initWithTheServerDownReportsCode2() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so nothing listens there and the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SDKConfig.getConfig().load(game);
        // baseUrl is replaced by reflection after the config is loaded, pointing every request at
        // the closed port.
        Field baseUrl = SDKConfig.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(SDKConfig.getConfig(), "http://127.0.0.1:" + closedPort + "/");
        init();
        // A failed init reports code 2 alone and still includes game_pkg.
        assertEquals(Arrays.asList(2), codes);
        assertEquals("com.example.game", results.get(0).getString("game_pkg"));
    }

    @Test
    public void loginOnTheScreenIsCheckedByTheAggregationServer() throws Exception {
        init();
        loginOnScreen();
        // The last code must be LOGIN_SUCCESS. The host config's user fields come from the same
        // login: sUid, sAccount and sNewUid all hold the reported user_id, and sToken holds the
        // cached token.
        assertEquals(DcPublicPlugin.LOGIN_SUCCESS, (int) codes.get(codes.size() - 1));
        JSONObject user = results.get(results.size() - 1);
        assertEquals(user.getString("user_id"), PrileLorConfig.sUid);
        assertEquals(PrileLorConfig.sUid, PrileLorConfig.sAccount);
        assertEquals(PrileLorConfig.sUid, PrileLorConfig.sNewUid);
        assertEquals(CacheHelper.getCache().getToken(game), PrileLorConfig.sToken);
        assertEquals(user.getString("username"), PrileLorConfig.sUserName);
    }

    @Test
    public void aRejectedTokenReopensLoginForH5() {
        init();
        SPUtil.save(game, "SP_IS_SHOW_RED_PACKET", true);
        // A login with a token the server never issued goes straight to the login notifier. The
        // plug-in has to stay logged out, send nothing beyond init's code 1 and open the register
        // screen again.
        LoginBean forged = new LoginBean();
        forged.setAuth("forged-token");
        forged.setUid("1");
        forged.setUsername("nobody");
        YXNotifier.getInstance().getLoginNotifier().onSuccess(forged);
        openedScreen("RegisterFragment");
        assertFalse(PrileLorConfig.getInstance().isLogin());
        assertEquals(Arrays.asList(1), codes);
    }

    @Test
    public void logoutReports7ClearsTheSessionAndReopensLogin() {
        init();
        loginOnScreen();
        // Cleared so only logout's codes are counted.
        codes.clear();
        plugin.logout();
        // Logout is expected to report 7 twice, clear the session flag and the stored h5sdk_token,
        // and open the register screen again.
        TestSupport.idleUntil(() -> codes.size() == 2);
        assertEquals(Arrays.asList(7, 7), codes);
        assertFalse(PrileLorConfig.getInstance().isLogin());
        assertTrue(TextUtils.isEmpty(SPUtil.get(game, "h5sdk_token")));
        openedScreen("RegisterFragment");
    }

    /**
     * Starts a pay of price 600 and returns the PayTypeDialog it shows.
     */
    private PayTypeDialog localpay() {
        DcPayParam param = new DcPayParam();
        param.setPrice(600);
        param.setProductId("gem60");
        param.setProductName("60钻石");
        param.setProductDesc("60钻石");
        param.setRoleId("r1");
        param.setRoleName("勇者");
        param.setRoleLevel("10");
        param.setServerId("s1");
        param.setServerName("一服");
        // Kept to tell the new dialog from one left over by an earlier pay in the same test.
        Dialog before = ShadowDialog.getLatestDialog();
        plugin.localpay(param);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return (PayTypeDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the pay type, comes back from the pay page (paid when asked) and returns the code the game got. */
    private int payAndReturn(boolean paid) {
        codes.clear();
        // Confirming the pay type leads to a started activity whose intent carries the pay page's
        // url.
        localpay().findViewById(RUtil.id("confirm_type_btn")).performClick();
        // Other starts (the login screen, the storage permission request that the register
        // success screen makes late) are not the pay page.
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes each start it returns, so the loop drains
        // unrelated starts and keeps the first one with a url extra. page is a one-element array
        // because the lambda cannot assign a local variable.
        TestSupport.idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            if (next != null && next.intent.hasExtra("url")) {
                page[0] = next;
            }
            return page[0] != null;
        });
        if (paid) {
            // The order is marked paid on the server by the order_id taken from the pay page's URL
            // query.
            server.markPaid(Uri.parse(page[0].intent.getStringExtra("url")).getQueryParameter("order_id"));
        }
        // The pay page's return is simulated with the plug-in's request code, RESULT_OK and no
        // data, so only the server's record can make the outcome differ.
        plugin.onActivityResult(page[0].requestCode, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> !codes.isEmpty());
        return codes.get(0);
    }

    @Test
    public void payReports9WhenPaid11WhenNotAnd13WhenTheDialogIsClosed() {
        init();
        loginOnScreen();
        // 9 after a paid order, 11 after an unpaid one, and 13 when the pay-type dialog is closed
        // without paying.
        assertEquals(9, payAndReturn(true));
        assertEquals(11, payAndReturn(false));
        codes.clear();
        localpay().findViewById(RUtil.id("close_btn")).performClick();
        TestSupport.idleUntil(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(13), codes);
    }

    @Test
    public void aRefusedOrderReports11AndPayType2StopsBeforeTheSdk() {
        init();
        DcPayParam param = new DcPayParam();
        param.setPrice(600);
        // Before login the aggregation server knows no such user and refuses the order.
        plugin.localpay(param);
        // Two codes: 1 from init and 11 for the refused order.
        TestSupport.idleUntil(() -> codes.size() == 2);
        assertEquals(Arrays.asList(1, 11), codes);
        loginOnScreen();
        codes.clear();
        int toasts = ShadowToast.shownToastCount();
        // With pay type 2 the plug-in is expected to show a toast, open no pay dialog and send no
        // code. The finally block restores type 1 even if the wait throws.
        server.setPayType(2);
        try {
            plugin.localpay(param);
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        } finally {
            server.setPayType(1);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayTypeDialog);
        assertTrue(codes.isEmpty());
    }

    @Test
    public void roleReportsReachTheServerWithTheirFlagAndCreateTimeInSeconds() {
        init();
        loginOnScreen();
        DcRoleParam role = new DcRoleParam();
        // A new role id per run, so the report the server holds for it comes from this test.
        role.setRoleId("role" + System.nanoTime());
        role.setRoleName("勇者");
        role.setRoleLevel("10");
        role.setServerId("s1");
        role.setServerName("一服");
        // One role fills all three report slots; its create time is given in seconds and must
        // reach the server unchanged.
        role.setRoleCreateTime("1600000000");
        PrileLorConfig.onCreateRoleInfo = role;
        PrileLorConfig.onLevelUpRoleInfo = role;
        PrileLorConfig.onEnterRoleInfo = role;
        // reports[flag - 1] pairs createRole with report_level 1, roleUpLevel with 2 and enterGame
        // with 3. Each wait ends when the server holds this role at the matching level.
        Runnable[] reports = {plugin::createRole, plugin::roleUpLevel, plugin::enterGame};
        for (int flag = 1; flag <= 3; flag++) {
            reports[flag - 1].run();
            // expected is a new final value on each pass because the lambda below cannot capture
            // flag, which changes.
            String expected = "" + flag;
            TestSupport.idleUntil(() -> {
                Map<String, String> held = server.roleReport(role.getRoleId());
                return held != null && expected.equals(held.get("report_level"));
            });
            assertEquals("1600000000", server.roleReport(role.getRoleId()).get("create_time"));
        }
    }

    @Test
    public void backAsksTheExitQuestionAndConfirmingEndsTheGame() {
        init();
        // onBackPressed returns false and shows a MessageDialog; clicking its ok view must finish
        // the game activity.
        assertFalse(plugin.onBackPressed());
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof MessageDialog && question.isShowing());
        question.findViewById(RUtil.id("sdk7477_dialog_message_ok_tv")).performClick();
        TestSupport.idleUntil(game::isFinishing);
    }

    @Test
    public void lifecycleBeforeOnCreateDoesNothingAndAfterItCountsTimePlayed() {
        // Before onCreate these lifecycle calls record nothing, so a minute of play leaves
        // h5sdk_online_time at 0.
        plugin.onResume();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        plugin.onPause();
        plugin.onDestroy();
        assertEquals(0, (int) SPUtil.get(game, "h5sdk_online_time", 0));
        init();
        // After init, one minute between onResume and onPause is stored as 60, so the time is
        // counted in seconds.
        plugin.onResume();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        plugin.onPause();
        assertEquals(60, (int) SPUtil.get(game, "h5sdk_online_time", 0));
    }
}
