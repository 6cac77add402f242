/*
 * Lazily created singleton that fans each SDK event out to the analytics plugins registered so
 * far. registerPlugin keeps only entries whose created plugin implements IAnalytics. Each on*
 * method then walks that list in registration order and calls the matching method with the same
 * argument. Events sent before any registration reach no plugin.
 */
package com.ug.sdk.plugin.analytics;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.plugin.PluginInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each event to every registered analytics plugin; does nothing while none is
 * registered.
 */
public class UGAnalytics {
    private static UGAnalytics instance;

    /**
     * Copy-on-write, so each loop walks the list as it stood when the loop began, and a plugin
     * registered during a loop does not disturb it.
     */
    private final List<IAnalytics> plugins = new CopyOnWriteArrayList<>();

    private UGAnalytics() {
    }

    public static UGAnalytics getInstance() {
        if (instance == null) {
            instance = new UGAnalytics();
        }
        return instance;
    }

    /**
     * Keeps the plugin only if it is an IAnalytics.
     */
    public void registerPlugin(PluginInfo info) {
        if (info != null && info.getPlugin() instanceof IAnalytics) {
            // Duplicates are not checked, so registering the same entry twice makes that plugin
            // receive each event twice.
            plugins.add((IAnalytics) info.getPlugin());
        } else {
            // Logs the class name, or null when info itself is null; nothing is thrown to the
            // caller.
            Log.w("UGSDK", "not an analytics plugin:" + (info == null ? null : info.getClazz()));
        }
    }

    public void onInitBegin() {
        for (IAnalytics plugin : plugins) {
            plugin.onInitBegin();
        }
    }

    public void onInitSuc() {
        for (IAnalytics plugin : plugins) {
            plugin.onInitSuc();
        }
    }

    public void onLoginBegin() {
        for (IAnalytics plugin : plugins) {
            plugin.onLoginBegin();
        }
    }

    public void onLogin() {
        for (IAnalytics plugin : plugins) {
            plugin.onLogin();
        }
    }

    public void onRegister(int userType) {
        for (IAnalytics plugin : plugins) {
            plugin.onRegister(userType);
        }
    }

    public void onPurchaseBegin(UGOrder order) {
        for (IAnalytics plugin : plugins) {
            plugin.onPurchaseBegin(order);
        }
    }

    public void onPurchase(UGOrder order) {
        for (IAnalytics plugin : plugins) {
            plugin.onPurchase(order);
        }
    }

    public void onCreateRole(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) {
            plugin.onCreateRole(roleData);
        }
    }

    public void onEnterGame(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) {
            plugin.onEnterGame(roleData);
        }
    }

    public void onLevelup(UGRoleData roleData) {
        for (IAnalytics plugin : plugins) {
            plugin.onLevelup(roleData);
        }
    }
}
