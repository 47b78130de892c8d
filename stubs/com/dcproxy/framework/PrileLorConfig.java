// Plain stand-in of the host framework's PrileLorConfig: game ids, the logged-in user and the roles the game reports.
package com.dcproxy.framework;

import com.dcproxy.framework.bean.DcRoleParam;

public class PrileLorConfig {
    public static String JYSL_GAMEID = "1001";
    public static String JYSL_PARTNERID = "9130";
    public static String JYSL_CHANNEL_ID = "7477";
    public static String sUid;
    public static String sAccount;
    public static String sNewUid;
    public static String sToken;
    public static String sUserName;
    public static DcRoleParam onCreateRoleInfo;
    public static DcRoleParam onLevelUpRoleInfo;
    public static DcRoleParam onEnterRoleInfo;
    private static PrileLorConfig instance;
    private boolean isInit;
    private boolean isLogin;

    public static PrileLorConfig getInstance() {
        if (instance == null) {
            instance = new PrileLorConfig();
        }
        return instance;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
