/*
 * Shows a non-cancellable two-button prompt. A caller gets an instance from self and then calls
 * show with the texts and listeners. show inflates the layout, fills in the title and message,
 * binds both buttons and displays the dialog. Each button dismisses the dialog before it runs its
 * listener, and a null listener only dismisses.
 */
package com.lanrenia.welfareh5sdk.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.welfareh5sdk.utils.RUtil;

/**
 * 提示框：标题、内容、确定与取消；点任一按钮先关闭再回调
 */
public class MessageDialog extends Dialog {

    private MessageDialog(Context context) {
        super(context, RUtil.style("SDK7477_Dialog"));
    }

    public static MessageDialog self(Context context) {
        return new MessageDialog(context);
    }

    public void show(String title, String msg, String okText, View.OnClickListener ok, String cancelText) {
        show(title, msg, okText, ok, cancelText, null);
    }

    public void show(String title, String msg, String okText, View.OnClickListener ok, String cancelText, View.OnClickListener cancel) {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(RUtil.layout("sdk7477_dialog_message"));
        // With cancelable set to false, back presses and outside taps do not close the dialog, so
        // only the two buttons do.
        setCancelable(false);
        ((TextView) findViewById(RUtil.id("sdk7477_dialog_message_title_tv"))).setText(title);
        ((TextView) findViewById(RUtil.id("sdk7477_dialog_message_msg_tv"))).setText(msg);
        bindButton("sdk7477_dialog_message_ok_tv", okText, ok);
        bindButton("sdk7477_dialog_message_cancel_tv", cancelText, cancel);
        show();
    }

    private void bindButton(String id, String text, View.OnClickListener listener) {
        TextView button = findViewById(RUtil.id(id));
        button.setText(text);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
