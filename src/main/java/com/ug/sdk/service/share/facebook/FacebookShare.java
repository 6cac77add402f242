/*
 * Shares a local image file to the Facebook app through the Facebook SDK share dialog. share()
 * rebuilds the dialog and registers a result callback on a callback manager kept in a static
 * SDKManager field. It then checks that the Facebook app is installed and asks UGShareManager for
 * media-read permission. When permission is granted and the type is 2, FacebookSharePicture
 * decodes the file and shows the dialog. The dialog's outcome reaches the callback only after the
 * host forwards its activity result to onActivityResultForShare, which passes it to that same
 * callback manager.
 */
package com.ug.sdk.service.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.IShareCallBack;
import com.ug.sdk.service.share.IShareComponent;
import com.ug.sdk.service.share.UGShareManager;

import java.io.FileInputStream;

public class FacebookShare implements IShareComponent {

    /**
     * Lazily creates one callback manager and stores it in the static SDKManager field, so
     * registration in share() and dispatch in onActivityResultForShare use the same instance.
     */
    public CallbackManager getCallbackManager() {
        if (SDKManager.callbackManager == null) {
            SDKManager.callbackManager = CallbackManager.Factory.create();
        }
        return SDKManager.callbackManager;
    }

    /**
     * Replaced on every share() through init, so FacebookSharePicture shows the dialog whose
     * callback was just registered.
     */
    ShareDialog shareDialog;

    @Override
    public void init(Activity activity) {
        shareDialog = new ShareDialog(activity);
    }



    @Override
    public void share(Activity activity, int type, UGShareObject shareObject, IShareCallBack shareCallBack) {
        init(activity);
        // The callback is registered before the install and permission checks, so it is in place
        // before any dialog can be shown; success, cancel and error all report code 0, and errors
        // are logged first.
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareCallBack.onShareResult(0, "分享成功");
            }

            @Override
            public void onCancel() {
                shareCallBack.onShareResult(0, "分享成功");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("UGSDK", String.valueOf(error.getMessage()));
                shareCallBack.onShareResult(0, "分享成功");
            }


        });
        //判断facebookAPP是否安装
        if (!GUtils.CheckAppInstalled(activity,"com.facebook.katana")){
            // Code -3 means the Facebook app package was not found, and no permission request is
            // made.
            shareCallBack.onShareResult(-3,"没有安装应用");
            return;
        }

        // A permission result of 0 continues by share type and 2 reports -4; type 2 is the picture
        // path, and types other than 1 and 2 report -4.
        UGShareManager.getInstance().checkReadMediaPermission(activity, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int code, String msg) {
                if (code == 0) {
                    switch (type) {
                        case 1:
                            break;
                        case 2:
                            FacebookSharePicture(shareObject, shareCallBack);
                            break;
                        default:
                            Log.e("UGSDK","不支持的分享类型");
                            shareCallBack.onShareResult(-4, "unsupported share type.");
                            break;
                    }
                } else if (code == 2) {
                    Log.d("UGSDK","分享存储授权回调");
                    shareCallBack.onShareResult(-4, "用户拒绝授权");
                }
            }
        });

    }


    /**
     * Opens shareObject.imageUri as a file-system path, decodes it into a Bitmap and wraps it as
     * single-photo content for the dialog; an unopenable file reports -5, and an exception while
     * building or showing the content reports -4.
     */
    public void FacebookSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack) {
        // 分享图片
        Bitmap image = null;
        try {
            FileInputStream is = new FileInputStream(shareObject.imageUri);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // The inner try keeps an exception thrown by the callback itself from leaving this
            // method; in both cases nothing is shown.
            try {
                Log.d("UGSDK", "didn't get share pics");
                shareCallBack.onShareResult(-5, "share pics not found");
                e.printStackTrace();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }

        try {
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();
            // canShow asks the SDK whether the dialog can present photo content; when it cannot,
            // -4 is reported and no dialog opens.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog.show(sharePhotoContent);
            } else {
                shareCallBack.onShareResult(-4,"facebook app need permission.");
                Log.e("UGSDK","FB share dialog open failed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "share failed");
        }
    }

    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {
        android.util.Log.e("UGSDK","FaceBook回调管理器收到回调");
        // The host must call this from its activity result handling; the callback manager then
        // invokes the FacebookCallback registered in share().
        getCallbackManager().onActivityResult(requestCode,resultCode,data);
    }
}
