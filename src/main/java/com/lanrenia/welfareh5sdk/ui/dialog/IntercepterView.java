/*
 * Blocks the app with a dialog that the back key and outside touches cannot close, for either an
 * emulator or a banned device. The three-argument constructor chooses the hint text and records
 * the type. initView fills in a missing device number from DeviceUtil and, for any type other than
 * the emulator one, appends that number in the theme color and keeps the copy button. The user can
 * copy the number, exit through Util.exitApp, or open ContactUsView on top of this dialog.
 */
package com.lanrenia.welfareh5sdk.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.utils.DeviceUtil;
import com.lanrenia.welfareh5sdk.utils.RUtil;
import com.lanrenia.welfareh5sdk.utils.Util;

public class IntercepterView extends Dialog implements View.OnClickListener {

    public static final String TYPE_EMULATOR = "1";//模拟器

    public static final String TYPE_BANNED = "2";//封禁

    View rootView;

    private TextView tvTips;

    private TextView tvCopy;

    private TextView tvExit;

    private TextView tvContactUs;

    private String hint = "游戏暂不支持模拟器运行。若系统检测有误,请联系客服。";

    private String currentType = TYPE_EMULATOR;

    private String deviceNum;

    public IntercepterView(@NonNull Context context) {
        // This constructor uses the default dialog theme and leaves currentType at TYPE_EMULATOR
        // and deviceNum null, so initView fetches the device id.
        super(context);
    }

    public IntercepterView(Context context, String type,String deviceNum) {
        super(context,RUtil.style("SDK7477_Dialog"));
        // type must be non-null because equals is called on it. Any value other than TYPE_BANNED
        // keeps the emulator hint but is still stored, so initView then takes the non-emulator
        // branch and appends the number to that hint.
        if (type.equals(TYPE_BANNED)){
            hint = "设备异常，请联系客服上报您的错误编码：";
        }
        currentType = type;
        this.deviceNum = deviceNum ;

    }
    private void copyDeviceNum() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "Text" and holds the device number as plain text.
        ClipData clipData = ClipData.newPlainText("Text", deviceNum);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(CacheHelper.getCache().getCurrentActivity(),"复制成功", Toast.LENGTH_SHORT).show();
    }
    private CharSequence getTipsContent(){
        SpannableStringBuilder tips = new SpannableStringBuilder(hint);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(CacheHelper.getCache().getCurrentActivity().getResources().getColor(RUtil.color("sdk7477_color_base_theme")));
        SpannableString errorCode = new SpannableString(deviceNum);
        // The span covers every character of the code, so the whole number appears in the theme
        // color while the hint before it keeps the default color.
        errorCode.setSpan(foregroundColorSpan, 0, errorCode.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tips.append(errorCode);
        return tips;
    }

    private void initView(){
        tvTips = findViewById(RUtil.id("tv_tips"));
        tvCopy = findViewById(RUtil.id("tv_copy"));
        tvExit = findViewById(RUtil.id("tv_exit"));
        tvContactUs = findViewById(RUtil.id("tv_contact_us"));
        tvCopy.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        tvContactUs.setOnClickListener(this);
        // The fallback id is filled in here, before the tip is built, so the text on screen and
        // the copied value are the same number.
        if (TextUtils.isEmpty(deviceNum)){
            deviceNum = DeviceUtil.get7477DeviceId(getContext());
        }
        if (currentType.equals(TYPE_EMULATOR)){
            tvCopy.setVisibility(View.GONE);
            tvTips.setText(hint);
        }else {
            tvTips.setText(getTipsContent());
        }
    }

    /**
     * The empty override swallows the back key, so the dialog stays until the user exits the app.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == RUtil.id("tv_copy")){
            copyDeviceNum();
        }else if (id == RUtil.id("tv_exit")){
            Util.exitApp(getContext());
        }else if (id == RUtil.id("tv_contact_us")){
            // ContactUsView opens above this dialog, which stays showing underneath.
            new ContactUsView(getContext()).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getContext(), RUtil.layout("intercept_dialog"),null);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        initView();
    }
}
