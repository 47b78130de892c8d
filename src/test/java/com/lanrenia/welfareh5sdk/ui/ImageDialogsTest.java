/*
 * Robolectric tests of dialogs that the SDK shows by itself on a plain Activity host: the red
 * packet on the first login call, the guide image after the first successful login, and the
 * blocking dialog that init shows for a banned device or an emulator. setUp resets static SDK
 * state and builds a new host for each test, so shown-once flags and earlier dialogs do not carry
 * over between tests. Image sizes are compared with expectedSize inside awaitPlaceholder, and only
 * after the dialog's window is marked visible.
 */
package com.lanrenia.welfareh5sdk.ui;

import static com.lanrenia.welfareh5sdk.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.R;
import com.lanrenia.welfareh5sdk.TestSupport;
import com.lanrenia.welfareh5sdk.api.WelfareH5SDK;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.helper.GameHelper;
import com.lanrenia.welfareh5sdk.listener.LoginNotifier;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.ui.dialog.ContactUsView;
import com.lanrenia.welfareh5sdk.ui.dialog.GuideDialog;
import com.lanrenia.welfareh5sdk.ui.dialog.IntercepterView;
import com.lanrenia.welfareh5sdk.utils.DeviceUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: red packet, guide image and the blocking dialogs, started by the SDK itself. */
@RunWith(RobolectricTestRunner.class)
public class ImageDialogsTest {
    private Activity host;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gives the expected image size: three quarters of the display width, with the height at
     * 970/960 of that width. For a 320 px display this is 240 wide and (int) 242.5 = 242 high.
     */
    private int[] expectedSize() {
        Point size = new Point();
        host.getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x * 0.75f;
        return new int[]{(int) width, (int) (970 / 960f * width)};
    }

    /**
     * Waits until the image's layout width equals the expected width, then checks the height and
     * that a background is set.
     */
    private static void awaitPlaceholder(View window, View image, int[] size) {
        shadowOf(Looper.getMainLooper()).idle();
        // The window's view root is marked visible before waiting on the width.
        window.getViewRootImpl().dispatchAppVisibility(true);
        idleUntil(() -> image.getLayoutParams().width == size[0]);
        assertEquals(size[1], image.getLayoutParams().height);
        assertNotNull(image.getBackground());
    }

    @Test
    public void redPacketOnFirstLoginThenLoginScreen() {
        assertNull(TestSupport.initSdk(host));
        // On the first login call with fresh state, the SDK starts SDKActivity with the red packet
        // screen instead of a login screen.
        WelfareH5SDK.getSDK().login();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("RedPacketFragment", intent.getStringExtra("fragment_tag"));
        SDKActivity screen = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        View image = screen.findViewById(R.id.red_packet_bg);
        awaitPlaceholder(screen.getWindow().getDecorView(), image, expectedSize());
        // Tapping the red packet finishes its screen and starts the register screen. A second
        // login call goes straight to RegisterFragment, so the red packet is shown only once.
        image.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("RegisterFragment", shadowOf(host).getNextStartedActivity().getStringExtra("fragment_tag"));
        WelfareH5SDK.getSDK().login();
        assertEquals("RegisterFragment", shadowOf(host).getNextStartedActivity().getStringExtra("fragment_tag"));
    }

    @Test
    public void guideImageAfterFirstLoginOnly() {
        assertNull(TestSupport.initSdk(host));
        YXNotifier.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(LoginBean bean) {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        // The first reported login success shows the guide dialog, and tapping its image dismisses
        // it.
        GameHelper.getGameHelper().loginSuccess(host, new LoginBean());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog && guide.isShowing());
        View image = guide.findViewById(R.id.jump_guidence_iv);
        awaitPlaceholder(guide.getWindow().getDecorView(), image, expectedSize());
        image.performClick();
        assertFalse(guide.isShowing());

        // A second success opens no new dialog, so the latest dialog is still the same instance.
        GameHelper.getGameHelper().loginSuccess(host, new LoginBean());
        assertSame(guide, ShadowDialog.getLatestDialog());
        // Clearing IS_SHOWED_GUIDE_PAGE makes the next success show the guide again, which shows
        // that this flag gates it. This time the dialog is closed with its close button.
        SPUtil.save(host, "IS_SHOWED_GUIDE_PAGE", false);
        GameHelper.getGameHelper().loginSuccess(host, new LoginBean());
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_close).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void bannedDeviceIsBlockedWithCopyableNumber() {
        // The device id is banned on the test server, and init is then expected to return a
        // non-null result.
        TestSupport.server().banDevice(DeviceUtil.get7477DeviceId(host));
        assertNotNull(TestSupport.initSdk(host));
        Dialog block = ShadowDialog.getLatestDialog();
        assertTrue(block instanceof IntercepterView && block.isShowing());
        // The back key must not dismiss the blocking dialog.
        block.onBackPressed();
        assertTrue(block.isShowing());
        block.findViewById(R.id.tv_copy).performClick();
        // The copy button puts the device number on the clipboard, and that text is the number the
        // checks below use.
        String number = host.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        Spanned tips = (Spanned) ((TextView) block.findViewById(R.id.tv_tips)).getText();
        assertTrue(tips.toString().startsWith("设备异常") && tips.toString().endsWith(number) && !number.isEmpty());
        // The first coloured span must start exactly where the trailing number starts, so only the
        // number is highlighted. For example, tips of length 30 ending in an 8-character number
        // must have the span start at 22.
        assertEquals(number.length(), tips.length() - tips.getSpanStart(tips.getSpans(0, tips.length(), ForegroundColorSpan.class)[0]));

        block.findViewById(R.id.tv_contact_us).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact instanceof ContactUsView && contact.isShowing());
        // The contact dialog shows the second public account name from the cached app info.
        assertEquals(CacheHelper.getCache().getAppInfo().getPublic_accounts2(),
                ((TextView) contact.findViewById(R.id.tv_wechat_official_account)).getText().toString());
        contact.findViewById(R.id.ll_open_wechat).performClick();
        // No WeChat app is present under Robolectric, so opening it fails with this toast.
        assertEquals("微信打开失败，请确认是否安装微信", ShadowToast.getTextOfLatestToast());
        contact.findViewById(R.id.iv_back).performClick();
        assertFalse(contact.isShowing());

        // Exit both finishes the host and kills the process, which ShadowProcess records.
        block.findViewById(R.id.tv_exit).performClick();
        assertTrue(host.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void emulatorIsBlockedWithoutCopy() {
        // For an emulator, the copy button is hidden and the tips are a fixed message with no
        // number.
        TestSupport.server().markEmulator(DeviceUtil.get7477DeviceId(host));
        assertNotNull(TestSupport.initSdk(host));
        Dialog block = ShadowDialog.getLatestDialog();
        assertTrue(block instanceof IntercepterView && block.isShowing());
        assertEquals(View.GONE, block.findViewById(R.id.tv_copy).getVisibility());
        assertEquals("游戏暂不支持模拟器运行。若系统检测有误,请联系客服。", ((TextView) block.findViewById(R.id.tv_tips)).getText().toString());
    }
}
