/*
 * First step of changing the game-coin password. It shows the account and a masked phone from the
 * cached user info, then has the user type a phone number, request an SMS code and submit both to
 * checkUser. Field checks run on blur and again on each button tap. A successful check opens
 * ChangeCoinPwdFragment with the returned bean, while error code 2 is reported as a failed code.
 * The SMS countdown works as in the bind screen, with its handler cleared in onDestroy.
 */
package com.lanrenia.welfareh5sdk.ui.fragment.pwd;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.data.pwd.UpdateCoinPwdBean;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.fragment.BaseFragment;

/**
 * description: 修改游戏币密码前的验证
 */
public class ChangeCoinPwdVerifyFragment extends BaseFragment {
    /**
     * Filled by initData from CacheHelper. initView reads both fields, so it relies on initData
     * having run first.
     */
    private String userPhone;
    private String account;

    @Override
    protected String getLayoutId() {
        return "sdk7477_pay_change_coin_pwd_verify";
    }

    @Override
    protected void initView() {
        findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_close_iv").setOnClickListener(v -> requireActivity().onBackPressed());
        TextView accountTv = findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_account_tv");
        TextView phoneTv = findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_phone_tv");

        accountTv.setText(account);
        // mask the middle four digits of the phone number
        phoneTv.setText(userPhone.substring(0, 3) + "****" + userPhone.substring(7));

        EditText phoneEt = findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_phone_et");
        EditText codeEt = findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_code_et");

        TextView phoneTipTv = findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_phone_tip_tv");
        TextView codeTipTv = findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_code_tip_tv");
        findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_phone_remove_iv").setOnClickListener(v -> phoneEt.setText(""));
        findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_code_remove_iv").setOnClickListener(v -> codeEt.setText(""));

        // Assigned before any listener can fire; the runnable below rewrites its label on each
        // tick.
        getCodeBtn = findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_get_code_btn");

        // Only the length is checked; the hint is written but nothing is blocked.
        phoneEt.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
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
            if(!hasFocus) {
                if (TextUtils.isEmpty(codeEt.getText().toString())) {
                    codeTipTv.setText("验证码不能为空！");
                } else {
                    codeTipTv.setText("");
                }
            }
        });

        getCodeBtn.setOnClickListener(v -> {
            // The time is set only in onSuccess, so this guard holds during the countdown but not
            // while a request is still pending.
            if (getSmsCodeTime > 1) {
                return;
            }
            String phone = phoneEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                phoneTipTv.setText("请输入手机号！");
                showToast("请输入手机号！");
                return;
            } else if(phone.length() != 11) {
                phoneTipTv.setText("手机号格式错误！");
                showToast("手机号格式错误！");
                return;
            }
            // The "3" and "+86" literals are passed to the controller as they stand.
            controller.sendSMS(requireContext(), phone, "3", "+86", new WelfareController.ResultCallback() {
                @Override
                public void onFailed(int code, String message) {
                    showToast(message);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(Object data) {
                    showToast("发送成功");
                    getSmsCodeTime = 60;
                    getCodeBtn.setText(getSmsCodeTime + "秒");
                    handler.postDelayed(runnable, 1000);
                }
            });
        });

        // The typed phone, not the cached userPhone, is sent to checkUser. Checks stop at the
        // first failure, in the same order as the blur listeners.
        findViewByIdStr("sdk7477_pay_change_coin_pwd_verify_btn").setOnClickListener(v -> {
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
            if(TextUtils.isEmpty(code)) {
                codeTipTv.setText("验证码不能为空！");
                showToast("验证码不能为空！");
                return;
            }
            controller.checkUser(requireContext(), phone, code, new WelfareController.ResultCallback<UpdateCoinPwdBean>() {
                @Override
                public void onFailed(int code, String message) {
                    // Inside this callback, code is the error code and shadows the entered
                    // verification code. Code 2 gets a fixed hint and toast; any other code shows
                    // the returned message.
                    if (code == 2) {
                        codeTipTv.setText("验证码未通过");
                        showToast("验证码未通过");
                        return;
                    }
                    showToast(message);
                }

                @Override
                public void onSuccess(UpdateCoinPwdBean data) {
                    // The success data is carried to the password screen, which needs its
                    // checkNext.
                    loadOtherFragment(ChangeCoinPwdFragment.class.getSimpleName(), ChangeCoinPwdFragment.createFragment(data));
                }
            });
        });
    }

    /**
     * Above 1 the send button ignores taps. onSuccess sets 60 and each tick lowers it, showing
     * down to "2秒" before the label resets when the value reaches 1.
     */
    int getSmsCodeTime = 0;
    Button getCodeBtn;

    /**
     * Uses the main looper so each tick can update the button.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable runnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            getSmsCodeTime--;
            if(getSmsCodeTime > 1) {
                getCodeBtn.setText(getSmsCodeTime + "秒");
                handler.postDelayed(this, 1000);
            } else {
                getCodeBtn.setText("获取验证码");
            }
        }
    };

    @Override
    protected void initData() {
        // Both values are read once from the cached user info and are not refreshed while the
        // screen is open.
        userPhone = CacheHelper.getCache().getmUserInfo().phone;
        account = CacheHelper.getCache().getmUserInfo().username;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending tick so the runnable never touches the button after destruction.
        handler.removeCallbacks(runnable);
    }
}
