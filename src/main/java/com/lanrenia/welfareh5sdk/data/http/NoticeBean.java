/*
 * An empty type with no fields or methods declared in its body.
 */
package com.lanrenia.welfareh5sdk.data.http;

public class NoticeBean {
}
