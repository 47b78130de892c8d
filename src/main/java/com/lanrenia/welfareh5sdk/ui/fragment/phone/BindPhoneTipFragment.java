/*
 * Prompt screen that shows a caller-given title and offers either to open BindPhoneFragment or to
 * close.
 */
package com.lanrenia.welfareh5sdk.ui.fragment.phone;

import android.widget.TextView;

import com.lanrenia.welfareh5sdk.ui.fragment.BaseFragment;

/**
 * description: 绑定手机
 */
public class BindPhoneTipFragment extends BaseFragment {

    /**
     * The title is stored on the instance and applied in initView, so build this screen through
     * here; the plain constructor leaves title null.
     */
    public static BaseFragment createFragment(String title) {
        BindPhoneTipFragment fragment = new BindPhoneTipFragment();
        fragment.title = title;
        return fragment;
    }

    private String title;

    @Override
    protected String getLayoutId() {
        return "sdk7477_binding_phone_tip";
    }

    @Override
    protected void initView() {
        ((TextView) findViewByIdStr("sdk7477_binding_phone_tip_title_tv")).setText(title);
        findViewByIdStr("sdk7477_binding_phone_tip_to_binding_ll").setOnClickListener(v -> {
            // Backs out of this prompt first, then asks the base class to load the bind screen
            // under its simple class name.
            requireActivity().onBackPressed();
            loadOtherFragment(BindPhoneFragment.class.getSimpleName(), new BindPhoneFragment());
        });
        findViewByIdStr("sdk7477_binding_phone_tip_close_iv").setOnClickListener(v -> requireActivity().onBackPressed());
    }

    @Override
    protected void initData() {

    }
}
