/*
 * Runs a four-step password recovery inside one fragment by showing and hiding included layout
 * panels: confirm the account, choose phone or security-question checks, pass that check, then set
 * a new password, ending on a success panel. Each step's button checks its inputs locally, calls a
 * network method, and on success hides the current panel, shows the next one, updates the title
 * and the n/4 schedule, and sets includeType. State moves forward through fields: checkPwdBean
 * from the account lookup feeds the later steps, and changeCheckPwdBean from the check step
 * supplies the value the password change sends. verifyType records the chosen method, and a
 * main-thread Handler drives the resend countdown on the SMS button.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.api.WelfateApi;
import com.lanrenia.welfareh5sdk.data.http.BaseData;
import com.lanrenia.welfareh5sdk.data.pwd.CheckPwdBean;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.Util;

public class ChangePwdFragment extends BaseFragment {
    Button getSmsCodeBtn;
    /**
     * Step panels and the title bar; the callbacks and backInclude switch them between VISIBLE and
     * GONE to move through the flow.
     */
    View confirmAccountInclude, titleInclude, successInclude, changeInclude, safeVerifyInclude, selectVerifyInclude;
    TextView titleScheduleTv, includeTitleTv, questionTv;
    // 游戏账号 绑定手机 密保问题
    ImageView phoneVerifySelectIv, questionVerifySelectIv;
    /**
     * tipTitle and tipContextTv are assigned in initSafeVerifyView but written from the selection
     * handlers and the account callback. Those run on user action after initView has set every
     * field, so the order of the init calls does not matter.
     */
    private TextView tipTitle, tipContextTv, publicAccountHintTv;
    private LinearLayout phoneVerifyLl, questionVerifyLl;
    View verifyLl, unableFindLl;
    /**
     * -1 until a method is chosen, 0 for phone, 1 for security question. The verify button refuses
     * to advance at -1, and the value goes to checkPwdSafe as a string such as "0".
     */
    private int verifyType = -1;
    private EditText accountEt;
    /**
     * checkPwdBean holds the account lookup result (uid, phone, prefix, question) and is read by
     * the selection, SMS, check and change steps. changeCheckPwdBean is the check result whose
     * getCheckNext value is passed to changePassword. Both stay null until their calls succeed.
     */
    CheckPwdBean changeCheckPwdBean, checkPwdBean;

    /**
     * The layout is named by a string, and the views below are likewise found by name strings
     * through findViewByIdStr.
     */
    @Override
    protected String getLayoutId() {
        return "sdk7477_change_pwd";
    }

    /**
     * Nothing is loaded up front; all data arrives through the step callbacks.
     */
    @Override
    protected void initData() {
    }

    /**
     * Finds the shared panels, wires the back arrow and the success button, then lets each init
     * method bind its own step. The init methods only register listeners, so any field they share
     * is read later, at click time.
     */
    @Override
    protected void initView() {
        ImageView backIv = findViewByIdStr("sdk7477_change_pwd_title_back_iv");
        titleScheduleTv = findViewByIdStr("sdk7477_change_pwd_title_schedule_tv");
        includeTitleTv = findViewByIdStr("sdk7477_change_pwd_include_title_tv");
        confirmAccountInclude = findViewByIdStr("sdk7477_change_pwd_confirm_account_include");
        selectVerifyInclude = findViewByIdStr("sdk7477_change_pwd_select_verify_include");
        safeVerifyInclude = findViewByIdStr("sdk7477_change_pwd_safe_verify_include");
        changeInclude = findViewByIdStr("sdk7477_change_pwd_change_include");
        successInclude = findViewByIdStr("sdk7477_change_pwd_success_include");
        titleInclude = findViewByIdStr("sdk7477_change_pwd_title_include");
        publicAccountHintTv = findViewByIdStr("tv_public_account_hint");
        Button successBtn = findViewByIdStr("sdk7477_change_pwd_success_btn");
        // Once the password is changed, this button leaves the whole flow through the activity's
        // back handling.
        successBtn.setOnClickListener(v -> requireActivity().onBackPressed());
        initConfirmAccountView();
        initSelectVerifyView();
        initSafeVerifyView();
        initChangeView();
        // Steps one panel back; from step 0 this passes -1, which leaves the screen.
        backIv.setOnClickListener(v -> {
            backInclude(includeType - 1);
        });
        // Fills the hint's format placeholder with getPublic_accounts2 from the cached app info.
        publicAccountHintTv.setText(String.format(getContext().getString(RUtil.string("sdk7477_change_pwd_public_account_hint")), CacheHelper.getCache().getAppInfo().getPublic_accounts2()));
    }

    /**
     * Stores the new step index first, then swaps only the two panels on either side of it. For
     * example, from the new-password panel (3) the arrow passes 2, so safe verify reappears and
     * the change panel hides. Title text and the schedule label are left unchanged.
     */
    private void backInclude(int backCount) {
        includeType = backCount;
        switch (backCount) {
            case -1:
                requireActivity().onBackPressed();
                break;
            case 0:
                confirmAccountInclude.setVisibility(View.VISIBLE);
                selectVerifyInclude.setVisibility(View.GONE);
                break;
            case 1:
                selectVerifyInclude.setVisibility(View.VISIBLE);
                safeVerifyInclude.setVisibility(View.GONE);
                break;
            case 2:
                safeVerifyInclude.setVisibility(View.VISIBLE);
                changeInclude.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Binds the last step: clear buttons, show/hide toggles, checks on focus loss, and the submit
     * that calls changePassword.
     */
    private void initChangeView() {
        EditText pwdEt = findViewByIdStr("sdk7477_change_pwd_pwd_et");
        EditText rePwdEt = findViewByIdStr("sdk7477_change_pwd_re_pwd_et");
        View pwdEmptyIv = findViewByIdStr("sdk7477_change_pwd_pwd_empty_iv");
        View rePwdEmptyIv = findViewByIdStr("sdk7477_change_pwd_re_pwd_empty_iv");
        pwdEmptyIv.setOnClickListener(v -> pwdEt.setText(""));
        rePwdEmptyIv.setOnClickListener(v -> rePwdEt.setText(""));
        TextView pwdTipTv = findViewByIdStr("sdk7477_change_pwd_pwd_tip_tv");
        TextView rePwdTipTv = findViewByIdStr("sdk7477_change_pwd_re_pwd_tip_tv");
        ImageView pwdEyeIv = findViewByIdStr("sdk7477_change_pwd_pwd_eye_iv");
        ImageView rePwdEyeIv = findViewByIdStr("sdk7477_change_pwd_re_pwd_eye_iv");
        pwdEyeIv.setOnClickListener(v -> {
            // Identity check against the shared singleton. Masked text switches to
            // HideReturnsTransformationMethod, which shows the characters; anything else goes back
            // to masked.
            if (pwdEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                pwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_close"));
                pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_open"));
                pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        rePwdEyeIv.setOnClickListener(v -> {
            // Same toggle for the repeat field.
            if (rePwdEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                rePwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_close"));
                rePwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                rePwdEyeIv.setImageResource(RUtil.drawable("sdk7477_eye_open"));
                rePwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        // Focus-loss checks only set the inline tip. The submit handler repeats them, so a field
        // that was never focused is still checked.
        pwdEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(pwdEt.getText()))
                    pwdTipTv.setText("请输入新密码！");
                else if (!Util.pwdFilter(pwdEt.getText().toString()))
                    pwdTipTv.setText(RUtil.string("sdk7477_change_pwd_format_error_hint"));
                else pwdTipTv.setText("");
            }
        });
        // Compares against what pwdEt holds at the moment this field loses focus, so editing the
        // first field afterwards does not refresh this tip.
        rePwdEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(rePwdEt.getText()))
                    rePwdTipTv.setText("请再次输入新密码！");
                else if (!pwdEt.getText().toString().equals(rePwdEt.getText().toString()))
                    rePwdTipTv.setText("两个密码不一致！");
                else rePwdTipTv.setText("");
            }
        });
        View changeBtn = findViewByIdStr("sdk7477_change_pwd_change_btn");
        // Checks run in order, and the first failure both sets its inline tip and shows a toast:
        // empty password, Util.pwdFilter rejection, empty repeat, then a mismatch. The request is
        // sent only when every check passes.
        changeBtn.setOnClickListener(v -> {
            String newPwd = pwdEt.getText().toString();
            String newRePwd = rePwdEt.getText().toString();
            if (TextUtils.isEmpty(newPwd)) {
                pwdTipTv.setText("请输入新密码！");
                showToast("请输入新密码！");
            } else if (!Util.pwdFilter(newPwd)) {
                pwdTipTv.setText(RUtil.string("sdk7477_change_pwd_format_error_hint"));
                showToast(RUtil.string("sdk7477_change_pwd_format_error_hint"));
            } else if (TextUtils.isEmpty(newRePwd)) {
                rePwdTipTv.setText("请再次输入新密码！");
                showToast("请再次输入新密码！");
            } else if (!newPwd.equals(newRePwd)) {
                rePwdTipTv.setText("两个密码不一致！");
                showToast("两个密码不一致！");
            } else
                controller.changePassword(requireContext(), checkPwdBean.getUid() + "", changeCheckPwdBean.getCheckNext(), newPwd, newRePwd, new WelfareController.ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        showToast("修改成功");
                        successInclude.setVisibility(View.VISIBLE);
                        changeInclude.setVisibility(View.GONE);
                        includeTitleTv.setText("修改成功：");
                        titleScheduleTv.setText("4/4");
                        titleInclude.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        showToast(errorMsg);
                    }
                });
        });
    }

    /**
     * Binds step 1: the account field, its clear button, the confirm button that starts the lookup
     * chain, and the customer-service link.
     */
    private void initConfirmAccountView() {
        TextView accountTipTv = findViewByIdStr("sdk7477_change_pwd_account_tip_tv");
        accountEt = findViewByIdStr("sdk7477_change_pwd_account_et");
        View accountEmptyIv = findViewByIdStr("sdk7477_change_pwd_account_empty_iv");
        accountEmptyIv.setOnClickListener(v -> accountEt.setText(""));
        // Reads the text on every focus change, but reports an empty account only when focus
        // leaves.
        accountEt.setOnFocusChangeListener((v, hasFocus) -> {
            String account = accountEt.getText().toString();
            if (!hasFocus) {
                if (TextUtils.isEmpty(account)) {
                    accountTipTv.setText("请输入账号！");
                    showToast("请输入账号！");
                } else
                    accountTipTv.setText("");
            }
        });
        View confirmBtn = findViewByIdStr("sdk7477_change_pwd_confirm_account_btn");
        // The account check and the recovery-info lookup are chained. checkAccountState succeeds
        // for a free name, so the lookup runs only on its error 2 (the account exists).
        confirmBtn.setOnClickListener(v -> {
            String account = accountEt.getText().toString();
            if (TextUtils.isEmpty(account)) {
                accountTipTv.setText("请输入账号！");
                showToast("请输入账号！");
            } else {
                WelfateApi.getApi().checkAccountState(requireContext(), account, new WelfareController.ResultCallback<BaseData>() {
                    @Override
                    public void onSuccess(BaseData result) {
                        // A free name means there is no such account: a dialog offers customer
                        // service instead of a plain toast.
                        MessageDialog.self(getContext()).show("账号不存在", "该账号不存在，请确认后重试", "转人工客服", v -> showKf(), "取消");
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // Any error other than 2 is shown as-is and stops the chain here.
                        if (errorCode != 2) {
                            showToast(errorMsg);
                            return;
                        }
                        // Fetches the recovery data for the existing account.
                        controller.checkUsername(requireContext(), account, new WelfareController.ResultCallback<CheckPwdBean>() {
                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                // 10012 marks an account that cannot recover its password; it gets
                                // a dialog pointing to customer service instead of a toast.
                                if (errorCode == 10012) {
                                    MessageDialog.self(getContext()).show("提示", "该账号暂不支持找回密码！\n\n请尝试用其他手段联系客服处理", "转人工客服", v -> showKf(), "取消");
                                } else {
                                    showToast(errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(CheckPwdBean bean) {
                                // Kept for every later step; the selection handlers, SMS sending
                                // and both check calls read it.
                                checkPwdBean = bean;
                                includeType = 1;
                                confirmAccountInclude.setVisibility(View.GONE);
                                selectVerifyInclude.setVisibility(View.VISIBLE);
                                includeTitleTv.setText("选择验证方式：");
                                titleScheduleTv.setText("2/4");
                                // Preselects a method from what the account has. When both a phone
                                // and a question exist, the question block runs second, so
                                // verifyType ends at 1, the question icon is selected, and the tip
                                // shows the account name instead of the phone.
                                if (!TextUtils.isEmpty(bean.getPhone())) {
                                    // Masks by position: an 11-digit value such as 12345678901
                                    // becomes 123****8901. substring(7) expects at least seven
                                    // characters.
                                    String phone = bean.getPhone().substring(0, 3) + "****" + bean.getPhone().substring(7);
                                    phoneVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_select_phone"));
                                    verifyType = 0;
                                    phoneVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_selected_phone"));
                                    tipTitle.setText("绑定的手机号：");
                                    tipContextTv.setText(phone);
                                }
                                if (!TextUtils.isEmpty(bean.getQuestion())) {
                                    phoneVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_select_phone"));
                                    verifyType = 1;
                                    questionVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_selected_question"));
                                    tipTitle.setText("游戏账号：");
                                    tipContextTv.setText(accountEt.getText());
                                    // questionTv sits on the check panel and is filled here, so
                                    // the question is ready when that panel opens.
                                    questionTv.setText(bean.getQuestion());
                                }
                            }
                        });
                    }
                });
            }
        });
        View kfLl = findViewByIdStr("sdk7477_change_pwd_kf_ll");
        kfLl.setOnClickListener(v -> showKf());
    }

    /**
     * Opens the customer-service web page, taken from the cached app info, in a popup fragment.
     * The dialogs and the links on several steps share it.
     */
    private void showKf() {
        loadOtherFragment(WebPopupFragment.class.getSimpleName(), WebPopupFragment.createFragment("客服", CacheHelper.getCache().getAppInfo().getKf_url()));
    }

    private void initSelectVerifyView() {
        verifyLl = findViewByIdStr("sdk7477_change_pwd_verify_ll");
        unableFindLl = findViewByIdStr("sdk7477_change_pwd_unable_find_ll");
        phoneVerifySelectIv = findViewByIdStr("sdk7477_change_pwd_phone_verify_iv");
        questionVerifySelectIv = findViewByIdStr("sdk7477_change_pwd_question_verify_iv");
        phoneVerifySelectIv.setOnClickListener(v -> {
            // Taps on a method the account lacks are ignored, so verifyType is set only to a
            // method the lookup returned.
            if (TextUtils.isEmpty(checkPwdBean.getPhone())) return;
            verifyType = 0;
            phoneVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_selected_phone"));
            questionVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_select_question"));
            tipTitle.setText("绑定的手机号：");
            // Mask the middle four digits by position
            String phone = checkPwdBean.getPhone().substring(0, 3) + "****" + checkPwdBean.getPhone().substring(7);
            tipContextTv.setText(phone);
        });
        questionVerifySelectIv.setOnClickListener(v -> {
            if (TextUtils.isEmpty(checkPwdBean.getQuestion())) return;
            verifyType = 1;
            phoneVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_select_phone"));
            questionVerifySelectIv.setImageResource(RUtil.drawable("sdk7477_ic_change_pwd_selected_question"));
            tipTitle.setText("游戏账号：");
            // Shows the account text as it stands in the first step's field when this icon is
            // tapped.
            tipContextTv.setText(accountEt.getText());
        });
        View verifyBtn = findViewByIdStr("sdk7477_change_pwd_select_verify_btn");
        // Blocks moving on until a method is chosen, then shows only the matching form inside the
        // safe-verify panel and moves to step 2.
        verifyBtn.setOnClickListener(v -> {
            if (verifyType == -1) {
                showToast("请先选择找回方式");
                return;
            }
            if (verifyType == 0) {
                phoneVerifyLl.setVisibility(View.VISIBLE);
                questionVerifyLl.setVisibility(View.GONE);
            } else {
                phoneVerifyLl.setVisibility(View.GONE);
                questionVerifyLl.setVisibility(View.VISIBLE);
            }
            selectVerifyInclude.setVisibility(View.GONE);
            safeVerifyInclude.setVisibility(View.VISIBLE);
            includeTitleTv.setText("安全验证：");
            titleScheduleTv.setText("3/4");
            includeType = 2;
        });

        View unableFindKf = findViewByIdStr("sdk7477_change_pwd_unable_find_kf_ll");
        unableFindKf.setOnClickListener(v -> showKf());
    }

    /**
     * Binds step 3. It also assigns tipTitle, tipContextTv and questionTv, which earlier steps'
     * callbacks write to.
     */
    private void initSafeVerifyView() {
        tipTitle = findViewByIdStr("sdk7477_change_pwd_tip_title_tv");
        tipContextTv = findViewByIdStr("sdk7477_change_pwd_tip_context_tv");
        phoneVerifyLl = findViewByIdStr("sdk7477_change_pwd_phone_verify_ll");
        questionVerifyLl = findViewByIdStr("sdk7477_change_pwd_question_verify_ll");
        EditText phoneEt = findViewByIdStr("sdk7477_change_pwd_phone_et");
        EditText codeEt = findViewByIdStr("sdk7477_change_pwd_code_et");
        TextView phoneTipTv = findViewByIdStr("sdk7477_change_pwd_phone_tip_tv");
        TextView phoneCodeTipTv = findViewByIdStr("sdk7477_change_pwd_phone_code_tip_tv");
        TextView questionTipTv = findViewByIdStr("sdk7477_change_pwd_question_tip_tv");
        View phoneEmptyIv = findViewByIdStr("sdk7477_change_pwd_phone_empty_iv");
        View codeEmptyIv = findViewByIdStr("sdk7477_change_pwd_code_empty_iv");
        phoneEmptyIv.setOnClickListener(v -> phoneEt.setText(""));
        codeEmptyIv.setOnClickListener(v -> codeEt.setText(""));
        getSmsCodeBtn = findViewByIdStr("sdk7477_change_pwd_get_code_btn");
        // A getSmsCodeTime above 1 means a countdown is running, so repeat taps are ignored. Only
        // emptiness and a length of 11 are checked here; matching the bound phone is left to the
        // verify button.
        getSmsCodeBtn.setOnClickListener(v -> {
            if (getSmsCodeTime > 1) return;
            String phone = phoneEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                phoneTipTv.setText("请输入手机号！");
                showToast("请输入手机号！");
            } else if (phone.length() != 11) {
                phoneTipTv.setText("手机号格式错误！");
                showToast("手机号格式错误！");
            } else
                controller.getSmsCode(requireContext(), phone, checkPwdBean.getPrefix(), new WelfareController.ResultCallback<Object>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(Object result) {
                        showToast("发送成功");
                        // Starts the countdown: the label shows 60秒 at once, and the runnable
                        // ticks it down each second.
                        getSmsCodeTime = 60;
                        getSmsCodeBtn.setText(getSmsCodeTime + "秒");
                        handler.postDelayed(runnable, 1000);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        showToast(errorMsg);
                    }
                });
        });
        // Unlike the SMS button, focus loss also requires the number to equal the bound phone
        // exactly.
        phoneEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(phoneEt.getText())) {
                    phoneTipTv.setText("请输入手机号！");
                } else if (phoneEt.getText().length() != 11) {
                    phoneTipTv.setText("手机号格式错误！");
                } else if (!phoneEt.getText().toString().equals(checkPwdBean.getPhone())) {
                    phoneTipTv.setText("请输入绑定的手机号！");
                } else
                    phoneTipTv.setText("");
            }
        });
        codeEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(codeEt.getText())) {
                    phoneCodeTipTv.setText("验证码不能为空！");
                } else
                    phoneCodeTipTv.setText("");
            }
        });
        View phoneVerifyBtn = findViewByIdStr("sdk7477_change_pwd_phone_verify_btn");
        // Checks run in order, empty, length 11, equal to the bound phone, then a code present,
        // and the first failure sets its tip and shows a toast.
        phoneVerifyBtn.setOnClickListener(v -> {
            String phone = phoneEt.getText().toString();
            String code = codeEt.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                phoneTipTv.setText("请输入手机号！");
                showToast("请输入手机号！");
            } else if (phone.length() != 11) {
                phoneTipTv.setText("手机号格式错误！");
                showToast("手机号格式错误！");
            } else if (!phone.equals(checkPwdBean.getPhone())) {
                phoneTipTv.setText("请输入绑定的手机号！");
                showToast("请输入绑定的手机号！");
            } else if (TextUtils.isEmpty(code)) {
                phoneCodeTipTv.setText("验证码不能为空！");
                showToast("验证码不能为空！");
            } else
                controller.checkPwdSafe(requireContext(), verifyType + "", checkPwdBean, "", code, phone, new WelfareController.ResultCallback<CheckPwdBean>() {
                    @Override
                    public void onSuccess(CheckPwdBean bean) {
                        // The returned bean carries the getCheckNext value that changePassword
                        // sends.
                        changeCheckPwdBean = bean;
                        includeType = 3;
                        titleScheduleTv.setText("4/4");
                        includeTitleTv.setText("修改密码：");
                        safeVerifyInclude.setVisibility(View.GONE);
                        changeInclude.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        showToast(errorMsg);
                    }
                });
        });
        questionTv = findViewByIdStr("sdk7477_change_pwd_question_tv");
        EditText answerEt = findViewByIdStr("sdk7477_change_pwd_answer_et");
        answerEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (TextUtils.isEmpty(answerEt.getText())) {
                    questionTipTv.setText("密保答案不能为空！");
                } else
                    questionTipTv.setText("");
            }
        });
        View questionVerifyBtn = findViewByIdStr("sdk7477_change_pwd_question_verify_btn");
        // Only a non-empty answer is required here; whether it is right is decided by
        // checkPwdSafe.
        questionVerifyBtn.setOnClickListener(v -> {
            String answer = answerEt.getText().toString();
            if (TextUtils.isEmpty(answer)) {
                questionTipTv.setText("密保答案不能为空！");
                showToast("密保答案不能为空！");
            } else
                controller.checkPwdSafe(requireContext(), verifyType + "", checkPwdBean, answer, "", "", new WelfareController.ResultCallback<CheckPwdBean>() {
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        if (errorCode == 10004) {
                            // 显示密保问题错误 过5分钟后重试
                            MessageDialog.self(getContext()).show("提示", "密保问题验证错误！\n距离上次验证时间太短，请过5分钟后重试", "提交客服", v -> showKf(), "取消");
                        } else {
                            showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(CheckPwdBean bean) {
                        // Same transition as the phone path: keeps the returned bean and opens the
                        // new-password panel as step 3.
                        changeCheckPwdBean = bean;
                        includeType = 3;
                        titleScheduleTv.setText("4/4");
                        includeTitleTv.setText("修改密码：");
                        safeVerifyInclude.setVisibility(View.GONE);
                        changeInclude.setVisibility(View.VISIBLE);
                    }
                });
        });
    }

    /**
     * Remaining countdown seconds; 0 or 1 means idle. The SMS success callback sets it, and only
     * the runnable decrements it.
     */
    int getSmsCodeTime = 0;
    /**
     * Bound to the main looper, so the runnable updates the button on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Decrements once per tick and reposts while the count stays above 1. Trace: it is set to 60,
     * the first tick makes 59, and the tick that reaches 1 restores the 获取验证码 label and stops.
     * That also reopens the button, since the click guard needs a value of 1 or less, so labels
     * from 60秒 down to 2秒 appear over about 59 seconds.
     */
    final Runnable runnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            getSmsCodeTime--;
            if (getSmsCodeTime > 1) {
                getSmsCodeBtn.setText(getSmsCodeTime + "秒");
                handler.postDelayed(runnable, 1000);
            } else {
                getSmsCodeBtn.setText("获取验证码");
            }
        }
    };

    /**
     * Removes any pending tick, so the runnable does not touch the button after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    /**
     * Current step index: 0 is confirm account, 1 is select method, 2 is safe verify and 3 is the
     * new password. Each step that opens sets it, and backInclude steps it back.
     */
    int includeType = 0;
}
