/*
 * Runs the combined account sign-up and sign-in screen, where one account/password form is either
 * registered or logged in depending on what the server says about the account. The register button
 * path is: validate locally, query the account state to set accountType, check formats and policy
 * consent, then idVerifyAndLogin chooses between doRegister and doLogin. Both calls store the
 * returned token, uid and username. getUserInfo then uses the shared field type to show the
 * register-success page or to finish the login, with an ID-verification step in between when a
 * switch requires it. The fields start with values from fragment arguments, saved preferences or
 * randomly generated credentials. A dropdown of up to ten saved accounts can also fill them.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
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

import com.lanrenia.welfareh5sdk.api.WelfareH5SDK;
import com.lanrenia.welfareh5sdk.api.WelfateApi;
import com.lanrenia.welfareh5sdk.data.LoginBean;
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
import com.lanrenia.welfareh5sdk.utils.AutoLoginUtil;
import com.lanrenia.welfareh5sdk.utils.KeyBoardUtil;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.RemeberAccountUtil;
import com.lanrenia.welfareh5sdk.utils.SPUtil;
import com.lanrenia.welfareh5sdk.utils.Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Owns the form views, the saved-account popup and three pieces of mutable state shared by the
 * callbacks: accountType, type and errorInfo.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These are argument keys written by newInstance and read in onCreate. setInitialAccount
     * compares the value stored under FORMTAG with IDVERIFY.
     */
    private static final String ACCOUNT = "ACCOUNT";
    private static final String PASSWORD = "PASSWORD";
    private static final String FORMTAG = "FORMTAG";
    private static final String IDVERIFY = "IDVERIFY";
    private Button registerBtn;
    private EditText accountEt;
    private EditText passwordEt;
    private TextView switchPhoneTv;
    private TextView policyTv;
    private TextView accountTipsTv;
    private TextView pwdTipsTv;
    private TextView pwdForgetTv;
    private CheckBox isAgreeCb;
    //历史账号下拉
    private ImageView accountMoreIv;
    private ImageView accountClearIv;
    private ImageView pwdClearIv;
    private FrameLayout oneClickLoginFl;
    private FrameLayout accountLl;
    private ListPopupWindow listPopupWindow;
    private HistoryAccountListAdapter historyAccountListAdapter;
    private List<String> list;
    private ImageView pwdEye;
    /**
     * True while the password is masked. initEyeBtn sets it at start, and each tap on the eye icon
     * flips it.
     */
    private boolean isHiden;
    private String account;
    private String password;
    private String fromTag;

    /**
     * Holds the server message from the latest failed account-state query made by the button.
     * checkAccountFormat shows it when accountType is NONE. Each button click resets it to empty
     * first.
     */
    private String errorInfo;

    /**
     * These are the three states used by both type and accountType. They are always compared with
     * equals, never by reference.
     */
    private final String REGISTER = "REGISTER";
    private final String LOGIN = "LOGIN";
    private final String NONE = "NONE";

    /**
     * Set only in the success callbacks of doRegister and doLogin. getUserInfo reads it to decide
     * between the register-success page and the login completion path.
     */
    private String type = NONE;
    /**
     * Result of the most recent checkAccountState call, made either when the account field loses
     * focus or when the button is clicked. REGISTER means the server accepted the name as new,
     * LOGIN means error code 2 came back, and NONE blocks progress.
     */
    private String accountType = NONE;

    /**
     * Creates the fragment without arguments, so account, password and fromTag stay null.
     * setInitialAccount then falls through to saved or random values.
     */
    public static BaseFragment createFragment() {
        return new RegisterFragment();
    }

    /**
     * Passing IDVERIFY as formTag makes setInitialAccount put the given account and password
     * straight into the fields, skipping every saved or random source.
     */
    public static RegisterFragment newInstance(String account, String password, String formTag) {
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT, account);
        bundle.putString(PASSWORD, password);
        bundle.putString(FORMTAG, formTag);
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment came from createFragment. In that case the three
        // fields keep their null defaults.
        if (getArguments() != null) {
            account = getArguments().getString(ACCOUNT);
            password = getArguments().getString(PASSWORD);
            fromTag = getArguments().getString(FORMTAG);
        }
    }

    @Override
    protected String getLayoutId() {
        return "login_register_frag";
    }

    @Override
    protected void initData() {
        // The analytics event fires inside the permission callback, and only when the
        // first-open-game flag is set and the login-page flag is not. Setting that flag right
        // after the report stops it from repeating on later openings.
        WelfareH5SDK.getSDK().requestDevicePermission(() -> {
            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstOpenLogin()) {
                AnalysisHelper.getInstance().onEventReport("tcdlym");
                CacheHelper.getCache().setFirstOpenLogin(true);
            }


        });
    }

    @Override
    protected void initView() {
        //登录注册页面背景设置为全屏
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        policyTv = findViewById(RUtil.id("tv_register_user_protocol"));
        registerBtn = findViewById(RUtil.id("btn_account_register"));
        accountEt = findViewById(RUtil.id("et_register_account"));
        passwordEt = findViewById(RUtil.id("et_register_password"));
        switchPhoneTv = findViewById(RUtil.id("tv_register_switch_phone"));
        accountTipsTv = findViewById(RUtil.id("tv_account_err_tips"));
        pwdTipsTv = findViewById(RUtil.id("tv_pwd_err_tips"));
        pwdForgetTv = findViewById(RUtil.id("tv_login_account_forget_password"));
        accountMoreIv = findViewByIdStr("sdk7477_login_account_more");
        accountLl = findViewByIdStr("ll_account");
        oneClickLoginFl = findViewByIdStr("tv_switch_oneclick_login");

        registerBtn.setOnClickListener(this);
        policyTv.setOnClickListener(this);
        switchPhoneTv.setOnClickListener(this);
        accountMoreIv.setOnClickListener(this);
        pwdForgetTv.setOnClickListener(this);
        oneClickLoginFl.setOnClickListener(this);
        // Tapping the page background hides the soft keyboard.
        findViewByIdStr("login_bg").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideSystemKeyBoard(getActivity(), v);
            }
        });


        // The order matters here. initEyeBtn assigns pwdEye before initClearBtn's watcher and its
        // initial visibility checks use it. setInitialAccount runs after the text watchers exist,
        // so the prefilled text updates the clear and eye icons through them.
        initServiceIv();
        initEyeBtn();
        initClearBtn();
        initErrTipsTv();
        setInitialAccount();
        initUserProtocol();
        initHistoryListPopWindow(accountLl);
        initOneClickLoginBtn();

    }

    /**
     * Each clear icon is visible only while the trimmed text of its field is non-empty; the eye
     * icon follows the password one. For example, a password of three spaces trims to "" and hides
     * both icons.
     */
    private void initClearBtn() {
        accountClearIv = findViewByIdStr("iv_login_account_clear");
        pwdClearIv = findViewByIdStr("iv_login_pwd_clear");

        accountClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEt.setText("");
            }
        });
        pwdClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });

        // Only onTextChanged does work. It reads the field through getAccount, so the trimmed text
        // decides visibility.
        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(getAccount())) {
                    accountClearIv.setVisibility(View.GONE);
                } else {
                    accountClearIv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(getPassword())) {
                    pwdClearIv.setVisibility(View.GONE);
                    pwdEye.setVisibility(View.GONE);
                } else {
                    pwdClearIv.setVisibility(View.VISIBLE);
                    pwdEye.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watchers react only to later edits, so the icons are synced once here with whatever
        // the fields hold now.
        if (TextUtils.isEmpty(getAccount())) {
            accountClearIv.setVisibility(View.GONE);
        } else {
            accountClearIv.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(getPassword())) {
            pwdClearIv.setVisibility(View.GONE);
            pwdEye.setVisibility(View.GONE);
        } else {
            pwdClearIv.setVisibility(View.VISIBLE);
            pwdEye.setVisibility(View.VISIBLE);
        }
    }

    private void initErrTipsTv() {
        // This listener fires on both gaining and losing focus. The empty and format checks run in
        // both cases, but the server query runs only when focus leaves the field.
        accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty account shows the red hint and returns before any query, which leaves
                // accountType at its previous value.
                if (accountEt == null || accountEt.getText() == null || TextUtils.isEmpty(getAccount())) {
                    setAccountErrorTip(getString(RUtil.string("sdk7477_login_input_account_null_hint")));
                    return;
                }

                setAccountErrorTip("");
                // Util.stringFilter returning false stops here with a red format hint and a toast.
                // No state query is sent.
                if (!Util.stringFilter(getAccount())) {
                    setAccountErrorTip(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                    showToast(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                    return;
                }
                if (hasFocus) {
                    return;
                }
                //查询账号状态
                WelfateApi.getApi().checkAccountState(requireActivity(), getAccount(), new WelfareController.ResultCallback<BaseData>() {
                    @Override
                    public void onSuccess(BaseData data) {
                        // getAccount is read again when the response arrives, so this check
                        // applies to the text now in the field, not the text that was queried.
                        if (!Util.stringFilter(getAccount())) {
                            setAccountErrorTip(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                            return;
                        }
                        // A successful query means the name can be registered: the hint turns
                        // green and accountType becomes REGISTER.
                        setAccountErrorTip(RUtil.string("sdk7477_login_input_account_register_hint"), true);
                        accountType = REGISTER;
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // Error code 2 is treated as an existing account: green login hint and
                        // accountType LOGIN. Code 3 shows the banned hint. Any other code shows
                        // the server message. The last two both reset accountType to NONE.
                        if (errorCode == 2) {
                            setAccountErrorTip(RUtil.string("sdk7477_login_input_account_login_hint"), true);
                            accountType = LOGIN;
                        } else if (errorCode == 3) {
                            setAccountErrorTip(RUtil.string("sdk7477_login_input_account_banned"));
                            accountType = NONE;
                        } else {
                            setAccountErrorTip(errorMessage);
                            accountType = NONE;
                        }
                    }
                });

            }
        });

        // The password is validated on every focus change without a toast. Only the tip under the
        // field is updated.
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                checkPwdFormat(false);
            }
        });
    }

    /**
     * An empty string hides the tip with INVISIBLE, which keeps its layout space, so the form does
     * not jump. Passing false selects the red colour.
     */
    private void setAccountErrorTip(String tips) {
        setAccountErrorTip(tips, false);
    }

    /**
     * The colour is looked up through the cache's current activity, not through this fragment. The
     * correct-tip colour is used when isCorrect is true, red otherwise.
     */
    private void setAccountErrorTip(String tips, Boolean isCorrect) {
        if (TextUtils.isEmpty(tips)) {
            accountTipsTv.setVisibility(View.INVISIBLE);
        } else {
            if (isCorrect) {
                accountTipsTv.setTextColor(CacheHelper.getCache().getCurrentActivity().getResources().getColor(RUtil.color("sdk7477_color_correct_tips")));
            } else {
                accountTipsTv.setTextColor(CacheHelper.getCache().getCurrentActivity().getResources().getColor(RUtil.color("sdk7477_base_red_color")));
            }
            accountTipsTv.setText(tips);
            accountTipsTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The resource-id overloads have no empty case: they always show the tip, in red unless
     * isCorrect is true.
     */
    private void setAccountErrorTip(int strId) {
        setAccountErrorTip(strId, false);
    }

    private void setAccountErrorTip(int strId, Boolean isCorrect) {
        if (isCorrect) {
            accountTipsTv.setTextColor(CacheHelper.getCache().getCurrentActivity().getResources().getColor(RUtil.color("sdk7477_color_correct_tips")));
        } else {
            accountTipsTv.setTextColor(CacheHelper.getCache().getCurrentActivity().getResources().getColor(RUtil.color("sdk7477_base_red_color")));
        }
        accountTipsTv.setText(strId);
        accountTipsTv.setVisibility(View.VISIBLE);
    }

    /**
     * The password tip never changes colour. Only its text and visibility are set, and empty text
     * hides it.
     */
    private void setPwdErrorTip(String tips) {
        if (TextUtils.isEmpty(tips)) {
            pwdTipsTv.setVisibility(View.INVISIBLE);
        } else {
            pwdTipsTv.setText(tips);
            pwdTipsTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fields are filled from one of four sources, in priority order. First come the IDVERIFY
     * arguments. Then random credentials, when the IS_ALREADY_REGISTER preference is false or
     * absent. Then LAST_LOGIN_ACCOUNT with LAST_LOGIN_PWD, when that account is non-empty.
     * Otherwise SP_ACCOUNT with SP_PWD are used.
     */
    private void setInitialAccount() {
        if (fromTag != null && fromTag.equals(IDVERIFY)) {
            accountEt.setText(account);
            passwordEt.setText(password);
            return;
        }

        if (!SPUtil.get(requireActivity(), "IS_ALREADY_REGISTER", false)) {
            // This produces credentials such as account "qrwt40817" (four lowercase letters, five
            // digits) and password "KDMA5821" (four uppercase letters, a number from 1000 to
            // 9999).
            String randomAccount = getRandomAccount();
            accountEt.setText(randomAccount);
            // Moves the cursor to the end of the prefilled account so typing appends to it.
            accountEt.setSelection(accountEt.length());

            String randomPwd = getRandomPassword();
            passwordEt.setText(randomPwd);
        } else {
            if (!TextUtils.isEmpty(SPUtil.get(requireActivity(), "LAST_LOGIN_ACCOUNT", ""))) {
                RemeberAccountUtil.readAccount(requireActivity());
                accountEt.setText(SPUtil.get(requireActivity(), "LAST_LOGIN_ACCOUNT", ""));
                accountEt.setSelection(accountEt.length());
                passwordEt.setText(SPUtil.get(requireActivity(), "LAST_LOGIN_PWD", ""));
            } else {
                RemeberAccountUtil.readAccount(requireActivity());
                accountEt.setText(SPUtil.get(requireActivity(), "SP_ACCOUNT", ""));
                accountEt.setSelection(accountEt.length());
                passwordEt.setText(SPUtil.get(requireActivity(), "SP_PWD", ""));
            }
        }
    }

    /**
     * The password starts masked. Because the field was just given the shared
     * PasswordTransformationMethod instance, the first branch runs and the open-eye icon is shown.
     */
    private void initEyeBtn() {
        pwdEye = findViewByIdStr("iv_login_account_eye");
        passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        isHiden = true;
        if (passwordEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            pwdEye.setImageResource(RUtil.drawable("sdk7477_eye_open"));
        } else {
            pwdEye.setImageResource(RUtil.drawable("sdk7477_eye_close"));
        }

        pwdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While masked, a tap shows the plain text with the closed-eye icon; otherwise it
                // masks again with the open-eye icon. The cursor is moved to the end after each
                // switch, and the flag flips last.
                if (isHiden) {
                    pwdEye.setImageResource(RUtil.drawable("sdk7477_eye_close"));
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdEye.setImageResource(RUtil.drawable("sdk7477_eye_open"));
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEt.setSelection(passwordEt.getText().length());
                isHiden = !isHiden;
            }
        });
    }

    /**
     * updateHistoryAccList must run first, because the adapter is built from the list field. The
     * popup is anchored to the account row, sizes to its content and is modal.
     */
    private void initHistoryListPopWindow(View view) {
        updateHistoryAccList();

        listPopupWindow = new ListPopupWindow(requireActivity());
        // 设置ListPopupWindow的锚点，PopupWindow的显示位置参考锚点控件
        listPopupWindow.setAnchorView(view);
        listPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireActivity(), RUtil.color("bg_color"))));
        listPopupWindow.setModal(true);

        // ListView适配器
        historyAccountListAdapter = new HistoryAccountListAdapter(getContext(), "sdk7477_pop_list_view_item", list, delItemClickListener);
        listPopupWindow.setAdapter(historyAccountListAdapter);
        listPopupWindow.setOnItemClickListener(onHistoryAccListClickListener);
    }

    /**
     * Rebuilds the popup if it was never built, and refreshes the list before every display. With
     * no saved accounts it returns without showing anything.
     */
    private void showHistoryListPopupWindow() {

        if (listPopupWindow == null) {
            initHistoryListPopWindow(accountLl);
        }

        updateHistoryAccList();
        if (list.size() == 0) {
            return;
        }

        listPopupWindow.show();
    }

    /**
     * The account comes from the adapter's data and the password from the saved store, keyed by
     * the list entry at the same position. Both sources must stay in the same order for the pair
     * to match.
     */
    AdapterView.OnItemClickListener onHistoryAccListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            accountEt.setText(historyAccountListAdapter.getData().get(position));
            passwordEt.setText(AutoLoginUtil.getLastLoginPwd(requireActivity(), list.get(position)));
            accountEt.setSelection(accountEt.length());
            listPopupWindow.dismiss();
        }
    };

    /**
     * Deleting an entry removes it from the saved store and rebuilds the list. The popup closes
     * once the list is empty, and the adapter receives the new list.
     */
    HistoryAccountListAdapter.DelItemClickListener delItemClickListener = position -> {
        AutoLoginUtil.removeAccount(requireActivity(), list.get(position));
        updateHistoryAccList();
        if (list.size() <= 0) {
            listPopupWindow.dismiss();
        }
        historyAccountListAdapter.setData(list);
    };


    /**
     * At most ten saved accounts are shown, taken from the start of the stored order. For example,
     * 14 saved gives entries 0 to 9, and 3 saved gives all 3. The result is a subList view of the
     * fetched ArrayList.
     */
    private void updateHistoryAccList() {
        ArrayList<String> historyList = AutoLoginUtil.getHistoryList(requireActivity());
        int historySizeToDisplay = historyList.size() >= 10 ? 10 : historyList.size();
        list = historyList.subList(0, historySizeToDisplay);
    }

    /**
     * Shows only the service entry that matches the current orientation. Both entries go to the
     * same branch of onClick.
     */
    private void initServiceIv() {
        if (Util.isPortrait(requireActivity())) {
            LinearLayout serviceLl = findViewByIdStr("sdk7477_service_portrait_ll");
            serviceLl.setVisibility(View.VISIBLE);
            serviceLl.setOnClickListener(this);
        } else {
            LinearLayout serviceLl = findViewByIdStr("sdk7477_service_landscape_ll");
            serviceLl.setVisibility(View.VISIBLE);
            serviceLl.setOnClickListener(this);
        }
    }

    /**
     * The checkbox starts as the inverse of the switch: isUser_ticked_switch true leaves it
     * unchecked, false ticks it.
     */
    private void initUserProtocol() {
        isAgreeCb = findViewByIdStr("cb_protocol");
        //开关逻辑要取反
        isAgreeCb.setChecked(!CacheHelper.getCache().getSwitchBean().isUser_ticked_switch());
    }

    /**
     * The one-click login entry appears only when the remote switch enables it.
     */
    private void initOneClickLoginBtn() {
        if (CacheHelper.getCache().getSwitchBean().isPhone_one_click_login_switch()) {
            oneClickLoginFl.setVisibility(View.VISIBLE);
        } else {
            oneClickLoginFl.setVisibility(View.GONE);
        }
    }

    /**
     * View ids are resolved by resource name through getViewId, so each branch matches a layout id
     * by its string.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == getViewId("tv_register_user_protocol")) {
            loadOtherFragment(WebPopupFragment.class.getSimpleName(), WebPopupFragment.createFragment("用户服务协议及隐私保护政策", CacheHelper.getCache().getAppInfo().getPolicy_url()));

        } else if (viewId == getViewId("btn_account_register")) {
            // The register button always notifies the listener first. The one-time analytics event
            // is recorded before the double-click guard.
            YXNotifier.getInstance().getEventNotifier().onClickAccountLoginBtn();

            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstClickLogin()) {
                AnalysisHelper.getInstance().onEventReport("ljdl");
                CacheHelper.getCache().setFirstClickLogin(true);
            }

            // The rest of the handler runs only when Util.isFastDoubleClick returns true;
            // otherwise the click ends here.
            if (!Util.isFastDoubleClick()) {
                return;
            }

            // Stale messages from an earlier attempt are cleared so that only the errors of this
            // click are shown.
            errorInfo = "";
            //清除上次的提示
            setAccountErrorTip("");
            setPwdErrorTip("");

            // An empty account gets both the tip and a toast, and no request is sent.
            if (accountEt == null || accountEt.getText() == null || TextUtils.isEmpty(getAccount())) {
                setAccountErrorTip(getString(RUtil.string("sdk7477_login_input_account_null_hint")));
                showToast(RUtil.string("sdk7477_login_input_account_null_hint"));
                return;
            }

            if (!Util.stringFilter(getAccount())) {
                setAccountErrorTip(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                showToast(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                return;

            } else {
                //查询账号状态
                WelfateApi.getApi().checkAccountState(requireActivity(), getAccount(), new WelfareController.ResultCallback<BaseData>() {
                    @Override
                    public void onSuccess(BaseData data) {
                        accountType = REGISTER;
                        checkFormatAndLogin();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // Unlike the focus check, a banned account (code 3) is not treated
                        // specially here. It falls into the else branch with the server's own
                        // message.
                        if (errorCode == 2) {
                            accountType = LOGIN;
                        } else {
                            accountType = NONE;
                            errorInfo = errorMessage;
                        }

                        checkFormatAndLogin();
                    }
                });
            }

        } else if (viewId == getViewId("tv_register_switch_phone")) {
            YXNotifier.getInstance().getEventNotifier().onClickPhoneLoginBtn();

            if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstClickPhoneLogin()) {
                AnalysisHelper.getInstance().onEventReport("sjdl");
                CacheHelper.getCache().setFirstClickPhoneLogin(true);
            }

            loadOtherFragment(PhoneLoginFragment.class.getSimpleName(), new PhoneLoginFragment());

        } else if (viewId == getViewId("sdk7477_login_account_more")) {
            showHistoryListPopupWindow();
        } else if (viewId == getViewId("tv_login_account_forget_password")) {
            loadOtherFragment(ChangePwdFragment.class.getSimpleName(), new ChangePwdFragment());
        } else if (viewId == getViewId("sdk7477_service_landscape_ll") || viewId == getViewId("sdk7477_service_portrait_ll")) {
            loadOtherFragment(WebPopupFragment.class.getSimpleName(), WebPopupFragment.createFragment("客服", CacheHelper.getCache().getAppInfo().getKf_url()));
        } else if (viewId == getViewId("tv_switch_oneclick_login")) {
            // Opens the one-click login page. When it reports it has finished, the hosting
            // activity is closed.
            UmengVerifyHelper.getInstance().openOneClickLoginPage(getContext(), new UmengVerifyHelper.UmengVerifyListener() {
                @Override
                public void onFinish() {
                    requireActivity().finish();
                }
            });
        }
    }

    /**
     * The account check comes first and short-circuits, so the password tip is untouched when the
     * account fails. With the policy box ticked the flow goes on at once. Otherwise it goes on
     * only from the dialog's callback, which also ticks the box.
     */
    private void checkFormatAndLogin() {

        if (!checkAccountFormat() || !checkPwdFormat(true)) {
            return;
        }

        if (isAgreeCb != null && isAgreeCb.isChecked()) {
            idVerifyAndLogin();
        } else {
            new PolicyAgreeDialog(requireActivity(), () -> {
                isAgreeCb.setChecked(true);
                idVerifyAndLogin();
            }).show();
        }
    }

    /**
     * Progress is blocked while the cache's canLogin value is empty or "false". REGISTER either
     * goes through ID verification or calls doRegister(null), and LOGIN calls doLogin. For NONE
     * nothing happens, though checkAccountFormat has already stopped that case.
     */
    private void idVerifyAndLogin() {
        if (TextUtils.isEmpty(CacheHelper.getCache().getCanLogin()) || CacheHelper.getCache().getCanLogin().equals("false")) {
            showToast("SDK未初始化完成，请稍等片刻...");
            return;
        }

        if (accountType.equals(REGISTER)) {
            if (CacheHelper.getCache().getSwitchBean().isRegster_fcm()) {
                // doRegister is not called on this branch. The account and password go to
                // IDVerifyFragment with the REGISTER tag, and its success callback only records
                // the event and opens the register-success page.
                IDVerifyFragment fragment = IDVerifyFragment.newInstance(getAccount(), getPassword(), REGISTER);
                fragment.setBindIdCardCallback(new IDVerifyFragment.BindIdCardCallback() {
                    @Override
                    public void onSuccess() {
                        YXNotifier.getInstance().getEventNotifier().onShowAccountPasswordUi();

                        if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstSaveAccount()) {
                            AnalysisHelper.getInstance().onEventReport("tczh");
                            CacheHelper.getCache().setFirstSaveAccount(true);
                        }

                        loadOtherFragment(RegisterSuccessFragment.class.getSimpleName(), RegisterSuccessFragment.newInstance(getAccount(), getPassword()));
                    }
                });
                loadOtherFragment(IDVerifyFragment.class.getSimpleName(), fragment);
            } else {
                doRegister(null);
            }
        } else if (accountType.equals(LOGIN)) {
            doLogin();
        }
    }

    /**
     * For REGISTER the account filter is applied again, and the green register hint is set when it
     * passes. LOGIN always passes with the green login hint. NONE reports errorInfo to the game as
     * a login failure, shows it as tip and toast, and fails.
     */
    private Boolean checkAccountFormat() {

        if (accountType.equals(REGISTER)) {
            if (!Util.stringFilter(getAccount())) {
                setAccountErrorTip(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                showToast(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                return false;
            } else {
                setAccountErrorTip(RUtil.string("sdk7477_login_input_account_register_hint"), true);
            }
            return true;
        } else if (accountType.equals(LOGIN)) {
            setAccountErrorTip(RUtil.string("sdk7477_login_input_account_login_hint"), true);
            return true;
        } else {
            //弹出 查询报错信息
            GameHelper.getGameHelper().loginFailed(errorInfo);
            setAccountErrorTip(errorInfo);
            showToast(errorInfo);
            return false;
        }
    }

    /**
     * An empty password always sets the tip, but shows a toast only when showToast is true, as on
     * the button path. The character filter applies only when registering, so a login accepts any
     * non-empty password. Passing clears the tip.
     */
    private Boolean checkPwdFormat(Boolean showToast) {
        if (passwordEt == null || passwordEt.getText() == null
                || TextUtils.isEmpty(getPassword())) {
            setPwdErrorTip(getString(RUtil.string("sdk7477_login_input_pwd_null_hint")));
            if (showToast) {
                showToast(RUtil.string("sdk7477_login_input_pwd_null_hint"));
            }
            return false;
        }

        if (accountType.equals(REGISTER)) {
            if (!Util.stringFilter(getPassword())) {
                setPwdErrorTip(getString(RUtil.string("sdk7477_login_input_account_format_error_hint")));
                if (showToast) {
                    showToast(RUtil.string("sdk7477_login_input_account_format_error_hint"));
                }
                return false;
            }
        }

        setPwdErrorTip("");
        return true;
    }

    /**
     * Trims surrounding spaces: " abc1 " becomes "abc1". Every check and request uses this trimmed
     * form, not the raw field text.
     */
    private String getAccount() {
        return accountEt.getText().toString().trim();
    }

    private String getPassword() {
        return passwordEt.getText().toString().trim();
    }

    /**
     * Uses SecureRandom to pick four characters from the 26-character letter string, then five
     * digits, which always gives a nine-character account.
     */
    private String getRandomAccount() {
        Random random = new SecureRandom();

        StringBuffer buffer = new StringBuffer();
        String str = "abcdefghigklmnopqrstuvwxyz";
        //产生四位字母
        for (int i = 0; i < 4; i++) {
            int number = random.nextInt(str.length());
            char ss = str.charAt(number);
            buffer.append(ss);
        }

        //产生五位数字
        String sRand = "0123456789";
        for (int j = 0; j < 5; j++) {
            int number = random.nextInt(sRand.length());
            char ss = sRand.charAt(number);
            buffer.append(ss);
        }

        return buffer.toString();
    }

    private String getRandomPassword() {
        Random random = new SecureRandom();

        StringBuffer buffer = new StringBuffer();
        String str = "ABCDEFGHIGKLMNOPQRSTUVWXYZ";
        //产生四位字母
        for (int i = 0; i < 4; i++) {
            int number = random.nextInt(str.length());
            char ss = str.charAt(number);
            buffer.append(ss);
        }

        // nextInt(9000) gives 0 to 8999, and adding 1000 maps that to 1000 to 9999. The number
        // always has four digits, so the password is always eight characters.
        buffer.append(random.nextInt(9000) + 1000);

        return buffer.toString();
    }

    /**
     * Same layout as getRandomAccount, but with uppercase letters and java.util.Random instead of
     * SecureRandom.
     */
    private String getRandomUsername() {
        Random random = new Random();

        StringBuffer buffer = new StringBuffer();
        String str = "ABCDEFGHIGKLMNOPQRSTUVWXYZ";
        //产生四位字母
        for (int i = 0; i < 4; i++) {
            int number = random.nextInt(str.length());
            char ss = str.charAt(number);
            buffer.append(ss);
        }

        //产生五位数字
        String sRand = "0123456789";
        for (int j = 0; j < 5; j++) {
            int number = random.nextInt(sRand.length());
            char ss = sRand.charAt(number);
            buffer.append(ss);
        }

        return buffer.toString();
    }


    /**
     * Shows a loading dialog, then on success stores the token, uid and username in preferences
     * and in the cache, and marks the status REGISTER_ACCOUNT. The credentials are saved for
     * auto-login. A non-null callback takes over from there. With null, as called here,
     * getUserInfo starts and the game is notified of success at once, without waiting for the user
     * info.
     */
    private void doRegister(RegisterCallback callback) {
        Dialog dialog = DialogUtils.createLoadingDialog(requireActivity());
        dialog.show();
        controller.register(requireActivity(), getAccount(), getPassword(), new WelfareController.ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // type is set before getUserInfo runs, so that callback takes the register-success
                // branch.
                type = REGISTER;

                dialog.dismiss();
                SPUtil.save(requireActivity(), "h5sdk_token", result.token);
                SPUtil.save(requireActivity(), "h5sdk_uid", result.uid);
                SPUtil.save(requireActivity(), "h5sdk_username", result.username);

                CacheHelper.getCache().setToken(result.token);
                CacheHelper.getCache().setUid(result.uid);
                CacheHelper.getCache().setUserName(result.username);
                CacheHelper.getCache().setLoginStatus(CacheHelper.LoginStatus.REGISTER_ACCOUNT);

                AutoLoginUtil.saveAccountInfo(requireActivity(), getAccount(), getPassword());

                if (callback != null) {
                    callback.onSuccess();
                } else {
                    getUserInfo(result);
                    LoginBean loginBean = new LoginBean();
                    loginBean.setAuth(result.token);
                    loginBean.setUsername(result.username);
                    //cp_uid 为空时使用 uid
                    loginBean.setUid(TextUtils.isEmpty(result.cp_uid) ? result.uid : result.cp_uid);
                    CacheHelper.getCache().setCpLoginBean(loginBean);
                    GameHelper.getGameHelper().loginSuccess(getActivity(), loginBean);
                }


            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                dialog.dismiss();
                GameHelper.getGameHelper().loginFailed(errorMessage);
                showToast(errorMessage);
                setPwdErrorTip(errorMessage);
            }
        });
    }

    /**
     * Stores the same session data as doRegister but with LOGIN status, and does not notify the
     * game here. Completion is left to getUserInfo, which may first require ID verification.
     */
    private void doLogin() {
        Dialog dialog = DialogUtils.createLoadingDialog(requireActivity());
        dialog.show();
        controller.login(requireActivity(), getAccount(), getPassword(), new WelfareController.ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                type = LOGIN;
                dialog.dismiss();
                SPUtil.save(requireActivity(), "h5sdk_token", result.token);
                SPUtil.save(requireActivity(), "h5sdk_uid", result.uid);
                SPUtil.save(requireActivity(), "h5sdk_username", result.username);

                CacheHelper.getCache().setToken(result.token);
                CacheHelper.getCache().setUid(result.uid);
                CacheHelper.getCache().setUserName(result.username);
                CacheHelper.getCache().setLoginStatus(CacheHelper.LoginStatus.LOGIN);

                getUserInfo(result);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                dialog.dismiss();
                GameHelper.getGameHelper().loginFailed(errorMessage);
                setPwdErrorTip(errorMessage);
                showToast(errorMessage);
            }
        });
    }

    /**
     * Caches the user info. After a registration it records the save-account event and opens the
     * register-success page. After a login it goes through IDVerifyFragment when the login switch
     * is on and id_card is missing, and otherwise calls loginSuccess directly.
     */
    private void getUserInfo(LoginResult loginResult) {
        controller.getUserInfo(CacheHelper.getCache().getCurrentActivity(), new WelfareController.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                CacheHelper.getCache().setmUserInfo(result);

                if (type.equals(REGISTER)) {

                    YXNotifier.getInstance().getEventNotifier().onShowAccountPasswordUi();

                    if (CacheHelper.getCache().getFirstOpenGame() && !CacheHelper.getCache().getFirstSaveAccount()) {
                        AnalysisHelper.getInstance().onEventReport("tczh");
                        CacheHelper.getCache().setFirstSaveAccount(true);
                    }

                    loadOtherFragment(RegisterSuccessFragment.class.getSimpleName(), RegisterSuccessFragment.newInstance(getAccount(), getPassword()));
                } else {

                    //不开启防沉迷 或者已经绑定过实名，这里会直接走登录成功逻辑
                    if (CacheHelper.getCache().getSwitchBean().isLogin_fcm() && (result.id_card == null || result.id_card.equals("") || result.id_card.length() < 1)) {
                        IDVerifyFragment fragment = new IDVerifyFragment();
                        fragment.setBindIdCardCallback(new IDVerifyFragment.BindIdCardCallback() {
                            @Override
                            public void onSuccess() {
                                loginSuccess(loginResult);
                            }
                        });
                        loadOtherFragment(IDVerifyFragment.class.getSimpleName(), fragment);

                    } else {
                        loginSuccess(loginResult);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                showToast("message:" + errorMessage);
                // Only a failed login reports a failure to the game. After a registration,
                // doRegister has already reported success.
                if (!type.equals(REGISTER)) {
                    GameHelper.getGameHelper().loginFailed(errorMessage);
                }
            }
        });
    }

    /**
     * Lets a caller of doRegister replace the default completion with its own step after the
     * session data is stored.
     */
    private interface RegisterCallback {
        void onSuccess();
    }

    /**
     * Saves the credentials to both the auto-login store and the remembered-account store. It then
     * builds the LoginBean, falling back to uid when cp_uid is empty, hands it to the cache and
     * the game, and finishes the activity only after the game has been notified.
     */
    private void loginSuccess(LoginResult loginResult) {

        AutoLoginUtil.saveAccountInfo(requireActivity(), getAccount(), getPassword());
        RemeberAccountUtil.saveAccount(CacheHelper.getCache().getCurrentActivity(), getAccount(), getPassword());

        LoginBean loginBean = new LoginBean();
        loginBean.setAuth(loginResult.token);
        loginBean.setUsername(loginResult.username);
        //cp_uid 为空时使用 uid
        loginBean.setUid(TextUtils.isEmpty(loginResult.cp_uid) ? loginResult.uid : loginResult.cp_uid);
        CacheHelper.getCache().setCpLoginBean(loginBean);
        GameHelper.getGameHelper().loginSuccess(CacheHelper.getCache().getCurrentActivity(), loginBean);
        requireActivity().finish();
    }


}
