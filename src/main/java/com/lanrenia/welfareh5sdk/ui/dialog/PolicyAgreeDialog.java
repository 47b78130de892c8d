/*
 * Asks the user to accept the user agreement and privacy policy, and the back key cannot cancel
 * it. Tapping the highlighted phrase opens the policy URL in a full-screen WebPopupFragment hosted
 * by SDKActivity. Both buttons notify the event notifier, report a one-time analytics event if the
 * game is being opened for the first time, and dismiss the dialog, and the agree button also calls
 * PolicyAgreeListener.
 */
package com.lanrenia.welfareh5sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.helper.AnalysisHelper;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.ui.activity.SDKActivity;
import com.lanrenia.welfareh5sdk.ui.fragment.WebPopupFragment;
import com.lanrenia.welfareh5sdk.utils.RUtil;

/**
 * 功能:隐私政策和用户协议确认dialog
 */

public class PolicyAgreeDialog extends Dialog {

    private PolicyAgreeListener policyAgreeListener;


    private PolicyAgreeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PolicyAgreeDialog(Context context, PolicyAgreeListener policyAgreeListener) {
        this(context, RUtil.style("SDK7477_Dialog"));
        this.policyAgreeListener = policyAgreeListener;
    }

    private void initView() {
        final TextView policyMsgTv = findViewById(RUtil.id("sdk7477_login_policy_msg_tv"));
        // Only the bracketed phrase is colored and clickable. Tapping it starts SDKActivity with
        // extras that choose the web popup fragment by its simple class name, along with the title
        // and the policy URL from the cached app info.
        policyMsgTv.setText(DialogUtils.checkKeyWordWithoutWithClick(Color.parseColor("#FF7D1F"), "请阅读并同意《用户协议及隐私政策》", "《用户协议及隐私政策》", () -> {
            String tag = WebPopupFragment.class.getSimpleName();
            Intent intent = new Intent(getContext(), SDKActivity.class);
            intent.putExtra("fragment_tag", tag);
            intent.putExtra("cancelable", true);
            intent.putExtra("is_fullscreen", true);
            intent.putExtra("title", "用户服务协议及隐私保护政策");
            intent.putExtra("url",CacheHelper.getCache().getAppInfo().getPolicy_url());
            getContext().startActivity(intent);
        }));
        // The movement method lets the text view deliver taps to the clickable span. The white
        // highlight color replaces the default tint shown while the span is pressed.
        policyMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
        policyMsgTv.setHighlightColor(Color.parseColor("#FFFFFF"));

        findViewById(RUtil.id("sdk7477_login_policy_cancel_tv")).setOnClickListener(v -> {
            YXNotifier.getInstance().getEventNotifier().onClickDenyUserAgreement();
            // The reject event is reported at most once, and only when the game is opened for the
            // first time, because the cached flag is set right after reporting.
            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstRejectProtocal()) {//玩家第一次进入游戏进行监测点上报
                AnalysisHelper.getInstance().onEventReport("jjzc");
                CacheHelper.getCache().setFirstRejectProtocal(true);
            }
            dismiss();
        });
        findViewById(RUtil.id("sdk7477_login_policy_agree_tv")).setOnClickListener(v -> {
            YXNotifier.getInstance().getEventNotifier().onClickAgreeUserAgreement();
            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstAgreeProtocal()) {//玩家第一次进入游戏进行监测点上报
                AnalysisHelper.getInstance().onEventReport("tyzc");
                CacheHelper.getCache().setFirstAgreeProtocal(true);
            }
            // The dialog is dismissed before the listener is notified, so the listener's work runs
            // while the dialog is closing.
            dismiss();
            policyAgreeListener.onPolicyAgree();
        });
    }

    private void setFullscreen() {
        // These flags let the layout extend under the navigation bar while keeping its insets
        // stable, and they are applied before the content view is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(RUtil.layout("sdk7477_dialog_login_policy_agree"));
        setCancelable(false);
        initView();
    }

    public interface PolicyAgreeListener {
        void onPolicyAgree();
    }
}
