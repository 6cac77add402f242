/*
 * Contract for an analytics plugin: one callback per SDK event, each receiving the order or role
 * data as passed in. The init method comes from IPlugin.
 */
package com.ug.sdk.plugin.analytics;

import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.IPlugin;

import java.util.Map;

/**
 * An analytics plugin; UGAnalytics forwards the SDK's events to every registered one.
 */
public interface IAnalytics extends IPlugin {

    void onInitBegin();

    void onInitSuc();

    void onLoginBegin();

    void onLogin();

    /**
     * UGAnalytics.onRegister passes userType through unchanged.
     */
    void onRegister(int userType);

    void onPurchaseBegin(UGOrder order);

    void onPurchase(UGOrder order);

    void onCreateRole(UGRoleData roleData);

    void onEnterGame(UGRoleData roleData);

    void onLevelup(UGRoleData roleData);

    void onCompleteTutorial(int tutorialID, String tutorialType);

    void onCustomEvent(String eventID, Map<String, Object> params);
}
