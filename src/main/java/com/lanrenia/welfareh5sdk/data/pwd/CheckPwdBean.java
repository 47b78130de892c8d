/*
 * The read-only reply of a password account check: uid, phone, question, prefix and a checkNext
 * string, all strings with getters.
 */
package com.lanrenia.welfareh5sdk.data.pwd;

public class CheckPwdBean {
    private String uid;
    private String phone;
    private String question;
    private String prefix;
    private String checkNext;

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public String getQuestion() {
        return question;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCheckNext() {
        return checkNext;
    }
}
