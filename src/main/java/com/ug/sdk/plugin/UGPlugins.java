/*
 * Loads plugin definitions from the asset file ug_plugins.json and starts each plugin. initPlugins
 * calls loadFromFile, which runs parsePlugin on every JSON array element. parsePlugin builds a
 * PluginInfo with type, class, name and string params, and tries to create the plugin by
 * reflection. initPlugins then skips entries with no instance, registers "analytics" entries with
 * UGAnalytics, and calls init on each remaining plugin with the context and that entry's params.
 */
package com.ug.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ClassUtils;
import com.ug.sdk.data.UGParams;
import com.ug.sdk.plugin.analytics.UGAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一管理所有plugins，初始化入口
 */
public class UGPlugins {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static UGPlugins instance;

    private UGPlugins() {
    }

    public static UGPlugins getInstance() {
        if (null == instance) {
            instance = new UGPlugins();
        }
        return instance;
    }

    public void initPlugins(Context context) {
        List<PluginInfo> plugins = loadFromFile(context);

        for (PluginInfo info : plugins) {
            IPlugin plugin = info.getPlugin();
            if (null == plugin) {
                Log.e("UGSDK", "plugin instance failed." + info.getClazz());
                continue;//skip this plugin when exception occurs.
            }

            //暂时只有analytics一种类型
            Log.d("UGSDK", "begin to register a new plugin type:" + info.getType() + "; class:" + info.getClazz());
            // Only the "analytics" type is routed anywhere; plugins of other types still get init
            // below but are not registered. Registration happens before init.
            if ("analytics".equals(info.getType())) {
                UGAnalytics.getInstance().registerPlugin(info);
            }

            //init plugin
            info.getPlugin().init(context, info.getParams());
        }
    }

    /**
     * Returns an empty list when the asset is empty or missing. A JSONException partway through
     * keeps the entries parsed before it: for a three-element array whose second element is not an
     * object, getJSONObject throws at index 1 and the list holds one entry.
     */
    private List<PluginInfo> loadFromFile(Context context) {
        String json = ApkHelper.loadAssetFile(context, "ug_plugins.json");
        if (TextUtils.isEmpty(json)) {
            Log.w("UGSDK", "there is no plugin in ug_plugins.json");
            return new ArrayList<>();
        }

        List<PluginInfo> plugins = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                PluginInfo info = parsePlugin(array.getJSONObject(i));
                if (info != null) {
                    plugins.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return plugins;
    }

    /**
     * optString returns "" for a missing key, so type, class and name are never null. Any
     * exception inside returns null, and loadFromFile then leaves the entry out.
     */
    private PluginInfo parsePlugin(JSONObject pluginObj) {
        try {
            PluginInfo info = new PluginInfo();
            info.setType(pluginObj.optString("type"));
            info.setClazz(pluginObj.optString("class"));
            info.setName(pluginObj.optString("name"));

            //params parsing.
            JSONObject paramsObj = pluginObj.optJSONObject("params");
            if (paramsObj != null) {
                UGParams params = new UGParams();
                Iterator<String> iterator = paramsObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Values that are not strings, such as numbers, are stored in their string
                    // form.
                    params.put(key, paramsObj.optString(key, null));
                }
                info.setParams(params);
            }

            //try to create this plugin instance via reflection...
            if (!TextUtils.isEmpty(info.getClazz())) {
                // If the created object does not implement IPlugin, the cast throws and the catch
                // below drops the whole entry.
                IPlugin plugin = (IPlugin) ClassUtils.doNoArgsInstance(info.getClazz());
                info.setPlugin(plugin);
            }

            return info;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UGSDK", "parse plugin with exception:" + pluginObj.toString());
        }
        return null;
    }
}
