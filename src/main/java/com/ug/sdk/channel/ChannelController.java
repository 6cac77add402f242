/*
 * Answers whether the current channel supports a named interface or plugin. It does this by
 * reading JSON asset files keyed by the channel ID from local config. init must run first, because
 * the asset lookup uses the stored context. Each query loads and parses the file again, and
 * nothing is cached.
 */
package com.ug.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelController {
    private static ChannelController instance;
    private Context context;

    public static ChannelController getInstance() {
        if (instance == null) {
            instance = new ChannelController();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // These results are discarded. typeOfValue also fills the enum's cached values array.
        InterfaceTypeEnum.changeLogin.name();
        InterfaceTypeEnum.typeOfValue(1000);
        InterfaceTypeEnum.typeNameOfValue(1000);
    }

    public String getChannelId() {
        return GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID");
    }

    /**
     * Returns true only when the channel's object maps name to 1. For example, "login": 1 gives
     * true, while "login": 0, a missing key or a missing file gives false.
     */
    public Boolean apiAvailable(String name) {
        JSONObject object = getJsonByChannal(getChannelId(), "ug_support_interfaces.json");
        Boolean result = false;
        if (object == null) {
            return result;
        }
        try {
            if (object.getInt(name) == 1) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same lookup as apiAvailable, against the plugins file.
     */
    public Boolean pluginAvailable(String name) {
        JSONObject object = getJsonByChannal(getChannelId(), "ug_support_plugins.json");
        Boolean result = false;
        if (object == null) {
            return result;
        }
        try {
            if (object.getInt(name) == 1) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The channel's entry is read as a string and parsed again as an object. The result is null
     * when the asset text is empty, or when the channel key is missing or unparsable, because
     * jsonPlugin stays null after the caught exception.
     */
    private JSONObject getJsonByChannal(String channel, String filename) {
        JSONObject jsonPlugin = null;
        String plugin = ApkHelper.loadAssetFile(this.context, filename);
        if (!TextUtils.isEmpty(plugin)) {
            try {
                String channelJson = new JSONObject(plugin).getString(channel);
                jsonPlugin = new JSONObject(channelJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonPlugin;
        }
        Log.w(Constants.TAG, "there is no plugin in ug_plugins.json");
        return null;
    }

    public void channelExtend(String tag, String param) {
    }
}
