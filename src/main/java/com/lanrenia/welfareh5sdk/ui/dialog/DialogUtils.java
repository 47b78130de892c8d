/*
 * Small dialog and text helpers: a non-cancelable loading dialog built from named style and layout
 * resources, and a span that colours one keyword in a text and makes it clickable.
 */
package com.lanrenia.welfareh5sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanrenia.welfareh5sdk.utils.RUtil;

public class DialogUtils {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, RUtil.style("SDK7477_Dialog"));
        dialog.setContentView(RUtil.layout("sdk7477_dialog_loading"));
        // Back presses and outside taps can't dismiss it; the caller must call dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * text 中的 keyword 着 color 色，点击时执行 onClick（需配合 LinkMovementMethod）
     */
    public static SpannableString checkKeyWordWithoutWithClick(int color, String text, String keyword, Runnable onClick) {
        SpannableString spannable = new SpannableString(text);
        // Only the first match is styled, and a missing keyword returns the text unstyled; for
        // example, "同意《用户协议》" with keyword "《用户协议》" spans 2 to 8.
        int start = text.indexOf(keyword);
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onClick.run();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
