/*
 * Collects a real name and an ID number and submits them in the mode set by the FORMTAG argument,
 * with a loading dialog shown until the answer comes. The three registration modes share one
 * callback that saves the entered credentials, stores the login in CacheHelper, refreshes user
 * info and hands the login to the game. After any success, done() either calls the
 * BindIdCardCallback or finishes the activity; a failure shows the returned message.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.api.WelfateApi;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.helper.GameHelper;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.dialog.DialogUtils;
import com.lanrenia.welfareh5sdk.utils.AutoLoginUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;
import com.lanrenia.welfareh5sdk.utils.SavePhoneAccountUtil;

/**
 * 实名认证。模式：无参数为已登录用户绑定实名（bindIdCard）；REGISTER 账号注册并实名（accountRegister）；
 * PHONE 手机号注册并实名（phoneRegister）；ONECLICK 一键登录的未注册手机号注册并实名（phoneRegIdentify）。
 */
public class IDVerifyFragment extends BaseFragment {
    private static final String ACCOUNT = "ACCOUNT";
    private static final String PASSWORD = "PASSWORD";
    private static final String PHONE = "PHONE";
    private static final String CODE = "CODE";
    /**
     * Passed through unchanged to phoneRegister in phone mode.
     */
    private static final String CHECK_NEXT = "CHECK_NEXT";
    private static final String UM_TOKEN = "UM_TOKEN";
    /**
     * Argument key holding the mode; PHONE is both the phone-number key and the phone-mode value.
     */
    private static final String FORMTAG = "FORMTAG";
    private static final String REGISTER = "REGISTER";
    private static final String ONECLICK = "ONECLICK";
    /**
     * Tag handed back to RegisterFragment or PhoneLoginFragment when this page reopens them.
     */
    private static final String IDVERIFY = "IDVERIFY";

    private BindIdCardCallback bindIdCardCallback;
    private String fromTag;
    private TextView tipTv;
    private Dialog loading;

