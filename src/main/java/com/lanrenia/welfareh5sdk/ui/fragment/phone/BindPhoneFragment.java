/*
 * Lets the user bind a phone number: they type a number, ask for an SMS code, then submit the
 * number and code through the shared controller. Both fields are checked when they lose focus, and
 * again on every button tap, because the focus checks may never have fired. A send arms
 * getSmsCodeTime at once. A successful send starts a one-second countdown on the main-thread
 * handler that rewrites the send button each tick, and onDestroy cancels it. A successful bind
 * refreshes user info through WelfateApi and backs out of the screen.
 */
package com.lanrenia.welfareh5sdk.ui.fragment.phone;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.api.WelfateApi;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.fragment.BaseFragment;

/**
 * description: 绑定手机
 */
public class BindPhoneFragment extends BaseFragment {

    /**
     * Assigned in initView; the countdown runnable rewrites its label on each tick.
     */
    Button getCodeBtn;
    /**
     * Countdown in seconds. A value above 1 means a send is out or a countdown is running and the
     * send button ignores taps; 0 and 1 both mean idle.
     */
    int getSmsCodeTime = 0;
    /**
     * Bound to the main looper so the runnable's button updates run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable runnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // Ticks once a second starting from 60, showing "59秒", "58秒" down to "2秒". The tick
            // that brings the value to 1 restores the label and posts no further tick, which
            // leaves the button idle.
            getSmsCodeTime--;
            if (getSmsCodeTime > 1) {
                getCodeBtn.setText(getSmsCodeTime + "秒");
                handler.postDelayed(this, 1000);
            } else {
                getCodeBtn.setText("获取验证码");
            }
        }
    };

    @Override
    protected String getLayoutId() {
        return "sdk7477_binding_phone";
    }

    @Override
    protected void initView() {
        // Close hands off to the activity's back handling.
        findViewByIdStr("sdk7477_binding_phone_close_iv").setOnClickListener(v -> requireActivity().onBackPressed());

        EditText phoneEt = findViewByIdStr("sdk7477_binding_phone_et");
        EditText codeEt = findViewByIdStr("sdk7477_binding_phone_code_et");
        findViewByIdStr("sdk7477_binding_phone_remove_iv").setOnClickListener(v -> phoneEt.setText(""));
        findViewByIdStr("sdk7477_binding_phone_code_remove_iv").setOnClickListener(v -> codeEt.setText(""));
        TextView phoneTipTv = findViewByIdStr("sdk7477_binding_phone_tip_tv");
        TextView codeTipTv = findViewByIdStr("sdk7477_binding_phone_code_tip_tv");
        // The blur check only writes the hint and blocks nothing. Only the length is checked, so
        // any 11 characters pass, while a 10-character entry shows the format error.
        phoneEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String phone = phoneEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    phoneTipTv.setText("请输入手机号！");
                } else if (phone.length() != 11) {
                    phoneTipTv.setText("手机号格式错误！");
                } else {
                    phoneTipTv.setText("");
                }
            }
        });
        codeEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(codeEt.getText().toString())) {
                    codeTipTv.setText("验证码不能为空！");
                } else {
                    codeTipTv.setText("");
                }
            }
        });

        getCodeBtn = findViewByIdStr("sdk7477_binding_phone_get_code_btn");
        getCodeBtn.setOnClickListener(v -> {
            // Blocks resending while a send is out or a countdown runs. A failed send clears the
            // guard.
            if (getSmsCodeTime > 1) {
                return;
            }
            String phone = phoneEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                phoneTipTv.setText("请输入手机号！");
                showToast("请输入手机号！");
                return;
            } else if (phone.length() != 11) {
                phoneTipTv.setText("手机号格式错误！");
                showToast("手机号格式错误！");
                return;
            }
            // Set before the request goes out, so taps made while it is in flight hit the guard
            // above.
            getSmsCodeTime = 60;
            // The "5" and "+86" literals are passed to the controller as they stand.
            controller.sendSMS(requireContext(), phone, "5", "+86", new WelfareController.ResultCallback() {
                @Override
                public void onFailed(int code, String message) {
                    getSmsCodeTime = 0;
                    showToast(message);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(Object data) {
                    showToast("发送成功");
                    // Shows "60秒" at once; the first tick, a second later, shows "59秒".
                    getSmsCodeTime = 60;
                    getCodeBtn.setText(getSmsCodeTime + "秒");
                    handler.postDelayed(runnable, 1000);
                }
            });
        });

        // Repeats the focus checks in field order and stops at the first problem, setting both a
        // hint and a toast.
        findViewByIdStr("sdk7477_binding_phone_btn").setOnClickListener(v -> {
            String phone = phoneEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                phoneTipTv.setText("请输入手机号！");
                showToast("请输入手机号！");
                return;
            } else if (phone.length() != 11) {
                phoneTipTv.setText("手机号格式错误！");
                showToast("手机号格式错误！");
                return;
            }
            String code = codeEt.getText().toString();
            if (TextUtils.isEmpty(code)) {
                codeTipTv.setText("验证码不能为空！");
                showToast("验证码不能为空！");
                return;
            }
            controller.bindPhone(requireContext(), phone, code, new WelfareController.ResultCallback() {

                @Override
                public void onFailed(int code, String message) {
                    showToast(message);
                }

                @Override
                public void onSuccess(Object data) {
                    // Order is: refresh user info, toast, then back out. requireActivity() throws
                    // if the fragment has been detached by the time the reply arrives.
                    WelfateApi.getApi().updateUserInfo();
                    showToast("绑定成功！");
                    requireActivity().onBackPressed();
                }
            });
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable never touches the button after the fragment is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
