/*
 * Mutable bean describing one game role at an event, filled field by field through setters. The
 * type field tells which of the three events it reports; no setter checks or converts a value.
 */
package com.ug.sdk.data;

/**
 * Game role data. type: 1 create role, 2 enter game, 3 level up. The times default to 0, so "0"
 * and not "null" is uploaded when the game gives none.
 */
public class UGRoleData {

    /**
     * Boxed, so it is null until set, and unboxing it while null throws a NullPointerException.
     */
    private Integer type;
    private String uid;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String vip;
    /**
     * Has only a getter, and nothing in this class assigns it, so it reads as null.
     */
    private String extraData;
    /**
     * setCreateTime and setLastLevelUpTime accept null and overwrite the 0L default, so the
     * getters then return null.
     */
    private Long createTime = 0L;
    private Long lastLevelUpTime = 0L;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtraData() {
        return extraData;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public void setLastLevelUpTime(Long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }
}
