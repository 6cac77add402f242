/*
 * Groups the SDK's shared integer codes into nested holder classes, one per domain: login types,
 * sharing, permissions, request codes and errors. It also holds the log tag and a
 * runtime-permission array. Apart from ErrorCode, each holder only declares compile-time
 * constants. ErrorCode also keeps a static code-to-message map that SetErrorCode fills and
 * getErrorCode reads. Most holders are inner classes, so their constants are read through the
 * class name, but making an instance would need an enclosing Constants object.
 */
package com.ug.sdk.common.constants;

import android.app.Activity;

import com.ug.sdk.common.utils.ResourceUtils;

import java.util.HashMap;

public class Constants {
    public static final String TAG = "UGSDK";
    /**
     * Ordered like RuntimePermissionEnum. Each enum value is one more than the index of the
     * matching permission, so CAMERA 3 sits at index 2.
     */
    public static String[] arrayPermission = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA"};

    /**
     * FAIL and CANCEL match CallbackCommonCode. POST_EXCEPTION 10001 is also a key in ErrorCode's
     * message map.
     */
    public class UGErrorCode {
        public static final int CANCEL = 2;
        public static final int FAIL = 1;
        public static final int POST_EXCEPTION = 10001;

        public UGErrorCode() {
        }
    }

    /**
     * Results here use 0 for success, 1 for failure and 2 for cancel. StateCode maps these
     * differently, so the two sets cannot be compared directly.
     */
    public class CallbackCommonCode {
        public static final int CANCEL = 2;
        public static final int FAIL = 1;
        public static final int SUCCESS = 0;

        public CallbackCommonCode() {
        }
    }

    /**
     * IDs run 1 to 10 with no repeats, plus -1 under the name Defualted.
     */
    public class LoginType {
        public static final int Phone = 6;
        public static final int Email = 2;
        public static final int IOS = 5;
        public static final int Facebook = 4;
        public static final int Visitor = 1;
        public static final int Google = 3;
        public static final int LMD = 7;
        public static final int Token = 8;
        public static final int Defualted = -1;
        public static final int Huawei = 9;
        public static final int Line = 10;

        public LoginType() {
        }
    }

    public class DialogType {
        public static final int LOGIN = 2;
        public static final int BIND = 1;

        public DialogType() {
        }
    }

    /**
     * Values 1 and 2 are the PHONE variants, and 3 and 4 are the EMAIL variants.
     */
    public class LmdLoginType {
        public static final int EMAILVER = 4;
        public static final int EMAILPWD = 3;
        public static final int PHONEVER = 2;
        public static final int PHONEPWD = 1;

        public LmdLoginType() {
        }
    }

    public class ResetPWDType {
        public static final int EMAIL = 2;
        public static final int PHONE = 1;

        public ResetPWDType() {
        }
    }

    /**
     * Platform IDs run 1 to 7. In ShareRequestCode, each code is the platform ID plus 999 for
     * Facebook, Twitter and Instagram, and plus 1001 for the rest, so 1003 and 1004 are not used
     * there.
     */
    public class SharePlatform {
        public static final int Snapchat = 6;
        public static final int Facebook = 1;
        public static final int Instagram = 3;
        public static final int Line = 4;
        public static final int Tiktok = 7;
        public static final int Whatsapp = 5;
        public static final int Twitter = 2;

        public SharePlatform() {
        }
    }

    public class ShareType {
        public static final int ScreenShotShare = 5;
        public static final int TextShare = 1;
        public static final int UrlShare = 3;
        public static final int PictureShare = 2;
        public static final int VideoShare = 4;

        public ShareType() {
        }
    }

    public class RuntimePermissionEnum {
        public static final int CAMERA = 3;
        public static final int ACCESS_COARSE_LOCATION = 2;
        public static final int READ_EXTERNAL_STORAGE = 1;

        public RuntimePermissionEnum() {
        }
    }

    /**
     * Success is 0, and every other outcome is negative, from -1 to -5.
     */
    public class ShareStateCode {
        public static final int Success = 0;
        public static final int Cancel = -1;
        public static final int Fail = -4;
        public static final int AppNotFound = -3;
        public static final int VideoUploadFailed = -2;
        public static final int SharePicsNotFound = -5;

        public ShareStateCode() {
        }
    }

