/*
 * Singleton that sends account binding and unbinding requests to per-platform components and
 * passes their outcomes to the caller's listener and to SDKManager. init must run first: it fills
 * the type-keyed component map with the Google, Facebook and Line components and creates the
 * separate Lmd component. Each request stores its listener in one field, marks a request in
 * progress and starts a component. The Google and Facebook components report back through the
 * onBinding/onUnBinding result methods, which clear the flag, notify the listener and then drop
 * it. Activity results from the host are routed to components by request code.
 */
package com.ug.sdk.service.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.impl.FacebookBinding;
import com.ug.sdk.service.binding.impl.GoogleBinding;
import com.ug.sdk.service.binding.impl.LineBinding;
import com.ug.sdk.service.binding.impl.LmdBinding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 *  * 账号管理器
 *
 *  管理各类账号绑定. 绑定成功后, 将会在回调之前, 更新当前登录用户(如果用户有登录的话)的对应字段.
 *
 * */

public class UGBindingManager {
    /**
     * True from the start of any request that reaches a component until one of the four result
     * methods sets it back to false.
     */
    private volatile boolean isBind;

    /**
     * Start time, in milliseconds since the epoch, of the latest request that reached a component.
     */
    private long lastTimeStamp = 0;

    private static UGBindingManager instance;

    public static UGBindingManager getInstance(){
        if(instance == null){
            instance = new UGBindingManager();
        }

        return instance;
    }

    /**
     * Components keyed by login type, and registerComponent replaces any earlier one for the same
     * type. ConcurrentHashMap rejects null keys and values, so registering a null component
     * throws.
     */
    private Map<Integer, IBindingComponent> bindingComponents = new ConcurrentHashMap<>();


    /**
     * Only one listener per direction is held. A new request replaces the pending one, and each
     * result method nulls it after notifying, so a repeated result reaches no listener.
     */
    private IBindingResultListener bindingResultListener;
    private IUnBindingResultListener unbindingResultListener;


    /**
     * Held outside the map, so the Lmd methods below are the only code here that uses it;
     * binding(type) does not reach it.
     */
    private LmdBinding _lmdBinding;

    private UGBindingManager()
    {

    }

    /**
     * Each call creates new component instances, so a second init replaces all registered
     * components and the Lmd component.
     */
    public void init(Context act) {
        registerComponent(Constants.LoginType.Google, new GoogleBinding());
        registerComponent(Constants.LoginType.Facebook, new FacebookBinding());
        registerComponent(Constants.LoginType.Line, new LineBinding());
        _lmdBinding = new LmdBinding();
    }

    /*
    * 注册绑定组件。 通过type来区分执行不同的绑定回调
    *
    * */
    public synchronized void registerComponent(int type, IBindingComponent comp){
        if(bindingComponents.containsKey(type)){
            bindingComponents.remove(type);
        }

        bindingComponents.put(type, comp);
    }

