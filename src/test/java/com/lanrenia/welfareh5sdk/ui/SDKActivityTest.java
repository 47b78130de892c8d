/*
 * Robolectric tests of SDKActivity, which shows the fragment named by the fragment_tag extra. The
 * open override gives every intent the same title and URL extras, so each fragment under test has
 * the arguments it reads. The tests cover the web popup, the bind-phone tip handing over to the
 * form through the back stack, closing on an outside touch unless isInterceptDown is set, and a
 * permission result routed through the activity back to a PermissionUtil callback.
 */
package com.lanrenia.welfareh5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanrenia.welfareh5sdk.ScreenFixture;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.ui.dialog.RoundWebView;
import com.lanrenia.welfareh5sdk.ui.fragment.phone.BindPhoneFragment;
import com.lanrenia.welfareh5sdk.utils.PermissionUtil;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.permission.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** SDKActivity: the screen named by fragment_tag with its extras, the page stack and its closing rules. */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest extends ScreenFixture {
    @Override
    protected void open(String tag) {
        // Every screen in this class opens with the title 客服 and a loopback URL. The first two
        // tests check for that title.
        open(new Intent(host, SDKActivity.class).putExtra("fragment_tag", tag).putExtra("title", "客服").putExtra("url", "http://127.0.0.1:17477/kf"));
    }

    @Test
    public void webPageOpensWithItsTitleAndBackCloses() {
        open("WebPopupFragment");
        assertEquals("客服", text("sdk7477_web_popup_title_tv"));
        // The web view is expected as the first child of the page container.
        FrameLayout page = screen.findViewById(RUtil.id("sdk7477_web_popup_fl"));
        assertTrue(page.getChildAt(0) instanceof RoundWebView);
        click("sdk7477_web_popup_back_iv");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindTipGivesWayToTheFormAndBackThenCloses() {
        open("BindPhoneTipFragment");
        assertEquals("客服", text("sdk7477_binding_phone_tip_title_tv"));
        click("sdk7477_binding_phone_tip_to_binding_ll");
        assertFalse(screen.isFinishing());
        // The form is pushed as one back-stack entry over the tip. Yet the back press below closes
        // the whole activity instead of returning to the tip.
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(top() instanceof BindPhoneFragment);
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void touchOutsideClosesUnlessIntercepted() {
        open("WebPopupFragment");
        // An ACTION_OUTSIDE event at the origin stands for a touch outside the window. The same
        // event is sent twice, once with interception on and once with it off.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        screen.isInterceptDown = true;
        screen.onTouchEvent(outside);
        assertFalse(screen.isFinishing());
        screen.isInterceptDown = false;
        screen.onTouchEvent(outside);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionAnswerComesBackThroughTheActivity() {
        open("WebPopupFragment");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        StringBuilder answers = new StringBuilder();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                answers.append("granted;");
            }

            @Override
            public void onPermissonReject(String[] permissons) {
                answers.append("rejected;");
            }

            @Override
            public void shouldShowRational(String[] permissions, boolean isPerpenientReject) {
                answers.append("rational ").append(isPerpenientReject).append(";");
            }
        };
        // The first request is answered with a denial, which reaches the callback as
        // shouldShowRational with isPerpenientReject true.
        PermissionUtil.request(screen, storage, "存储权限使用说明", "请在设置中开启", callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(storage[0], asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});

        // The permission is granted on the application before the second request, so that request
        // reports granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        PermissionUtil.request(screen, storage, "存储权限使用说明", "请在设置中开启", callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two answers arrive, in this order, so the denial produced neither a rejection
        // nor a grant.
        assertEquals("rational true;granted;", answers.toString());
    }
}
