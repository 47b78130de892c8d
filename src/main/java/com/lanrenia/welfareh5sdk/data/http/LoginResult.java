/*
 * The login reply; toString lists uid, username and cp_uid but leaves the token out.
 */
package com.lanrenia.welfareh5sdk.data.http;

public class LoginResult {
    public String token;
    public String uid;
    public String username;
    public String cp_uid;

    @Override
    public String toString() {
        return "LoginResult{uid=" + uid + ", username=" + username + ", cp_uid=" + cp_uid + "}";
    }
}
