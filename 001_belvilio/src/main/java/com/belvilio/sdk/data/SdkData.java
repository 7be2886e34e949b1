/*
 * Holds the current role and server details in one lazily created shared instance, along with a
 * flag for the role's VIP lookup. setRoleInfo writes the five role values together and the getters
 * read them back; the flag is set and read on its own.
 */
package com.belvilio.sdk.data;

import android.text.TextUtils;

/**
 * 游戏当前角色与区服信息（由游戏上报角色时设置），以及角色的贵宾查询结果
 */
public class SdkData {

    private static SdkData instance;

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private boolean roleVipReady;

    /**
     * Synchronized so two threads can't each create an instance; the fields themselves are read
     * and written without locking.
     */
    public static synchronized SdkData getInstance() {
        if (instance == null) {
            instance = new SdkData();
        }
        return instance;
    }

    /**
     * Replaces all five values at once, so a null argument clears the earlier value.
     */
    public void setRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    /**
     * @return true when every role and server value is set
     */
    public boolean isAllDataNotEmpty() {
        // Each of the five values must be non-null and non-empty; the VIP flag plays no part.
        return !TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(serverName) && !TextUtils.isEmpty(roleId)
                && !TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(roleLevel);
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public boolean isRoleVipReady() {
        return roleVipReady;
    }

    public void setRoleVipReady(boolean roleVipReady) {
        this.roleVipReady = roleVipReady;
    }
}
