/*
 * User details fetched by WelfateApi.updateUserInfo, cached in CacheHelper and cleared on logout.
 */
package com.lanrenia.welfareh5sdk.data.http;

public class UserInfo {
    public String username;
    public String phone;
    public String id_card;
}
