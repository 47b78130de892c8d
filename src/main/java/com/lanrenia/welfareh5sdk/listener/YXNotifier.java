/*
 * Keeps one process-wide set of callbacks: the game's login, logout, exit and pay notifiers, the
 * event notifier for login-screen tracking, and the policy listener. Setters replace a slot and
 * getters return it as stored, so any slot never set stays null. GameHelper calls
 * getLoginNotifier() without a check, so the login notifier must be set before a login completes.
 * The instance is created on the first getInstance call and reused after that.
 */
package com.lanrenia.welfareh5sdk.listener;

/**
 * Holds the game's notifiers, the screens' event notifier and the red packet's policy listener.
 */
public class YXNotifier {
    private static YXNotifier instance;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private ExitNotifier exitNotifier;
    private PayNotifier payNotifier;
    /**
     * Starts as an empty implementation, so callers can fire events without a null check until
     * setEventNotifier replaces it.
     */
    private EventNotifier eventNotifier = new EventNotifier() {
    };
    private PolicyListener policyListener;

    private YXNotifier() {
    }

    public static YXNotifier getInstance() {
        if (null == instance) {
            instance = new YXNotifier();
        }
        return instance;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public EventNotifier getEventNotifier() {
        return eventNotifier;
    }

    public void setEventNotifier(EventNotifier eventNotifier) {
        this.eventNotifier = eventNotifier;
    }

    public PolicyListener getPolicyListener() {
        return policyListener;
    }

    public void setPolicyListener(PolicyListener policyListener) {
        this.policyListener = policyListener;
    }

    /**
     * 登录界面的埋点事件，游戏未设置时什么也不做
     */
    public interface EventNotifier {
        /**
         * Every method has an empty default, so a game overrides only the events it tracks.
         */
        default void onAgreeFilePermission() {
        }

        default void onClickAccountLoginBtn() {
        }

        default void onClickAgreeUserAgreement() {
        }

        default void onClickDenyUserAgreement() {
        }

        default void onClickNowLoginBtn() {
        }

        default void onClickOneClickRegisterBtn() {
        }

        default void onClickPhoneLoginBtn() {
        }

        default void onDenyFilePermission() {
        }

        default void onShowAccountPasswordUi() {
        }
    }

    /**
     * Single no-argument callback; getPolicyListener returns null until one is set.
     */
    public interface PolicyListener {
        void onAgree();
    }
}