    public class ShareRequestCode {
        public static final int Snapchat = 1007;
        public static final int Facebook = 1000;
        public static final int Instagram = 1002;
        public static final int Line = 1005;
        public static final int Tiktok = 1008;
        public static final int Whatsapp = 1006;
        public static final int Twitter = 1001;

        public ShareRequestCode() {
        }
    }

    public class PermissionRequestCode {
        public static final int MultiPermission = 1004;
        public static final int PostNotificationPermission = 1006;
        public static final int ReadMediaPermission = 1005;
        public static final int SinglePermission = 1003;

        public PermissionRequestCode() {
        }
    }

    /**
     * Granted 0 is a separate state from Accept 1.
     */
    public class PermissionRequestStateCode {
        public static final int Accept = 1;
        public static final int Granted = 0;
        public static final int Refuse = 2;

        public PermissionRequestStateCode() {
        }
    }

    /**
     * 70010 lies far outside the 1000 and 8000 request-code ranges used elsewhere here.
     */
    public class LoginRequestCode {
        public static final int Line = 70010;

        public LoginRequestCode() {
        }
    }

    /**
     * Codes 8000 to 8002 do not overlap the share or permission request codes.
     */
    public class ActivityRequestCode {
        public static final int REQ_LOGIN = 8000;
        public static final int REQ_REGISTER = 8001;
        public static final int REQ_RESET_PASSWORD = 8002;

        public ActivityRequestCode() {
        }
    }

    /**
     * Here failure is -1 and cancel is 1. In CallbackCommonCode and UGErrorCode, 1 means failure
     * and 2 cancel, and Pending 2 has no counterpart there.
     */
    public class StateCode {
        public static final int Cancel = 1;
        public static final int Failed = -1;
        public static final int Pending = 2;
        public static final int Success = 0;

        public StateCode() {
        }
    }

    /**
     * Static nested, unlike most holders here, so it can be instantiated without a Constants
     * object.
     */
    public static final class AccountCreateCode {
        public static final int ACCOUNT_CREATE = 1;
        public static final int ACCOUNT_CREATE_AND_BIND = 2;

        public AccountCreateCode() {
        }
    }

    /**
     * Values start at 1, and no constant uses 0.
     */
    public class OrderCheckResult {
        public static final int EXISTS = 4;
        public static final int FAILED = 2;
        public static final int SUCCESS = 1;
        public static final int UNKNOWN = 3;

        public OrderCheckResult() {
        }
    }

    public class BindingApiType {
        public static final int BIND = 1;
        public static final int UNBIND = 2;

        public BindingApiType() {
        }
    }

    public class clickInterval {
        public static final int interval = 1000;

        public clickInterval() {
        }
    }

    public class postType {
        public static final int withAccessToken = 1;
        public static final int withNoToken = 0;
        public static final int withRefreshToken = 2;

        public postType() {
        }
    }

    public class expiredInterval {
        public static final int interval = 1;

        public expiredInterval() {
        }
    }

