/*
 * Lets the user choose between the WeChat H5 and Alipay charge types and reports the choice
 * through ConfirmPayTypeListener when confirmed. Each row and its checkbox call setWxChargeType,
 * which keeps the two boxes mutually exclusive and keeps chargeType in step with them. Switches in
 * the cached switch bean can hide either row and force the other choice.
 */
package com.lanrenia.welfareh5sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.utils.RUtil;

public class PayTypeDialog extends Dialog {
    private final String WEIXINH5 = "weixinh5";
    private final String ALIPAY = "alipay";
    private String chargeType = WEIXINH5;
    /**
     * A null value passed to the constructor would fail when setWxChargeType unboxes it while the
     * views are being set up.
     */
    private Boolean isWxChargeType = true;
    private CheckBox wxChargeCb,zfbChargeCb;
    private ConfirmPayTypeListener confirmPayTypeListener;

    private PayTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    public PayTypeDialog(Context context, Boolean isWxChargeType,ConfirmPayTypeListener confirmPayTypeListener) {
        this(context, RUtil.style("SDK7477_Dialog"));
        this.confirmPayTypeListener = confirmPayTypeListener;
        this.isWxChargeType = isWxChargeType;
    }
    private void initCheckBoxLl() {
        final LinearLayout wxChargeLl = findViewById(RUtil.id("sdk7477_charge_type_wx_ll"));
        wxChargeCb = findViewById(RUtil.id("sdk7477_charge_type_wx_cb"));
        wxChargeLl.setOnClickListener(v -> setWxChargeType(true));
        wxChargeCb.setOnClickListener(v -> setWxChargeType(true));

        final LinearLayout zfbChargeLl = findViewById(RUtil.id("sdk7477_charge_type_zfb_ll"));
        zfbChargeCb = findViewById(RUtil.id("sdk7477_charge_type_zfb_cb"));
        zfbChargeLl.setOnClickListener(v -> setWxChargeType(false));
        zfbChargeCb.setOnClickListener(v -> setWxChargeType(false));
        // The caller's initial choice is applied first, so that either switch check below can
        // override it.
        setWxChargeType(isWxChargeType);

        // If both switches are off, both rows are hidden and the later check wins, which leaves
        // "weixinh5" selected.
        if (!CacheHelper.getCache().getSwitchBean().isWechat_switch()){
            wxChargeLl.setVisibility(View.GONE);
            setWxChargeType(false);
        }
        if (!CacheHelper.getCache().getSwitchBean().isAlipay_switch()){
            zfbChargeLl.setVisibility(View.GONE);
            setWxChargeType(true);
        }
    }

    private void initView() {
        findViewById(RUtil.id("close_btn")).setOnClickListener(v -> dismiss());
        findViewById(RUtil.id("confirm_type_btn")).setOnClickListener(v -> {
            // chargeType is always "weixinh5" or "alipay" at this point, and the listener must be
            // non-null.
            confirmPayTypeListener.onTypeConfirm(chargeType);
            dismiss();
        });
        initCheckBoxLl();
    }


    private void setWxChargeType(Boolean isWxCharge) {
        // A checkbox that is clicked directly has already toggled itself, so setting both boxes
        // here restores a consistent state and keeps a box checked even if it was already checked.
        wxChargeCb.setChecked(isWxCharge);
        zfbChargeCb.setChecked(!isWxCharge);
        chargeType = isWxCharge ? WEIXINH5 : ALIPAY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtil.layout("sdk7477_dialog_recharge_type_confirm"));
        setCancelable(false);
        initView();
    }

    public interface ConfirmPayTypeListener {
        void onTypeConfirm(String chargeType);
    }
}
