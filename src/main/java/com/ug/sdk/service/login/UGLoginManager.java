/*
 * Routes login requests to per-type login components and to LMD login methods, and relays the
 * outcome to the caller's ILoginResultListener. init must run first because it registers the
 * components and creates the LmdLogin the LMD methods use. Starting a login records the time,
 * marks a login in progress and stores the type and listener. onLoginSuccess or onLoginFailed then
 * notifies that listener and clears it.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.Lmd.LmdLogin;
import com.ug.sdk.service.login.defaulted.DefaultLogin;
import com.ug.sdk.service.login.facebook.FacebookLogin;
import com.ug.sdk.service.login.google.GoogleLogin;
import com.ug.sdk.service.login.line.LineLogin;
import com.ug.sdk.service.login.token.TokenLogin;
import com.ug.sdk.service.login.visitor.VisitorLogin;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class UGLoginManager {

    private static UGLoginManager instance;

    /**
     * Time in milliseconds at which the latest login attempt started.
     */
    private long lastTimeStamp = 0;

    /**
     * Login components keyed by login type, with at most one component for each type.
     */
    private Map<Integer, ILoginComponent> loginComponents = new ConcurrentHashMap<>();

    private  LmdLogin _lmdLogin;



    private UGLoginManager() {
    }

    public static UGLoginManager getInstance() {
        if (instance == null) {
            instance = new UGLoginManager();
        }
        return instance;
    }

    /**
     * Registering a type that already exists replaces the earlier component. The method is
     * synchronized so two registrations do not interleave their remove and put.
     */
    public synchronized void registerLoginComponent(int loginType, ILoginComponent loginComponent) {
        if (loginComponents.containsKey(loginType)) {
            loginComponents.remove(loginType);
        }
        loginComponents.put(loginType, loginComponent);
    }

    /**
     * Registers one component for each of six login types, and calling it again replaces them with
     * fresh instances.
     */
    public void init(Context context) {
        registerLoginComponent(Constants.LoginType.Defualted, new DefaultLogin());
        registerLoginComponent(Constants.LoginType.Google, new GoogleLogin());
        registerLoginComponent(Constants.LoginType.Facebook, new FacebookLogin());
        registerLoginComponent(Constants.LoginType.Token, new TokenLogin());
        registerLoginComponent(Constants.LoginType.Line, new LineLogin());
        registerLoginComponent(Constants.LoginType.Visitor, new VisitorLogin());

        _lmdLogin = new LmdLogin();
    }

    /**
     * Type and in-progress flag of the current attempt. They are volatile so a write on one thread
     * is seen by reads on another.
     */
    private volatile int currLoginType;
    private volatile boolean isLogin;

    /**
     * Listener of the attempt in progress. A new login replaces it, so only the latest caller
     * hears the result.
     */
    private ILoginResultListener loginResultListener;

    public void login(Activity context, int loginType, ILoginResultListener listener) {
        // An unknown type fails at once with -1 and leaves the state of any earlier attempt
        // untouched. With a null listener the failure is only logged.
        if (!loginComponents.containsKey(loginType)) {
            Log.e("UGSDK", "login failed. login type not exists:" + loginType);
            if (listener != null) {
                listener.onLoginFailed(-1, "curr login type not support." + loginType);
            }
            return;
        }
        lastTimeStamp = System.currentTimeMillis();
        this.isLogin = true;
        this.currLoginType = loginType;
        this.loginResultListener = listener;
        ILoginComponent loginComponent = loginComponents.get(loginType);
        loginComponent.login(context);
    }

    public void logout(Activity _context) {
        //不支持正常的登出（注销），只能直接切换账号
        Log.e("FHY_E","不能登出，只能切换账号");
    }


    /**
     * 手机号密码登录
     * @param _context
     * @param _phonePrefix
     * @param _phone
     * @param _pwd
     * @param listener
     */
    public void LmdLoginWithPhonePWD(Activity _context, String _phonePrefix, String _phone,String _pwd, ILoginResultListener listener){
        // Does the same bookkeeping as login with the type fixed to LMD. LmdLogin later reports
        // back through onLoginSuccess or onLoginFailed.
        this.lastTimeStamp = System.currentTimeMillis();
        this.isLogin = true;
        this.currLoginType = Constants.LoginType.LMD;
        this.loginResultListener = listener;

        _lmdLogin.LmdLoginWithPhonePWD( _context, _phonePrefix, _phone,_pwd);
    }

    public void LmdLoginWithPhoneVer(Activity _context, String _phonePrefix, String _phone,String _verify, ILoginResultListener listener){
        this.lastTimeStamp = System.currentTimeMillis();
        this.isLogin = true;
        this.currLoginType = Constants.LoginType.LMD;
        this.loginResultListener = listener;

        _lmdLogin.LmdLoginWithPhoneVer( _context, _phonePrefix, _phone,_verify);
    }

    public void LmdLoginWithEmailPWD(Activity _context, String _email, String _pwd, ILoginResultListener listener){
        this.lastTimeStamp = System.currentTimeMillis();
        this.isLogin = true;
        this.currLoginType = Constants.LoginType.LMD;
        this.loginResultListener = listener;

        _lmdLogin.LmdLoginWithEmailPWD( _context, _email, _pwd);
    }

    public void LmdLoginWithEmailVer(Activity _context, String _email, String _verify, ILoginResultListener listener){
        this.lastTimeStamp = System.currentTimeMillis();
        this.isLogin = true;
        this.currLoginType = Constants.LoginType.LMD;
        this.loginResultListener = listener;

        _lmdLogin.LmdLoginWithEmailVer( _context, _email, _verify);
    }


    public void onLoginSuccess(int loginType, UGUser user) {
        if (loginResultListener != null)
            loginResultListener.onLoginSuccess(user);

        // Clearing the listener means a second result for the same attempt reaches no one.
        this.loginResultListener = null;
        this.isLogin = false;
    }

    /**
     * Mirrors onLoginSuccess and passes the code and message through unchanged.
     */
    public void onLoginFailed(int loginType, int msgId, String msg) {
        if (loginResultListener != null)
            loginResultListener.onLoginFailed(msgId, msg);

        this.loginResultListener = null;
        this.isLogin = false;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 9001: Google sign-in, 70010: LINE login, anything else goes to Facebook
        if (requestCode == GoogleLogin.RC_SIGN_IN) {
            // requireNonNull throws NullPointerException if init has not registered the component
            // for this type.
            ILoginComponent loginComponent = Objects.requireNonNull(loginComponents.get(Constants.LoginType.Google));
            loginComponent.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == Constants.LoginRequestCode.Line){
            ILoginComponent loginComponent = Objects.requireNonNull(loginComponents.get(Constants.LoginType.Line));
            loginComponent.onActivityResult(requestCode, resultCode, data);
        }else {
            // Every other request code goes to the Facebook component, including codes from
            // activities no login started.
            ILoginComponent loginComponent = Objects.requireNonNull(loginComponents.get(Constants.LoginType.Facebook));
            loginComponent.onActivityResult(requestCode, resultCode, data);
        }

    }
}
