/*
 * Lazily created singleton that routes share requests to platform components registered in its
 * constructor under keys 1 to 7: Facebook, Twitter, Instagram, Line, WhatsApp, Snapchat and TikTok
 * in that order. share records the request in the public saved fields, sets isSharing, and calls
 * the component for the platform key. Activity results are forwarded through
 * onActivityResultForShare and routed to a component by request code, but only while isSharing is
 * true. checkReadMediaPermission requests the media read permission that fits the device's API
 * level before media is shared.
 */
package com.ug.sdk.service.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.ug.sdk.UGPlatform;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.facebook.FacebookShare;
import com.ug.sdk.service.share.instagram.InstagramShare;
import com.ug.sdk.service.share.line.lineShare;
import com.ug.sdk.service.share.snapchat.SnapchatShare;
import com.ug.sdk.service.share.tiktok.TikTokShare;
import com.ug.sdk.service.share.twitter.TwitterShare;
import com.ug.sdk.service.share.whatsapp.WhatsappShare;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分享管理
 */
public class UGShareManager {
    private static UGShareManager instance;

    /**
     * Set to true by share and not reset anywhere in this class, so once any share starts, every
     * later activity result is routed to a component.
     */
    public boolean isSharing = false;
    public int savedPlatform = 0;
    public int savedType = 2;
    public UGShareObject savedShareObject = new UGShareObject();
    /**
     * A no-op default keeps reads of the saved callback from hitting null before the first share
     * call.
     */
    public IShareCallBack savedShareCallback = new IShareCallBack() {
        @Override
        public void onShareResult(int status, String error_msg) {

        }
    };
    private Map<Integer, IShareComponent> shareComponents = new ConcurrentHashMap<Integer, IShareComponent>();

    /**
     * The constructor runs init, so all seven components are registered before getInstance returns
     * the instance.
     */
    private UGShareManager() {
        init();
    }

    public static UGShareManager getInstance() {
        if (instance == null) {
            instance = new UGShareManager();
        }
        return instance;
    }

    /**
     * A later registration under the same key replaces the earlier one; for example, registering a
     * new component under 2 replaces the Twitter component.
     */
    public void registerShareComponent(int shareType, IShareComponent shareComponent) {
        if (shareComponents.containsKey(shareType)) {
            shareComponents.remove(shareType);
        }
        shareComponents.put(shareType, shareComponent);
    }

    private void init() {
        //imp facebook
        registerShareComponent(1, new FacebookShare());

        //imp twitter
        registerShareComponent(2, new TwitterShare());

        //imp instagram
        registerShareComponent(3, new InstagramShare());

        registerShareComponent(4, new lineShare());

        //imp whatsapp
        registerShareComponent(5, new WhatsappShare());

        //imp snapchat
        registerShareComponent(6, new SnapchatShare());

        registerShareComponent(7, new TikTokShare());
    }

    /**
     * The saved fields and isSharing are written before the lookup, so an unknown platform such as
     * 9 still leaves isSharing true while only logging an error and never calling the callback.
     */
    public void share(Activity activity, int platform, int type, UGShareObject shareObject, IShareCallBack callback) {

        getInstance().savedPlatform = platform;
        getInstance().savedType = type;
        getInstance().savedShareObject = shareObject;
        getInstance().savedShareCallback = callback;

        getInstance().isSharing = true;
        IShareComponent shareComponent = shareComponents.get(platform);
        if (shareComponent != null) {
            shareComponent.share(activity, type, shareObject, callback);
        } else {
            Log.e("UGSDK", "错误的平台参数");
        }
    }

    /**
     * Routing by request code: 1001 goes to 2, 1002 to 3, 1005 to 4, 1006 to 5, 1007 to 6, 1008 to
     * 7, and any other code to Facebook under 1. For example, 1006 reaches the WhatsApp component.
     * When isSharing is false, every result is ignored.
     */
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {
        //推特分享回调
        if (requestCode == 1001 && getInstance().isSharing) {
            Log.d("UGSDK", "推特分享状态： " + resultCode);

            shareComponents.get(2).onActivityResultForShare(requestCode, resultCode, data);
        } else if (requestCode == 1002 && getInstance().isSharing) {


            Log.d("UGSDK", "Ins分享状态： " + resultCode);
            shareComponents.get(3).onActivityResultForShare(requestCode, resultCode, data);

        } else if (requestCode == 1005 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);

            shareComponents.get(4).onActivityResultForShare(requestCode, resultCode, data);

        } else if (requestCode == 1006 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);

            shareComponents.get(5).onActivityResultForShare(requestCode, resultCode, data);

        } else if (requestCode == 1007 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);

            shareComponents.get(6).onActivityResultForShare(requestCode, resultCode, data);

        } else if (requestCode == 1008 && getInstance().isSharing) {
            Log.d("UGSDK", "Line分享状态： " + resultCode);

            shareComponents.get(7).onActivityResultForShare(requestCode, resultCode, data);

        } else if (getInstance().isSharing){
            shareComponents.get(1).onActivityResultForShare(requestCode, resultCode, data);
        }
    }

    /**
     * On API 33 and above, shareType 2 asks for READ_MEDIA_IMAGES with code 1005 and shareType 4
     * asks for READ_MEDIA_VIDEO with code 8001. Any other type requests nothing there, so the
     * callback is not invoked. Below 33, READ_EXTERNAL_STORAGE is requested with code 1005
     * whatever the share type.
     */
    public void checkReadMediaPermission(final Activity activity,final int shareType, final IRequestPermissionCallBack iRequestPermissionCallBack){
        // Android13及以上需要先获取指定权限
        if (Build.VERSION.SDK_INT >= 33) {
            if(shareType == 2){
                String Permission = "android.permission.READ_MEDIA_IMAGES" ;
                String readMediaTell = ResourceUtils.getString(activity,"R.string.ug_10715");
                String needRead = ResourceUtils.getString(activity,"R.string.ug_10714");
                String startSetting = ResourceUtils.getString(activity,"R.string.ug_10709");
                // The permission goes to UGPlatform together with three resource strings looked up
                // by name and a request code; the grant result reaches the caller through
                // iRequestPermissionCallBack.
                UGPlatform.getInstance().requestPermission(activity, Permission ,readMediaTell,needRead,startSetting, 1005, iRequestPermissionCallBack);

            }
            else if(shareType == 4){
                String Permission = "android.permission.READ_MEDIA_VIDEO" ;
                String readMediaTell = ResourceUtils.getString(activity,"R.string.ug_10717");
                String needRead = ResourceUtils.getString(activity,"R.string.ug_10716");
                String startSetting = ResourceUtils.getString(activity,"R.string.ug_10709");
                UGPlatform.getInstance().requestPermission(activity, Permission ,readMediaTell,needRead,startSetting, 8001, iRequestPermissionCallBack);

            }
        }
        else {


                String Permission = "android.permission.READ_EXTERNAL_STORAGE" ;
                String readMediaTell = ResourceUtils.getString(activity,"R.string.ug_10707");
                String needRead = ResourceUtils.getString(activity,"R.string.ug_10708");
                String startSetting = ResourceUtils.getString(activity,"R.string.ug_10709");
                // This branch ignores shareType, so a single storage permission covers both images
                // and video on older devices.
                UGPlatform.getInstance().requestPermission(activity, Permission ,readMediaTell,needRead,startSetting, 1005, iRequestPermissionCallBack);


        }

    }

}
