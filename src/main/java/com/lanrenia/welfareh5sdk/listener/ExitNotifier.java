/*
 * Callback pair reporting whether an exit went ahead or was cancelled.
 */
package com.lanrenia.welfareh5sdk.listener;

public interface ExitNotifier {
    void onSuccess();

    void onCancel();
}
