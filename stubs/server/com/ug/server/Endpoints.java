// Stands in for the game publisher's HTTP server: the in-memory state and the rules of each endpoint
// (accounts, bindings, tokens, codes, orders, roles, deletion requests), used by PublisherServer.
package com.ug.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Endpoints {

    /** Route value of the four endpoints the client reaches through the plain ApiRequest.execute. */
    static final int PLAIN = -1;

    /** Path -> postType (0 no token, 1 access token, 2 refresh token) or PLAIN. */
    static final Map<String, Integer> ROUTES = Map.ofEntries(
            Map.entry("/account/app/getMultilingual", 0),
            Map.entry("/app/adjust/event/info", 0),
            Map.entry("/account/app/getAgreement", 0),
            Map.entry("/account/app/clickAgreement", 0),
            Map.entry("/account/app/init", 0),
            Map.entry("/account/app/v2/visitorLogin", 0),
            Map.entry("/account/app/v2/thirdLogin", 0),
            Map.entry("/account/app/v2/lmdLoginWithPhone", 0),
            Map.entry("/account/app/v2/lmdLoginWithEmail", 0),
            Map.entry("/account/app/v2/createLMDAccount", 0),
            Map.entry("/service/sms/phoneCode", 0),
            Map.entry("/service/email/emailCode", 0),
            Map.entry("/account/comm/lmdAccountExist", 0),
            Map.entry("/account/comm/resetAccountWithPhone", 0),
            Map.entry("/account/comm/resetAccountWithEmail", 0),
            Map.entry("/account/comm/tokenrefresh", 2),
            Map.entry("/account/app/tokenLogin", 1),
            Map.entry("/account/app/bindOtherPlatNew", 1),
            Map.entry("/account/app/bindAccountWithPasswordNew", 1),
            Map.entry("/account/app/bindAccountWithCodeNew", 1),
            Map.entry("/account/app/bindAccountWithEmailPasswordNew", 1),
            Map.entry("/account/app/bindAccountWithEmailCodeNew", 1),
            Map.entry("/account/app/verifyEmailInAccount", 1),
            Map.entry("/account/app/roleList", 1),
            Map.entry("/account/app/logOff", 1),
            Map.entry("/account/app/cancelLogOff", 1),
            Map.entry("/account/role/upload", 1),
            Map.entry("/fireBase/app/saveFireBaseCloudToken", 1),
            Map.entry("/comment/app/comment", 1),
            Map.entry("/app/iap/order/create", 1),
            Map.entry("/app/iap/order/complete/google", 1),
            Map.entry("/user/login", PLAIN),
            Map.entry("/user/register", PLAIN),
            Map.entry("/user/resetPassword", PLAIN),
            Map.entry("/user/realNameCertification", PLAIN));

    private static final long DAY = 86400;
    private static final long CODE_LIFETIME = 600;
    private static final int LOG_OFF_DAYS = 30;
    // Play time an account has before it is certified; sent as realNameVO.surplusTime.
    private static final int GUEST_PLAY_SECONDS = 3600;

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Call {
        final Map<String, String> params;
        final long now = System.currentTimeMillis() / 1000;
        Account user;

        Call(Map<String, String> params) {
            this.params = params;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String need(String key) throws Fail {
            String v = p(key);
            if (v.isEmpty()) {
                throw new Fail(1, "missing parameter " + key);
            }
            return v;
        }
    }

    private static final class Account {
        String uid;
        String name = "";
        int origin;             // login type the account was created with: 1 visitor, 2 email, 3/4/10 social, 7 LMD
        String accountID = "";  // visitors only
        String gameToken = "";
        int boundType;          // social platform linked to the account (3, 4, 10), 0 if none
        String boundId = "";
        String otherAccount = "";
        String otherPlatName = "";
        Lmd lmd;
        String email = "";
        int emailVerified;
        String password;        // old /user/* e-mail accounts only
        int logOff;
        long logOffEnd;
        int certification;
        int age;
        String surplusTime = String.valueOf(GUEST_PLAY_SECONDS);
    }

    private static final class Lmd {
        String prefix = "";
        String phone = "";
        String email = "";
        String password;
        String ownerUid;
    }

    private static final class Token {
        final String uid;
        final boolean refresh;
        long exp;

        Token(String uid, boolean refresh, long exp) {
            this.uid = uid;
            this.refresh = refresh;
            this.exp = exp;
        }
    }

    private static final class Order {
        String orderID, uid, productID, realProductID, cpOrderID, currency, purchaseToken = "", platformOrderID = "";
        long price;
        boolean completed;
    }

    private final String appId;
    private final String appKey;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> visitorByDevice = new HashMap<>();
    private final Map<String, String> visitorByAccountId = new HashMap<>();
    private final Map<String, String> platformBindings = new HashMap<>();   // "type:platform user id" -> uid
    private final Map<String, Lmd> lmdByPhone = new HashMap<>();            // "prefix phone"
    private final Map<String, Lmd> lmdByEmail = new HashMap<>();
    private final Map<String, String> emailAccounts = new HashMap<>();      // old /user/* e-mail -> uid
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();           // phone or e-mail -> {code, expiry}
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> roles = new HashMap<>();
    private final List<JSONObject> roleUploads = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> agreementClicks = new ArrayList<>();
    private final Map<String, String> firebaseTokens = new LinkedHashMap<>();
    private final Map<String, String> adjustEvents = new LinkedHashMap<>();
    private final Map<String, Object[]> failNext = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final JSONObject initConfig;

    private int nextUid = 100001;
    private int orderSeq;
    private int tokenSeq;
    private int protocolState = 1;
    private int languageOpen = 0;
    private String languageName = "TW";
    private int realNameAge = 20;
    private int minorSurplusSeconds = 3600;
    private Integer nextCheckState;
    private long accessLifetime = 2 * 3600;
    private long refreshLifetime = 30 * DAY;

    Endpoints(String appId, String appKey, String baseUrl) {
        this.appId = appId;
        this.appKey = appKey;
        this.baseUrl = baseUrl;
        initConfig = obj("bindState", 1, "loginState", 1, "emailLoginState", 1, "socialLoginState", 1, "payState", 1,
                "socialLoginTypes", "1,3,4,7,10", "phonePrefixs", "886,852,86",
                "googleWebClientId", "10001-dev.apps.googleusercontent.com",
                "startTest", 0, "startRealName", 0);
        setVersion(15, "1.0.12", "https://play.google.com/store/apps/details?id=com.pelvato.haikyuu.tw", 0);
        String[] events = {"Cancellation_Button", "Cancellation_Tips_Confirm", "Cancellation_Next", "Cancellation_Submit",
                "Cancellation_Cancel", "ad_pay_start", "ad_pay_close", "ad_pay_fail", "ad_pay_end", "ad_pay_end_notify",
                "ad_pay_notify_fail", "ad_pay_create_chongfu", "ad_pay_create_fail"};
        for (String name : events) {
            adjustEvents.put(name, PublisherServer.md5(name).substring(0, 6));
        }
    }

    // ------------------------------------------------------------------ request entry

    synchronized JSONObject handle(String path, Map<String, String> params, String authorization) {
        requests.add(path);
        Call c = new Call(params);
        try {
            if (!appId.equals(c.p("appID"))) {
                throw new Fail(304, "unknown appID");
            }
            if (!PublisherServer.sign(params, appKey).equals(c.p("sign"))) {
                throw new Fail(1, "sign mismatch");
            }
            Object[] forced = failNext.remove(path);
            if (forced != null) {
                return envelope((Integer) forced[0], (String) forced[1], new JSONObject());
            }
            int postType = ROUTES.get(path);
            if (postType == 1) {
                c.user = accessUser(authorization, c);
            } else if (postType == 2) {
                c.user = refreshUser(authorization, c);
            }
            return envelope(0, "", dispatch(path, c));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), new JSONObject());
        }
    }

    static JSONObject envelope(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    private Object dispatch(String path, Call c) throws Fail {
        switch (path) {
            case "/account/app/getMultilingual":
                return obj("open", languageOpen, "name", languageName);
            case "/app/adjust/event/info":
                return adjustEventList();
            case "/account/app/getAgreement":
                return obj("protocolState", protocolState, "privacyProtocolUrl", baseUrl + "/protocol/privacy.html",
                        "userProtocolUrl", baseUrl + "/protocol/terms.html");
            case "/account/app/clickAgreement":
                return clickAgreement(c);
            case "/account/app/init":
                return init();
            case "/account/app/v2/visitorLogin":
                return visitorLogin(c);
            case "/account/app/v2/thirdLogin":
                return thirdLogin(c);
            case "/account/app/v2/lmdLoginWithPhone":
                return lmdLogin(phoneLmd(c, "2".equals(c.p("typeId"))));
            case "/account/app/v2/lmdLoginWithEmail":
                return lmdLogin(emailLmd(c, "2".equals(c.p("typeId"))));
            case "/account/app/v2/createLMDAccount":
                return createLmd(c);
            case "/service/sms/phoneCode":
                return sendPhoneCode(c);
            case "/service/email/emailCode":
                return sendEmailCode(c);
            case "/account/comm/lmdAccountExist":
                if ("2".equals(c.p("index"))) {
                    findEmailLmd(c.need("email"));
                } else {
                    findPhoneLmd(c.p("phonePrefix"), c.need("phone"));
                }
                return new JSONObject();
            case "/account/comm/resetAccountWithPhone":
                return resetLmd(c, findPhoneLmd(c.p("phonePrefix"), c.need("phone")), c.p("phone"), 23, 22);
            case "/account/comm/resetAccountWithEmail":
                return resetLmd(c, findEmailLmd(c.need("email")), c.p("email"), 26, 25);
            case "/account/comm/tokenrefresh":
                return obj("info", obj("access_token", issue(c.user.uid, false, c.now)));
            case "/account/app/tokenLogin":
                return loginReply(c.user, false, c.now);
            case "/account/app/bindOtherPlatNew":
                return bindOtherPlat(c);
            case "/account/app/bindAccountWithPasswordNew":
                return bindLmd(c, phoneLmd(c, false));
            case "/account/app/bindAccountWithCodeNew":
                return bindLmd(c, phoneLmd(c, true));
            case "/account/app/bindAccountWithEmailPasswordNew":
                return bindLmd(c, emailLmd(c, false));
            case "/account/app/bindAccountWithEmailCodeNew":
                return bindLmd(c, emailLmd(c, true));
            case "/account/app/verifyEmailInAccount":
                return verifyEmail(c);
            case "/account/app/roleList":
                return new JSONArray(roles(c.user.uid));
            case "/account/app/logOff":
                return logOff(c);
            case "/account/app/cancelLogOff":
                c.user.logOff = 0;
                c.user.logOffEnd = 0;
                return new JSONObject();
            case "/account/role/upload":
                return roleUpload(c);
            case "/fireBase/app/saveFireBaseCloudToken":
                firebaseTokens.put(c.user.uid, c.need("token"));
                return new JSONObject();
            case "/comment/app/comment":
                return comment(c);
            case "/app/iap/order/create":
                return createOrder(c);
            case "/app/iap/order/complete/google":
                return completeOrder(c);
            case "/user/login":
                return emailLogin(c);
            case "/user/register":
                return emailRegister(c);
            case "/user/resetPassword":
                return emailResetPassword(c);
            case "/user/realNameCertification":
                return realName(c);
            default:
                throw new Fail(1, "unknown endpoint");
        }
    }

    // ------------------------------------------------------------------ tokens

    private Account accessUser(String authorization, Call c) throws Fail {
        if (authorization == null || authorization.isEmpty()) {
            throw new Fail(800, "access token missing");
        }
        Token t = tokens.get(authorization);
        if (t == null || t.refresh) {
            throw new Fail(803, "access token illegal");
        }
        if (t.exp <= c.now) {
            throw new Fail(801, "access token expired");
        }
        Account a = accounts.get(t.uid);
        if (a == null || (!c.p("uid").isEmpty() && !c.p("uid").equals(t.uid))) {
            throw new Fail(804, "account changed");
        }
        return a;
    }

    private Account refreshUser(String authorization, Call c) throws Fail {
        Token t = authorization == null ? null : tokens.get(authorization);
        if (t == null || !t.refresh) {
            throw new Fail(823, "refresh token illegal");
        }
        if (t.exp <= c.now) {
            throw new Fail(822, "refresh token expired");
        }
        Account a = accounts.get(t.uid);
        if (a == null) {
            throw new Fail(824, "account changed");
        }
        return a;
    }

    /**
     * A JWT-shaped token. The payload JSON is padded with a filler claim until its length is a multiple of 3
     * and its Base64 holds no '+' or '/', so it decodes the same under either alphabet, with or without padding.
     */
    private String issue(String uid, boolean refresh, long now) {
        long exp = now + (refresh ? refreshLifetime : accessLifetime);
        int jti = ++tokenSeq;
        String header = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = null;
        for (int n = 0; payload == null; n++) {
            String raw = "{\"p\":\"" + "x".repeat(n) + "\",\"uid\":\"" + uid + "\",\"typ\":\""
                    + (refresh ? "refresh" : "access") + "\",\"exp\":" + exp + ",\"jti\":" + jti + "}";
            String enc = Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
            if (raw.length() % 3 == 0 && enc.indexOf('+') < 0 && enc.indexOf('/') < 0) {
                payload = enc;
            }
        }
        String token = header + "." + payload + "." + hmac(header + "." + payload);
        tokens.put(token, new Token(uid, refresh, exp));
        return token;
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ accounts and login

    private Account newAccount(int origin) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.origin = origin;
        accounts.put(a.uid, a);
        return a;
    }

    private JSONObject userJson(Account a, boolean isNew) {
        int accountType = a.boundType != 0 ? a.boundType : a.origin;
        Lmd l = a.lmd;
        return obj("uid", a.uid, "name", a.name, "loginName", "", "token", a.gameToken, "accountID", a.accountID,
                "newAccount", isNew ? 1 : 0, "diffEmail", 0, "emailVerified", a.emailVerified,
                "lmdAccount", l == null ? "" : (l.phone.isEmpty() ? l.email : l.phone), "lmdBind", l == null ? 0 : 1,
                "email", !a.email.isEmpty() ? a.email : (l == null ? "" : l.email),
                "phone", l == null ? "" : l.phone, "phonePrefix", l == null ? "" : l.prefix,
                "phoneVerified", l == null || l.phone.isEmpty() ? 0 : 1,
                "accountType", accountType, "isBind", a.boundType != 0 ? 1 : 0,
                "otherAccount", a.otherAccount, "otherPlatName", a.otherPlatName,
                "channelID", a.origin == 1 ? 1 : 0,
                "realNameVO", obj("age", a.age, "certification", a.certification, "surplusTime", a.surplusTime),
                "logOffVO", obj("logOff", a.logOff, "logOffTimestamp", a.logOff == 1 ? String.valueOf(a.logOffEnd) : ""));
    }

    /** data of every login-type reply: the account and a fresh token pair. */
    private JSONObject loginReply(Account a, boolean isNew, long now) {
        a.gameToken = randomHex(16);
        return obj("accounts", userJson(a, isNew),
                "info", obj("access_token", issue(a.uid, false, now), "refresh_token", issue(a.uid, true, now)));
    }

    private JSONObject visitorLogin(Call c) throws Fail {
        String deviceID = c.p("deviceID");
        String uid = visitorByAccountId.get(c.p("accountID"));
        if (uid == null) {
            uid = visitorByDevice.get(deviceID);
        }
        Account a = uid == null ? null : accounts.get(uid);
        if (a != null) {
            return loginReply(a, false, c.now);
        }
        if (deviceID.isEmpty()) {
            throw new Fail(1, "missing parameter deviceID");
        }
        a = newAccount(1);
        a.name = "Guest" + a.uid;
        a.accountID = randomHex(8);
        visitorByDevice.put(deviceID, a.uid);
        visitorByAccountId.put(a.accountID, a.uid);
        return loginReply(a, true, c.now);
    }

    private static int socialType(Call c) throws Fail {
        String t = c.p("loginType");
        if (!t.equals("3") && !t.equals("4") && !t.equals("10")) {
            throw new Fail(111, "unsupported platform " + t);
        }
        return Integer.parseInt(t);
    }

    private JSONObject thirdLogin(Call c) throws Fail {
        int type = socialType(c);
        String id = c.need("account");
        String platName = c.p("otherPlatName");
        String uid = platformBindings.get(type + ":" + id);
        if (uid != null) {
            Account a = accounts.get(uid);
            if (!platName.isEmpty() && a.boundType == type) {
                a.otherPlatName = platName;
                a.otherAccount = platName;
            }
            return loginReply(a, false, c.now);
        }
        Account a = newAccount(type);
        a.boundType = type;
        a.boundId = id;
        a.otherPlatName = platName;
        a.otherAccount = platName.isEmpty() ? id : platName;
        a.name = platName.isEmpty() ? (type == 3 ? "Google" : type == 4 ? "Facebook" : "LINE") + a.uid : platName;
        platformBindings.put(type + ":" + id, a.uid);
        return loginReply(a, true, c.now);
    }

    private JSONObject bindOtherPlat(Call c) throws Fail {
        Account a = c.user;
        int type = socialType(c);
        String id = c.need("account");
        String key = type + ":" + id;
        String typeId = c.need("typeId");
        if ("1".equals(typeId)) {
            String owner = platformBindings.get(key);
            if (owner != null) {
                throw owner.equals(a.uid) ? new Fail(110, "already bound") : new Fail(104, "bound to another account");
            }
            if (a.boundType != 0) {
                throw new Fail(110, "the account is already bound to a platform");
            }
            a.boundType = type;
            a.boundId = id;
            a.otherPlatName = c.p("otherPlatName");
            a.otherAccount = a.otherPlatName.isEmpty() ? id : a.otherPlatName;
            platformBindings.put(key, a.uid);
        } else if ("2".equals(typeId)) {
            if (a.boundType != type || !a.boundId.equals(id)) {
                throw new Fail(1, "this platform account is not bound to the account");
            }
            if (a.origin == type) {
                throw new Fail(1, "the account was created with this platform and cannot unbind it");
            }
            platformBindings.remove(key);
            a.boundType = 0;
            a.boundId = "";
            a.otherPlatName = "";
            a.otherAccount = "";
        } else {
            throw new Fail(1, "bad typeId " + typeId);
        }
        return obj("accounts", userJson(a, false));
    }

    // ------------------------------------------------------------------ LMD accounts

    private static String phoneKey(String prefix, String phone) {
        return prefix.replace("+", "").trim() + " " + phone;
    }

    String seedLmd(String prefix, String phone, String email, String password, boolean withAccount) {
        synchronized (this) {
            Lmd l = new Lmd();
            l.prefix = prefix == null ? "" : prefix;
            l.phone = phone == null ? "" : phone;
            l.email = email == null ? "" : email;
            l.password = password;
            index(l);
            return withAccount ? ownerOf(l).uid : null;
        }
    }

    private void index(Lmd l) {
        if (!l.phone.isEmpty()) {
            lmdByPhone.put(phoneKey(l.prefix, l.phone), l);
        }
        if (!l.email.isEmpty()) {
            lmdByEmail.put(l.email.toLowerCase(), l);
        }
    }

    /** The account an LMD login enters; the first login of an unowned LMD account creates it. */
    private Account ownerOf(Lmd l) {
        Account a = l.ownerUid == null ? null : accounts.get(l.ownerUid);
        if (a == null) {
            a = newAccount(7);
            a.name = l.phone.isEmpty() ? l.email : l.phone;
            a.lmd = l;
            l.ownerUid = a.uid;
        }
        return a;
    }

    private Lmd findPhoneLmd(String prefix, String phone) throws Fail {
        Lmd l = lmdByPhone.get(phoneKey(prefix, phone));
        if (l == null) {
            throw new Fail(7, "LMD account does not exist");
        }
        return l;
    }

    private Lmd findEmailLmd(String email) throws Fail {
        Lmd l = lmdByEmail.get(email.toLowerCase());
        if (l == null) {
            throw new Fail(7, "LMD account does not exist");
        }
        return l;
    }

    private Lmd phoneLmd(Call c, boolean byCode) throws Fail {
        String phone = c.need("phone");
        Lmd l = lmdByPhone.get(phoneKey(c.p("phonePrefix"), phone));
        if (l == null) {
            throw new Fail(20, "account does not exist");
        }
        if (byCode) {
            checkCode(phone, c.need("code"), 23, 22);
        } else if (!l.password.equals(c.need("password"))) {
            throw new Fail(21, "incorrect password");
        }
        return l;
    }

    private Lmd emailLmd(Call c, boolean byCode) throws Fail {
        String email = c.need("email");
        Lmd l = lmdByEmail.get(email.toLowerCase());
        if (l == null) {
            throw new Fail(20, "account does not exist");
        }
        if (byCode) {
            checkCode(email, c.need("code"), 26, 25);
        } else if (!l.password.equals(c.need("password"))) {
            throw new Fail(21, "incorrect password");
        }
        return l;
    }

    private JSONObject lmdLogin(Lmd l) {
        boolean isNew = l.ownerUid == null;
        return loginReply(ownerOf(l), isNew, System.currentTimeMillis() / 1000);
    }

    private static void checkPassword(Call c) throws Fail {
        String password = c.need("password");
        if (password.length() < 6 || password.length() > 16) {
            throw new Fail(40, "password must be 6 to 16 characters");
        }
        if (!c.p("confirmpass").isEmpty() && !password.equals(c.p("confirmpass"))) {
            throw new Fail(41, "passwords are not the same");
        }
    }

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private JSONObject createLmd(Call c) throws Fail {
        String prefix = c.need("phonePrefix");
        String phone = c.need("phone");
        if (!phone.matches("\\d{6,15}")) {
            throw new Fail(105, "bad phone number");
        }
        checkPassword(c);
        String email = c.p("email");
        if (!email.isEmpty() && !isEmail(email)) {
            throw new Fail(11, "bad e-mail format");
        }
        if (lmdByPhone.containsKey(phoneKey(prefix, phone))) {
            throw new Fail(14, "account already exists");
        }
        if (!email.isEmpty() && lmdByEmail.containsKey(email.toLowerCase())) {
            throw new Fail(12, "e-mail already used");
        }
        checkCode(phone, c.need("code"), 10, 10);
        Lmd l = new Lmd();
        l.prefix = prefix;
        l.phone = phone;
        l.email = email;
        l.password = c.p("password");
        index(l);
        // createCode 1 creates the game account at once; 2 (create and bind) leaves it to the next login or bind.
        if ("1".equals(c.p("createCode"))) {
            ownerOf(l);
        }
        return obj("lmdAccount", phone);
    }

    private JSONObject bindLmd(Call c, Lmd l) throws Fail {
        Account a = c.user;
        if (a.lmd != null) {
            throw a.lmd == l ? new Fail(60, "LMD account already bound") : new Fail(70, "the account already has another LMD account");
        }
        if (l.ownerUid != null && accounts.containsKey(l.ownerUid)) {
            throw new Fail(71, "LMD account bound to another account");
        }
        a.lmd = l;
        l.ownerUid = a.uid;
        return loginReply(a, false, c.now);
    }

    private JSONObject resetLmd(Call c, Lmd l, String target, int wrongCode, int expiredCode) throws Fail {
        checkPassword(c);
        checkCode(target, c.need("code"), wrongCode, expiredCode);
        l.password = c.p("password");
        return new JSONObject();
    }

    private JSONObject verifyEmail(Call c) throws Fail {
        String email = c.need("email");
        if (!isEmail(email)) {
            throw new Fail(11, "bad e-mail format");
        }
        checkCode(email, c.need("code"), 26, 25);
        c.user.email = email;
        c.user.emailVerified = 1;
        return new JSONObject();
    }

    // ------------------------------------------------------------------ codes

    private JSONObject sendPhoneCode(Call c) throws Fail {
        String phone = c.need("phone");
        if (!phone.matches("\\d{6,15}")) {
            throw new Fail(105, "bad phone number");
        }
        putCode(phone, c.now);
        return new JSONObject();
    }

    private JSONObject sendEmailCode(Call c) throws Fail {
        String email = c.need("email");
        if (!isEmail(email)) {
            throw new Fail(11, "bad e-mail format");
        }
        String validType = c.p("validType");
        boolean known = lmdByEmail.containsKey(email.toLowerCase()) || emailAccounts.containsKey(email.toLowerCase());
        if ("1".equals(validType) && !known) {
            throw new Fail(7, "account does not exist");
        }
        if ("2".equals(validType) && emailAccounts.containsKey(email.toLowerCase())) {
            throw new Fail(12, "e-mail already used");
        }
        putCode(email, c.now);
        return new JSONObject();
    }

    /**
     * The code is only stored, keyed by the lower-cased target, for checkCode and lastCode to
     * read. Nothing is sent to the phone or mailbox, unlike a real verification-code service,
     * which delivers the code there.
     */
    private void putCode(String target, long now) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target.toLowerCase(), new String[]{code, String.valueOf(now + CODE_LIFETIME)});
    }

    /** A code must be the last one sent to the target and not expired; it is used up on success. */
    private void checkCode(String target, String code, int wrongCode, int expiredCode) throws Fail {
        String[] sent = codes.get(target.toLowerCase());
        if (sent == null || !sent[0].equals(code)) {
            throw new Fail(wrongCode, "incorrect verification code");
        }
        if (Long.parseLong(sent[1]) <= System.currentTimeMillis() / 1000) {
            throw new Fail(expiredCode, "verification code expired");
        }
        codes.remove(target.toLowerCase());
    }

    // ------------------------------------------------------------------ old /user/* e-mail accounts

    private Account emailAccount(String email) throws Fail {
        String uid = emailAccounts.get(email.toLowerCase());
        if (uid == null) {
            throw new Fail(20, "account does not exist");
        }
        return accounts.get(uid);
    }

    private JSONObject emailLogin(Call c) throws Fail {
        Account a = emailAccount(c.need("email"));
        if (!a.password.equals(c.need("password"))) {
            throw new Fail(21, "incorrect password");
        }
        return loginReply(a, false, c.now);
    }

    private JSONObject emailRegister(Call c) throws Fail {
        String email = c.need("email");
        if (!isEmail(email)) {
            throw new Fail(11, "bad e-mail format");
        }
        checkPassword(c);
        if (emailAccounts.containsKey(email.toLowerCase())) {
            throw new Fail(12, "e-mail already used");
        }
        checkCode(email, c.need("code"), 26, 25);
        return loginReply(newEmailAccount(email, c.p("password")), true, c.now);
    }

    synchronized String seedEmail(String email, String password) {
        return newEmailAccount(email, password).uid;
    }

    private Account newEmailAccount(String email, String password) {
        Account a = newAccount(2);
        a.name = email;
        a.email = email;
        a.emailVerified = 1;
        a.password = password;
        emailAccounts.put(email.toLowerCase(), a.uid);
        return a;
    }

    private JSONObject emailResetPassword(Call c) throws Fail {
        String email = c.need("email");
        Account a = emailAccount(email);
        checkPassword(c);
        checkCode(email, c.need("code"), 26, 25);
        a.password = c.p("password");
        return new JSONObject();
    }

    // ------------------------------------------------------------------ real name

    /** A Taiwan ID number carries no birth date, so the age comes from setRealNameAge (adult by default). */
    private JSONObject realName(Call c) throws Fail {
        Account a = accounts.get(c.need("uid"));
        if (a == null) {
            throw new Fail(404, "user not found");
        }
        if (!c.need("IDCard").trim().toUpperCase().matches("[A-Z][12]\\d{8}")) {
            throw new Fail(1, "bad ID number");
        }
        c.need("realName");
        a.certification = 1;
        a.age = realNameAge;
        a.surplusTime = a.age >= 18 ? "0" : String.valueOf(minorSurplusSeconds);
        return obj("age", a.age, "certification", a.certification, "surplusTime", a.surplusTime);
    }

    // ------------------------------------------------------------------ config, agreement, deletion, roles, comments

    private JSONObject init() {
        JSONObject data = copy(initConfig);
        put(data, "protocolState", protocolState);
        put(data, "privacyProtocolUrl", baseUrl + "/protocol/privacy.html");
        put(data, "userProtocolUrl", baseUrl + "/protocol/terms.html");
        return data;
    }

    private JSONObject adjustEventList() {
        JSONArray events = new JSONArray();
        for (Map.Entry<String, String> e : adjustEvents.entrySet()) {
            events.put(obj("name", e.getKey(), "tokens", new JSONArray().put(e.getValue())));
        }
        return obj("events", events);
    }

    private JSONObject clickAgreement(Call c) throws Fail {
        String typeId = c.need("typeId");
        if (!typeId.matches("[1-5]")) {
            throw new Fail(1, "bad typeId " + typeId);
        }
        agreementClicks.add(obj("typeId", Integer.parseInt(typeId), "deviceType", c.p("deviceType"),
                "editionId", c.p("editionId"), "time", c.now));
        return new JSONObject();
    }

    private JSONObject logOff(Call c) {
        Account a = c.user;
        int status = a.logOff == 1 ? 1 : 0;
        if (status == 0) {
            a.logOff = 1;
            a.logOffEnd = c.now + LOG_OFF_DAYS * DAY;
        }
        long daysLeft = Math.max(0, (a.logOffEnd - c.now + DAY - 1) / DAY);
        return obj("allDay", (int) daysLeft, "endTime", String.valueOf(a.logOffEnd), "status", status);
    }

    private JSONObject roleUpload(Call c) throws Fail {
        String type = c.need("type");
        if (!type.matches("[123]")) {
            throw new Fail(1, "bad type " + type);
        }
        String serverID = c.need("serverID");
        String roleID = c.need("roleID");
        JSONObject upload = new JSONObject(c.params);
        put(upload, "uid", c.user.uid);
        roleUploads.add(upload);

        Map<String, JSONObject> list = roles.computeIfAbsent(c.user.uid, k -> new LinkedHashMap<>());
        JSONObject role = list.get(serverID + "/" + roleID);
        if (role == null) {
            long created = parseLong(c.p("createTime"));
            // A milliseconds value is turned into seconds; an unset one becomes the time of this upload.
            created = created > 100000000000L ? created / 1000 : created > 0 ? created : c.now;
            role = obj("createTime", String.valueOf(created), "roleID", roleID);
            list.put(serverID + "/" + roleID, role);
        }
        put(role, "level", (int) Math.max(1, parseLong(c.p("roleLevel"))));
        put(role, "name", c.p("roleName"));
        put(role, "zoneId", (int) parseLong(serverID));
        put(role, "zoneName", c.p("serverName"));
        return new JSONObject();
    }

    private JSONObject comment(Call c) throws Fail {
        String stars = c.need("starNum");
        if (!stars.matches("[1-5]")) {
            throw new Fail(1, "bad starNum " + stars);
        }
        comments.add(obj("uid", c.user.uid, "starNum", Integer.parseInt(stars), "shopType", c.p("shopType"),
                "des", c.p("des"), "time", c.now));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ orders

    private JSONObject createOrder(Call c) throws Fail {
        if (initConfig.optInt("payState", 0) != 1) {
            throw new Fail(106, "payment is closed");
        }
        String productID = c.p("productID");
        if (productID.isEmpty()) {
            throw new Fail(850, "product does not exist");
        }
        String currency = c.p("currency");
        if (!currency.matches("[A-Z]{3}")) {
            throw new Fail(851, "incorrect currency");
        }
        long price = parseLong(c.p("price"));
        if (price <= 0) {
            throw new Fail(852, "incorrect price");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Order o = new Order();
        o.orderID = "UG" + f.format(new Date(c.now * 1000)) + String.format("%06d", ++orderSeq);
        o.uid = c.user.uid;
        o.productID = productID;
        // The Play product configured for a game product has the same id here.
        o.realProductID = productID;
        o.cpOrderID = c.p("cpOrderID");
        o.currency = currency;
        o.price = price;
        orders.put(o.orderID, o);
        return obj("orderID", o.orderID, "productID", o.productID, "realProductID", o.realProductID);
    }

    /** checkState per Constants.OrderCheckResult: 1 success, 2 failed, 3 unknown, 4 exists. */
    private JSONObject completeOrder(Call c) {
        Order o = orders.get(c.p("orderID"));
        int state;
        if (o == null || !o.uid.equals(c.user.uid)) {
            state = 2;
        } else if (!o.realProductID.equals(c.p("realProductID")) || c.p("purchaseToken").isEmpty()) {
            state = 2;
        } else if (o.completed) {
            state = 4;
        } else {
            state = nextCheckState == null ? 1 : nextCheckState;
            nextCheckState = null;
            if (state == 1) {
                o.completed = true;
                o.purchaseToken = c.p("purchaseToken");
                o.platformOrderID = c.p("platformOrderID");
            }
        }
        return obj("checkState", state, "orderID", c.p("orderID"));
    }

    // ------------------------------------------------------------------ hooks and views (PublisherServer)

    synchronized String lastCode(String target) {
        String[] sent = codes.get(target.toLowerCase());
        return sent == null ? null : sent[0];
    }

    synchronized void setVersion(int versionCode, String versionName, String url, int forceUpdate) {
        put(initConfig, "version", obj("versionCode", versionCode, "versionName", versionName, "url", url,
                "forceUpdate", forceUpdate));
    }

    synchronized void setLanguage(int open, String name) {
        languageOpen = open;
        languageName = name;
    }

    synchronized void expireAccessTokens() {
        long now = System.currentTimeMillis() / 1000;
        for (Token t : tokens.values()) {
            if (!t.refresh) {
                t.exp = Math.min(t.exp, now - 1);
            }
        }
    }

    synchronized void failNext(String path, int code, String msg) {
        failNext.put(path, new Object[]{code, msg == null ? "" : msg});
    }

    synchronized void setNextCheckState(int checkState) {
        nextCheckState = checkState;
    }

    synchronized void setRealNameAge(int age, int minorSurplusSeconds) {
        this.realNameAge = age;
        this.minorSurplusSeconds = minorSurplusSeconds;
    }

    synchronized void setTokenLifetimes(long accessSeconds, long refreshSeconds) {
        accessLifetime = accessSeconds;
        refreshLifetime = refreshSeconds;
    }

    synchronized void setAdjustEvent(String name, String token) {
        adjustEvents.put(name, token);
    }

    synchronized JSONObject account(String uid) {
        Account a = accounts.get(uid);
        return a == null ? null : userJson(a, false);
    }

    synchronized List<JSONObject> orders() {
        List<JSONObject> list = new ArrayList<>();
        for (Order o : orders.values()) {
            list.add(obj("orderID", o.orderID, "uid", o.uid, "productID", o.productID, "realProductID", o.realProductID,
                    "cpOrderID", o.cpOrderID, "price", o.price, "currency", o.currency, "completed", o.completed,
                    "purchaseToken", o.purchaseToken, "platformOrderID", o.platformOrderID));
        }
        return list;
    }

    synchronized List<JSONObject> roles(String uid) {
        List<JSONObject> list = new ArrayList<>();
        Map<String, JSONObject> map = roles.get(uid);
        if (map != null) {
            for (JSONObject r : map.values()) {
                list.add(copy(r));
            }
        }
        return list;
    }

    synchronized List<JSONObject> roleUploads() {
        return copies(roleUploads);
    }

    synchronized Map<String, String> firebaseTokens() {
        return new LinkedHashMap<>(firebaseTokens);
    }

    synchronized List<JSONObject> comments() {
        return copies(comments);
    }

    synchronized List<JSONObject> agreementClicks() {
        return copies(agreementClicks);
    }

    synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The protocol pages the agreement URLs point at (opened by a WebView with GET). */
    String page(String path) {
        // Both pages are fixed short placeholders and any other path gives null, whereas the real
        // agreement URLs serve the full policy and terms texts.
        if (path.equals("/protocol/privacy.html")) {
            return "<html><body><h1>Privacy policy</h1><p>Development server page.</p></body></html>";
        }
        if (path.equals("/protocol/terms.html")) {
            return "<html><body><h1>Terms of service</h1><p>Development server page.</p></body></html>";
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copies(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            out.add(copy(o));
        }
        return out;
    }
}
