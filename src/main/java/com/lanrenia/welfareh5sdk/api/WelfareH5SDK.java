/*
 * Drives the SDK's flow for a game. init loads the config and Fresco, then runs the app-info,
 * switch and device-check requests one after another, storing each result in CacheHelper. login
 * either resumes a saved token or opens SDKActivity on a fragment picked by tag. pay chains a
 * pay-type dialog, order creation and a pay web page started for result, and onActivityResult then
 * asks the server about the order. Results reach the game through InitListener or YXNotifier. The
 * lazily created singleton holds the pending order, the resume time for play-time counting and the
 * dialogs it showed per activity. init must run first, because it sets the cached activity that
 * several methods read.
 */
package com.lanrenia.welfareh5sdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lanrenia.welfareh5sdk.data.CreateOrderResult;
import com.lanrenia.welfareh5sdk.data.GameRoleInfo;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.OrderInfo;
import com.lanrenia.welfareh5sdk.data.SDKConfig;
import com.lanrenia.welfareh5sdk.data.http.AppInfoBean;
import com.lanrenia.welfareh5sdk.data.http.BaseData;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.data.http.PublicBean;
import com.lanrenia.welfareh5sdk.data.http.SwitchBean;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.helper.GameHelper;
import com.lanrenia.welfareh5sdk.listener.InitListener;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.ui.dialog.IntercepterView;
import com.lanrenia.welfareh5sdk.ui.dialog.PayTypeDialog;
import com.lanrenia.welfareh5sdk.ui.fragment.MessageDialog;
import com.lanrenia.welfareh5sdk.ui.fragment.RedPacketFragment;
import com.lanrenia.welfareh5sdk.ui.fragment.RegisterFragment;
import com.lanrenia.welfareh5sdk.ui.fragment.WebPopupFragment;
import com.lanrenia.welfareh5sdk.utils.PermissionUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;
import com.lanrenia.welfareh5sdk.utils.Util;
import com.lanrenia.welfareh5sdk.utils.permission.PermissionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry points for the game (through the channel plug-in).
 */
public class WelfareH5SDK {
    /**
     * Ties the pay page started in createOrder to onActivityResult, which ignores results that
     * carry any other request code.
     */
    private static final int PAY_REQUEST_CODE = 7477;
    private static WelfareH5SDK instance;
    /**
     * One controller serves init, login, pay, the order query and role reporting.
     */
    private final WelfareController controller = new WelfareController();
    /**
     * Dialogs this class showed, with the activity they were shown on; onDestroy closes them.
     */
    private final Map<Dialog, Activity> dialogs = new HashMap<>();
    /**
     * The order waiting for its pay result. createOrder sets it and onActivityResult clears it
     * before querying, so a repeated result for the same request is ignored.
     */
    private OrderInfo payOrder;
    /**
     * The server order id and charge type of that pending order, passed to the pay notifier after
     * the query.
     */
    private String payOrderId;
    private String payChargeType;
    /**
     * elapsedRealtime at the last onResume, or 0 while no session is open; onPause treats 0 as
     * nothing to count.
     */
    private long resumeTime;
    private WelfareH5SDK() {
    }

    /**
     * Returns the one shared instance and creates it on the first call.
     */
    public static WelfareH5SDK getSDK() {
        if (null == instance) {
            instance = new WelfareH5SDK();
        }
        return instance;
    }

