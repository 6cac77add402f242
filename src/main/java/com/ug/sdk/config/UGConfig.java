/*
 * Holds the SDK's feature switches, agreement links and optional update info, parsed from a server
 * JSON object. fromJson fills the fields in one pass, while protocolJson refreshes only the
 * agreement state and its two links. Both methods write the same instance, so whichever runs later
 * wins for those three values. Until a parse runs, every field reads null. The nested Version is
 * filled directly by fromJson, because the enclosing class can reach its private fields.
 */
package com.ug.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 的开关配置，由 fromJson 从 JSON 中解析
 */
public class UGConfig {

    // 绑定开关
    private Integer bindState;
    // 登录开关
    private Integer loginState;

    // email登陆注册
    private Integer emailLoginState;

    //google登陆注册
    private String googleWebClientId;

    /**
     * 社交登录开关
     */
    private Integer socialLoginState;


    /**
     * 社交登录类型（用英文逗号分隔）
     */
    private String[] socialLoginTypes;

    /**
     * 电话号码前缀
     */
    private String[] phonePrefixs;

    /**
     * 支付开关
     */
    private Integer payState;

    /**
     * 版本信息
     */
    private Version version;

    /**
     * 用户协议状态码
     */
    private Integer protocolState;

    /**
     * 隐私协议地址
     */
    private String privacyProtocolUrl;

    /**
     * 用户协议地址
     */
    private String userProtocolUrl;

    private Integer startTest;
    /**
     * 是否开启实名验证
     */
    private Integer startRealName;
    /**
     * Reads the same three keys with the same defaults as fromJson. An absent key therefore resets
     * the value to 0 or an empty string rather than keeping the old one, and no opt call here
     * throws for a missing key.
     */
    public void protocolJson(JSONObject json) throws JSONException {
        protocolState = json.optInt("protocolState",0);
        privacyProtocolUrl = json.optString("privacyProtocolUrl","");
        userProtocolUrl = json.optString("userProtocolUrl","");
    }

    /**
     * Assigns each key as it is read, in source order. The five getInt keys are required: if one
     * is missing or not a number, a JSONException stops the parse. Fields assigned before it keep
     * their new values, and those after it keep their old ones. Keys read with opt fall back to 0
     * or an empty string.
     */
    public void fromJson(JSONObject json) throws JSONException {
        bindState = json.getInt("bindState");
        loginState = json.getInt("loginState");
        emailLoginState = json.getInt("emailLoginState");
        googleWebClientId = json.optString("googleWebClientId","");
        socialLoginState = json.getInt("socialLoginState");
        // A missing key gives "", and split then returns a one-element array holding "", not an
        // empty array. "a,b" gives ["a","b"], trailing empty parts are dropped, and spaces are
        // kept, so "a, b" gives ["a"," b"].
        socialLoginTypes = json.optString("socialLoginTypes","").split(",");
        phonePrefixs = json.optString("phonePrefixs","").split(",");
        payState = json.getInt("payState");
        protocolState = json.optInt("protocolState", 0);
        privacyProtocolUrl = json.optString("privacyProtocolUrl", "");
        userProtocolUrl = json.optString("userProtocolUrl", "");
        startTest = json.optInt("startTest", 0);
        startRealName = json.optInt("startRealName", 0);
        // When the key is absent, version is left untouched: it stays null on a fresh instance or
        // keeps a Version from an earlier call.
        if (json.has("version")) {
            JSONObject obj = json.getJSONObject("version");
            // The new Version is placed in the field before its keys are read. All four keys are
            // required, so a missing one throws while the field already points at a partly filled
            // object.
            version = new Version();
            version.versionCode = obj.getInt("versionCode");
            version.versionName = obj.getString("versionName");
            version.url = obj.getString("url");
            version.forceUpdate = obj.getInt("forceUpdate");
        }
    }

    public Integer getLoginState() {
        return loginState;
    }

    public void setLoginState(Integer loginState) {
        this.loginState = loginState;
    }

    public Integer getEmailLoginState() {
        return emailLoginState;
    }

    public void setEmailLoginState(Integer emailLoginState) {
        this.emailLoginState = emailLoginState;
    }

    public Integer getSocialLoginState() {
        return socialLoginState;
    }

    public void setSocialLoginState(Integer socialLoginState) {
        this.socialLoginState = socialLoginState;
    }

    public String[] getSocialLoginTypes() {
        return socialLoginTypes;
    }

    public void setSocialLoginTypes(String[] socialLoginTypes) {
        this.socialLoginTypes = socialLoginTypes;
    }

    public String[] getPhonePrefixs() {
        return phonePrefixs;
    }

    public void setgetPhonePrefixs(String[] phonePrefixs) {
        this.phonePrefixs = phonePrefixs;
    }

    public Integer getPayState() {
        return payState;
    }

    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public Integer getProtocolState() {
        return protocolState;
    }

    public void setProtocolState(Integer protocolState) {
        this.protocolState = protocolState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public void setPrivacyProtocolUrl(String privacyProtocolUrl) {
        this.privacyProtocolUrl = privacyProtocolUrl;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public void setUserProtocolUrl(String userProtocolUrl) {
        this.userProtocolUrl = userProtocolUrl;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public void setGoogleWebClientId(String googleWebClientId) {
        this.googleWebClientId = googleWebClientId;
    }

    public Integer getStartTest() {
        return startTest;
    }


    public Integer getStartRealName() {
        return startRealName;
    }


    /**
     * Update info copied from the "version" object; isForceUpdate turns the numeric flag into a
     * boolean.
     */
    public static final class Version {
        // 版本号
        private Integer versionCode;
        // 版本名称
        private String versionName;
        // 更新链接
        private String url;
        // 是否强制更新
        private Integer forceUpdate;

        public Integer getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(Integer versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Integer getForceUpdate() {
            return forceUpdate;
        }

        /**
         * True only when the flag equals 1; 0, 2 or any other number gives false.
         */
        public boolean isForceUpdate() {
            return forceUpdate == 1;
        }

        public void setForceUpdate(Integer forceUpdate) {
            this.forceUpdate = forceUpdate;
        }
    }



}
