/*
 * Drives the SDK's public calls for init, login, logout, pay, role reporting, exit and play time
 * in a Robolectric host activity against the server reached through TestSupport. Each test checks
 * what the game's notifiers receive, which screens start and what is stored. Before every test the
 * statics are reset, a fresh host activity is built and recording proxies are installed as the
 * notifiers, so each callback lands in the shared events list in call order. Requests made
 * directly by a test go through call, which idles the looper until a callback supplies an answer.
 * Pay tests drive the SDK's dialogs by view id and end the pay page through onActivityResult.
 */
package com.lanrenia.welfareh5sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.api.net.APIs;
import com.lanrenia.welfareh5sdk.data.GameRoleInfo;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.OrderInfo;
import com.lanrenia.welfareh5sdk.data.SDKConfig;
import com.lanrenia.welfareh5sdk.data.http.BaseData;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.helper.GameHelper;
import com.lanrenia.welfareh5sdk.listener.ExitNotifier;
import com.lanrenia.welfareh5sdk.listener.LoginNotifier;
import com.lanrenia.welfareh5sdk.listener.LogoutNotifier;
import com.lanrenia.welfareh5sdk.listener.PayNotifier;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.ui.dialog.IntercepterView;
import com.lanrenia.welfareh5sdk.utils.DeviceUtil;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** WelfareH5SDK's jobs, each from the game's call to what its notifiers receive. */
@RunWith(RobolectricTestRunner.class)
public class WelfareH5SDKTest {
    /**
     * Each notifier call as one string, in the order made; tests compare the whole list through
     * toString, so an extra or reordered call fails them.
     */
    private final List<String> events = new ArrayList<>();
    private final WelfareController controller = new WelfareController();
    /**
     * Captured when the test instance is built, which happens before setUp resets the statics.
     */
    private final WelfareH5SDK sdk = WelfareH5SDK.getSDK();
    private Activity game;

    @Before
    public void setUp() {
        // Static state is cleared before the host activity is built; listen then installs this
        // test's notifiers.
        TestSupport.resetStatics();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        listen();
    }

    /** The game's notifiers record each call as "Notifier method [args]" (a login as its user name). */
    private void listen() {
        // The same install is repeated after resetStatics in loginWithASavedSessionNeedsNoScreen,
        // before the second initSdk.
        YXNotifier notifier = YXNotifier.getInstance();
        notifier.setLoginNotifier(recorder(LoginNotifier.class));
        notifier.setLogoutNotifier(recorder(LogoutNotifier.class));
        notifier.setExitNotifier(recorder(ExitNotifier.class));
        notifier.setPayNotifier(recorder(PayNotifier.class));
    }

    /**
     * Builds a dynamic proxy for one notifier interface, and every method invoked on it appends a
     * line to events; for example PayNotifier.onCancel("CP1") becomes "PayNotifier onCancel
     * [CP1]". The proxy returns null, which suits the void notifier methods.
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // args is null for a method without parameters, recorded as "[]"; a LoginBean argument
            // is replaced by its user name, so a login shows up as "LoginNotifier onSuccess
            // [core12345678]".
            events.add(type.getSimpleName() + " " + method.getName() + " " + (args == null ? "[]" : Arrays.toString(
                    Arrays.stream(args).map(o -> o instanceof LoginBean ? ((LoginBean) o).getUsername() : o).toArray())));
            return null;
        }));
    }

    /**
     * Lets a lambda hand the helper's callback to any controller or api request.
     */
    private interface Request {
        void send(WelfareController.ResultCallback callback);
    }

