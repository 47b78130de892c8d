/*
 * Tests WelfareController's requests against the test server, and its private parseData, reached
 * by reflection, which turns response text into callbacks. Outcome records what a callback
 * received and checks that it came on the main looper; await idles until a callback has fired.
 * Code 1 with data gives the typed object, code 1 without data gives the BaseData envelope, null
 * or unreadable text fails with -1, and other server codes fail with the server's code and
 * message.
 */
package com.lanrenia.welfareh5sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.data.GameRoleInfo;
import com.lanrenia.welfareh5sdk.data.OrderInfo;
import com.lanrenia.welfareh5sdk.data.SDKConfig;
import com.lanrenia.welfareh5sdk.data.http.BaseData;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.data.http.UserInfo;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelfareControllerTest {
    /**
     * The LoginResult type that parseData deserialises data into in the parse tests.
     */
    private static final Type LOGIN = new TypeToken<LoginResult>() {
    }.getType();

    private final WelfareController controller = new WelfareController();
    private Application app;

    /** Records what parseData hands the callback, and whether it came on the main thread. */
    static class Outcome<T> implements WelfareController.ResultCallback<T> {
        /**
         * Set by finish after onMain, once either callback has fired.
         */
        boolean done;
        boolean onMain;
        T data;
        Integer code;
        String msg;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            finish();
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            finish();
        }

        void finish() {
            // The main thread is the one running the main looper; any other thread, or one without
            // a looper, records false.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Outcome<T> await() {
            TestSupport.idleUntil(() -> done);
            // Each request test fails here if a callback comes on a background thread.
            assertTrue("callback on the main thread", onMain);
            return this;
        }
    }

    /**
     * Implements the two-argument callback, so parseData can hand over the envelope as well as the
     * data; forwarding to onSuccess(data) reuses finish.
     */
    static class WithEnvelope<T> extends Outcome<T> implements WelfareController.ResultWithOtherParamsCallback<T> {
        BaseData envelope;

        @Override
        public void onSuccess(BaseData baseData, T data) {
            envelope = baseData;
            onSuccess(data);
        }
    }

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // These tests call no initSdk, so the config is loaded here so that requests know the
        // server address.
        SDKConfig.getConfig().load(app);
    }

    @Test
    public void registeredAccountLogsInWithItsOwnPasswordOnly() {
        String name = "net" + System.nanoTime() % 1_000_000_000L;
        Outcome<LoginResult> registered = new Outcome<>();
        controller.register(app, name, "pass1234", registered);
        assertEquals(name, registered.await().data.username);

        Outcome<BaseData> taken = new Outcome<>();
        // A taken account fails with 2, while a free one succeeds with an envelope whose code is
        // 1.
        controller.checkAccount(app, name, "", taken);
        assertEquals(Integer.valueOf(2), taken.await().code);
        Outcome<BaseData> free = new Outcome<>();
        controller.checkAccount(app, name + "x", "", free);
        assertEquals(1, free.await().data.code);
        Outcome<LoginResult> twice = new Outcome<>();
        // Registering an existing name again fails with 2.
        controller.register(app, name, "other1234", twice);
        assertEquals(Integer.valueOf(2), twice.await().code);

        Outcome<LoginResult> wrong = new Outcome<>();
        controller.login(app, name, "pass12345", wrong);
        // A wrong password fails with code 0 and the server's message.
        assertEquals(Integer.valueOf(0), wrong.await().code);
        assertEquals("账号或密码错误", wrong.msg);
        Outcome<LoginResult> login = new Outcome<>();
        controller.login(app, name, "pass1234", login);
        assertEquals(registered.data.uid, login.await().data.uid);

        // The token goes out as a common parameter and names the user.
        CacheHelper.getCache().setToken(login.data.token);
        Outcome<UserInfo> info = new Outcome<>();
        controller.getUserInfo(app, info);
        assertEquals(name, info.await().data.username);
    }

    @Test
    public void coinPayIsAuthorisedByTheLoginToken() {
        Outcome<LoginResult> registered = new Outcome<>();
        controller.register(app, "pay" + System.nanoTime() % 1_000_000_000L, "pass1234", registered);
        // The token and uid go into the cache, from where the requests send them; setCoinPwd then
        // succeeds, so its code stays null.
        CacheHelper.getCache().setToken(registered.await().data.token);
        CacheHelper.getCache().setUid(registered.data.uid);
        Outcome<Object> coinPwd = new Outcome<>();
        controller.setCoinPwd(app, "246810", coinPwd);
        assertNull(coinPwd.await().code);
        OrderInfo order = new OrderInfo();
        order.setAmount(600);
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        Outcome<Object> pay = new Outcome<>();
        controller.payFlatformGame(app, "246810", order, role, pay);
        // The new account has no coins, so paying 600 fails with the server's balance message.
        assertEquals("平台币余额不足", pay.await().msg);
    }

    @Test
    public void successWithoutDataDeliversTheEnvelope() throws Exception {
        // parse calls parseData directly and the callback fires within that call, so these tests
        // need no await; with no data field the envelope is delivered.
        Outcome<Object> none = parse("parseData", "{\"code\":1,\"msg\":\"成功\"}", LOGIN, new Outcome<>());
        assertTrue(none.data instanceof BaseData);
        assertEquals("成功", ((BaseData) none.data).msg);

        Outcome<LoginResult> typed = parse("parseData", "{\"code\":1,\"msg\":\"成功\",\"data\":{\"token\":\"t1\",\"uid\":\"7\"}}", LOGIN, new Outcome<>());
        assertEquals("t1", typed.data.token);
        // A data field of the wrong shape ends in onSuccess(null) for a plain callback.
        Outcome<LoginResult> bad = parse("parseData", "{\"code\":1,\"msg\":\"成功\",\"data\":\"t1\"}", LOGIN, new Outcome<>());
        assertTrue(bad.done);
        assertNull(bad.data);
        assertNull(bad.code);
    }

    @Test
    public void unreadableOrMissingTextFailsWithMinusOne() throws Exception {
        // Null, empty and non-JSON text each fail with -1.
        for (String text : new String[]{null, "", "<html>502</html>"}) {
            Outcome<LoginResult> outcome = parse("parseData", text, LOGIN, new Outcome<>());
            assertEquals("text " + text, Integer.valueOf(-1), outcome.code);
        }
    }

    @Test
    public void otherParamsCallbackGetsEnvelopeAndList() throws Exception {
        Type list = new TypeToken<List<LoginResult>>() {
        }.getType();
        // For the two-argument callback, parseData gives the envelope, whose msg is kept, and the
        // data as a two-element list in server order.
        WithEnvelope<List<LoginResult>> outcome = parse("parseData",
                "{\"code\":1,\"msg\":\"共2条\",\"data\":[{\"token\":\"a\"},{\"token\":\"b\"}]}", list, new WithEnvelope<>());
        assertEquals("共2条", outcome.envelope.msg);
        assertEquals(2, outcome.data.size());
        assertEquals("b", outcome.data.get(1).token);
    }

    @Test
    public void oneClickLoginOfUnknownPhoneFailsWithThePhone() {
        // "139" plus eight zero-padded digits; a remainder of 42 gives 13900000042.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100_000_000L);
        String token = "ck." + Base64.getEncoder().encodeToString((phone + ":n1").getBytes(StandardCharsets.UTF_8));
        Outcome<LoginResult> unknown = new Outcome<>();
        controller.umengOneClickLogin(app, token, unknown);
        // A well-formed token for an unknown phone fails with 114 and the phone as the message.
        assertEquals(Integer.valueOf(114), unknown.await().code);
        assertEquals(phone, unknown.msg);

        Outcome<LoginResult> refused = new Outcome<>();
        // A malformed token fails with code 0.
        controller.umengOneClickLogin(app, "not-a-token", refused);
        assertEquals(Integer.valueOf(0), refused.await().code);
        assertEquals("一键登录验证失败", refused.msg);
    }

    /**
     * Looked up by exact parameter types (String, Type, ResultCallback), so a changed signature
     * makes getDeclaredMethod throw NoSuchMethodException; the callback is returned for the
     * asserts.
     */
    private <C extends WelfareController.ResultCallback<?>> C parse(String method, String text, Type type, C callback) throws Exception {
        Method parse = WelfareController.class.getDeclaredMethod(method, String.class, Type.class, WelfareController.ResultCallback.class);
        parse.setAccessible(true);
        parse.invoke(controller, text, type, callback);
        return callback;
    }
}
