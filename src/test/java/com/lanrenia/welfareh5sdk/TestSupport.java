package com.lanrenia.welfareh5sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanrenia.welfareh5sdk.api.WelfareH5SDK;
import com.lanrenia.welfareh5sdk.listener.InitListener;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared test plumbing: the in-process server stand-in, waiting for background work, fresh singletons. */
public final class TestSupport {
    /**
     * Every listed class must declare a static field named instance. A missing class or field
     * makes resetStatics throw an IllegalStateException that names it.
     */
    private static final String[] SINGLETONS = {
            "com.prilelor.S7477.ProxyPluginSDK",
            "com.lanrenia.welfareh5sdk.api.WelfareH5SDK",
            "com.lanrenia.welfareh5sdk.api.WelfateApi",
            "com.lanrenia.welfareh5sdk.listener.YXNotifier",
            "com.lanrenia.welfareh5sdk.helper.CacheHelper",
            "com.lanrenia.welfareh5sdk.helper.GameHelper",
            "com.lanrenia.welfareh5sdk.helper.AnalysisHelper",
            "com.lanrenia.welfareh5sdk.helper.UmengVerifyHelper",
            "com.lanrenia.welfareh5sdk.data.SDKConfig",
            "com.dcproxy.openapi.JyslSDK",
            "com.dcproxy.framework.DcInit",
            "com.dcproxy.framework.PrileLorConfig",
            "com.dcproxy.framework.util.PlatformConfig",
            "com.dcproxy.framework.plugin.DcPublicPlugin",
    };

    private TestSupport() {
    }

    public static StandInServer server() {
        return StandInServer.shared();
    }

    /** Runs the main looper until the condition holds; background requests post their results there. */
    public static void idleUntil(BooleanSupplier condition) {
        // Polls every 20 ms for up to ten seconds and runs queued main-looper tasks each round, so
        // results posted from other threads get delivered.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle delivers anything posted just as the condition turned true. The assert
        // then fails the test if the deadline passed first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Each test starts from new singletons, as a new process would. */
    public static void resetStatics() {
        for (String name : SINGLETONS) {
            setStatic(name, "instance", null);
        }
        // Zero means no click yet, so the first click of a test passes the throttle whatever the
        // clock reads.
        setStatic("com.lanrenia.welfareh5sdk.utils.Util", "lastClickTime", 0L);
        if (Fresco.hasBeenInitialized()) {
            Fresco.shutDown();
            // Fresco 2.6.0 leaves its initialised flag set after shutDown.
            setStatic(Fresco.class.getName(), "sIsInitialized", false);
        }
        server();
    }

    /** Initialises the SDK for the activity against the server stand-in; returns null on success, else the message. */
    public static String initSdk(Activity activity) {
        AtomicReference<String> outcome = new AtomicReference<>();
        WelfareH5SDK.getSDK().init(activity, new InitListener() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure is encoded as code and message: a code of 1002 with the message bad
                // gives 1002:bad.
                outcome.set(code + ":" + msg);
            }
        });
        idleUntil(() -> outcome.get() != null);
        // null signals success, so a test can write assertNull(initSdk(activity)) and still see
        // the failure text when it fails.
        return "ok".equals(outcome.get()) ? null : outcome.get();
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            // setAccessible lets private static fields be written.
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }
}
