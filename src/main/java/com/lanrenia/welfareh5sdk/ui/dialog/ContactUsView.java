/*
 * Shows a dialog that tells the user which official account to follow for customer service, with a
 * button that tries to open WeChat. onCreate inflates the layout and then calls initView. initView
 * looks up the views, reads the account name from the cached app info and routes both clickable
 * views to onClick, which tells them apart by resource id.
 */
package com.lanrenia.welfareh5sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.Util;

public class ContactUsView extends Dialog implements View.OnClickListener {

    View rootView;

    private ImageView ivBack;

    private LinearLayout llOpenWechat;//去微信

    private TextView tvWechatAccounts;//微信公众号账号

    private TextView tvTips;

    String wechatAccounts = "示例公众号" ;//微信公众号账号

    public ContactUsView(@NonNull Context context) {
        // The theme is looked up by style name at runtime through RUtil, not through a compiled
        // resource constant.
        super(context,RUtil.style("SDK7477_Dialog"));
    }

    private void initView(){
        ivBack = findViewById(RUtil.id("iv_back"));
        llOpenWechat = findViewById(RUtil.id("ll_open_wechat"));
        tvWechatAccounts = findViewById(RUtil.id("tv_wechat_official_account"));
        tvTips = findViewById(RUtil.id("tv_tips"));
        // The cached app info replaces the field's initial value, so that default is only seen if
        // initView never runs.
        wechatAccounts = CacheHelper.getCache().getAppInfo().getPublic_accounts2();
        tvWechatAccounts.setText(wechatAccounts);
        tvTips.setText("关注微信公众号“"+wechatAccounts+"”联系在线客服");
        ivBack.setOnClickListener(this);
        llOpenWechat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click, and a click from any other view falls through
        // both branches and is ignored.
        if (id == RUtil.id("iv_back")){
            dismiss();
        }else if (id == RUtil.id("ll_open_wechat")){
            //跳转微信
            if (!Util.openWechat(getContext())){
                // The toast uses the cached current activity rather than the dialog's context, and
                // it appears only when Util.openWechat returns false.
                Toast.makeText(CacheHelper.getCache().getCurrentActivity(),"微信打开失败，请确认是否安装微信", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getContext(), RUtil.layout("contact_us_dialog"),null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        // initView must run after setContentView, because findViewById finds nothing before the
        // content view exists.
        initView();
    }
}
