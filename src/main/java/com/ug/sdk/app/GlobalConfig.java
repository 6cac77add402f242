/*
 * Keeps process-wide SDK settings in one lazily created singleton, drawn from three sources: the
 * init parameters (app ID, key and orientation), a UGConfig passed in through setConfig, and two
 * properties files read from assets. Most feature checks read the UGConfig and return false, "", 0
 * or null while it is unset, so setConfig must run before their answers mean anything. The
 * per-provider login checks build on isSocailLoginOpen and then search the config's type list for
 * one code. loadLocalParams must run before getLocalConfig, getLocalConfigs or
 * getLocalSDKVersionName return values.
 */
package com.ug.sdk.app;

import android.content.Context;
import android.content.res.Configuration;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ArraysU8;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGParams;

import java.util.Map;

public class GlobalConfig {

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static GlobalConfig instance;

    private String appID;
    private String appKey;
    private int orientation;

    private UGConfig config;

    /**
     * Values from ug_dev.properties in assets; null until loadLocalParams runs.
     */
    private UGParams localParams;

    /**
     * Values from ug_version.properties; getLocalSDKVersionName reads "versionName" from it.
     */
    private UGParams localVersion;

    private GlobalConfig() {
        // no-op
    }

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public void setInitParams(UGInitParams params) {
        appID = params.getAppID();
        appKey = params.getAppKey();
        orientation = params.getOrientation();
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Compares with Android's Configuration.ORIENTATION_LANDSCAPE, so the orientation in the init
     * params must use that constant for this to return true.
     */
    public boolean isOrientationLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setConfig(UGConfig config) {
        this.config = config;
    }

    /**
     * Login is open only when a config exists, at least one of the email or social login states
     * equals 1, and the overall login state equals 1. For example, email 0, social 1, login 1
     * gives true, while email 0, social 0 gives false whatever the login state is.
     */
    public boolean isLoginOpen() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return false;
        }

        if (config.getEmailLoginState() != 1 && config.getSocialLoginState() != 1) {
            Log.w("UGSDK", "email login and social login both closed. login will be closed");
            return false;
        }
        return config.getLoginState() == 1;
    }

    public boolean isPayOpen() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return false;
        }
        return config.getPayState() == 1;
    }

    public boolean isProtocolOpen() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return false;
        }
        return config.getProtocolState() == 1;
    }

    public String getPrivacyProtocolUrl() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return "";
        }
        return config.getPrivacyProtocolUrl();
    }

    public String getUserProtocolUrl() {
        if (config == null) {
            Log.d("UGSDK", "config is null");
            return "";
        }
        return config.getUserProtocolUrl();
    }

    public boolean isEmailLoginOpen() {
        if (config == null) {
            return false;
        }
        return config.getEmailLoginState() == 1;
    }

    public boolean isSocailLoginOpen() {
        if (config == null) {
            return false;
        }
        // Besides the state flag, the type list must be non-null and non-empty, so a state of 1
        // with an empty list still counts as closed.
        return config.getSocialLoginState() == 1 && config.getSocialLoginTypes() != null && config.getSocialLoginTypes().length > 0;
    }

    public String[] getSocailLoginTypes() {
        if (config == null) {
            return null;
        }
        return config.getSocialLoginTypes();
    }

    public String[] getPhonePrefixs() {
        if (config == null) {
            return null;
        }
        return config.getPhonePrefixs();
    }

    public String getGoogleWebClientID() {
        if (config == null) {
            return "";
        }
        return config.getGoogleWebClientId();
    }

    /**
     * Returns 0 while no config is set; otherwise it returns whatever the config holds.
     */
    public Integer getStartTest() {
        if (config == null) {
            return 0;
        }
        return config.getStartTest();
    }

    public Integer getStartRealName() {
        if (config == null) {
            return 0;
        }
        return config.getStartRealName();
    }
    /**
     * Each per-provider check first requires isSocailLoginOpen, which also guarantees that config
     * and its type list are non-null, then looks for one fixed type string with ArraysU8.contain,
     * here "3".
     */
    public boolean isGoogleLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }

        return ArraysU8.contain(config.getSocialLoginTypes(), "3");
    }

    public boolean isFacebookLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }
        return ArraysU8.contain(config.getSocialLoginTypes(), "4");
    }

    public boolean isLineLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }
        return ArraysU8.contain(config.getSocialLoginTypes(), "10");
    }

    public boolean isVisitorLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }
        return ArraysU8.contain(config.getSocialLoginTypes(), "1");
    }

    public boolean isLmdLoginOpen() {
        if (!isSocailLoginOpen()) {
            return false;
        }
        return ArraysU8.contain(config.getSocialLoginTypes(), "7");
    }


    public UGConfig.Version getVersion() {
        if (config == null) {
            return null;
        }
        return config.getVersion();
    }

    /**
     * Each file is read at most once per process: later calls keep the UGParams already loaded,
     * even if the first load found an empty or missing file.
     */
    public void loadLocalParams(Context context) {
        if (localParams == null) {
            Map<String, String> map = ApkHelper.getAssetPropConfig(context, "ug_dev.properties");
            localParams = new UGParams(map);
        }

        if (localVersion == null) {
            Map<String, String> map = ApkHelper.getAssetPropConfig(context, "ug_version.properties");
            localVersion = new UGParams(map);
        }
    }

    public UGParams getLocalConfigs() {
        if (localParams == null) {
            Log.e("UGSDK", "getLocalConfigs failed. localParams is null, maybe not set UGApplication");
            return null;
        }
        return localParams;
    }

    public String getLocalConfig(String key) {
        if (localParams == null) {
            Log.e("UGSDK", "getLocalConfig failed. localParams is null, maybe not set UGApplication");
            return null;
        }
        return localParams.getString(key);
    }

    /**
     * 获取SDK版本号
     */
    public String getLocalSDKVersionName() {
        // Returns null rather than "" when the version file was never loaded.
        if (localVersion == null) {
            Log.e("UGSDK", "getLocalVersionName failed.localVersion is null, please check ug_version.properties");
            return null;
        }

        return localVersion.getString("versionName");
    }
}