    /**
     * Static nested holder whose map is shared by every caller in the process. Until SetErrorCode
     * has run, the map is empty and getErrorCode returns "" for every code.
     */
    public static final class ErrorCode {
        public static HashMap<Integer, String> ErrorCodeToString = new HashMap<>();
        public static final int LogOffLimit = 108;
        public static final int OtherPlatFormError = 111;
        public static final int PayNotAllowd = 106;
        public static final int Incorrect_currency = 851;
        public static final int Incorrect_price = 852;
        public static final int FAILURE = 1;
        public static final int GAME_ID_ERROR = 304;
        public static final int BindByOther = 104;
        public static final int RELOGIN = 2;
        public static final int PhoneError = 105;
        public static final int CodeLimit = 103;
        public static final int ERR_PHONE = 5;
        /**
         * USER_ALREADY_BIND_LMDACCOUNT and LMDACCOUNT_ALREADY_BIND share 60, so both get the same
         * message.
         */
        public static final int USER_ALREADY_BIND_LMDACCOUNT = 60;
        public static final int LMDACCOUNT_CREATE_ERROR_BAD_EMAIL_FORMAT = 11;
        public static final int LMDACCOUNT_LOGIN_ERROR_ACCOUNT_NOT_EXIST = 20;
        public static final int LMDACCOUNT_BIND_BY_OTHER_USER = 71;
        public static final int LMDACCOUNT_LOGIN_ERROR_EXPIRED_PHONE_CODE = 22;
        public static final int LMDACCOUNT_ERROR_PASSWORD_NOT_THE_SAME = 41;
        public static final int ERR_PHONE_OR_PASS = 4;
        public static final int LMDACCOUNT_CREATE_ERROR_BAD_CODE = 10;
        public static final int LMDACCOUNT_LOGIN_ERROR_INCORRECT_PASSWORD = 21;
        public static final int LMDACCOUNT_NOT_MATCH = 62;
        public static final int LMDACCOUNT_CREATE_ERROR_ALREADY_EXIST = 14;
        public static final int LMDACCOUNT_LOGIN_ERROR_INCORRECT_TOKEN_FMT = 27;
        public static final int LMDACCOUNT_ERROR_SAME_USER = 73;
        public static final int LMDACCOUNT_EMAIL_NOT_VERIFIED = 63;
        public static final int LMDACCOUNT_LOGIN_ERROR_EMAIL_NOT_VERIFIED = 24;
        public static final int LMDACCOUNT_CREATE_ERROR_WRITE_DB = 13;
        public static final int LMDACCOUNT_LOGIN_ERROR_INCORRECT_PHONE_CODE = 23;
        public static final int LMDACCOUNT_ERROR_PASSWORD_FMT = 40;
        public static final int LMDACCOUNT_ALREADY_BIND = 60;
        public static final int LMDACCOUNT_LOGIN_ERROR_TOKEN_NOT_EXIST = 28;
        public static final int LMDACCOUNT_NOT_BIND = 61;
        public static final int LMDACCOUNT_NOT_EXIST = 7;
        /**
         * Differs from USER_ALREADY_BIND_LMDACCOUNT (60) only in letter case; this one is 405.
         */
        public static final int User_ALREADY_BIND_LMDACCOUNT = 405;
        public static final int LMDACCOUNT_CREATE_ERROR_EMAIL_USED = 12;
        public static final int USER_ALREADY_BIND_OTHER_LMDACCOUNT = 70;
        public static final int AgeNotAllowed = 107;
        public static final int IsBind = 110;
        public static final int LMDACCOUNT_LOGIN_ERROR_EXPIRED_EMAIL_CODE = 25;
        public static final int CreateCodeError = 3;
        public static final int OPERATION_ONLY_ALLOWED_IN_LMDACCCOUNT = 72;
        /**
         * Product and price codes 850 to 852, and PayNotAllowd 106, have no entry in the message
         * map.
         */
        public static final int Product_does_not_exist = 850;
        public static final int UserLost = 404;
        public static final int CodeExist = 102;
        public static final int LMDACCOUNT_LOGIN_ERROR_INCORRECT_EMAIL_CODE = 26;
        public static final int Account_Banned = 300;
        /**
         * Token codes 800 to 804 and 820 to 824 have no map entry, so getErrorCode returns "" for
         * them.
         */
        public static final int accessTokenWrongType = 802;
        public static final int accessTokenNull = 800;
        public static final int refreshTokenIllegal = 823;
        public static final int accessTokenExpired = 801;
        public static final int access_accountChanged = 804;
        public static final int accessTokenIllegal = 803;
        public static final int refreshTokenWrongType = 821;
        public static final int refreshTokenNull = 820;
        public static final int refreshTokenExpired = 822;
        public static final int refresh_accountChanged = 824;