    /** Sends a request and waits: its data (the envelope when it has none) on success, else the error code. */
    private static Object call(Request request) {
        // Stays null until a callback fires, and idleUntil waits for a non-null value, so the wait
        // ends only once onSuccess delivers an object or onFailed delivers a code.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.send(new WelfareController.ResultCallback<Object>() {
            public void onSuccess(Object data) {
                answer.set(data);
            }

            public void onFailed(int code, String msg) {
                // The code is stored boxed, so callers tell outcomes apart by type: BaseData or a
                // result object on success, Integer on failure, for example 2 for a taken account.
                answer.set(code);
            }
        });
        TestSupport.idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** A new account's session kept as a past login would keep it; returns the account. */
    private String savedSession() {
        // The nanoTime suffix (below 10^8) makes each run register a new account; a suffix of
        // 23456789 gives "core23456789".
        String name = "core" + System.nanoTime() % 100000000;
        LoginResult result = (LoginResult) call(cb -> controller.register(game, name, "pass1234", cb));
        // Stored as a LOGIN session; loginWithASavedSessionNeedsNoScreen shows the session is
        // still found after resetStatics and a new init.
        CacheHelper.getCache().saveLoginResult(game, result, CacheHelper.LoginStatus.LOGIN);
        return name;
    }

    private String nextScreen() {
        // peek waits without consuming the intent; getNext then consumes it, so the next call
        // reads the following start.
        TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity().getStringExtra("fragment_tag");
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(RUtil.id(id)).performClick();
        // With a condition that is already true, idleUntil only gives the work queued by the click
        // a chance to run before the test reads the outcome.
        TestSupport.idleUntil(() -> true);
    }

    @Test
    public void initLoadsSettingsAndAllowsLogin() {
        // initSdk returns null on success and a "code:message" string on failure, as the next test
        // shows.
        assertNull(TestSupport.initSdk(game));
        assertEquals("true", CacheHelper.getCache().getCanLogin());
        assertEquals("1001", CacheHelper.getCache().getAppInfo().getAppid());
    }

    @Test
    public void initFailsForABannedDeviceOrWhenTheServerIsDown() throws Exception {
        // With the device id banned, init fails with code 2 and the IntercepterView dialog is
        // shown.
        TestSupport.server().banDevice(DeviceUtil.get7477DeviceId(game));
        assertEquals("2:设备受限，无法进入游戏", TestSupport.initSdk(game));
        assertTrue(ShadowDialog.getLatestDialog() instanceof IntercepterView);

        // The second case starts from fresh statics, then sets the private baseUrl by reflection
        // to port 1 on the loopback address, where the request cannot connect, so init reports
        // code -1.
        TestSupport.resetStatics();
        Field baseUrl = SDKConfig.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(SDKConfig.getConfig(), "http://127.0.0.1:1/");
        assertTrue(TestSupport.initSdk(game).startsWith("-1:"));
    }

    @Test
    public void accountOrPhoneIsFreeTakenOrBanned() {
        TestSupport.initSdk(game);
        WelfateApi api = WelfateApi.getApi();
        String name = "api" + System.nanoTime() % 100000000;
        // A free account succeeds without data, so call returns the BaseData envelope; once
        // registered it fails with 2, and once banned with 3.
        assertTrue(call(cb -> api.checkAccountState(game, name, cb)) instanceof BaseData);
        call(cb -> controller.register(game, name, "pass1234", cb));
        assertEquals(2, call(cb -> api.checkAccountState(game, name, cb)));
        TestSupport.server().banAccount(name);
        assertEquals(3, call(cb -> api.checkAccountState(game, name, cb)));

        // 10000000 plus a value below 90000000 stays eight digits, so the number has 11 digits; a
        // remainder of 5 gives 13710000005.
        String phone = "137" + (10000000 + System.nanoTime() % 90000000);
        assertTrue(call(cb -> api.checkPhoneState(game, phone, cb)) instanceof BaseData);
        // The code from sendSMS, used in phoneLogin, registers the phone, after which
        // checkPhoneState reports it taken with 2.
        call(cb -> controller.sendSMS(game, phone, "2", "86", cb));
        call(cb -> controller.phoneLogin(game, phone, TestSupport.server().lastSmsCode(phone), cb));
        assertEquals(2, call(cb -> api.checkPhoneState(game, phone, cb)));
    }

    @Test
    public void loginWithASavedSessionNeedsNoScreen() {
        TestSupport.initSdk(game);
        // Saving the session, then resetting, relistening and initialising again stands for a new
        // app start; login then reports success straight away and starts no activity.
        String name = savedSession();
        TestSupport.resetStatics();
        listen();
        TestSupport.initSdk(game);
        sdk.login();
        TestSupport.idleUntil(() -> !events.isEmpty());
        assertEquals("[LoginNotifier onSuccess [" + name + "]]", events.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void firstLoginShowsTheRedPacketThenTheLoginScreen() {
        // No red-packet flag is saved here, so the first login opens the red-packet SDKActivity;
        // clicking its background finishes it and the register screen follows, and a second login
        // goes straight to RegisterFragment.
        TestSupport.initSdk(game);
        sdk.login();
        TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        SDKActivity redPacket = Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        redPacket.findViewById(RUtil.id("red_packet_bg")).performClick();
        assertTrue(redPacket.isFinishing());
        assertEquals("RegisterFragment", nextScreen());
        sdk.login();
        assertEquals("RegisterFragment", nextScreen());
    }

    @Test
    public void logoutClearsTheSessionSoLoginShowsTheScreen() {
        // The saved flag skips the red-packet screen, so the login after logout opens
        // RegisterFragment directly.
        SPUtil.save(game, "SP_IS_SHOW_RED_PACKET", true);
        TestSupport.initSdk(game);
        savedSession();
        sdk.logout(game);
        assertEquals("[LogoutNotifier onSuccess []]", events.toString());
        // Logout leaves an empty token, which is why the following login needs a screen.
        assertEquals("", CacheHelper.getCache().getToken(game));
        sdk.login();
        assertEquals("RegisterFragment", nextScreen());
    }

    /** Confirms the pay type; the pay page opens for a result. */
    private IntentForResult confirmPayType() {
        // confirm_type_btn is in the pay-type dialog that pay shows; confirming opens
        // WebPopupFragment for a result.
        click(ShadowDialog.getLatestDialog(), "confirm_type_btn");
        TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("WebPopupFragment", page.intent.getStringExtra("fragment_tag"));
        return page;
    }

    private static String orderId(IntentForResult page) {
        // The pay page's url carries the server's order id as its order_id query parameter.
        return Uri.parse(page.intent.getStringExtra("url")).getQueryParameter("order_id");
    }

    /**
     * Ends the page with RESULT_CANCELED and waits for exactly one new event; that event depends
     * on the order's state on the server, failure while unpaid and success once markPaid has run.
     */
    private String closePage(IntentForResult page) {
        int before = events.size();
        sdk.onActivityResult(page.requestCode, Activity.RESULT_CANCELED, null);
        TestSupport.idleUntil(() -> events.size() > before);
        return events.get(before);
    }

    @Test
    public void payEndsInEachOfTheThreeResults() {
        TestSupport.initSdk(game);
        savedSession();
        sdk.pay(game, role(), order("CP1"));
        // Closing the type dialog cancels with the game's order id, and no page opens.
        click(ShadowDialog.getLatestDialog(), "close_btn");
        assertEquals("[PayNotifier onCancel [CP1]]", events.toString());

        sdk.pay(game, role(), order("CP2"));
        IntentForResult page = confirmPayType();
        // An unpaid order fails with the game's order id, the server's order id and the server's
        // message.
        assertEquals("PayNotifier onFailed [CP2, " + orderId(page) + ", 订单未支付]", closePage(page));

        sdk.pay(game, role(), order("CP3"));
        page = confirmPayType();
        TestSupport.server().markPaid(orderId(page));
        // A paid order succeeds with both ids and "weixinh5" as its third argument.
        assertEquals("PayNotifier onSuccess [CP3, " + orderId(page) + ", weixinh5]", closePage(page));
    }

    @Test
    public void paySwitchesDecideWhichTypesAreOffered() {
        // The switch is off only while init reads the settings, and finally restores it even if
        // init throws; pay later builds its dialog from what init read, so the wx row stays
        // hidden.
        TestSupport.server().setSwitch("wechat_switch", false);
        try {
            TestSupport.initSdk(game);
        } finally {
            TestSupport.server().setSwitch("wechat_switch", true);
        }
        sdk.pay(game, role(), order("CP4"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(RUtil.id("sdk7477_charge_type_wx_ll")).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(RUtil.id("sdk7477_charge_type_zfb_ll")).getVisibility());
    }

    @Test
    public void roleReportReachesTheServerInSeconds() {
        TestSupport.initSdk(game);
        savedSession();
        GameRoleInfo role = role();
        // The flag 1 arrives on the server as report_level "1".
        role.setCurrentFlag(1);
        sdk.reportRoleData(game, role);
        TestSupport.idleUntil(() -> TestSupport.server().roleReport(role.getGameRoleID()) != null);
        // The millisecond creation time 1600000000999 arrives as 1600000000 seconds, the remainder
        // dropped.
        assertEquals("1600000000", TestSupport.server().roleReport(role.getGameRoleID()).get("create_time"));
        assertEquals("1", TestSupport.server().roleReport(role.getGameRoleID()).get("report_level"));
        // The reported role is also kept in the cache.
        assertEquals(role, CacheHelper.getCache().getGameRoleInfo());
    }

    @Test
    public void exitAsksFirst() {
        TestSupport.initSdk(game);
        // Exit shows a confirm dialog; cancel sends onCancel and leaves the game running, OK sends
        // onSuccess and finishes the game activity.
        sdk.exit(game);
        click(ShadowDialog.getLatestDialog(), "sdk7477_dialog_message_cancel_tv");
        assertFalse(game.isFinishing());
        sdk.exit(game);
        click(ShadowDialog.getLatestDialog(), "sdk7477_dialog_message_ok_tv");
        assertEquals("[ExitNotifier onCancel [], ExitNotifier onSuccess []]", events.toString());
        assertTrue(game.isFinishing());
    }

    /**
     * One play session: onResume, the clock moved forward, then onPause; returns the stored total
     * of seconds, 0 when nothing is stored.
     */
    private int play(int seconds) {
        sdk.onResume(game);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        sdk.onPause(game);
        return SPUtil.get(game, "h5sdk_online_time", 0);
    }

    @Test
    public void timePlayedAddsUpAndStartsAgainOnANewDay() {
        play(90);
        // Sessions add up, 90 + 30 = 120.
        assertEquals(120, play(30));
        // A stored day in the past makes the next pause start a new total, 10 rather than 130, and
        // store today's day, after which isNextDay is false.
        SPUtil.save(game, "h5sdk_online_day", "2000-01-01");
        assertTrue(GameHelper.getGameHelper().isNextDay(game));
        assertEquals(10, play(10));
        assertFalse(GameHelper.getGameHelper().isNextDay(game));
        TestSupport.initSdk(game);
        // With a saved token, login sends an AUTO_LOGIN request, and the test waits until it
        // carries the day's online_time of 10.
        SPUtil.save(game, "h5sdk_token", "saved");
        sdk.login();
        TestSupport.idleUntil(() -> TestSupport.server().lastRequest(APIs.AUTO_LOGIN) != null
                && "10".equals(TestSupport.server().lastRequest(APIs.AUTO_LOGIN).get("online_time")));
    }

    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r" + System.nanoTime());
        // Both times are given in milliseconds.
        role.setServerStartTime("1600000000000");
        role.setCreateRoleTime("1600000000999");
        return role;
    }

    private static OrderInfo order(String outOrderId) {
        OrderInfo order = new OrderInfo();
        order.setcPOrderID(outOrderId);
        order.setAmount(600);
        order.setPayChannel(7477);
        return order;
    }
}
