/*
 * Login result callback: a LoginBean on success, error text otherwise.
 */
package com.lanrenia.welfareh5sdk.listener;

import com.lanrenia.welfareh5sdk.data.LoginBean;

public interface LoginNotifier {
    void onSuccess(LoginBean userInfo);

    void onFailed(String error);
}
