/*
 * Drives a phone-number and SMS-code login screen: it reads prefill arguments, wires every
 * tappable view to one click handler, and validates input before any network call. Requesting a
 * code first checks the number's state and then sends an SMS, which sets isSendSMS; the login
 * button is refused until that flag is set. Login checks the number again, then either runs a code
 * check that moves to identity verification or logs in directly. A successful login stores the
 * session in SPUtil and CacheHelper and reports to GameHelper. One loading dialog, created lazily,
 * is shared by both request chains, and each chain's final callback closes it.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanrenia.welfareh5sdk.api.WelfateApi;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.PhoneCodeCheckBean;
import com.lanrenia.welfareh5sdk.data.http.BaseData;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.data.http.UserInfo;
import com.lanrenia.welfareh5sdk.helper.AnalysisHelper;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.helper.GameHelper;
import com.lanrenia.welfareh5sdk.helper.UmengVerifyHelper;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.net.WelfareController;
import com.lanrenia.welfareh5sdk.ui.adapter.HistoryAccountListAdapter;
import com.lanrenia.welfareh5sdk.ui.dialog.DialogUtils;
import com.lanrenia.welfareh5sdk.ui.dialog.PolicyAgreeDialog;
import com.lanrenia.welfareh5sdk.utils.LogUtils;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;
import com.lanrenia.welfareh5sdk.utils.SavePhoneAccountUtil;
import com.lanrenia.welfareh5sdk.utils.Util;
import com.lanrenia.welfareh5sdk.utils.VerifyCDT;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys used by newInstance and onCreate; IDVERIFY is the only fromTag value that makes
     * initPhoneInfo prefill the fields.
     */
    private static final String PHONE = "PHONE";
    private static final String CODE = "CODE";
    private static final String FORMTAG = "FORMTAG";
    private static final String IDVERIFY = "IDVERIFY";
    private String phone;
    private String code;
    private String fromTag;
    private FrameLayout oneClickLoginFl;
    private TextView policyTv;
    private TextView switchRegisterLl;
    private TextView getCodeTv;
    private EditText phoneNumberEt;
    private EditText codeEt;
    private Button phoneLoginBtn;
    private ImageView phoneClearIv;
    private ImageView codeClearIv;
    private ImageView phoneHistoryIv;
    private TextView phoneNumberTips;
    private TextView codeTips;
    private HistoryAccountListAdapter historyAccountListAdapter;

    private FrameLayout accountLl;
    private ListPopupWindow listPopupWindow;
    /**
     * Holds at most ten saved numbers, as trimmed by updateHistoryAccList, and is reassigned on
     * every refresh rather than changed in place.
     */
    private List<String> list;
    /**
     * Puts the tapped saved number into the phone field and moves the cursor to its end, for
     * example to position 11 for an 11-character number, then closes the popup.
     */
    AdapterView.OnItemClickListener onHistoryAccListClickListener = (parent, view, position, id) -> {
        phoneNumberEt.setText(historyAccountListAdapter.getData().get(position));
        phoneNumberEt.setSelection(getPhoneNumber().length());
        listPopupWindow.dismiss();
    };
    private Dialog loading;
    private CheckBox isAgreeCb;
    private VerifyCDT mVerifyCDT;
    /**
     * Deletes the tapped number from storage, re-reads the capped list, closes the popup when
     * nothing is left, and gives the adapter the new list so the rows match storage.
     */
    HistoryAccountListAdapter.DelItemClickListener delItemClickListener = position -> {
        SavePhoneAccountUtil.removeAccount(requireActivity(), list.get(position));
        updateHistoryAccList();
        if (list.size() <= 0) {
            listPopupWindow.dismiss();
        }
        historyAccountListAdapter.setData(list);
    };

    /**
     * Set to true only after a code request's phone-state check passes, before the SMS result is
     * known; the login button checks it so login needs a prior code request.
     */
    private boolean isSendSMS = false;

    private String getCode() {
        return codeEt.getText().toString().trim();
    }

    private String getPhoneNumber() {
        return phoneNumberEt.getText().toString().trim();
    }

    /**
     * Only fromTab equal to IDVERIFY prefills phone and code; any other tag or null leaves the
     * fields to setInitialAccount.
     */
    public static PhoneLoginFragment newInstance(String phone, String code, String fromTab) {
        Bundle args = new Bundle();
        args.putString(PHONE, phone);
        args.putString(CODE, code);
        args.putString(FORMTAG, fromTab);
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phone = getArguments().getString(PHONE);
            code = getArguments().getString(CODE);
            fromTag = getArguments().getString(FORMTAG);
        }
    }

    @Override
    protected String getLayoutId() {
        // Returns the layout as a name string rather than a resource id, like the view lookups in
        // initView.
        return "login_phone_frag";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Stretches the host window to full width and height so the login form fills the screen.
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        policyTv = findViewByIdStr("tv_phone_login_user_protocol");
        phoneLoginBtn = findViewByIdStr("btn_phone_login");
        switchRegisterLl = findViewByIdStr("tv_switch_account_register");

        getCodeTv=findViewByIdStr("tv_phone_login_get_code");
        phoneNumberEt=findViewByIdStr("et_phone_login_number");
        codeEt=findViewByIdStr("et_phone_login_code");
        phoneClearIv=findViewByIdStr("iv_login_phone_clear");
        codeClearIv=findViewByIdStr("iv_login_phone_code_clear");
        phoneHistoryIv=findViewByIdStr("iv_login_phone_history");
        phoneNumberTips=findViewByIdStr("tv_phone_number_tips");
        codeTips=findViewByIdStr("tv_code_tips");
        accountLl=findViewByIdStr("ll_account");
        oneClickLoginFl=findViewByIdStr("fl_switch_oneclick_login");

        // Every listener is this fragment, so onClick tells the views apart by id.
        policyTv.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
        switchRegisterLl.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        phoneClearIv.setOnClickListener(this);
        codeClearIv.setOnClickListener(this);
        phoneHistoryIv.setOnClickListener(this);
        oneClickLoginFl.setOnClickListener(this);

        // Order matters: views must be found before these calls, and setInitialAccount runs last,
        // so when it writes the stored number it replaces a number that initPhoneInfo set from
        // arguments.
        initPhoneInfo();
        initServiceIv();
        initUserProtocol();
        initErrTipsTv();
        initHistoryListPopWindow(accountLl);
        initOneClickLoginBtn();
        setInitialAccount();
    }

    private void setInitialAccount(){//取上次登录账号并赋值
        LogUtils.i("Regist======33333");
        // Fills the phone field from the SP_PHONE_NUM value that login() saves after each
        // successful phone login.
        if(SPUtil.get(requireActivity(),"SP_PHONE_NUM","")!=""){
            phoneNumberEt.setText(SPUtil.get(requireActivity(),"SP_PHONE_NUM"));
        }

    }
    private void initPhoneInfo() {
        // TextUtils.isEmpty guards the equals call, so a missing tag from null arguments skips the
        // prefill.
        if (!TextUtils.isEmpty(fromTag) && fromTag.equals(IDVERIFY)) {
            phoneNumberEt.setText(phone);
            codeEt.setText(code);
        }

    }

    private void initOneClickLoginBtn() {
        // Shows the one-click login entry only when the server switch cached in CacheHelper
        // enables it; otherwise GONE removes it from the layout.
        if (CacheHelper.getCache().getSwitchBean().isPhone_one_click_login_switch()) {
            oneClickLoginFl.setVisibility(View.VISIBLE);
        } else {
            oneClickLoginFl.setVisibility(View.GONE);
        }
    }

    private void initErrTipsTv() {
        phoneNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs on focus gained and lost: an empty field shows the enter-number tip, and
                // fewer than 11 characters shows the format tip and a toast, so a 10-character
                // number fails here and a longer one passes.
                if (phoneNumberEt == null || phoneNumberEt.getText() == null || TextUtils.isEmpty(getPhoneNumber())) {
                    phoneNumberTips.setText(RUtil.string("sdk7477_login_input_account_phone_tips"));
                    phoneNumberTips.setVisibility(View.VISIBLE);
                } else if (getPhoneNumber().length() < 11) {
                    phoneNumberTips.setText(RUtil.string("sdk7477_phone_input_number_format_error_tips"));
                    phoneNumberTips.setVisibility(View.VISIBLE);
                    showToast(RUtil.string("sdk7477_phone_input_number_format_error_tips"));
                } else {
                    // The server check runs only when focus leaves a number of at least 11
                    // characters, which avoids a request each time the field gains focus.
                    if (!hasFocus) {
                        WelfateApi.getApi().checkPhoneState(requireActivity(), getPhoneNumber(), new WelfareController.ResultCallback<BaseData>() {
                            @Override
                            public void onSuccess(BaseData baseData) {
                                phoneNumberTips.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFailed(int errCode, String errMessage) {
                                // errCode 2 is treated like success and hides the tip, matching
                                // how idVerify and sendSMSCheck go on with errCode 2; errCode 3
                                // shows the banned text, and any other code shows the server's
                                // message.
                                if (errCode == 2) {
                                    phoneNumberTips.setVisibility(View.INVISIBLE);
                                } else if (errCode == 3) {
                                    phoneNumberTips.setText(RUtil.string("sdk7477_login_input_account_banned"));
                                    phoneNumberTips.setVisibility(View.VISIBLE);
                                } else {
                                    phoneNumberTips.setText(errMessage);
                                    phoneNumberTips.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });
        codeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The code tip is driven by the phone field: it shows when no number is entered
                // and is hidden otherwise, whatever the code field holds.
                if (TextUtils.isEmpty(getPhoneNumber())) {
                    codeTips.setText(RUtil.string("sdk7477_login_input_account_phone_code_tips"));
                    codeTips.setVisibility(View.VISIBLE);
                } else {
                    codeTips.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initHistoryListPopWindow(View anchorView) {
        // Loads the capped list first because the adapter built below is given the current list
        // reference.
        updateHistoryAccList();
        listPopupWindow = new ListPopupWindow(requireActivity());
        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireActivity(), RUtil.color("bg_color"))));
        // Modal so a tap outside closes the popup rather than reaching the views beneath it.
        listPopupWindow.setModal(true);
        historyAccountListAdapter = new HistoryAccountListAdapter(getContext(), "sdk7477_pop_list_view_item", list, delItemClickListener);
        listPopupWindow.setAdapter(historyAccountListAdapter);
        listPopupWindow.setOnItemClickListener(onHistoryAccListClickListener);
    }

    // 初始化服务图标
    private void initServiceIv() {
        // Only one of the two service entries is shown, chosen by orientation; both are routed to
        // the same onClick branch that opens the service page.
        if (Util.isPortrait(requireActivity())) {
            LinearLayout serviceIv = findViewByIdStr("sdk7477_service_portrait_ll");
            serviceIv.setVisibility(View.VISIBLE);
            serviceIv.setOnClickListener(this);
        } else {
            LinearLayout serviceIv = findViewByIdStr("sdk7477_service_landscape_ll");
            serviceIv.setVisibility(View.VISIBLE);
            serviceIv.setOnClickListener(this);
        }
    }

    private void initUserProtocol() {
        isAgreeCb = findViewByIdStr("cb_protocol");
        // The box starts ticked when isUser_ticked_switch is false and unticked when it is true,
        // and an unticked box makes both request buttons open PolicyAgreeDialog first.
        isAgreeCb.setChecked(!CacheHelper.getCache().getSwitchBean().isUser_ticked_switch());
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name through getViewId, so each branch compares against the id
        // looked up from a layout name.
        int id = view.getId();
        if (id == getViewId("tv_phone_login_user_protocol")) {
            loadOtherFragment(WebPopupFragment.class.getSimpleName(), WebPopupFragment.createFragment("用户服务协议及隐私保护政策", CacheHelper.getCache().getAppInfo().getPolicy_url()));
        } else if (id == getViewId("tv_switch_account_register")) {
            //一键注册点击
            YXNotifier.getInstance().getEventNotifier().onClickOneClickRegisterBtn();
            YXNotifier.getInstance().getEventNotifier().onClickAccountLoginBtn();
            //埋点
            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstOpenRegister()) {
                AnalysisHelper.getInstance().onEventReport("yjzc");
                CacheHelper.getCache().setFirstOpenRegister(true);
            }
            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstClickAccountLogin()) {
                AnalysisHelper.getInstance().onEventReport("zhdl");
                CacheHelper.getCache().setFirstClickAccountLogin(true);
            }
            // 切换到帐号注册fragment
            loadOtherFragment(RegisterFragment.class.getSimpleName(), new RegisterFragment());
        } else if (id == getViewId("tv_phone_login_get_code")) {
            if (!Util.isFastDoubleClick()) return;//短时间防多点
            // Checks run in order and stop at the first failure with a tip and a toast, so no
            // request is made for an empty or too-short number.
            if (phoneNumberEt == null || phoneNumberEt.getText() == null || TextUtils.isEmpty(getPhoneNumber())) {
                phoneNumberTips.setText(RUtil.string("sdk7477_login_input_account_phone_tips"));
                phoneNumberTips.setVisibility(View.VISIBLE);
                showToast(RUtil.string("sdk7477_login_input_account_phone_tips"));
                return;
            } else if (getPhoneNumber().length() < 11) {
                phoneNumberTips.setText(RUtil.string("sdk7477_phone_input_number_format_error_tips"));
                phoneNumberTips.setVisibility(View.VISIBLE);
                showToast(RUtil.string("sdk7477_phone_input_number_format_error_tips"));
                return;
            } else {
                phoneNumberTips.setVisibility(View.INVISIBLE);
            }

            // When consent is missing, the dialog ticks the box on agreement and continues with
            // the same sendSMSCheck call, so both paths reach the request.
            if (isAgreeCb == null || !isAgreeCb.isChecked()) {
                new PolicyAgreeDialog(requireActivity(), new PolicyAgreeDialog.PolicyAgreeListener() {
                    @Override
                    public void onPolicyAgree() {
                        isAgreeCb.setChecked(true);
                        sendSMSCheck();
                    }
                }).show();
            } else {
                /**
                 * 发送验证码

                 */
                sendSMSCheck();
            }
        } else if (id == getViewId("btn_phone_login")) {
            //真正登录按钮点击
            YXNotifier.getInstance().getEventNotifier().onClickNowLoginBtn();
            // The first-login analytics report runs before the double-tap guard, so it is recorded
            // even when the tap is then ignored.
            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstClickLogin()) {
                AnalysisHelper.getInstance().onEventReport("ljdl");
                CacheHelper.getCache().setFirstClickLogin(true);
            }
            LogUtils.e("login");
            if (!Util.isFastDoubleClick()) return;//短时间防多点
            // Validation order is empty number, number under 11 characters, empty code, then no
            // code requested yet; for example an 11-character number and a typed code still stop
            // here if isSendSMS is false.
            if (phoneNumberEt == null || phoneNumberEt.getText() == null || TextUtils.isEmpty(getPhoneNumber())) {
                phoneNumberTips.setText(RUtil.string("sdk7477_login_input_account_phone_tips"));
                phoneNumberTips.setVisibility(View.VISIBLE);
                showToast(RUtil.string("sdk7477_login_input_account_phone_tips"));
                return;
            } else if (getPhoneNumber().length() < 11) {
                phoneNumberTips.setText(RUtil.string("sdk7477_phone_input_number_format_error_tips"));
                phoneNumberTips.setVisibility(View.VISIBLE);
                showToast(RUtil.string("sdk7477_phone_input_number_format_error_tips"));
                return;
            } else if (codeEt == null || codeEt.getText() == null || TextUtils.isEmpty(getCode())) {
                codeTips.setText(RUtil.string("sdk7477_login_input_account_phone_code_tips"));
                codeTips.setVisibility(View.VISIBLE);
                showToast(RUtil.string("sdk7477_login_input_account_phone_code_tips"));
                return;
            } else if (!isSendSMS) {
                codeTips.setText(RUtil.string("sdk7477_login_send_phone_code_tips"));
                codeTips.setVisibility(View.VISIBLE);
                showToast(RUtil.string("sdk7477_login_send_phone_code_tips"));
                return;
            } else {
                phoneNumberTips.setVisibility(View.INVISIBLE);
                codeTips.setVisibility(View.INVISIBLE);
            }

            // As with the code request, agreeing in the dialog ticks the box and continues into
            // idVerify.
            if (isAgreeCb == null || !isAgreeCb.isChecked()) {
                new PolicyAgreeDialog(requireActivity(), new PolicyAgreeDialog.PolicyAgreeListener() {
                    @Override
                    public void onPolicyAgree() {
                        isAgreeCb.setChecked(true);
                        idVerify();
                    }
                }).show();
            } else {
                idVerify();
            }

        } else if (id == getViewId("iv_login_phone_clear")) {
            phoneNumberEt.setText("");
        } else if (id == getViewId("iv_login_phone_history")) {
            //弹出历史
            showHistoryListPopupWindow();
        } else if (id == getViewId("iv_login_phone_code_clear")) {
            codeEt.setText("");
        } else if (id == getViewId("sdk7477_service_landscape_ll") || id == getViewId("sdk7477_service_portrait_ll")) {
            loadOtherFragment(WebPopupFragment.class.getSimpleName(), WebPopupFragment.createFragment("客服", CacheHelper.getCache().getAppInfo().getKf_url()));
            //加载客服H5
        } else if (id == getViewId("fl_switch_oneclick_login")) {//一键登录
            // The host activity is finished only when the one-click login helper reports onFinish
            // through its listener.
            UmengVerifyHelper.getInstance().openOneClickLoginPage(getContext(), new UmengVerifyHelper.UmengVerifyListener() {
                @Override
                public void onFinish() {
                    requireActivity().finish();
                }
            });
        }
    }

    private void idVerify() {
        // The dialog is created on first use and reused, and it is shown before the request so the
        // matching callbacks can dismiss it.
        if (loading == null) {
            loading = DialogUtils.createLoadingDialog(requireActivity());
        }
        loading.show();
        // A passed check goes to phoneCodeCheck when isRegster_fcm is on and to login otherwise;
        // errCode 2 goes straight to login; any other failure closes the dialog, reports
        // loginFailed to GameHelper and shows the message.
        WelfateApi.getApi().checkPhoneState(requireActivity(), getPhoneNumber(), new WelfareController.ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData baseData) {
                if (CacheHelper.getCache().getSwitchBean().isRegster_fcm()) {
                    phoneCodeCheck();
                } else {
                    login();
                }
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                if (errCode == 2) {
                    login();
                } else {
                    loading.dismiss();
                    GameHelper.getGameHelper().loginFailed(errMessage);
                    showToast(errMessage);
                }
            }
        });
    }

    private void login() {
        // Sends the number and code typed now, not the values from the code request, so edits made
        // after requesting a code are what get submitted.
        controller.phoneLogin(requireActivity(), getPhoneNumber(), getCode(), new WelfareController.ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loading.dismiss();
                showToast("登录成功");
                LogUtils.i(loginResult.toString() + "PhoneLogin=========");
                // Session values are written both to SPUtil for later launches and to CacheHelper
                // for this run; LAST_LOGIN_PWD is overwritten with an empty string because this
                // login used no password.
                SPUtil.save(requireActivity(), "h5sdk_token", loginResult.token);
                SPUtil.save(requireActivity(), "h5sdk_uid", loginResult.uid);
                SPUtil.save(requireActivity(), "h5sdk_username", loginResult.username);
                SPUtil.save(requireActivity(), "SP_PHONE_NUM", getPhoneNumber());  //记住手机号
                SPUtil.save(requireActivity(), "LAST_LOGIN_ACCOUNT", loginResult.username);
                //删除密码缓存
                SPUtil.save(requireActivity(), "LAST_LOGIN_PWD", "");
                //缓存到cache中
                CacheHelper.getCache().setToken(loginResult.token);
                CacheHelper.getCache().setUid(loginResult.uid);
                CacheHelper.getCache().setUserName(loginResult.username);
                //记录登录状态
                CacheHelper.getCache().setLoginStatus(CacheHelper.LoginStatus.PHONE);
                // Adds the number to the saved history that updateHistoryAccList and the popup
                // read.
                SavePhoneAccountUtil.savePhoneInfo(requireActivity(), getPhoneNumber());
                // getUserInfo is asynchronous, so the LoginBean below is built and reported to the
                // game before user info comes back.
                getUserInfo();
                //获取用户信息后进行数据回调
                LoginBean loginBean = new LoginBean();
                loginBean.setAuth(loginResult.token);
                loginBean.setUsername(loginResult.username);
                // The game gets cp_uid when it is non-empty and uid otherwise; for example an
                // empty cp_uid makes the reported uid equal loginResult.uid.
                loginBean.setUid(TextUtils.isEmpty(loginResult.cp_uid) ? loginResult.uid : loginResult.cp_uid);
                //存储用户信息
                CacheHelper.getCache().setCpLoginBean(loginBean);
                GameHelper.getGameHelper().loginSuccess(getActivity(), loginBean);
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                loading.dismiss();
                GameHelper.getGameHelper().loginFailed(errMessage);
                showToast(errMessage);
            }
        });
    }

    private void getUserInfo() {
        // Uses CacheHelper's current activity rather than this fragment's, so the request does not
        // depend on this fragment's activity.
        controller.getUserInfo(CacheHelper.getCache().getCurrentActivity(), new WelfareController.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                CacheHelper.getCache().setmUserInfo(data);
                // A null or empty id_card sends the user to IDVerifyFragment; otherwise the login
                // screen's activity is finished.
                if (data.id_card == null || data.id_card.equals("") || data.id_card.length() < 1) {
                    loadOtherFragment(IDVerifyFragment.class.getSimpleName(), new IDVerifyFragment());
                } else {
                    requireActivity().finish();
                }
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                // A failure here only shows a toast, and the game has already received
                // loginSuccess from login().
                showToast("code:" + errCode + ", message:" + errMessage);
            }
        });
    }

    private void showHistoryListPopupWindow() {
        // Builds the popup if it does not exist yet and reloads the list, so numbers saved since
        // the screen opened are counted.
        if (listPopupWindow == null) {
            initHistoryListPopWindow(accountLl);
        }
        updateHistoryAccList();
        // An empty history shows nothing, so the history icon does nothing without saved numbers.
        if (list.size() != 0) {
            listPopupWindow.show();
        }
    }

    private void updateHistoryAccList() {
        ArrayList<String> historyList = SavePhoneAccountUtil.getHistoryList(requireActivity());
        // Keeps at most the first ten entries: with 14 saved numbers the list is entries 0 to 9,
        // with 3 it is all three.
        list = historyList.subList(0, historyList.size() >= 10 ? 10 : historyList.size());
    }


    private void sendSMSCheck() {
        if (loading == null) {
            loading = DialogUtils.createLoadingDialog(requireActivity());
        }
        loading.show();
        // The VerifyCDT is made once with 60000 ms and 1000 ms arguments and bound to the phone
        // field, the code field and the get-code text; sendSMS starts it only after a successful
        // send.
        if (mVerifyCDT == null) {
            mVerifyCDT = new VerifyCDT(60000L, 1000L);
            mVerifyCDT.initWidget(requireActivity(), phoneNumberEt, codeEt, getCodeTv);
        }
        // On success or errCode 2 the flag is set and a code is requested. Success sends type "1"
        // when isRegster_fcm is on and "2" otherwise; errCode 2 always sends "2". phoneCodeCheck
        // also uses "1". Any other failure closes the loading dialog and shows the message.
        WelfateApi.getApi().checkPhoneState(requireActivity(), getPhoneNumber(), new WelfareController.ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData baseData) {
                isSendSMS = true;
                if (CacheHelper.getCache().getSwitchBean().isRegster_fcm()) {
                    sendSMS("1");
                } else {
                    sendSMS("2");
                }
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                if (errCode == 2) {
                    isSendSMS = true;
                    sendSMS("2");  // 未注册，当做验证码登录
                } else {
                    loading.dismiss();
                    showToast(errMessage);
                }
            }
        });

    }

    private void sendSMS(String type) {
        // The country prefix is always "+86", and type is the value chosen by sendSMSCheck.
        controller.sendSMS(requireActivity(), getPhoneNumber(), type, "+86", new WelfareController.ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData baseData) {
                showToast("发送成功");
                // The countdown starts only on a successful send, so a failed send leaves the
                // get-code text ready for another tap.
                mVerifyCDT.startCDT();
                loading.dismiss();
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                loading.dismiss();
                showToast("message:" + errMessage);
            }
        });
    }

    private void phoneCodeCheck() {
        // Reached only from idVerify when isRegster_fcm is on; it checks the code with type "1",
        // the same type sendSMSCheck requests in that case.
        controller.phoneCodeCheck(requireActivity(), getPhoneNumber(), getCode(), "1", new WelfareController.ResultCallback<PhoneCodeCheckBean>() {
            @Override
            public void onSuccess(PhoneCodeCheckBean data) {
                loading.dismiss();
                // Hands phone, code and the server's next-step value to IDVerifyFragment, tagged
                // with PHONE so that screen knows it came from phone login.
                IDVerifyFragment fragment = IDVerifyFragment.newPhoneInstance(getPhoneNumber(), getCode(), data.getCheckNext(), PHONE);
                loadOtherFragment(IDVerifyFragment.class.getSimpleName(), fragment);
            }

            @Override
            public void onFailed(int errCode, String errMessage) {
                loading.dismiss();
                showToast(errMessage);
            }
        });
    }


}