        /**
         * Fills the shared map with strings looked up through ResourceUtils for the given
         * activity. put replaces existing keys, so calling it again overwrites every entry with
         * the new lookups.
         */
        public static void SetErrorCode(Activity act) {
            // Most resource names here are 20000 plus the code, as 102 uses ug_20102. Code 108 and
            // the last three entries do not follow this.
            ErrorCodeToString.put(1, ResourceUtils.getString(act, "R.string.ug_20001"));
            ErrorCodeToString.put(2, ResourceUtils.getString(act, "R.string.ug_20002"));
            ErrorCodeToString.put(3, ResourceUtils.getString(act, "R.string.ug_20003"));
            ErrorCodeToString.put(4, ResourceUtils.getString(act, "R.string.ug_20004"));
            // Code 5 reuses the resource for code 4.
            ErrorCodeToString.put(5, ResourceUtils.getString(act, "R.string.ug_20004"));
            ErrorCodeToString.put(7, ResourceUtils.getString(act, "R.string.ug_20007"));
            ErrorCodeToString.put(10, ResourceUtils.getString(act, "R.string.ug_20010"));
            ErrorCodeToString.put(11, ResourceUtils.getString(act, "R.string.ug_20011"));
            ErrorCodeToString.put(12, ResourceUtils.getString(act, "R.string.ug_20012"));
            // Code 13 reuses the resource for code 1.
            ErrorCodeToString.put(13, ResourceUtils.getString(act, "R.string.ug_20001"));
            ErrorCodeToString.put(14, ResourceUtils.getString(act, "R.string.ug_20014"));
            ErrorCodeToString.put(20, ResourceUtils.getString(act, "R.string.ug_20020"));
            ErrorCodeToString.put(21, ResourceUtils.getString(act, "R.string.ug_20021"));
            ErrorCodeToString.put(22, ResourceUtils.getString(act, "R.string.ug_20022"));
            ErrorCodeToString.put(23, ResourceUtils.getString(act, "R.string.ug_20023"));
            // Code 24 reuses the resource for code 63.
            ErrorCodeToString.put(24, ResourceUtils.getString(act, "R.string.ug_20063"));
            ErrorCodeToString.put(25, ResourceUtils.getString(act, "R.string.ug_20025"));
            ErrorCodeToString.put(26, ResourceUtils.getString(act, "R.string.ug_20026"));
            // Codes 27 and 28 both reuse the resource for code 3.
            ErrorCodeToString.put(27, ResourceUtils.getString(act, "R.string.ug_20003"));
            ErrorCodeToString.put(28, ResourceUtils.getString(act, "R.string.ug_20003"));
            ErrorCodeToString.put(40, ResourceUtils.getString(act, "R.string.ug_20040"));
            ErrorCodeToString.put(41, ResourceUtils.getString(act, "R.string.ug_20041"));
            ErrorCodeToString.put(60, ResourceUtils.getString(act, "R.string.ug_20060"));
            ErrorCodeToString.put(61, ResourceUtils.getString(act, "R.string.ug_20061"));
            ErrorCodeToString.put(62, ResourceUtils.getString(act, "R.string.ug_20062"));
            ErrorCodeToString.put(63, ResourceUtils.getString(act, "R.string.ug_20063"));
            ErrorCodeToString.put(70, ResourceUtils.getString(act, "R.string.ug_20070"));
            ErrorCodeToString.put(71, ResourceUtils.getString(act, "R.string.ug_20071"));
            ErrorCodeToString.put(73, ResourceUtils.getString(act, "R.string.ug_20073"));
            ErrorCodeToString.put(102, ResourceUtils.getString(act, "R.string.ug_20102"));
            ErrorCodeToString.put(103, ResourceUtils.getString(act, "R.string.ug_20103"));
            ErrorCodeToString.put(104, ResourceUtils.getString(act, "R.string.ug_20104"));
            ErrorCodeToString.put(105, ResourceUtils.getString(act, "R.string.ug_20105"));
            ErrorCodeToString.put(107, ResourceUtils.getString(act, "R.string.ug_20107"));
            ErrorCodeToString.put(108, ResourceUtils.getString(act, "R.string.ug_10622"));
            ErrorCodeToString.put(110, ResourceUtils.getString(act, "R.string.ug_20110"));
            ErrorCodeToString.put(111, ResourceUtils.getString(act, "R.string.ug_20111"));
            ErrorCodeToString.put(304, ResourceUtils.getString(act, "R.string.ug_20304"));
            ErrorCodeToString.put(404, ResourceUtils.getString(act, "R.string.ug_20404"));
            ErrorCodeToString.put(405, ResourceUtils.getString(act, "R.string.ug_20405"));
            ErrorCodeToString.put(10001, ResourceUtils.getString(act, "R.string.ug_21001"));
            // 11100 has a message but no named constant in this class.
            ErrorCodeToString.put(11100, ResourceUtils.getString(act, "R.string.ug_21002"));
            ErrorCodeToString.put(300, ResourceUtils.getString(act, "R.string.ug_21003"));
        }

        /**
         * Returns the stored message, or "" when the code has no entry. For example,
         * getErrorCode(106) gives "", while getErrorCode(5) gives the same text as
         * getErrorCode(4).
         */
        public static String getErrorCode(int code) {
            if (ErrorCodeToString.containsKey(code)) {
                return ErrorCodeToString.get(code);
            }
            return "";
        }
    }
}
