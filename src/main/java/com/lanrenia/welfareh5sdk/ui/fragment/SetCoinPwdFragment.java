/*
 * Sets the payment password through two input fields, each with an eye icon that toggles masking.
 * When a field loses focus, the fragment writes a hint under it. The submit button runs the same
 * checks in a fixed order, shows the first failing one as a hint and a toast, and stops there.
 * Once every check passes it calls controller.setCoinPwd. On success it refreshes the user info,
 * clears limitHandler and goes back. limitHandler is created in initView and cleared on back
 * press, on success and in onDestroy.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.api.WelfateApi;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.utils.RUtil;

public class SetCoinPwdFragment extends BaseFragment implements View.OnClickListener {
    private EditText etPwd;
    private ImageView ivEye;
    private ImageView ivReEye;
    private EditText etRePwd;
    private Button btn;
    private ImageView ivClose;
    private boolean isSee = false;
    private boolean isReSee = false;
    private Handler limitHandler;
    private TextView tipTv;
    private TextView reTipTv;

    public static BaseFragment createFragment() {
        return new SetCoinPwdFragment();
    }

    /**
     * When isReSee is true the confirm field shows plain text with the closed-eye icon. When it is
     * false the text is masked with the open-eye icon. setSee applies the same rule to the first
     * field.
     */
    private void setReSee() {
        if (isReSee) {
            ivReEye.setImageResource(RUtil.drawable("sdk7477_eye_close"));
            etRePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivReEye.setImageResource(RUtil.drawable("sdk7477_eye_open"));
            etRePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void setSee() {
        if (isSee) {
            ivEye.setImageResource(RUtil.drawable("sdk7477_eye_close"));
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivEye.setImageResource(RUtil.drawable("sdk7477_eye_open"));
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected String getLayoutId() {
        return "sdk7477_pay_set_coin_pwd";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        etPwd = findViewByIdStr("sdk7477_pay_set_coin_pwd_et");
        ivEye = findViewByIdStr("sdk7477_pay_set_coin_pwd_eye_iv");
        etRePwd = findViewByIdStr("sdk7477_pay_set_coin_pwd_re_et");
        ivReEye = findViewByIdStr("sdk7477_pay_set_coin_pwd_re_eye_iv");
        ivClose = findViewByIdStr("sdk7477_pay_set_coin_pwd_close_iv");
        btn = findViewByIdStr("sdk7477_pay_set_coin_pwd_btn");
        tipTv = findViewByIdStr("sdk7477_pay_set_coin_pwd_tip_tv");
        reTipTv = findViewByIdStr("sdk7477_pay_set_coin_pwd_re_tip_tv");
        ivEye.setOnClickListener(this);
        ivReEye.setOnClickListener(this);
        btn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        setSee();
        setReSee();
        // When focus leaves the first field, an empty field asks for input, fewer than 6
        // characters gives the format hint, and otherwise the hint is cleared. The check tests
        // length only.
        etPwd.setOnFocusChangeListener((v, hasFoucs) -> {
            if (!hasFoucs) {
                if (TextUtils.isEmpty(etPwd.getText())) {
                    tipTv.setText("请输入支付密码！");
                } else if (etPwd.getText().length() < 6) {
                    tipTv.setText("格式错误，需要是纯6位数字！");
                } else {
                    tipTv.setText("");
                }
            }
        });
        // The confirm field is compared to the first field's text at the moment its focus is lost.
        // A later edit to the first field does not refresh this hint.
        etRePwd.setOnFocusChangeListener((v, hasFoucs) -> {
            if (!hasFoucs) {
                if (TextUtils.isEmpty(etRePwd.getText())) {
                    reTipTv.setText("请再次输入支付密码！");
                } else if (!etRePwd.getText().toString().equals(etPwd.getText().toString())) {
                    reTipTv.setText("两个密码不一致！");
                } else {
                    reTipTv.setText("");
                }
            }
        });
        // The no-argument Handler binds to the looper of the thread running initView.
        limitHandler = new Handler();
    }

    @Override
    public boolean onActivityBackPressed() {
        // Pending handler messages are cleared before back handling is delegated, and the field is
        // nulled so later cleanup skips it.
        if (limitHandler != null) {
            limitHandler.removeCallbacksAndMessages(null);
            limitHandler = null;
        }
        return super.onActivityBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ivEye.getId()) {
            isSee = !isSee;
            setSee();
        } else if (v.getId() == ivReEye.getId()) {
            isReSee = !isReSee;
            setReSee();
        } else if (v.getId() == btn.getId()) {
            // The order of checks sets which message appears: empty first field, then length under
            // 6, then empty confirm field, then mismatch. For example, "12345" with an empty
            // confirm field stops at the length check.
            if (TextUtils.isEmpty(etPwd.getText())) {
                tipTv.setText("请输入支付密码！");
                showToast("请输入支付密码！");
                return;
            }
            if (etPwd.getText().toString().length() < 6) {
                tipTv.setText("格式错误，需要是纯6位数字！");
                showToast("格式错误，需要是纯6位数字！");
                return;
            }
            if (TextUtils.isEmpty(etRePwd.getText())) {
                reTipTv.setText("请再次输入支付密码！");
                showToast("请再次输入支付密码！");
                return;
            }
            if (!etPwd.getText().toString().equals(etRePwd.getText().toString())) {
                reTipTv.setText("两个密码不一致！");
                showToast("两个密码不一致！");
                return;
            }

            // The request sends only the first field's text, since the checks above have ensured
            // both fields match.
            controller.setCoinPwd(requireActivity(), etPwd.getText().toString(), new WelfareController.ResultCallback<Object>() {
                @Override
                public void onFailed(int errorCode, String message) {
                    showToast(message);
                }

                @Override
                public void onSuccess(Object result) {
                    WelfateApi.getApi().updateUserInfo();
                    showToast("支付密码设置成功！");
                    // Clears and nulls the handler here, because the back press below would
                    // otherwise repeat this cleanup in onActivityBackPressed.
                    if (limitHandler != null) {
                        limitHandler.removeCallbacksAndMessages(null);
                        limitHandler = null;
                    }
                    // The callback may arrive after the fragment has left its activity, so a null
                    // activity skips navigation.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } else if (v.getId() == ivClose.getId()) {
            // The close icon uses the activity's back handling, the same path as the system back
            // key.
            requireActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps cleanup from failing when back press or success has already
        // released the handler.
        if (limitHandler != null) {
            limitHandler.removeCallbacksAndMessages(null);
            limitHandler = null;
        }
    }
}
