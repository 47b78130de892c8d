/*
 * A common reply with a code, a message and a phone; the order query uses it.
 */
package com.lanrenia.welfareh5sdk.data.http;

public class BaseData {
    public int code;
    public String msg;
    public String phone;
}
