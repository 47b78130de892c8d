/*
 * The login result handed to the game: auth is the session token, uid is cp_uid when the server
 * sent one and otherwise uid, and username.
 */
package com.lanrenia.welfareh5sdk.data;

public class LoginBean {
    private String auth;
    private String uid;
    private String username;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
