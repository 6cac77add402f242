/*
 * A plain mutable holder for four strings. Every getter returns null until its setter is called,
 * and no value is checked or changed on the way in.
 */
package com.ug.sdk.data;

/**
 * User info passed to the AIHelp support chat.
 */
public class UGAIHelpUserInfo {

    private String userID;
    private String userName;
    private String userTag;
    private String serverID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }
}
