/*
 * Second step of changing the game-coin password. It takes the UpdateCoinPwdBean produced by the
 * verification step, collects a new password twice, and sends it with the bean's checkNext to the
 * controller. Each field has an eye icon that toggles visible text, plus a blur check that writes
 * a hint. The submit button repeats those checks in order before making the request, and on
 * success it backs out twice.
 */
package com.lanrenia.welfareh5sdk.ui.fragment.pwd;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.data.pwd.UpdateCoinPwdBean;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.fragment.BaseFragment;
import com.lanrenia.welfareh5sdk.utils.RUtil;

/**
 * description: 修改游戏币密码
 */
public class ChangeCoinPwdFragment extends BaseFragment {

    /**
     * The only path that sets updateCoinPwdBean; a fragment made with the plain constructor would
     * reach submit with a null bean.
     */
    public static BaseFragment createFragment(UpdateCoinPwdBean updateCoinPwdBean) {
        ChangeCoinPwdFragment fragment = new ChangeCoinPwdFragment();
        fragment.updateCoinPwdBean = updateCoinPwdBean;
        return fragment;
    }

    /**
     * Supplies checkNext for updateCoinPwd and is not read until submit.
     */
    private UpdateCoinPwdBean updateCoinPwdBean;

    @Override
    protected String getLayoutId() {
        return "sdk7477_pay_change_coin_pwd";
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        findViewByIdStr("sdk7477_pay_change_coin_pwd_close_iv").setOnClickListener(v -> requireActivity().onBackPressed());
        EditText pwdEt = findViewByIdStr("sdk7477_pay_change_coin_pwd_pwd_et");
        EditText rePwdEt = findViewByIdStr("sdk7477_pay_change_coin_pwd_re_pwd_et");

        TextView pwdTipTv = findViewByIdStr("sdk7477_pay_change_coin_pwd_pwd_tip_tv");
        TextView rePwdTipTv = findViewByIdStr("sdk7477_pay_change_coin_pwd_re_pwd_tip_tv");

        ImageView pwdEyeIv = findViewByIdStr("sdk7477_pay_change_coin_pwd_pwd_eye_iv");
        ImageView rePwdEyeIv = findViewByIdStr("sdk7477_pay_change_coin_pwd_re_pwd_eye_iv");
        pwdEyeIv.setOnClickListener(v -> {
            // Comparing by identity works because getInstance returns a shared instance. Hidden
            // text becomes visible and gets the closed-eye icon. Any other state, including a
            // field whose layout set no password method, becomes hidden and gets the open-eye
            // icon.
            if (pwdEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                pwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_close"));
                pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_open"));
                pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Same toggle for the confirmation field, kept independent of the first.
        rePwdEyeIv.setOnClickListener(v -> {
            if (rePwdEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                rePwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_close"));
                rePwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                rePwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_open"));
                rePwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Minimum length is 6, so "12345" gets the resource hint and "123456" clears it. No upper
        // bound is checked.
        pwdEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(pwdEt.getText())) {
                    pwdTipTv.setText("请输入新密码！");
                } else if (pwdEt.getText().toString().length() < 6) {
                    pwdTipTv.setText(RUtil.string("sdk7477_change_charge_pwd_error_hint"));
                } else {
                    pwdTipTv.setText("");
                }
            }
        });

        // Compares against the first field's text at blur time; editing the first field afterwards
        // does not recheck this hint.
        rePwdEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(rePwdEt.getText())) {
                    rePwdTipTv.setText("请再次输入新密码！");
                } else if (!pwdEt.getText().toString().equals(rePwdEt.getText().toString())){
                    rePwdTipTv.setText("两个密码不一致！");
                } else {
                    rePwdTipTv.setText("");
                }
            }
        });

        // Checks run in this order and stop at the first failure: new password empty, shorter than
        // 6, confirmation empty, mismatch. Each failure sets the matching hint and toasts the same
        // text.
        findViewByIdStr("sdk7477_pay_change_coin_pwd_btn").setOnClickListener(v -> {
            String pwd = pwdEt.getText().toString();
            String rePwd = rePwdEt.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                pwdTipTv.setText("请输入新密码！");
                showToast("请输入新密码！");
                return;
            } else if (pwd.length() < 6) {
                pwdTipTv.setText(RUtil.string("sdk7477_change_charge_pwd_error_hint"));
                showToast(RUtil.string("sdk7477_change_charge_pwd_error_hint"));
                return;
            }
            if(TextUtils.isEmpty(rePwd)) {
                rePwdTipTv.setText("请再次输入新密码！");
                showToast("请再次输入新密码！");
                return;
            }
            if (!pwd.equals(rePwd)) {
                rePwdTipTv.setText("两个密码不一致！");
                showToast("两个密码不一致！");
                return;
            }

            // Both the password and its confirmation are sent, even though they are known to be
            // equal at this point.
            controller.updateCoinPwd(requireContext(), updateCoinPwdBean.getCheckNext(), pwd, rePwd, new WelfareController.ResultCallback() {
                @Override
                public void onFailed(int code, String message) {
                    showToast(message);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(Object data) {
                    // Two back presses: the first leaves this screen, and the second goes one step
                    // further back, past the verification screen that loaded it in the shown flow.
                    showToast("修改游戏币密码成功");
                    requireActivity().onBackPressed();
                    requireActivity().onBackPressed();
                }
            });
        });
    }

    @Override
    protected void initData() {

    }
}
