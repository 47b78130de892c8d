/*
 * Role data that the game fills through setters before pay or role reporting. The SDK reads back
 * the server, role, level, create time and VIP level, and getReportLevel turns currentFlag into
 * the report-type string.
 */
package com.lanrenia.welfareh5sdk.data;

public class GameRoleInfo {
    /**
     * Ids, names, levels and times are kept as strings, exactly as the game passes them.
     */
    private String serverID;
    private String serverName;
    private String serverStartTime;
    private String gameRoleName;
    private String gameRoleID;
    private String gameRoleLevel;
    private String gameBalance;
    private String partyName;
    private String createRoleTime;
    /**
     * A plain int, so a VIP level the game never set reads as 0.
     */
    private int vipLevel;
    /**
     * An int; only getReportLevel reads it, and only as a string.
     */
    private int currentFlag;

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerStartTime() {
        return serverStartTime;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerStartTime(String serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public void setGameRoleLevel(String gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
    }

    /**
     * 上报类型：1 创建角色，2 角色升级，3 进入游戏
     */
    public String getReportLevel() {
        // String.valueOf gives the decimal form, so 3 becomes "3" and an unset flag is reported as
        // "0".
        return String.valueOf(currentFlag);
    }
}
