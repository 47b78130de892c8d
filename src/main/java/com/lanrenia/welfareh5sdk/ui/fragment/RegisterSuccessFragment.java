/*
 * Shows the account and password of a newly registered user and saves them. The credentials arrive
 * as fragment arguments read in onCreate, and initView writes them into the text views. initData
 * asks for storage permission. Grant, rejection and the rationale path all report an event, take a
 * screenshot of the fragment's content view into the app's pictures, and store the account through
 * RemeberAccountUtil. When the picture is saved, a one-second timer counts down on the button and
 * then finishes the activity. The user can also leave at once with the button. onDestroy cancels
 * the timer.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanrenia.welfareh5sdk.helper.AnalysisHelper;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.utils.LogUtils;
import com.lanrenia.welfareh5sdk.utils.PermissionUtil;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.RemeberAccountUtil;
import com.lanrenia.welfareh5sdk.utils.ScreenShotUtil;
import com.lanrenia.welfareh5sdk.utils.StorageUtil;
import com.lanrenia.welfareh5sdk.utils.permission.PermissionCallback;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterSuccessFragment extends BaseFragment implements View.OnClickListener {
    private static final String ACCOUNT = "ACCOUNT";
    private static final String PASSWORD = "PASSWORD";
    private final String TAG = "RegisterSuccessFragment";
    Timer timer = new Timer();
    private String account;
    private String password;
    private Button entryGameBtn;
    private int secondsLeft = 5;
    /**
     * Each tick runs on the UI thread, shows the current count and then decrements it. Starting
     * from 5, the button shows 5,4,3,2,1,0. After showing 0 the count becomes -1, so the timer is
     * cancelled and the activity finished, about five seconds after the first tick.
     */
    TimerTask timerTask = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    entryGameBtn.setText("进入游戏(" + secondsLeft + "s)");
                    secondsLeft--;
                    if (secondsLeft < 0) {
                        timer.cancel();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
        }
    };

    /**
     * Account and password go into the arguments bundle and are read back in onCreate.
     */
    public static RegisterSuccessFragment newInstance(String account, String password) {

        Bundle args = new Bundle();
        args.putString(ACCOUNT, account);
        args.putString(PASSWORD, password);
        RegisterSuccessFragment fragment = new RegisterSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutId() {
        return "register_success_frag";
    }

    @Override
    protected void initData() {
        // The permission request starts from initData, and every result branch continues the save
        // flow.
        requestPermission(getContext());
    }

    @Override
    protected void initView() {
        TextView accountTv = findViewByIdStr("tv_account");
        TextView passwordTv = findViewByIdStr("tv_password");
        TextView hintTv = findViewByIdStr("tv_public_account_hint");
        entryGameBtn = findViewByIdStr("btn_entry_game");

        accountTv.setText(account);
        passwordTv.setText(password);
        entryGameBtn.setOnClickListener(this);
        // The public-account value from the cached app info is inserted into the string resource's
        // format placeholder.
        hintTv.setText(String.format(getContext().getString(
                RUtil.string("sdk7477_tip_account_register_success_explain")),
                CacheHelper.getCache().getAppInfo().getPublic_accounts2()));
    }

    @Override
    public void onClick(View v) {
        // Tapping the button finishes the activity immediately, without waiting for the countdown.
        if (v.getId() == getViewId("btn_entry_game")) {
            getActivity().finish();
        }
    }

    private void requestPermission(Context ctx) {
        String[] permissions = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        String message = "存储权限使用说明";
        String trueMessage = "用于储存帐号信息，保存活动进度等功能";
        PermissionUtil.request(ctx,
                permissions,
                message,
                trueMessage,
                new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        YXNotifier.getInstance().getEventNotifier().onAgreeFilePermission();
                        // The grant event is reported only on the first game launch and only once.
                        // The flag set below stops it from being reported again.
                        if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstGrantAccess()) {
                            AnalysisHelper.getInstance().onEventReport("yxfw");
                            CacheHelper.getCache().setFirstGrantAccess(true);
                        }
                        Log.d(TAG, "图片存储权限请求成功！");
                        saveUserPicture();
                        RemeberAccountUtil.saveAccount(ctx,
                                account,
                                password);
                    }

                    @Override
                    public void onPermissonReject(String[] permissons) {
                        YXNotifier.getInstance().getEventNotifier().onDenyFilePermission();

                        // The denial event uses the same getFirstDenyAccess flag as the rationale
                        // branch, so the two branches together report it at most once.
                        if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstDenyAccess()) {
                            AnalysisHelper.getInstance().onEventReport("jjfw");
                            CacheHelper.getCache().setFirstDenyAccess(true);
                        }
                        Log.d(TAG, "权限请求失败:" + permissons.toString());
                        saveUserPicture();
                        RemeberAccountUtil.saveAccount(ctx,
                                account,
                                password);
                    }

                    @Override
                    public void shouldShowRational(String[] permissions, boolean isPerpenientReject) {
                        // The rationale case is handled as a denial: it sends the same notifier
                        // call and analytics event, and still saves the picture and the account.
                        YXNotifier.getInstance().getEventNotifier().onDenyFilePermission();

                        if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstDenyAccess()) {
                            AnalysisHelper.getInstance().onEventReport("jjfw");
                            CacheHelper.getCache().setFirstDenyAccess(true);
                        }
                        saveUserPicture();
                        RemeberAccountUtil.saveAccount(ctx,
                                account,
                                password);
                    }
                });
    }

    /**
     * Renders the content view into a bitmap and saves it to the app's pictures. The countdown
     * starts only when the save reports success. A failed save shows a hint to note the account by
     * hand, and any exception is logged and shown as a similar hint.
     */
    private void saveUserPicture() {
        try {
            final boolean isSaveSuccess = StorageUtil.saveImage2AppPictures(getContext(),
                    ScreenShotUtil.getViewBitmap(getContentView()));

            if (isSaveSuccess) {
                //5秒后自动关闭当前界面
                showToast("图片保存成功!");
                // The first run is immediate, then every 1000 ms. A TimerTask can be scheduled
                // only once, so a second call throws IllegalStateException, which the catch block
                // turns into the failure toast.
                timer.schedule(timerTask, 0, 1000);
            } else {
                showToast("权限获取失败，图片无法保存，请手动记录账号后进入游戏");
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            showToast("图片无法保存，请手动记录账号后进入游戏");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks after the fragment is gone, so the task does not touch
        // the button or finish the activity.
        timer.cancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, account and password stay null and the text views show nothing.
        if (getArguments() != null) {
            account = getArguments().getString(ACCOUNT);
            password = getArguments().getString(PASSWORD);
        }
    }
}
