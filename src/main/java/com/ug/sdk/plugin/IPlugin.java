package com.ug.sdk.plugin;

import android.content.Context;

import com.ug.sdk.data.UGParams;

/**
 * A plugin listed in ug_plugins.json, created by reflection and initialized by UGPlugins.
 */
public interface IPlugin {

    void init(Context context, UGParams params);
}
