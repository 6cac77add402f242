/*
 * Maps each account, login, binding, LMD and related server call onto one static method. Each
 * method fills an ApiRequest.Builder with string parameters, builds the request, runs it, and
 * turns the JSON reply into an IApiListener result. Replies that carry an account go through
 * parseLoginResult, which builds a fresh UGUser from data.accounts. The exceptions are
 * bindOtherPlat and bindPhone, which use parseBindResult to update the user held by UserStore.
 * Role and event lists are converted by roleInfoList and adjustEventList. The class has no fields;
 * the shared state it reads or changes is GlobalConfig in init, UserStore's logged-in user and
 * LanguageHelper's data.
 */
package com.ug.sdk.api.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.app.LanguageHelper;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGAdjustEventData;
import com.ug.sdk.data.UGDevice;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.store.UserStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around ApiRequest, one per server endpoint. Each builds the parameters, runs the
 * request, and converts the response into an IApiListener callback. Server failures are passed
 * through with their own code and message; local parse failures use code 3 or 4. Calls taking an
 * Activity use _execute with a postType, the others use execute.
 */
public class UserApi {

    /**
     * Sends the device description to the init endpoint and returns a UGConfig filled from the
     * reply's data object. The channel ID is not a caller argument. It is read from GlobalConfig's
     * local config under the key ug.sdk.channel.ID, so the request carries whatever GlobalConfig
     * holds for that key when the call is made.
     */
    public static void init(int postType, Activity activity, UGDevice device, final IApiListener<UGConfig> listener) {


        // Concatenating deviceOS with an empty string turns whatever getDeviceOS returns into its
        // text form, so a value of 30 is sent as "30". The other device fields are passed exactly
        // as the UGDevice getters return them.
        new ApiRequest.Builder("/account/app/init")
                .addParam("deviceID", device.getDeviceID())
                .addParam("mac", device.getMac())
                .addParam("deviceType", device.getDeviceType())
                .addParam("deviceOS", device.getDeviceOS() + "")
                .addParam("deviceDpi", device.getDeviceDpi())
                .addParam("channelID", GlobalConfig.getInstance().getLocalConfig("ug.sdk.channel.ID"))
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {

                try {

                    // A reply without a data object leaves nothing to fill the config from. It is
                    // therefore reported as a parse failure with code 3, not as a success with an
                    // empty config.
                    JSONObject data = responseData.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(3, "user/init failed. response parse failed");
                        return;
                    }

                    // fromJson may throw JSONException, which lands in the catch below. That case
                    // is reported like a missing data object, so the listener sees code 3 with the
                    // same message either way.
                    UGConfig config = new UGConfig();
                    config.fromJson(data);
                    listener.onSuccess(config);

                } catch (JSONException e) {
                    // The log keeps the exception and its stack trace, while the listener gets
                    // only the code and a fixed message.
                    Log.e("UGSDK", "user/init failed. response parse failed with exception.", e);
                    listener.onFailed(3, "user/init failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 发送邮件验证码
     *
     * @param email
     */
    public static void sendEmailCodeForRegister(int postType, Activity activity, String email, final IApiListener listener) {

        // The register, reset and login code requests share this endpoint and differ only in
        // validType: 2 here, 1 in sendEmailCodeForReset and 0 in sendEmailCodeForLogin.
        new ApiRequest.Builder("/service/email/emailCode")
                .addParam("email", email)
                .addParam("validType", "2")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // The reply body is not read and success reports null, so the caller learns only
                // that the server accepted the request.
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void sendEmailCodeForReset(int postType, Activity activity, String email, final IApiListener listener) {

        // Sends validType 1 and is otherwise identical to the register and login variants,
        // including the null result on success.
        new ApiRequest.Builder("/service/email/emailCode")
                .addParam("email", email)
                .addParam("validType", "1")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void sendEmailCodeForLogin(int postType, Activity activity, String email, final IApiListener listener) {

        // Sends validType 0 and is otherwise identical to the register and reset variants.
        new ApiRequest.Builder("/service/email/emailCode")
                .addParam("email", email)
                .addParam("validType", "0")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Runs through execute rather than _execute, so it takes neither a postType nor an Activity.
     * channelID is fixed at 0, and the reply is parsed under LoginType.Email.
     */
    public static void register(String email, String password, String code, String deviceID, final IApiListener<UGUser> listener) {

        new ApiRequest.Builder("/user/register")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0")
                .build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.Email, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    // When parseLoginResult cannot build a user, this method reports code 3, while
                    // login and the other login calls report code 4 for the same case.
                    listener.onFailed(3, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Takes the same parameters as register except the verification code, posts them to
     * /user/login through execute, and fixes channelID at 0.
     */
    public static void login(String email, String password, String deviceID, final IApiListener<UGUser> listener) {

        new ApiRequest.Builder("/user/login")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0")
                .build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.Email, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * This overload sends the caller's uid, token and deviceID to the autoLogin endpoint through
     * execute. The overload further down adds no parameters and runs through _execute.
     */
    public static void tokenLogin(int tokenType, String uid, String token, String deviceID, final IApiListener<UGUser> listener) {

        new ApiRequest.Builder("/user/autoLogin")
                .addParam("token", token)
                .addParam("uid", uid)
                .addParam("deviceID", deviceID)
                .build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // The caller's tokenType is handed to parseLoginResult instead of a fixed login
                // type.
                UGUser user = parseLoginResult(tokenType, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "auto login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 自动注册登录
     *
     * @param accountID ：用户 id
     * @param loginName ：登录名 可空
     * @param deviceID  ：deviceId
     * @param channelID ：为空时默认 0
     * @param listener  回调
     */
    public static void defaultLogin(String accountID, String loginName, String deviceID, String channelID, final IApiListener<UGUser> listener) {
        // An empty or null loginName is sent as an empty string, and an empty or null channelID is
        // sent as 0. For example, channelID null gives channelID=0, while channelID "7" is sent
        // unchanged.
        ApiRequest request = new ApiRequest.Builder("/user/defaultLogin")
                .addParam("accountID", accountID)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("deviceID", deviceID)
                .addParam("channelID", TextUtils.isEmpty(channelID) ? "0" : channelID)
                .build();
        Log.d("UGSDK", "realLogin called in UserApi...");
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.Defualted, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 自动注册登录
     *
     * @param accountID ：用户 id
     * @param loginName ：登录名 可空
     * @param deviceID  ：deviceId
     * @param channelID ：渠道
     * @param listener  回调
     */
    public static void _defaultLogin(int postType, Activity activity,String accountID, String loginName, String deviceID, String channelID, final IApiListener<UGUser> listener) {
        // Unlike defaultLogin, this posts to /account/app/defaultLogin through _execute and sends
        // channelID as given, with no fallback to 0. Only loginName gets the empty-string default.
        ApiRequest request = new ApiRequest.Builder("/account/app/defaultLogin")
                .addParam("accountID", accountID)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("deviceID", deviceID)
                .addParam("channelID", channelID)
                .build();
        Log.d("UGSDK", "realLogin called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // Like defaultLogin, the reply is parsed under LoginType.Defualted, so both entry
                // points end up with the same kind of user object.
                UGUser user = parseLoginResult(Constants.LoginType.Defualted, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * 游客登录
     *
     * @param accountID ：用户 id
     * @param loginName ：登录名 可空
     * @param deviceID  ：deviceId
     * @param channelID ：渠道
     * @param listener  回调
     */
    public static void visitorLogin(int postType, Activity activity,String accountID, String loginName, String deviceID, String channelID, final IApiListener<UGUser> listener) {
        // Takes the same parameters and defaults as _defaultLogin but posts to the v2 visitorLogin
        // endpoint. The reply is parsed under LoginType.Visitor.
        ApiRequest request = new ApiRequest.Builder("/account/app/v2/visitorLogin")
                .addParam("accountID", accountID)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("deviceID", deviceID)
                .addParam("channelID", channelID)
                .build();
        Log.d("UGSDK", "realLogin called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.Visitor, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void tokenLogin(int postType, Activity activity, final IApiListener<UGUser> listener) {

        // This method adds no parameters, and the reply is parsed under LoginType.Token.
        new ApiRequest.Builder("/account/app/tokenLogin")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.Token, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * loginType is sent as typeId, but the result is always parsed with type 2 whatever loginType
     * is.
     */
    public static void changelogin(int loginType, String newAccount, String code, String deviceID, final IApiListener<UGUser> listener) {
        // deviceID is sent under the key loginDeviceId rather than deviceID as in the other login
        // calls. The int loginType is sent as its decimal text, so 2 becomes "2".
        new ApiRequest.Builder("/user/changeLoginAccount")
                .addParam("typeId", loginType + "")
                .addParam("newAccount", newAccount)
                .addParam("loginDeviceId", deviceID)
                .addParam("code", code)
                .build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(2, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "手机/邮箱login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });

    }

    public static void changePlatformLogin(int postType, Activity activity, final int typeId, String newAccount, String extraData, String uid, final IApiListener<UGUser> listener) {
        // typeId is declared final so the anonymous callback below can read it. It is sent as
        // decimal text and also handed to parseLoginResult along with the reply.
        ApiRequest request = new ApiRequest.Builder("/account/app/changeOtherLoginAccount")
                .addParam("newAccount", newAccount)
                .addParam("typeId", typeId + "")
                .addParam("extraData", extraData)
                .addParam("uid", uid)
                .build();
        Log.d("UGSDK", "changePlatformLogin called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(typeId, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "google/facebook/ios login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void thirdLogin(int postType, Activity activity, final int loginType, String account, String extraData, final IApiListener<UGUser> listener) {
        // loginType is final so the anonymous callback can hand it to parseLoginResult. It is also
        // sent as decimal text, so 3 becomes "3". account and extraData are passed unchanged.
        new ApiRequest.Builder("/account/app/v2/thirdLogin")
                .addParam("loginType", loginType + "")
                .addParam("account", account)
                .addParam("extraData", extraData)
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(loginType, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "google/facebook/ios login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Identical to the thirdLogin overload above, except that otherPlatName is added to the
     * request and written to the debug log before the request runs.
     */
    public static void thirdLogin(int postType, Activity activity, final int loginType, String account, String extraData, String otherPlatName, final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/account/app/v2/thirdLogin")
                .addParam("loginType", loginType + "")
                .addParam("account", account)
                .addParam("extraData", extraData)
                .addParam("otherPlatName", otherPlatName)
                .build();
        Log.d("UGSDK", "三方登陆的邮箱为： " + otherPlatName);
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(loginType, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "google/facebook/ios login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * The wire keys differ from the parameter names: typeId is sent as accountType, account as
     * accountID, nickName as loginName and icon as extraData. An empty or null nickName or icon
     * becomes an empty string, and channelID is fixed at 0.
     */
    public static void platformLogin(final int typeId, String account, String nickName, String icon, String deviceID, final IApiListener<UGUser> listener) {

        ApiRequest request = new ApiRequest.Builder("/user/platformLogin")
                .addParam("accountType", typeId + "")
                .addParam("accountID", account)
                .addParam("loginName", TextUtils.isEmpty(nickName) ? "" : nickName)
                .addParam("extraData", TextUtils.isEmpty(icon) ? "" : icon)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0")
                .build();
        Log.d("UGSDK", "platformLogin called in UserApi...");
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(typeId, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends the email, the new password and the code to /user/resetPassword through execute. The
     * reply body is ignored and success reports null.
     */
    public static void resetPassword(String email, String password, String code, final IApiListener listener) {

        new ApiRequest.Builder("/user/resetPassword")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", code)
                .build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 实名认证
     *
     * @param uid
     * @param IDCard
     * @param realName
     * @param listener
     */
    public static void CheckRealName(String uid, String IDCard, String realName, final IApiListener<String> listener) {
        // The listener receives the reply's data object as JSON text rather than a parsed model,
        // so the caller has to read the fields itself.
        ApiRequest request = new ApiRequest.Builder("/user/realNameCertification")
                .addParam("uid", uid)
                .addParam("IDCard", IDCard)
                .addParam("realName", realName)
                .build();
        Log.d("UGSDK", "realName called in UserApi...");
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    JSONObject data = responseData.optJSONObject("data");
                    // toString renders the whole data object, nested values included, as one
                    // compact JSON string.
                    listener.onSuccess(data.toString());
                } catch (Exception e) {
                    Log.e("UGSDK", ".", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }


    /**
     * 评论 评分
     *
     * @param activity
     * @param uid
     * @param starNum
     * @param shopType
     * @param des
     * @param listener
     */
    public static void EvluateComment(Activity activity, String uid, int starNum, int shopType, String des, final IApiListener<String> listener) {
        // postType is fixed at 1. starNum and shopType are sent as decimal strings, and success
        // always reports "".
        new ApiRequest.Builder("/comment/app/comment")
                .addParam("uid", uid)
                .addParam("starNum", starNum + "")
                .addParam("shopType", shopType + "")
                .addParam("des", des)
                .build()._execute(1, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    listener.onSuccess("");
                } catch (Exception e) {
                    Log.e("UGSDK", ".", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 注销账号
     *
     * @param activity
     * @param uid
     * @param listener
     */
    public static void LogOff(Activity activity, String uid, final IApiListener<String> listener) {
        // Like CheckRealName, success passes the data object on as JSON text. CancelLogOff below
        // reports only an empty string.
        new ApiRequest.Builder("/account/app/logOff")
                .addParam("uid", uid)
                .build()._execute(1, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    JSONObject data = responseData.optJSONObject("data");
                    listener.onSuccess(data.toString());
                } catch (Exception e) {
                    Log.e("UGSDK", ".", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 取消注销
     *
     * @param activity
     * @param uid
     * @param listener
     */
    public static void CancelLogOff(Activity activity, String uid, final IApiListener<String> listener) {
        new ApiRequest.Builder("/account/app/cancelLogOff")
                .addParam("uid", uid)
                .build()._execute(1, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    // The reply body is not read, so the only information is the choice between
                    // onSuccess and onFailed.
                    listener.onSuccess("");
                } catch (Exception e) {
                    Log.e("UGSDK", ".", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 角色列表
     *
     * @param activity
     * @param uid
     * @param listener
     */
    public static void GetRoleList(int postType,Activity activity, String uid, final IApiListener<ArrayList> listener) {
        // Here data is read as a JSON array, not as an object as in the login replies.
        // roleInfoList turns that array into UGRoleData entries.
        new ApiRequest.Builder("/account/app/roleList")
                .addParam("uid", uid)
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    JSONArray data = responseData.optJSONArray("data");
                    // roleInfoList returns null for a missing or empty array, so an account with
                    // no roles reaches onSuccess with null rather than an empty list.
                    listener.onSuccess(roleInfoList(data));
                } catch (Exception e) {
                    Log.e("UGSDK", ".", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Builds one UGRoleData per array element using opt lookups, so absent fields get defaults
     * instead of failing. A JSONException from getJSONObject, such as an element that is not an
     * object, ends the loop, and the roles read up to that point are still returned.
     */
    private static ArrayList roleInfoList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                UGRoleData roleInfo = new UGRoleData();
                // createTime arrives as a string and is converted to a Long here; a missing or
                // non-numeric value becomes 0.
                roleInfo.setCreateTime(object.optLong("createTime", 0));
                // level and zoneId are read as ints and turned back into text. Level 12 becomes
                // "12", and a missing or non-numeric zoneId becomes "0".
                roleInfo.setRoleLevel(object.optInt("level", 0) + "");
                roleInfo.setRoleName(object.optString("name", ""));
                roleInfo.setServerID(object.optInt("zoneId",0)+"");
                // zoneName is kept as text and becomes an empty string when absent, so every entry
                // has non-null server fields.
                roleInfo.setServerName(object.optString("zoneName", ""));
                arrayList.add(roleInfo);
            }
        } catch (JSONException e) {
            Log.d("ugsdk", e.toString());
        }

        return arrayList;
    }

    /**
     * 获取Adjust事件列表
     *
     * @param activity
     * @param listener
     */
    public static void GetAdjustEventList(int postType,Activity activity, final IApiListener<ArrayList> listener) {
        // The events array sits one level deeper than the role list, under data.events, and is
        // converted by adjustEventList.
        new ApiRequest.Builder("/app/adjust/event/info")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    // The events array is reached through the data object. A reply whose data has
                    // no events array passes null to adjustEventList, which returns null to the
                    // listener.
                    JSONArray data = responseData.optJSONObject("data").optJSONArray("events");
                    listener.onSuccess(adjustEventList(data));
                } catch (Exception e) {
                    Log.e("UGSDK", ".", e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Each event keeps its name and only the first entry of its tokens array; any further tokens
     * are dropped. An empty tokens array makes get(0) throw JSONException, which stops the loop
     * and returns the events collected before it.
     */
    private static ArrayList adjustEventList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                UGAdjustEventData eventData = new UGAdjustEventData();
                eventData.setEventName(object.optString("name", ""));
                // get(0) returns an Object, and toString turns it into the token text stored on
                // the event, whether the server sent it as a string or a number.
                String token = object.optJSONArray("tokens").get(0).toString();
                Log.d("UGSDK", String.format("event token : %s", token));
                eventData.setEventToken(token);
                arrayList.add(eventData);
            }
        } catch (JSONException e) {
            Log.d("ugsdk", e.toString());
        }

        // The size is logged after the loop, so it shows how many events were kept even when
        // parsing stopped early.
        Log.d("UGSDK", String.format("event list size : %d", arrayList.size()));

        return arrayList;
    }

    /**
     * 上传token信息
     *
     * @param activity
     * @param uid
     * @param cloudToken
     * @param listener
     */
    public static void saveFireBaseCloudToken(Activity activity, String uid, String cloudToken, final IApiListener listener) {
        // postType is fixed at 1 and success always reports "".
        new ApiRequest.Builder("/fireBase/app/saveFireBaseCloudToken")
                .addParam("uid", uid)
                .addParam("token", cloudToken)
                .build()._execute(1, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess("");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * @param context
     * @param typeId
     * @param deviceType
     * @param listener   用户行为上传
     */
    public static void uploadActionAboutAgreement(Activity context, int typeId, int deviceType, final IApiListener listener) {

        // The app's versionName is sent as editionId. If reading it throws for any reason, the
        // value falls back to 0.0.0 so the request still goes out.
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("UGSDK", "get application version name failed.");
            e.printStackTrace();
            // The fallback is assigned after the log, so the request below never waits on a retry;
            // it simply reports 0.0.0.
            version = "0.0.0";
        }

        // postType is fixed at 0 for this request.
        new ApiRequest.Builder("/account/app/clickAgreement")
                .addParam("typeId", Integer.toString(typeId))
                .addParam("deviceType", Integer.toString(deviceType))
                .addParam("editionId", version)
                .build()._execute(0, context, new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess("");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * refresh the access token.
     *
     * @param activity
     * @param listener
     */
    public static void refreshAccessToken(int postType, Activity activity, final IApiListener listener) {
        // No parameters are added and the reply body is not read. Success reports an empty string
        // and failure passes the server's code on.
        new ApiRequest.Builder("/account/comm/tokenrefresh")
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess("");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    //============================================//

    private static UGUser parseLoginResult(int loginType, JSONObject responseData) {

        // Builds a new UGUser from data.accounts. getString treats a field as required: if any of
        // uid, name, token, lmdAccount, email, phone, phonePrefix, otherAccount or otherPlatName
        // is absent, it throws JSONException, the catch logs it, and null is returned. Callers
        // turn that null into code 3 or 4. Fields read with an opt method fall back to the stated
        // default instead.
        try {

            // A reply without an accounts object returns null at once, the same result a failed
            // parse gives the caller.
            JSONObject accounts = responseData.optJSONObject("data").optJSONObject("accounts");
            if (accounts == null) {
                return null;
            }

            Log.d("XYZ_解析登陆结果","解析登陆结果");

            UGUser user = new UGUser();
            user.setUid(accounts.getString("uid"));
            user.setName(accounts.getString("name"));
            user.setLoginName(accounts.optString("loginName", ""));
            user.setToken(accounts.getString("token"));
            // accountID uses optString without a fallback, so a missing value becomes an empty
            // string instead of failing the parse.
            user.setAccountID(accounts.optString("accountID"));
            // newAccount, diffEmail and emailVerified are ints. A missing or non-numeric value
            // becomes 0, so 1 means the flag is set.
            user.setNewAccount(accounts.optInt("newAccount", 0));
            user.setDiffEmail(accounts.optInt("diffEmail", 0));
            user.setEmailVerified(accounts.optInt("emailVerified", 0));
            //lmd
            user.setLmdAccount(accounts.getString("lmdAccount"));
            // lmdBind is optional and defaults to 0, unlike lmdAccount just above, which is
            // required.
            user.setLmdBind(accounts.optInt("lmdBind", 0));
            user.setEmail(accounts.getString("email"));
            user.setPhone(accounts.getString("phone"));
            user.setPhonePrefix(accounts.getString("phonePrefix"));
            // phoneVerified and accountType follow the same rule as the other int fields: a value
            // absent from the reply becomes 0.
            user.setPhoneVerified(accounts.optInt("phoneVerified", 0));
            user.setAccountType(accounts.optInt("accountType", 0));
            // isBind is stored from the int in the reply. parseBindResult later reads it back
            // through isBind() as a boolean and turns it into 1 or 0 again.
            user.setIsBind(accounts.optInt("isBind",0));
            user.setOtherAccount(accounts.getString("otherAccount"));//facebook/google邮箱
            user.setOtherPlatName(accounts.getString("otherPlatName"));
            //游客账号数据渠道
            user.setIsVisitor(accounts.optInt("channelID", 0));
            //实名认证信息
            JSONObject realNameVO = accounts.optJSONObject("realNameVO");
            // Without realNameVO, age, certification and surplusTime are not set, so they keep
            // whatever a new UGUser starts with. When realNameVO is present, surplusTime is read
            // as text with "0" as its default.
            if (realNameVO != null) {

                user.setAge(realNameVO.optInt("age", 0));
                user.setCertification(realNameVO.optInt("certification", 0));
                user.setSurplusTime(realNameVO.optString("surplusTime", "0"));


            }
            //冻结logoff
            JSONObject logOffVO = accounts.optJSONObject("logOffVO");
            // When logOffVO is absent, the else branch sets logOff to 0 and the timestamp to an
            // empty string, so the parsed user has both fields set on every successful path.
            if (logOffVO != null) {

                user.setLogOff(logOffVO.optInt("logOff", 0));
                // The timestamp stays text exactly as the server sent it, with no conversion to a
                // number or date.
                user.setLogOffTimestamp(logOffVO.optString("logOffTimestamp", ""));
            } else {
                user.setLogOff(0);
                user.setLogOffTimestamp("");
            }

            return user;

        } catch (JSONException e) {
            // The exception is logged with its stack trace, and control falls through to return
            // null.
            Log.e("UGSDK", "login failed. response parse failed with exception.", e);
        }
        return null;
    }


    //------------------------------- LMD -------------------------------//

    public static void sendPhoneCode(int postType, Activity activity, String phone,String phonePrefix, final IApiListener listener) {

        // phone and phonePrefix are sent as separate fields. The reply body is ignored and success
        // reports null, as in the email code calls.
        new ApiRequest.Builder("/service/sms/phoneCode")
                .addParam("phone", phone)
                .addParam("phonePrefix", phonePrefix)
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }

        });
    }

    public static void phoneSMSlogin(String phone, String code, String deviceID, final IApiListener<UGUser> listener) {

        // The SMS code is sent under the key password and channelID is fixed at 0. The reply is
        // parsed under LoginType.Phone.
        new ApiRequest.Builder("/user/smsLogin")
                .addParam("phone", phone)
                .addParam("password", code)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0")
                .build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.Phone, responseData);
                if (user != null) {

                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }


    public static void Lmdlogin(int postType, Activity activity, Long uid, String phone, String password, String emailCode, int typeId, String email, final IApiListener<UGUser> listener) {

        // uid is a Long turned into text by concatenation, so 42 becomes "42" and a null uid
        // becomes "null". typeId is sent as createCode. createLmdAccount uses the same endpoint,
        // takes uid as a String and also sends phonePrefix.
        new ApiRequest.Builder("/account/app/createAccount")
                .addParam("uid", uid + "")
                .addParam("phone", phone)
                .addParam("password", password)
                .addParam("code", emailCode)
                .addParam("createCode", typeId + "")
                .addParam("email",email)
                .build()._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * otherAccName is sent as extraData. postType is fixed at 1. The
     * result is merged into the logged-in user through parseBindResult, so a user must be logged
     * in first.
     */
    public static void bindOtherPlat(Activity activity, String uid, String account, final int loginType, int typeId, String otherAccName, String otherPlatName, final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/account/app/bindOtherPlatNew")
                .addParam("uid", uid)
                .addParam("account", account)
                .addParam("loginType", loginType + "")
                .addParam("typeId", typeId + "")
                .addParam("extraData", otherAccName)
                .addParam("otherPlatName", otherPlatName)
                .build();
        Log.d("UGSDK", "bindOtherPlat called in UserApi...");
        request._execute(1, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // Unlike the BindLmd calls further down, which build a fresh user through
                // parseLoginResult, this reply goes through parseBindResult.
                UGUser user = parseBindResult(loginType, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "binding response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Only the fields set below are refreshed. accountID, email, phone, phonePrefix and the
     * realNameVO and logOffVO data are not read from a bind reply, so the stored values stay as
     * they were. The method returns the same object it got from UserStore.getLoginedUser.
     */
    private static  UGUser parseBindResult(int loginType, JSONObject responseData) {

        // A reply without accounts returns null before the stored user is touched, so that failure
        // leaves the user unchanged.
        JSONObject accounts = responseData.optJSONObject("data").optJSONObject("accounts");
        if (accounts == null) {
            return null;
        }

        Log.e("XYZ_解析登陆结果","解析登陆结果");

        // Merge the bind result into the currently logged-in user, keeping existing values as defaults
        UGUser user = UserStore.getInstance().getLoginedUser();
        user.setUid(accounts.optString("uid", user.getUid()));
        user.setName(accounts.optString("name", user.getName()));
        user.setLoginName(accounts.optString("loginName", user.getLoginName()));
        // A reply without token keeps the current token, while a reply that has one replaces it;
        // the other optString lines work the same way.
        user.setToken(accounts.optString("token", user.getToken()));
        user.setDiffEmail(accounts.optInt("diffEmail", user.getDiffEmail()));
        user.setEmailVerified(accounts.optInt("emailVerified", user.getEmailVerified()));
        user.setNewAccount(accounts.optInt("newAccount", user.getNewAccount()));

        user.setLmdAccount(accounts.optString("lmdAccount", user.getLmdAccount()));
        // lmdBind and isBind are read back from the user as booleans, so the fallback turns them
        // into 1 or 0. A stored true with no value in the reply writes 1 again.
        user.setLmdBind(accounts.optInt("lmdBind", user.isLmdBind() ? 1 : 0));

        user.setPhoneVerified(accounts.optInt("phoneVerified", user.getPhoneVerified()));
        user.setIsBind(accounts.optInt("isBind",user.isBind() ? 1 : 0));
        user.setAccountType(accounts.optInt("accountType",user.getAccountType()));
        user.setOtherAccount(accounts.optString("otherAccount",user.getOtherAccount()));//google邮箱/FaceBook邮箱
        // The visitor flag set on the next line does not fall back to the stored value as the
        // lines above do: a reply without channelID sets it to 0.
        user.setOtherPlatName(accounts.optString("otherPlatName",user.getOtherPlatName()));
        //游客账号数据渠道
        user.setIsVisitor(accounts.optInt("channelID", 0));

        // These reads only feed the log. If accountType or isBind is missing, getString throws,
        // the catch logs it, and the updated user is still returned.
        try {
            Log.d("UGSDK", "绑定用户的账户类型： " + accounts.getString("accountType"));
            Log.d("UGSDK", "绑定用户是否已经绑定： " + accounts.getString("isBind"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UGSDK", "Json解析异常");
        }
        return user;
    }

    /**
     * Runs through execute with no Activity and posts to /user/bindOtherPlat. The reply updates
     * the logged-in user through parseBindResult, as in bindOtherPlat.
     */
    public static void bindPhone(String uid, String phone, String code, int typeId, final IApiListener<UGUser> listener) {
        ApiRequest request = new ApiRequest.Builder("/user/bindOtherPlat")
                .addParam("uid", uid)
                .addParam("phone", phone)
                .addParam("code", code)
                .addParam("typeId", typeId + "")
                .build();
        Log.d("UGSDK", "bindOtherPlat called in UserApi...");
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // The fixed LoginType.Phone is handed to parseBindResult, which updates the
                // logged-in user in the same way as for bindOtherPlat.
                UGUser user = parseBindResult(Constants.LoginType.Phone, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "binding response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Posts the caller's uid with the new account data to the createAccount endpoint that Lmdlogin
     * also uses. typeId is sent as createCode, and phonePrefix is sent separately from the number.
     */
    public static void createLmdAccount(int postType, Activity activity,  String uid,String phonePrefix , String phone, String password, String confirmpw, String pinCode, int typeId, String mail, final IApiListener<UGUser> listener) {

        ApiRequest request = new ApiRequest.Builder("/account/app/createAccount")
                .addParam("uid", uid)
                .addParam("phonePrefix", phonePrefix)
                .addParam("phone", phone)
                .addParam("password", password)
                .addParam("confirmpass", password)
                .addParam("code", pinCode)
                .addParam("createCode", typeId + "")
                .addParam("email", mail)
                .build();
        Log.d("UGSDK", "createLmdAccount called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // On success the reply replaces the user with a new object from parseLoginResult
                // under LoginType.LMD instead of updating the stored one.
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 生成Lmd账号
     *
     * @param postType
     * @param activity
     * @param phonePrefix
     * @param phone
     * @param password
     * @param confirmpw
     * @param pinCode
     * @param typeId
     * @param mail
     * @param listener
     */
    public static void createLMDAccount(int postType, Activity activity,  String phonePrefix , String phone, String password, String confirmpw, String pinCode, int typeId, String mail, final IApiListener<UGUser> listener) {

        // The v2 endpoint takes no uid, unlike createLmdAccount above; the remaining fields are
        // sent under the same keys.
        ApiRequest request = new ApiRequest.Builder("/account/app/v2/createLMDAccount")
                .addParam("phonePrefix", phonePrefix)
                .addParam("phone", phone)
                .addParam("password", password)
                .addParam("confirmpass", password)
                .addParam("code", pinCode)
                .addParam("createCode", typeId + "")
                .addParam("email", mail)
                .build();
        Log.d("UGSDK", "createLmdAccount called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // The parse result is handed over unchecked, so here onSuccess can receive null;
                // the register flow needs only code 0, as the reply carries no account.
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                listener.onSuccess(user);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    //绑定Lmd账号接口
    public static void BindLmdAccountWithPhonePwd(int postType, Activity activity, String uid,String phonePrefix ,String account, String password, int typeId,final IApiListener<UGUser> listener) {
        // First of four bind calls that differ only in endpoint and credential fields: phone with
        // password here, then email with password, phone with code, and email with code. Each
        // builds a fresh user with parseLoginResult instead of updating the stored one as
        // bindOtherPlat does. account is sent under the key phone.
        ApiRequest request = new ApiRequest.Builder("/account/app/bindAccountWithPasswordNew")
                .addParam("uid", uid)
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone", account)
                .addParam("password", password)
                .addParam("typeId", typeId + "")
                .build();
        Log.d("UGSDK", "BindLmdAccountWithPhonePwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void BindLmdAccountWithEmailPwd(int postType, Activity activity, String uid,  String account, String password, int typeId,final IApiListener<UGUser> listener){
        // The address is sent under the key email and typeId as decimal text. There is no prefix
        // field, unlike the phone variant.
        ApiRequest request = new ApiRequest.Builder("account/app/bindAccountWithEmailPasswordNew")
                .addParam("uid",uid)
                .addParam("email",account)
                .addParam("password",password)
                .addParam("typeId",typeId+"")
                .build();
        Log.d("UGSDK","BindLmdAccountWithEmailPwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD,responseData);
                if (user != null){
                    listener.onSuccess(user);
                }else {
                    listener.onFailed(4,"lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void BindLmdAccountWithPhoneVef(int postType, Activity activity, String uid,String phonePrefix, String phone, String pinCode, int typeId,final IApiListener<UGUser> listener){
        // The verification code takes the place of the password, and phonePrefix is sent
        // separately from the number.
        ApiRequest request = new ApiRequest.Builder("/account/app/bindAccountWithCodeNew")
                .addParam("uid",uid)
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone",phone)
                .addParam("code",pinCode)
                .addParam("typeId",typeId+"")
                .build();
        Log.d("UGSDK","BindLmdAccountWithPhoneVef called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD,responseData);
                if (user != null){
                    listener.onSuccess(user);
                }else {
                    listener.onFailed(4,"lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void BindLmdAccountWithEmailVef(int postType, Activity activity, String uid,  String email, String pinCode, int typeId,final IApiListener<UGUser> listener){
        // Email counterpart of BindLmdAccountWithPhoneVef. It sends uid, email, code and typeId,
        // with no prefix field.
        ApiRequest request = new ApiRequest.Builder("/account/app/bindAccountWithEmailCodeNew")
                .addParam("uid",uid)
                .addParam("email",email)
                .addParam("code",pinCode)
                .addParam("typeId",typeId+"")
                .build();
        Log.d("UGSDK","BindLmdAccountWithEmailVef called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD,responseData);
                if (user != null){
                    listener.onSuccess(user);
                }else {
                    listener.onFailed(4,"lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }
    //绑定Lmd账号接口

    //==========================登录 //LMDLogin//更换>>登录账号========================
    public static void LoginLmdAccountWithPhonePwd(int postType, Activity activity, String uid,String phonePrefix ,String account, String password, int typeId,final IApiListener<UGUser> listener) {
        // The change-login-account calls send the current uid along with the new credentials. The
        // V2 variants drop uid and post to the v2 lmdLogin endpoints instead. Here account is sent
        // under the key phone.
        ApiRequest request = new ApiRequest.Builder("/account/app/changeLoginAccountWithPass")
                .addParam("uid", uid)
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone", account)
                .addParam("password", password)
                .addParam("typeId", typeId + "")
                .build();
        Log.d("UGSDK", "LoginLmdAccountWithPhonePwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    //LoginLMD
    public static void LoginLmdAccountWithPhonePwdV2(int postType, Activity activity, String phonePrefix ,String account, String password, int typeId,final IApiListener<UGUser> listener) {
        // Shares the v2 lmdLoginWithPhone endpoint with LoginLmdAccountWithPhoneVefV2. This call
        // sends password where that one sends code, and neither sends uid.
        ApiRequest request = new ApiRequest.Builder("/account/app/v2/lmdLoginWithPhone")
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone", account)
                .addParam("password", password)
                .addParam("typeId", typeId + "")
                .build();
        Log.d("UGSDK", "LoginLmdAccountWithPhonePwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void LoginLmdAccountWithEmailPwd(int postType, Activity activity, String uid,  String account, String password, int typeId,final IApiListener<UGUser> listener){
        // Email and password variant of the change-login-account calls. It still carries uid and
        // parses the reply under LoginType.LMD.
        ApiRequest request = new ApiRequest.Builder("/account/app/changeLoginAccountWithEmailPass")
                .addParam("uid",uid)
                .addParam("email",account)
                .addParam("password",password)
                .addParam("typeId",typeId+"")
                .build();
        Log.d("UGSDK","BindLmdAccountWithEmailPwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD,responseData);
                if (user != null){
                    listener.onSuccess(user);
                }else {
                    listener.onFailed(4,"lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }
    //LoginLMD
    public static void LoginLmdAccountWithEmailPwdV2(int postType, Activity activity, String account, String password, int typeId,final IApiListener<UGUser> listener){
        // Shares the v2 lmdLoginWithEmail endpoint with LoginLmdAccountWithEmailVefV2, sending
        // password where that one sends code.
        ApiRequest request = new ApiRequest.Builder("/account/app/v2/lmdLoginWithEmail")
                .addParam("email",account)
                .addParam("password",password)
                .addParam("typeId",typeId+"")
                .build();
        Log.d("UGSDK","BindLmdAccountWithEmailPwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD,responseData);
                if (user != null){
                    listener.onSuccess(user);
                }else {
                    listener.onFailed(4,"lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void LoginLmdAccountWithPhoneVef(int postType, Activity activity, String uid,String phonePrefix, String phone, String pinCode, int typeId,final IApiListener<UGUser> listener){
        // Changes the login phone using a code. uid, phonePrefix and the number are sent with the
        // code.
        ApiRequest request = new ApiRequest.Builder("/account/app/changeLoginAccountWithCode")
                .addParam("uid",uid)
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone",phone)
                .addParam("code",pinCode)
                .addParam("typeId",typeId+"")
                .build();
        Log.d("UGSDK","LoginLmdAccountWithPhoneVef called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD,responseData);
                if (user != null){
                    listener.onSuccess(user);
                }else {
                    listener.onFailed(4,"lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    //LoginLMD
    public static void LoginLmdAccountWithPhoneVefV2(int postType, Activity activity, String phonePrefix, String phone, String pinCode, int typeId,final IApiListener<UGUser> listener){
        // Uses the same endpoint as LoginLmdAccountWithPhonePwdV2, with code in place of password.
        ApiRequest request = new ApiRequest.Builder("/account/app/v2/lmdLoginWithPhone")
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone",phone)
                .addParam("code",pinCode)
                .addParam("typeId",typeId+"")
                .build();
        Log.d("UGSDK","LoginLmdAccountWithPhoneVefV2 called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD,responseData);
                if (user != null){
                    listener.onSuccess(user);
                }else {
                    listener.onFailed(4,"lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static void LoginLmdAccountWithEmailVef(int postType, Activity activity, String uid,  String email, String pinCode, int typeId,final IApiListener<UGUser> listener) {
        // Changes the login email using a code, with the current uid sent alongside.
        ApiRequest request = new ApiRequest.Builder("/account/app/changeLoginAccountWithEmailCode")
                .addParam("uid", uid)
                .addParam("email", email)
                .addParam("code", pinCode)
                .addParam("typeId", typeId + "")
                .build();
        Log.d("UGSDK", "BindLmdAccountWithEmailVef called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }
    //LoginLMD
    public static void LoginLmdAccountWithEmailVefV2(int postType, Activity activity,  String email, String pinCode, int typeId,final IApiListener<UGUser> listener) {
        // Email and code counterpart of LoginLmdAccountWithEmailPwdV2, sent without uid.
        ApiRequest request = new ApiRequest.Builder("/account/app/v2/lmdLoginWithEmail")
                .addParam("email", email)
                .addParam("code", pinCode)
                .addParam("typeId", typeId + "")
                .build();
        Log.d("UGSDK", "BindLmdAccountWithEmailVef called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                UGUser user = parseLoginResult(Constants.LoginType.LMD, responseData);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "lmd login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }
    //==========================登录========================

    //==========================LMD账号检查接口========================
    public static  void CheckLmdAccountExist(int postType, Activity activity, String requestID, int accountType, int index, String phonePrefix, String phoneNumber, String email, final IApiListener<String> listener){
        // requestID is sent under the key uid, and accountType and index as decimal text. The
        // reply body is never read and success reports the fixed text success. The answer
        // therefore reaches the caller only as the choice between onSuccess and onFailed, with the
        // server's code in the failure case.
        ApiRequest request = new ApiRequest.Builder("/account/comm/lmdAccountExist")
                .addParam("uid",requestID)
                .addParam("typeId",accountType+"")
                .addParam("index",index+"")
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone",phoneNumber)
                .addParam("email",email)
                .build();
        Log.d("UGSDK","CheckLmdAccountExist called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                    listener.onSuccess("success");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }
    //==========================LMD账号检查接口========================

    //==========================LMD重置密码接口========================
    public static  void ResetLmdAccountWithPhonePwd(int postType, Activity activity, String uid, String phonePrefix, String phone, String pinCode, String newPwd, String confirm, int accountType, final IApiListener<String> listener){
        // newPwd and confirm are both sent, as password and confirmpass; this method does not
        // compare them. accountType is sent as typeId.
        ApiRequest request = new ApiRequest.Builder("/account/comm/resetAccountWithPhone")
                .addParam("uid",uid)
                .addParam("phonePrefix",phonePrefix)
                .addParam("phone",phone)
                .addParam("code",pinCode)
                .addParam("password",newPwd)
                .addParam("confirmpass",confirm)
                .addParam("typeId",accountType+"")
                .build();
        Log.d("UGSDK","ResetLmdAccountWithPhonePwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                    listener.onSuccess("success");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    public static  void ResetLmdAccountWithEmailPwd(int postType, Activity activity, String uid, String email, String pinCode, String password, String confirm, int typeID, final IApiListener<String> listener){
        // Email version of the phone reset. It has no prefix field, and typeID is sent under the
        // key typeId.
        ApiRequest request = new ApiRequest.Builder("/account/comm/resetAccountWithEmail")
                .addParam("uid",uid)
                .addParam("email",email)
                .addParam("code",pinCode)
                .addParam("password",password)
                .addParam("confirmpass",confirm)
                .addParam("typeId",typeID+"")
                .build();
        Log.d("UGSDK","ResetLmdAccountWithEmailPwd called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                    listener.onSuccess("success");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    //==========================LMD重置密码接口========================

    /**
     * @param postType
     * @param activity
     * @param uid
     * @param email
     * @param pinCode
     * @param listener   lmd绑定邮箱 ，验证邮箱
     */
    public static void VerifyLmdAccountEmail(int postType, Activity activity, String uid, String email, String pinCode, final IApiListener<String> listener) {
        // Sends uid, email and code. Success reports the fixed text success without reading the
        // reply.
        ApiRequest request = new ApiRequest.Builder("account/app/verifyEmailInAccount")
                .addParam("uid", uid)
                .addParam("email", email)
                .addParam("code", pinCode)
                .build();
        Log.d("UGSDK", "VerifyLmdAccountEmail called in UserApi...");
        request._execute(postType, activity, new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject responseData) {
                listener.onSuccess("success");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * 获取多语言数据
     * @param activity
     * @param listener
     */
    public static void getMultilingual(Activity activity,final IApiListener<Integer> listener)
    {
        // postType is fixed at 0. A response without data reports error 3. On success the 0
        // passed to the listener is a fixed value, not data.
        new ApiRequest.Builder("/account/app/getMultilingual")
                .build()._execute(0, activity, new IResponseCallback(){

            public void onSuccess(JSONObject responseData) {
                JSONObject json = responseData.optJSONObject("data");
                if (json == null) {
                    listener.onFailed(3, "getMultilingual failed");
                    return;
                }

                // The language data is loaded into LanguageHelper before the listener is called,
                // so the listener's success callback can already rely on it.
                LanguageHelper.fromJson(json);
                listener.onSuccess(0);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                listener.onFailed(errorCode, errorMessage);
            }
        });

    }
}
