/*
 * Checks that the "tcdlym" event is checked with the server only once for a new user across app
 * runs. The test counts that event among the server's report checks: opening the login screen and
 * refusing the phone-state permission in the first run triggers a check, which the server grants,
 * and a log under the "AdPlatform" tag marks the report. A direct reportCheck afterwards shows the
 * server now refuses, and neither a second open nor an open after a simulated restart adds a
 * check.
 */
package com.lanrenia.welfareh5sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.api.WelfareH5SDK;
import com.lanrenia.welfareh5sdk.data.ReportJudgeBean;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.utils.PermissionUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** First-time events: reported once, in the app's first run only, after the server agrees; it agrees once a user and event. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisHelperTest {
    private Activity game;

    private static int reports() {
        // Counts the server's recorded report checks whose event is "tcdlym", so earlier tests'
        // checks are subtracted through the before value.
        return Collections.frequency(TestSupport.server().reportChecks(), "tcdlym");
    }

    /** Opens the login screen and refuses the phone-state permission it asks for; the first time, that reports "tcdlym". */
    private void openLoginScreen() {
        WelfareH5SDK.getSDK().login();
        TestSupport.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The game's activity asks; the host hands its answer on, as the plug-in does.
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // The denial is passed to PermissionUtil with the request code and permissions the host
        // activity was asked for.
        PermissionUtil.onRequestPermissionsResult(game, asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void eachEventIsReportedOnceAcrossRuns() {
        TestSupport.resetStatics();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Skips the red-packet screen so login opens the login screen directly.
        SPUtil.save(game, "SP_IS_SHOW_RED_PACKET", true);
        int before = reports();
        TestSupport.initSdk(game);
        // A new uid, so the server has never granted this event to this user.
        CacheHelper.getCache().setUid("u" + System.nanoTime());
        // Only the first run counts as a first open; the restart below reads false.
        assertTrue(CacheHelper.getCache().getFirstOpenGame());
        openLoginScreen();
        // The report is done once a log line under "AdPlatform" appears, and the count then shows
        // one new check.
        TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("AdPlatform").isEmpty());
        assertEquals(before + 1, reports());
        ReportJudgeBean[] again = new ReportJudgeBean[1];
        new WelfareController().reportCheck(game, "tcdlym", "0", new WelfareController.ResultCallback<ReportJudgeBean>() {
            @Override
            public void onSuccess(ReportJudgeBean data) {
                again[0] = data;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        TestSupport.idleUntil(() -> again[0] != null);
        // The server has already granted the event for this user, so a second check reports false.
        assertFalse(again[0].report);
        openLoginScreen();

        // resetStatics followed by initSdk stands for a new app run; the host activity is kept.
        TestSupport.resetStatics();
        TestSupport.initSdk(game);
        assertFalse(CacheHelper.getCache().getFirstOpenGame());
        openLoginScreen();
        TestSupport.idleUntil(() -> true);
        // The second check is the test's own reportCheck, so neither the second open nor the open
        // after the restart asked again.
        assertEquals(before + 2, reports());
    }
}
