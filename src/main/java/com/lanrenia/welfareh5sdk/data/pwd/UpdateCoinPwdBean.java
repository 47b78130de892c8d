/*
 * A reply that carries only a checkNext string, read through its getter.
 */
package com.lanrenia.welfareh5sdk.data.pwd;

public class UpdateCoinPwdBean {
    private String checkNext;

    public String getCheckNext() {
        return checkNext;
    }
}