    /**
     * With no logged-in user only a toast is shown and the listener is never called, because the
     * return comes before the listener is stored. An unknown type is reported to the listener at
     * once with code -1, without setting the in-progress flag.
     */
    public void binding(Activity activity,  int type, IBindingResultListener l){

        UGUser user = SDKManager.getInstance().getLoginedUser();
        if(user == null)
        {
            Toast.makeText(activity, ResourceUtils.getString(activity,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
            return;
        }

        bindingResultListener = l;

        if(!bindingComponents.containsKey(type)){
            Log.e("UGSDK", "binding failed. binding type not exists:" + type);

            if(bindingResultListener != null){
                bindingResultListener.onBindingFailed(type, -1,   "curr binding type not support." + type);
            }

            return;
        }

        lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingComponents.get(type).binding(activity);
    }

    /**
     * Unlike binding, the Lmd methods make no logged-in check, and they need init to have created
     * the Lmd component. lmdbinding also passes ap straight to the component.
     */
    public void lmdbinding(Activity act, String phonePrefix,String phone, String password, String confirmPassword, String pinCode, String email, IBindingResultListener l, IApiListener ap)
    {
        bindingResultListener = l;
        lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        _lmdBinding.BindLmdAccount(act, phonePrefix,phone, password, confirmPassword, pinCode, email,ap);
    }

    public void LmdBindWithPhonePWD(Activity act,String areacode,String account,String loginpwd,IBindingResultListener l)
    {
        lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingResultListener = l;
        _lmdBinding.LmdBindWithPhonePWD(act,areacode,account,loginpwd);
    }

    public void LmdBindWithPhoneVer(Activity act,String areacode,String account,String code,IBindingResultListener l)
    {
        lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingResultListener = l;
        _lmdBinding.LmdBindWithPhoneVer(act,areacode,account,code);
    }


    public void LmdBindWithEmailPWD(Activity act,String account,String loginpwd,IBindingResultListener l)
    {
        lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingResultListener = l;
        _lmdBinding.LmdBindWithEmailPWD(act,account,loginpwd);
    }

    public void LmdBindWithEmailVer(Activity act,String account,String ver,IBindingResultListener l)
    {
        lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingResultListener = l;
        _lmdBinding.LmdBindWithEmailVer(act,account,ver);
    }

    /**
     * Same shape as binding, but with no logged-in check; an unknown type gives onUnBindingFailed
     * with code -1.
     */
    public void unbinding(Activity activity, int type, IUnBindingResultListener l){
        unbindingResultListener = l;
        if(!bindingComponents.containsKey(type)){
            Log.e("UGSDK", "unbinding failed. unbinding type not exists:" + type);

            if(unbindingResultListener != null){
                unbindingResultListener.onUnBindingFailed(type, -1, "curr unbinding type not support." + type);
            }

            return;
        }

        lastTimeStamp = System.currentTimeMillis();
        isBind = true;
        bindingComponents.get(type).unbinding(activity);
    }

    /*
    * inner method. DO NOT CALL ONLY IF YOU KNOW WHAT YOU ARE DOING.
    *
    * */

    public void onBindingSuccess(int type, UGUser user)
    {
        isBind = false;
        SDKManager.getInstance().onBindSuccess(type, user);
        if(bindingResultListener != null){
            bindingResultListener.onBindingSuccess(user);
        }

        bindingResultListener = null;
    }

    public void onBindingFailed(int type, int errCode, String msg)
    {
        isBind = false;

        if(bindingResultListener != null){
            bindingResultListener.onBindingFailed(type,errCode, msg);
        }

        // On failure the listener is notified first and SDKManager second, the reverse of the
        // success order.
        SDKManager.getInstance().onBindFailed(type, errCode,msg);

        bindingResultListener = null;
    }


    public void onUnBindingSuccess(int type, UGUser user)
    {
        isBind = false;
        SDKManager.getInstance().onUnBindSuccess(type, user);
        if(unbindingResultListener != null){
            unbindingResultListener.onUnBindingSuccess(user);
        }

        unbindingResultListener = null;
    }

    /**
     * Unlike the other three result methods, this one does not notify SDKManager.
     */
    public void onUnBindingFailed(int type, int errCode, String msg)
    {
        isBind = false;

        if(unbindingResultListener != null){
            unbindingResultListener.onUnBindingFailed(type,errCode, msg);
        }

        unbindingResultListener = null;
    }

    /**
     * Any request code other than Google's and Line's goes to Facebook, so Facebook's
     * CallbackManager sees every remaining result. Without a registration, get returns null, so
     * init must have run first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 按请求码分发: Google(3)、Line(10), 其余交给Facebook(4)
        if(requestCode == GoogleBinding.RC_SIGN_IN){
            bindingComponents.get(Constants.LoginType.Google).onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == Constants.LoginRequestCode.Line){
            bindingComponents.get(Constants.LoginType.Line).onActivityResult(requestCode, resultCode, data);
        }else{
            bindingComponents.get(Constants.LoginType.Facebook).onActivityResult(requestCode, resultCode, data);
        }
    }
}
