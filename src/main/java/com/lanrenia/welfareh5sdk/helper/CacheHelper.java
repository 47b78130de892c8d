/*
 * A process-wide singleton that the rest of the SDK reads and writes. init stores the activity,
 * app info and switches; login stores the session through saveLoginResult, and logout wipes it
 * with clearSession. Reading the token falls back from memory to SP, so a session saved in an
 * earlier run is still found after a restart. The first-time flags go straight to SP through the
 * current activity, so they need setCurrentActivity to have run.
 */
package com.lanrenia.welfareh5sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrenia.welfareh5sdk.data.GameRoleInfo;
import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.data.http.AppInfoBean;
import com.lanrenia.welfareh5sdk.data.http.LoginResult;
import com.lanrenia.welfareh5sdk.data.http.SwitchBean;
import com.lanrenia.welfareh5sdk.data.http.UserInfo;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

/**
 * In-memory state of the SDK for this process. The session is also kept in SP (h5sdk_token,
 * h5sdk_uid, h5sdk_username) and the first-time flags only in SP, so they outlive the process.
 */
public class CacheHelper {
    private static CacheHelper instance;
    /**
     * Set by WelfareH5SDK.init. It is the context for the SP flags and for requests started
     * outside an activity call.
     */
    private Activity currentActivity;
    private AppInfoBean appInfo;
    private SwitchBean switchBean;
    /**
     * The in-memory token; when it is empty or null, getToken reads SP instead.
     */
    private String token;
    private String uid;
    private String userName;
    /**
     * How the current session was made; set on login and cleared on logout.
     */
    private LoginStatus loginStatus;
    /**
     * The LoginBean last handed to the game.
     */
    private LoginBean cpLoginBean;
    private GameRoleInfo gameRoleInfo;
    private UserInfo mUserInfo;
    /**
     * Stays null until the device check passes, then becomes "true".
     */
    private String canLogin;
    /**
     * Decided once per process, on the first setCurrentActivity.
     */
    private Boolean firstOpenGame;

    private CacheHelper() {
    }

    /**
     * Lazily created; all cached state lives in this one instance.
     */
    public static CacheHelper getCache() {
        if (null == instance) {
            instance = new CacheHelper();
        }
        return instance;
    }

    /**
     * The session kind that saveLoginResult stores, whichever one the caller passes.
     */
    public enum LoginStatus {
        REGISTER_ACCOUNT, LOGIN, PHONE
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
        // Only the first call in the process reads the stored flag, and false is written at once.
        // For example, on a fresh install there is no key, so the default true gives firstOpenGame
        // true and false is stored; the next launch reads false.
        if (firstOpenGame == null) {
            firstOpenGame = SPUtil.get(currentActivity, "SP_FIRST_OPEN_GAME", true);
            SPUtil.save(currentActivity, "SP_FIRST_OPEN_GAME", false);
        }
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public SwitchBean getSwitchBean() {
        return switchBean;
    }

    public void setSwitchBean(SwitchBean switchBean) {
        this.switchBean = switchBean;
    }