    /**
     * App info, then switches, then the device check; any failed request fails init with its code
     * and message.
     */
    public void init(final Activity activity, final InitListener listener) {
        // Stored before anything else, because login, onActivityResult and requestDevicePermission
        // take the activity from the cache rather than as a parameter.
        CacheHelper.getCache().setCurrentActivity(activity);
        // Reads sdk_config.json once per process; later calls return at once because base_url is
        // already set.
        SDKConfig.getConfig().load(activity);
        // A second init, or a host app that already set up Fresco, leaves that setup in place.
        if (!ImagePipelineFactory.hasBeenInitialized()) {
            // Java memory and transcoder with native code off: valid on devices and runs on the JVM.
            Fresco.initialize(activity.getApplicationContext(), ImagePipelineConfig.newBuilder(activity.getApplicationContext())
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .experiment().setNativeCodeDisabled(true)
                    .build(), null, false);
        }
        // Switches are fetched only after app info succeeds, and the device check runs only after
        // switches succeed; the first failure ends the chain with its own code and message.
        controller.getAppInfo(activity, new WelfareController.ResultCallback<AppInfoBean>() {
            @Override
            public void onSuccess(AppInfoBean data) {
                CacheHelper.getCache().setAppInfo(data);
                controller.getSwitch(activity, new WelfareController.ResultCallback<SwitchBean>() {
                    @Override
                    public void onSuccess(SwitchBean data) {
                        CacheHelper.getCache().setSwitchBean(data);
                        // Switch data is cached before the device check, so it is in place by the
                        // time listener.onSuccess runs.
                        checkDevice(activity, listener);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * The last step of init; only a passed check here reports init success to the game.
     */
    private void checkDevice(final Activity activity, final InitListener listener) {
        controller.getDeviceBanned(activity, new WelfareController.ResultCallback<PublicBean>() {
            @Override
            public void onSuccess(PublicBean data) {
                // Only the emulator and banned types block; a null reply or any other type counts
                // as a pass.
                if (data != null && (IntercepterView.TYPE_EMULATOR.equals(data.type) || IntercepterView.TYPE_BANNED.equals(data.type))) {
                    showDialog(activity, new IntercepterView(activity, data.type, data.device_num));
                    // The type string is parsed as the error code, so for these two types the code
                    // handed to the game equals the type number.
                    listener.onFailed(Integer.parseInt(data.type), "设备受限，无法进入游戏");
                    return;
                }
                // canLogin is a string flag, and it is set only when the device check passes.
                CacheHelper.getCache().setCanLogin("true");
                listener.onSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * A saved session logs in without a screen; otherwise (or when it is refused) the login screen
     * opens, after the red packet on the first time.
     */
    public void login() {
        final Activity activity = CacheHelper.getCache().getCurrentActivity();
        // An empty saved token, either never stored or cleared by logout, goes straight to the
        // screen without a request.
        if (TextUtils.isEmpty(SPUtil.get(activity, "h5sdk_token", ""))) {
            openLoginScreen(activity);
            return;
        }
        controller.autoLogin(activity, new WelfareController.ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Saving overwrites the stored token, so the next login resumes with whatever
                // autoLogin returned.
                LoginBean loginBean = CacheHelper.getCache().saveLoginResult(activity, result, CacheHelper.LoginStatus.LOGIN);
                // User info is refreshed in the background; the game's login callback does not
                // wait for it.
                WelfateApi.getApi().updateUserInfo();
                GameHelper.getGameHelper().loginSuccess(activity, loginBean);
            }

            @Override
            public void onFailed(int code, String msg) {
                // The failure code is dropped, and the player just sees the login screen.
                openLoginScreen(activity);
            }
        });
    }

    private void openLoginScreen(final Activity activity) {
        // Once SP_IS_SHOW_RED_PACKET is true, the red packet is skipped; this class only reads
        // that flag.
        if (SPUtil.get(activity, "SP_IS_SHOW_RED_PACKET", false)) {
            openScreen(activity, RegisterFragment.class.getSimpleName());
            return;
        }
        // The listener is registered before the red packet screen opens, so when it fires the
        // register screen follows.
        YXNotifier.getInstance().setPolicyListener(() -> openScreen(activity, RegisterFragment.class.getSimpleName()));
        openScreen(activity, RedPacketFragment.class.getSimpleName());
    }

    /**
     * Passes the fragment's simple class name as the fragment_tag extra of an SDKActivity intent.
     */
    private void openScreen(Activity activity, String fragmentTag) {
        Intent intent = new Intent(activity, SDKActivity.class);
        intent.putExtra("fragment_tag", fragmentTag);
        activity.startActivity(intent);
    }

    public void logout(Activity activity) {
        // The session is cleared before the notifier runs, so the next login finds no token and
        // opens the login screen instead of auto-login.
        CacheHelper.getCache().clearSession(activity);
        YXNotifier.getInstance().getLogoutNotifier().onSuccess();
    }

    /**
     * Pay-type dialog, then the order and its pay page; the result comes back through
     * onActivityResult. Closing the dialog cancels.
     */
    public void pay(final Activity activity, final GameRoleInfo roleInfo, final OrderInfo orderInfo) {
        // Cached as well as passed along, so readers of the cache see the role of the latest
        // purchase.
        CacheHelper.getCache().setGameRoleInfo(roleInfo);
        // A one-element array so the lambda can flip it; it tells the dismiss listener whether a
        // pay type was picked.
        final boolean[] confirmed = {false};
        PayTypeDialog dialog = new PayTypeDialog(activity, true, chargeType -> {
            confirmed[0] = true;
            createOrder(activity, chargeType, roleInfo, orderInfo);
        });
        // A dismissal without a picked type reports a cancel; after a pick, results come from
        // createOrder or onActivityResult instead.
        dialog.setOnDismissListener(d -> {
            if (!confirmed[0]) {
                YXNotifier.getInstance().getPayNotifier().onCancel(orderInfo.getcPOrderID());
            }
        });
        showDialog(activity, dialog);
    }

    private void createOrder(final Activity activity, final String chargeType, GameRoleInfo roleInfo, final OrderInfo orderInfo) {
        // The int pay channel is sent as a string, and the two empty strings are passed as they
        // stand.
        controller.createOrder(activity, chargeType, String.valueOf(orderInfo.getPayChannel()), "", "", roleInfo, orderInfo, new WelfareController.ResultCallback<CreateOrderResult>() {
            @Override
            public void onSuccess(CreateOrderResult data) {
                // The pending fields are set before the page starts so onActivityResult can find
                // them; a new order replaces any earlier pending one.
                payOrder = orderInfo;
                payOrderId = data.getOrder_id();
                payChargeType = chargeType;
                Intent intent = new Intent(activity, SDKActivity.class);
                intent.putExtra("fragment_tag", WebPopupFragment.class.getSimpleName());
                intent.putExtra("title", "支付");
                intent.putExtra("url", data.getPay_url());
                // The page has to be started with PAY_REQUEST_CODE, and its result has to reach
                // onActivityResult, or the order is never queried.
                activity.startActivityForResult(intent, PAY_REQUEST_CODE);
            }

            @Override
            public void onFailed(int code, String msg) {
                // No server order exists yet, so the server order id goes out as an empty string.
                YXNotifier.getInstance().getPayNotifier().onFailed(orderInfo.getcPOrderID(), "", msg);
            }
        });
    }

    /**
     * The pay page closed: the server decides whether the order was paid.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null pending order means there was no order or its result was already handled.
        if (requestCode != PAY_REQUEST_CODE || payOrder == null) {
            return;
        }
        // The values are copied to locals and payOrder is cleared before the request, so the
        // callback reports this order even if a new one starts meanwhile.
        final String outOrderId = payOrder.getcPOrderID();
        final String orderId = payOrderId;
        final String chargeType = payChargeType;
        payOrder = null;
        // Success gives the notifier the game's order id, the server order id and the charge type;
        // failure gives the server message.
        controller.queryOrder(CacheHelper.getCache().getCurrentActivity(), orderId, new WelfareController.ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData result) {
                YXNotifier.getInstance().getPayNotifier().onSuccess(outOrderId, orderId, chargeType);
            }

            @Override
            public void onFailed(int code, String msg) {
                YXNotifier.getInstance().getPayNotifier().onFailed(outOrderId, orderId, msg);
            }
        });
    }

    public void reportRoleData(Activity activity, GameRoleInfo roleInfo) {
        CacheHelper.getCache().setGameRoleInfo(roleInfo);
        // Both outcomes are ignored, so role reporting never reports back to the game.
        controller.reportUserRoleInfo(activity, roleInfo, new WelfareController.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    public void exit(final Activity activity) {
        // The dialog is shown by its own show call with texts and button handlers, so only track
        // is needed afterwards.
        MessageDialog dialog = MessageDialog.self(activity);
        dialog.show("退出游戏", "确定要退出游戏吗？", "退出", v -> {
            YXNotifier.getInstance().getExitNotifier().onSuccess();
            // The exit notifier fires before the app exits, so the game still gets the callback.
            Util.exitApp(activity);
        }, "取消", v -> YXNotifier.getInstance().getExitNotifier().onCancel());
        track(activity, dialog);
    }

    public void onResume(Activity activity) {
        // Uses the monotonic clock, so changes to the wall clock don't skew the count.
        resumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Adds the seconds played since onResume to h5sdk_online_time, which starts again each day.
     */
    public void onPause(Activity activity) {
        // With no recorded resume there is nothing to add, which also keeps a second onPause from
        // counting twice.
        if (resumeTime == 0) {
            return;
        }
        // For example, a resume at 10,000 ms and a pause at 75,500 ms give 65,500 ms, which
        // integer division turns into 65 seconds.
        int played = (int) ((SystemClock.elapsedRealtime() - resumeTime) / 1000L);
        int total = 0;
        // On a new day the stored total is dropped, so only this session's seconds are saved.
        if (!GameHelper.getGameHelper().isNextDay(activity)) {
            total = SPUtil.get(activity, "h5sdk_online_time", 0);
        }
        SPUtil.save(activity, "h5sdk_online_time", total + played);
        // Saved with each total, so the stored day always matches the day of the stored total.
        SPUtil.save(activity, "h5sdk_online_day", GameHelper.getGameHelper().today());
        resumeTime = 0;
    }

    public void onDestroy(Activity activity) {
        // Iterates over a copy because entries are removed from the map inside the loop; only
        // dialogs of the destroyed activity are closed.
        for (Map.Entry<Dialog, Activity> entry : new HashMap<>(dialogs).entrySet()) {
            // Compared by identity, so only the same activity object matches.
            if (entry.getValue() == activity) {
                entry.getKey().dismiss();
                dialogs.remove(entry.getKey());
            }
        }
    }

    /**
     * Asks for the phone-state permission, then runs the callback whatever the answer.
     */
    public void requestDevicePermission(final Runnable callback) {
        // Uses the activity cached by init; all three outcomes run the callback, so the caller
        // continues whether the permission was granted, denied or needed a rationale.
        PermissionUtil.request(CacheHelper.getCache().getCurrentActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                "需要获取设备信息权限，用于账号安全", "请在设置中开启设备信息权限", new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        callback.run();
                    }

                    @Override
                    public void onPermissonReject(String[] permissons) {
                        callback.run();
                    }

                    @Override
                    public void shouldShowRational(String[] permissions, boolean isPerpenientReject) {
                        callback.run();
                    }
                });
    }

    /**
     * Shows the dialog and then tracks it, so onDestroy can close it together with its activity.
     */
    private void showDialog(Activity activity, Dialog dialog) {
        dialog.show();
        track(activity, dialog);
    }

    private void track(Activity activity, Dialog dialog) {
        // Dropping dialogs that are no longer showing keeps closed ones from piling up; the new
        // dialog is added after the sweep.
        dialogs.keySet().removeIf(d -> !d.isShowing());
        dialogs.put(dialog, activity);
    }
}
