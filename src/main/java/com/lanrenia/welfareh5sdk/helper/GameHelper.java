package com.lanrenia.welfareh5sdk.helper;

import android.app.Activity;
import android.content.Context;

import com.lanrenia.welfareh5sdk.data.LoginBean;
import com.lanrenia.welfareh5sdk.listener.YXNotifier;
import com.lanrenia.welfareh5sdk.ui.dialog.GuideDialog;
import com.lanrenia.welfareh5sdk.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameHelper {
    private static GameHelper instance;

    private GameHelper() {
    }

    public static GameHelper getGameHelper() {
        if (null == instance) {
            instance = new GameHelper();
        }
        return instance;
    }

    /**
     * Today's date as kept in SP "h5sdk_online_day", e.g. "2024-05-01".
     */
    public String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * True when the time played in SP "h5sdk_online_time" was counted on another day (or never).
     */
    public boolean isNextDay(Context context) {
        return !today().equals(SPUtil.get(context, "h5sdk_online_day", ""));
    }

    /**
     * Hands the login to the game, then shows the guide image once, on the game's activity.
     */
    public void loginSuccess(Activity activity, LoginBean loginBean) {
        YXNotifier.getInstance().getLoginNotifier().onSuccess(loginBean);
        Activity current = CacheHelper.getCache().getCurrentActivity();
        if (!SPUtil.get(current, "IS_SHOWED_GUIDE_PAGE", false)) {
            new GuideDialog(current).show();
        }
    }

    public void loginFailed(String msg) {
        YXNotifier.getInstance().getLoginNotifier().onFailed(msg);
    }
}
