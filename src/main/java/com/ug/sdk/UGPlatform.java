/*
 * A singleton facade that the game calls for login, payment, sharing, permissions and other
 * features. Nearly every method passes its arguments straight to SDKManager, ChannelController,
 * UGShareManager or StoreUtils. init also saves its context, params and listener in public static
 * fields, and manualInitSDK and appSettingTip read those fields instead of taking arguments, so
 * init has to run before them. Permission deny counts are kept through StoreUtils, with the
 * permission string itself as the key.
 */
package com.ug.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.ug.sdk.api.IAgreement;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.channel.ChannelController;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.StoreUtils;
import com.ug.sdk.data.UGAIHelpUserInfo;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.IShareCallBack;
import com.ug.sdk.service.share.UGShareManager;

import org.json.JSONObject;

public class UGPlatform {

    private static UGPlatform instance;
    /**
     * Written only by init; manualInitSDK and appSettingTip read these fields, and they are null
     * until init has run.
     */
    public static Activity context;
    public static UGInitParams params;
    public static UGSDKListener listener;
    public static UGPlatform getInstance() {
        if (instance == null) {
            instance = new UGPlatform();
        }
        return instance;

    }

    /**
     * Takes its own context and params, so it can be called before init.
     */
    public void getlanguageSetting(Activity context, UGInitParams params, final IApiListener<Integer> listener ){
        SDKManager.getInstance().getLanguageSetting(context,params,listener);
    }
    public void agreementPro(Activity context, UGInitParams params, final IAgreement listener){
        SDKManager.getInstance().agreementProX(context, params, listener);
    }
    /**
     * SDKManager.init is called with the arguments before they are saved in the static fields.
     */
    public void init(Activity context, UGInitParams params, UGSDKListener listener) {
        SDKManager.getInstance().init(context, params, listener);
        UGPlatform.context = context;
        UGPlatform.params = params;
        UGPlatform.listener = listener;
    }

    /**
     * Calls SDKManager.init again with the values saved by the last init; before any init it
     * passes three nulls.
     */
    public void manualInitSDK(){
        SDKManager.getInstance().init(context, params, listener);
    }

    public void login(Activity context) {
        SDKManager.getInstance().login(context);
    }

    public void logout(Activity context) {
        SDKManager.getInstance().logout(context);
    }

    public void pay(Activity context, UGOrder order) {
        SDKManager.getInstance().pay(context, order);
    }
    /**
     * The detail string is passed unchanged to SDKManager.getDetailCurrencyCode.
     */
    public void getGoodsData(String detail){
        SDKManager.getInstance().getDetailCurrencyCode(detail);
    }
    public void queryUncompleteOrder(Activity context) {
        SDKManager.getInstance().queryIncompleteOrder(context);
    }

    public void submit(Activity context, UGRoleData data) {
        SDKManager.getInstance().submitGameData(context, data);
    }

    public void changeLogin(Activity context) {
        SDKManager.getInstance().changeLogin(context);
    }

    public void account(Activity context) {
        SDKManager.getInstance().account(context);
    }

    /**
     * The channel id and the availability checks all come from ChannelController.
     */
    public String getChannelId() {
        return ChannelController.getInstance().getChannelId();
    }

    public Boolean apiAvailable(String apiName) {
        return ChannelController.getInstance().apiAvailable(apiName);
    }

    public Boolean pluginAvailable(String pluginName) {
        return ChannelController.getInstance().pluginAvailable(pluginName);
    }

    public void channelExtend(String extendName, String extendParam) {
        ChannelController.getInstance().channelExtend(extendName, extendParam);
    }

    /*
     * ///分享
     * */
    public void share(Activity context, int platform, int type, String jsonStr, IShareCallBack callback ) {
        // jsonStr must hold "title" and "imgPath", or getString throws and the catch below logs
        // the error without calling the callback; "videoUrl" is optional and defaults to an empty
        // string. For example, {"title":"Hi","imgPath":"/a.png"} gives text "Hi", imageUri
        // "/a.png" and videoUrl "".
        try {
            JSONObject json = new JSONObject(jsonStr);
            UGShareObject shareObject = new UGShareObject();
            // The share text is taken from the "title" key.
            shareObject.text = json.getString("title");
            shareObject.imageUri = json.getString("imgPath") ;
            shareObject.videoUrl = json.optString("videoUrl","");
            SDKManager.getInstance().share(context,platform,type, shareObject, callback);
        } catch (Exception e) {
            // An exception thrown from SDKManager.share is also caught here, so the caller only
            // sees the log output.
            Log.e("UGSDK", "分享接口传参有错误");
            Log.e("UGSDK", e.toString());
            e.printStackTrace();
        }
    }

    public void callbackShare(Activity context){
        SDKManager.getInstance().callbackShare(context);
    }
    public void certification(Activity context) {
        SDKManager.getInstance().certification(context);
    }

    public void GotoEvaluate(Activity context,String storeUrl) {
        SDKManager.getInstance().GotoEvaluate(context, storeUrl);
    }
    public void requestPermission(Activity context, String permission, String description, String title, String settingTip, int requestCode, IRequestPermissionCallBack callback) {
        // When the permission is already granted, the callback gets code 0 directly and no dialog
        // is shown. Otherwise the declaration dialog handles the request and reports through the
        // callback.
        if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            // 申请的权限已经拥有了
            //需要自己调用权限回调，告知用户已经获得该权限
            callback.onRequestResult(0, "usr granted permission.");
            Log.d("UGSDK", "用户已经许可该权限");
            return;
        }

        SDKManager.getInstance().showPermissionDeclareDialog(context, permission, description, title, settingTip, requestCode, callback);
    }

    /**
     * Returns 0 for a permission that has never been counted.
     */
    public int getPermissionDenyTimes(Activity context, String permission) {
        return StoreUtils.getInt(context, permission, 0);
    }

    public void savePermissionDenyTimes(Activity context, String permission) {
        // Reads the stored count, defaulting to 0, and writes it back plus one, so two calls for
        // "android.permission.CAMERA" make getPermissionDenyTimes return 2; nothing here ever
        // resets the count.
        StoreUtils.putInt(context, permission, StoreUtils.getInt(context, permission, 0) + 1);
    }
    /**
     * Uses the activity saved by init rather than taking one as an argument.
     */
    public void appSettingTip(String content){
        SDKManager.getInstance().appSettingTip(context,content);
    }
    public void sendADRevenue(double revenue, String currencyCode, String adUnitId){
        SDKManager.getInstance().sendADRevenue(revenue, currencyCode, adUnitId);
    }

    /**
     * AIHelp进入接口
     *
     * @param userInfo 用户信息
     */
    public void AIHelpEnter(final UGAIHelpUserInfo userInfo) {
        SDKManager.getInstance().AIHelpEnter(userInfo);
    }


    /**
     * The request code is logged, and all three values are passed unchanged to UGShareManager.
     */
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {
        Log.e("UGSDK", "SDK平台接口收到回调，请求code： " + requestCode);
        UGShareManager.getInstance().onActivityResultForShare(requestCode,resultCode,data);
    }

    /**
     * The onResume and onDestroy lifecycle calls are forwarded to SDKManager as they are.
     */
    public void onResume(Activity context) {
        SDKManager.getInstance().onResume(context);
    }
    public void onDestroy(Context context) {
        SDKManager.getInstance().onDestroy(context);
    }
}
