/*
 * Holds a channel name and one int flag per SDK interface, from account and login to pay, share
 * and getGoodsData, each starting at 0. The class declares no methods.
 */
package com.ug.sdk.channel;

public class InterfaceData {
    private String channelName;
    private int account = 0;
    private int getChannelId = 0;
    private int certification = 0;
    private int changeLogin = 0;
    private int init = 0;
    private int jumpToAppSetting = 0;
    private int login = 0;
    private int logout = 0;
    private int pay = 0;
    private int protocol = 0;
    private int queryUncompleteOrder = 0;
    private int share = 0;
    private int submitGameData = 0;
    private int requestPermission = 0;
    private int storeEvaluate = 0;
    private int getGoodsData = 0;
}
