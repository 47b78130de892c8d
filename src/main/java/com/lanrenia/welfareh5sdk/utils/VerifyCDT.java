/*
 * Runs the countdown on the get-code button through CountDownTimer callbacks. initWidget must be
 * called before startCDT, which disables the button, focuses the code field and starts the timer.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class VerifyCDT extends CountDownTimer {
    private EditText codeEt;
    private TextView getCodeTv;

    public VerifyCDT(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void initWidget(Context context, EditText phoneEt, EditText codeEt, TextView getCodeTv) {
        this.codeEt = codeEt;
        this.getCodeTv = getCodeTv;
    }

    public void startCDT() {
        getCodeTv.setEnabled(false);
        codeEt.requestFocus();
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division shows whole seconds: 59,800 ms left displays 59秒.
        getCodeTv.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        getCodeTv.setText("获取验证码");
        getCodeTv.setEnabled(true);
    }
}