    /**
     * Account mode applies only when tag is REGISTER; any tag other than PHONE or ONECLICK submits
     * as bind mode.
     */
    public static IDVerifyFragment newInstance(String account, String password, String tag) {
        Bundle args = new Bundle();
        args.putString(ACCOUNT, account);
        args.putString(PASSWORD, password);
        args.putString(FORMTAG, tag);
        IDVerifyFragment fragment = new IDVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Phone mode applies only when tag is PHONE.
     */
    public static IDVerifyFragment newPhoneInstance(String phone, String code, String checkNext, String tag) {
        Bundle args = new Bundle();
        args.putString(PHONE, phone);
        args.putString(CODE, code);
        args.putString(CHECK_NEXT, checkNext);
        args.putString(FORMTAG, tag);
        IDVerifyFragment fragment = new IDVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used after a 114 one-click answer: the phone number and carrier token are sent again with
     * the name and ID.
     */
    public static IDVerifyFragment newOneClickInstance(String phone, String umToken) {
        Bundle args = new Bundle();
        args.putString(PHONE, phone);
        args.putString(UM_TOKEN, umToken);
        args.putString(FORMTAG, ONECLICK);
        IDVerifyFragment fragment = new IDVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When set, a success calls it instead of finishing the activity.
     */
    public void setBindIdCardCallback(BindIdCardCallback bindIdCardCallback) {
        this.bindIdCardCallback = bindIdCardCallback;
    }

    @Override
    protected String getLayoutId() {
        return "sdk7477_id_verify";
    }

    @Override
    protected void initData() {
        // Missing arguments give "", and a bundle without FORMTAG gives null; both fall through to
        // bind mode.
        fromTag = getArguments() == null ? "" : getArguments().getString(FORMTAG);
    }

    @Override
    protected void initView() {
        EditText nameEt = findViewByIdStr("sdk7477_id_verify_name_et");
        EditText idCardEt = findViewByIdStr("sdk7477_id_verify_id_card_et");
        tipTv = findViewByIdStr("sdk7477_id_verify_tip_tv");
        // Goes through the activity so that onActivityBackPressed gets the press first.
        findViewByIdStr("sdk7477_id_verify_back_iv").setOnClickListener(v -> requireActivity().onBackPressed());
        findViewByIdStr("sdk7477_id_verify_btn").setOnClickListener(v -> {
            String realName = nameEt.getText().toString().trim();
            String idCard = idCardEt.getText().toString().trim();
            // Only emptiness is checked, name before ID.
            if (TextUtils.isEmpty(realName)) {
                showTip("请输入真实姓名");
            } else if (TextUtils.isEmpty(idCard)) {
                showTip("请输入身份证号");
            } else {
                submit(realName, idCard);
            }
        });
    }

    private void submit(String realName, String idCard) {
        tipTv.setText("");
        // Created once and reused across retries.
        if (loading == null) {
            loading = DialogUtils.createLoadingDialog(requireActivity());
        }
        loading.show();
        Bundle args = getArguments();
        if (REGISTER.equals(fromTag)) {
            controller.accountRegister(requireActivity(), args.getString(ACCOUNT), args.getString(PASSWORD), idCard, realName, registerCallback);
        } else if (PHONE.equals(fromTag)) {
            controller.phoneRegister(requireActivity(), args.getString(PHONE), args.getString(CODE), idCard, realName, args.getString(CHECK_NEXT), registerCallback);
        } else if (ONECLICK.equals(fromTag)) {
            // Here realName comes before idCard, the reverse of the other three calls.
            controller.phoneRegIdentify(requireActivity(), args.getString(PHONE), args.getString(UM_TOKEN), realName, idCard, registerCallback);
        } else {
            controller.bindIdCard(requireActivity(), idCard, realName, new WelfareController.ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    loading.dismiss();
                    showToast("实名认证成功");
                    WelfateApi.getApi().updateUserInfo();
                    done();
                }

                @Override
                public void onFailed(int code, String msg) {
                    failed(msg);
                }
            });
        }
    }

    /**
     * Shared by the three registration modes; fromTag and the arguments decide what to save.
     */
    private final WelfareController.ResultCallback<LoginResult> registerCallback = new WelfareController.ResultCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            loading.dismiss();
            Bundle args = requireArguments();
            // Account mode keeps the account and password; PHONE and ONECLICK both keep the phone
            // number.
            if (REGISTER.equals(fromTag)) {
                AutoLoginUtil.saveAccountInfo(requireActivity(), args.getString(ACCOUNT), args.getString(PASSWORD));
            } else {
                SPUtil.save(requireActivity(), "SP_PHONE_NUM", args.getString(PHONE));
                SavePhoneAccountUtil.savePhoneInfo(requireActivity(), args.getString(PHONE));
            }
            // Login status is REGISTER_ACCOUNT for account mode and PHONE for both phone modes.
            LoginBean loginBean = CacheHelper.getCache().saveLoginResult(requireActivity(), result,
                    REGISTER.equals(fromTag) ? CacheHelper.LoginStatus.REGISTER_ACCOUNT : CacheHelper.LoginStatus.PHONE);
            WelfateApi.getApi().updateUserInfo();
            GameHelper.getGameHelper().loginSuccess(requireActivity(), loginBean);
            done();
        }

        @Override
        public void onFailed(int code, String msg) {
            failed(msg);
        }
    };

    /**
     * Finishing ends the whole activity and its page stack, not only this page.
     */
    private void done() {
        if (bindIdCardCallback != null) {
            bindIdCardCallback.onSuccess();
        } else {
            requireActivity().finish();
        }
    }

    private void failed(String msg) {
        // Used by both the bind and registration callbacks, so the loading dialog is closed before
        // the tip appears.
        loading.dismiss();
        showTip(msg);
    }

    private void showTip(String tip) {
        // The tip shows both under the form and as a toast.
        tipTv.setText(tip);
        showToast(tip);
    }

    /**
     * 注册模式返回时回到原登录页并带回已填的内容
     */
    @Override
    public boolean onActivityBackPressed() {
        Bundle args = getArguments();
        if (REGISTER.equals(fromTag)) {
            // This page leaves the stack before the form is pushed back with the entered values,
            // so a back press from the form doesn't return here.
            getParentFragmentManager().popBackStack();
            loadOtherFragment(RegisterFragment.class.getSimpleName(), RegisterFragment.newInstance(args.getString(ACCOUNT), args.getString(PASSWORD), IDVERIFY));
            return true;
        } else if (PHONE.equals(fromTag)) {
            getParentFragmentManager().popBackStack();
            loadOtherFragment(PhoneLoginFragment.class.getSimpleName(), PhoneLoginFragment.newInstance(args.getString(PHONE), args.getString(CODE), IDVERIFY));
            return true;
        }
        // One-click and bind modes fall back to the activity's plain pop.
        return false;
    }

    /**
     * Lets a caller stay in the activity after a successful verification.
     */
    public interface BindIdCardCallback {
        void onSuccess();
    }
}
