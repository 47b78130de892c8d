/*
 * The reply of a phone code check, which carries only a checkNext string.
 */
package com.lanrenia.welfareh5sdk.data;

public class PhoneCodeCheckBean {
    private String checkNext;

    public String getCheckNext() {
        return checkNext;
    }
}
