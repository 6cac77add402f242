/*
 * Mutable record that pairs one plugin entry's type, class name, name and params with the IPlugin
 * created from it, which is stored afterwards through setPlugin.
 */
package com.ug.sdk.plugin;

import com.ug.sdk.data.UGParams;

/**
 * One entry of ug_plugins.json: {"type", "class", "name", "params"} and the created instance.
 */
public class PluginInfo {
    private String type;
    private String clazz;
    private String name;
    private UGParams params;
    /**
     * Null until setPlugin is called; UGAnalytics.registerPlugin rejects an entry whose plugin is
     * null or not an IAnalytics.
     */
    private IPlugin plugin;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UGParams getParams() {
        return params;
    }

    public void setParams(UGParams params) {
        this.params = params;
    }

    public IPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(IPlugin plugin) {
        this.plugin = plugin;
    }
}