    public String getToken(Context context) {
        // Memory first, then SP. After a restart token is null, so the saved h5sdk_token is
        // returned, or an empty string if none is saved.
        if (TextUtils.isEmpty(token)) {
            return SPUtil.get(context, "h5sdk_token", "");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setCpLoginBean(LoginBean cpLoginBean) {
        this.cpLoginBean = cpLoginBean;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

    public UserInfo getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public String getCanLogin() {
        return canLogin;
    }

    public void setCanLogin(String canLogin) {
        this.canLogin = canLogin;
    }

    /**
     * Saves the session in SP and in the cache and builds the bean handed to the game: its uid is
     * cp_uid when not empty, else uid.
     */
    public LoginBean saveLoginResult(Context context, LoginResult result, LoginStatus status) {
        // Writing to SP keeps the session for auto-login in the next run, while the fields below
        // serve this process.
        SPUtil.save(context, "h5sdk_token", result.token);
        SPUtil.save(context, "h5sdk_uid", result.uid);
        SPUtil.save(context, "h5sdk_username", result.username);
        token = result.token;
        uid = result.uid;
        userName = result.username;
        loginStatus = status;
        LoginBean loginBean = new LoginBean();
        loginBean.setAuth(result.token);
        loginBean.setUsername(result.username);
        // For example, an empty cp_uid with uid 100 gives 100, while cp_uid 7 gives 7.
        loginBean.setUid(TextUtils.isEmpty(result.cp_uid) ? result.uid : result.cp_uid);
        // Kept so the cache holds the same object the game receives.
        cpLoginBean = loginBean;
        return loginBean;
    }

    /**
     * 退出登录：清除缓存和保存的会话，下次登录不再自动登录
     */
    public void clearSession(Context context) {
        // Stored as empty strings rather than removed; login treats an empty token as no session.
        SPUtil.save(context, "h5sdk_token", "");
        SPUtil.save(context, "h5sdk_uid", "");
        token = null;
        uid = null;
        userName = null;
        loginStatus = null;
        cpLoginBean = null;
        // App info, switches, role info, canLogin and the current activity are left in place.
        mUserInfo = null;
    }

    /**
     * True only in the app's first run.
     */
    public boolean getFirstOpenGame() {
        // A null value before the first setCurrentActivity also gives false.
        return Boolean.TRUE.equals(firstOpenGame);
    }

    /**
     * Reads with a default of false, so a flag that was never set reads false. It uses the cached
     * activity as context, so setCurrentActivity must run first.
     */
    private boolean getFlag(String key) {
        return SPUtil.get(currentActivity, key, false);
    }

    private void setFlag(String key, boolean value) {
        // Writes straight to SP with no in-memory copy, so each get reads SP again.
        SPUtil.save(currentActivity, key, value);
    }

    /**
     * Each get/set pair below maps one SP key. They default to false, unlike SP_FIRST_OPEN_GAME,
     * which defaults to true.
     */
    public boolean getFirstSaveAccount() {
        return getFlag("SP_FIRST_SAVE_ACCOUNT");
    }

    public void setFirstSaveAccount(boolean value) {
        setFlag("SP_FIRST_SAVE_ACCOUNT", value);
    }

    public boolean getFirstDenyAccess() {
        return getFlag("SP_FIRST_DENY_ACCESS");
    }

    public void setFirstDenyAccess(boolean value) {
        setFlag("SP_FIRST_DENY_ACCESS", value);
    }

    public boolean getFirstClickLogin() {
        return getFlag("SP_FIRST_CLICK_LOGIN");
    }

    public void setFirstClickLogin(boolean value) {
        setFlag("SP_FIRST_CLICK_LOGIN", value);
    }

    public boolean getFirstRejectProtocal() {
        return getFlag("SP_FIRST_REJECT_PROTOCAL");
    }

    public void setFirstRejectProtocal(boolean value) {
        setFlag("SP_FIRST_REJECT_PROTOCAL", value);
    }

    public boolean getFirstOpenRegister() {
        return getFlag("SP_FIRST_OPEN_REGISTER");
    }

    public void setFirstOpenRegister(boolean value) {
        setFlag("SP_FIRST_OPEN_REGISTER", value);
    }

    public boolean getFirstOpenLogin() {
        return getFlag("SP_FIRST_OPEN_LOGIN");
    }

    public void setFirstOpenLogin(boolean value) {
        setFlag("SP_FIRST_OPEN_LOGIN", value);
    }

    public boolean getFirstGrantAccess() {
        return getFlag("SP_FIRST_GRANT_ACCESS");
    }

    public void setFirstGrantAccess(boolean value) {
        setFlag("SP_FIRST_GRANT_ACCESS", value);
    }

    public boolean getFirstClickPhoneLogin() {
        return getFlag("SP_FIRST_CLICK_PHONE_LOGIN");
    }

    public void setFirstClickPhoneLogin(boolean value) {
        setFlag("SP_FIRST_CLICK_PHONE_LOGIN", value);
    }

    public boolean getFirstClickAccountLogin() {
        return getFlag("SP_FIRST_CLICK_ACCOUNT_LOGIN");
    }

    public void setFirstClickAccountLogin(boolean value) {
        setFlag("SP_FIRST_CLICK_ACCOUNT_LOGIN", value);
    }

    public boolean getFirstAgreeProtocal() {
        return getFlag("SP_FIRST_AGREE_PROTOCAL");
    }

    public void setFirstAgreeProtocal(boolean value) {
        setFlag("SP_FIRST_AGREE_PROTOCAL", value);
    }
}
