/*
 * Logout outcome callback; a failure carries only an error message.
 */
package com.lanrenia.welfareh5sdk.listener;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String errMsg);
}
