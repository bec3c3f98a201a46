/*
 * Mutable record of the current player: server, role and guild details, plus the SDK's own token
 * and user id and the channel's. String fields start as null and become empty only after cleanup,
 * which also zeroes every number.
 */
package com.ta2.sdk;

class TUser {
    private int serverId;

    private int roleId;
    private int roleLevel;
    private int vipLevel;
    private int freeToken;

    /**
     * Role times are plain ints; nothing here converts or checks them, and cleanup sets both to 0.
     */
    private int roleCTime;
    private int roleUTime;

    private String serverName;
    private String roleName;
    private String guildName;

    /**
     * The SDK's own session, read and written through getToken/setToken and getUserId/setUserId.
     */
    private String tsdkToken;
    private String tsdkUserId;

    /**
     * Separate from tsdkToken and tsdkUserId; setting one pair never changes the other.
     */
    private String channelToken;
    private String channelUserId;

    /**
     * Resets every field, leaving strings empty rather than null, so afterwards the getters return
     * no null until a setter stores one.
     */
    public void cleanup() {
        serverId = 0;
        roleId = 0;
        roleLevel = 0;
        vipLevel = 0;
        freeToken = 0;

        roleCTime = 0;
        roleUTime = 0;

        serverName = "";
        roleName = "";
        guildName = "";

        tsdkToken = "";
        tsdkUserId = "";

        channelToken = "";
        channelUserId = "";

    }

    int getServerId() {
        return serverId;
    }

    void setServerId(int serverId) {
        this.serverId = serverId;
    }

    int getRoleId() {
        return roleId;
    }

    void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    int getRoleLevel() {
        return roleLevel;
    }

    void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    int getVipLevel() {
        return vipLevel;
    }

    void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    int getFreeToken() {
        return freeToken;
    }

    void setFreeToken(int freeToken) {
        this.freeToken = freeToken;
    }

    String getServerName() {
        return serverName;
    }

    void setServerName(String serverName) {
        this.serverName = serverName;
    }

    String getRoleName() {
        return roleName;
    }

    void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    String getGuildName() {
        return guildName;
    }

    void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    String getToken() {
        return tsdkToken;
    }

    void setToken(String token) {
        this.tsdkToken = token;
    }

    String getUserId() {
        return tsdkUserId;
    }

    void setUserId(String userId) {
        this.tsdkUserId = userId;
    }

    String getChannelToken() {
        return channelToken;
    }

    void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    String getChannelUserId() {
        return channelUserId;
    }

    void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    int getRoleCTime() {
        return roleCTime;
    }

    void setRoleCTime(int roleCTime) {
        this.roleCTime = roleCTime;
    }

    /**
     * Only this getter is public; the other accessors are package-private.
     */
    public int getRoleUTime() {
        return roleUTime;
    }

    void setRoleUTime(int roleUTime) {
        this.roleUTime = roleUTime;
    }
}
