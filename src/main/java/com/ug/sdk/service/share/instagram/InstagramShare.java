/*
 * Shares a local image file to the Instagram app by launching an explicit ACTION_SEND intent that
 * carries a FileProvider content URI. share() stores the activity and callback, checks that the
 * Instagram package is installed, then requests media-read permission through UGShareManager. When
 * permission is granted and the type is 2, it builds the intent and starts it with request code
 * 1002. The outcome arrives later through onActivityResultForShare, which reports through the
 * callback saved by the most recent share(). createInstagramIntent reports its own failures, so
 * launch code acts only on a non-null intent.
 */
package com.ug.sdk.service.share.instagram;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.IShareCallBack;
import com.ug.sdk.service.share.IShareComponent;
import com.ug.sdk.service.share.UGShareManager;

import java.io.File;
import java.io.FileInputStream;

public class InstagramShare implements IShareComponent {
    /**
     * MIME type used by InstagramSharePicture; share() passes the same literal directly.
     */
    String type = "image/*";
    Exception shareException = null ;
    /**
     * Set by init and needed both to resolve the FileProvider URI and to launch the intent, so
     * init must run before either.
     */
    Activity activityForShare;
    /**
     * Kept after share() returns because the result comes later through onActivityResultForShare;
     * each new share() overwrites it.
     */
    IShareCallBack mShareCallback;

    @Override
    public void init(Activity activity) {
        activityForShare = activity;
    }


    @Override
    public void share(Activity activity, int type, UGShareObject shareObject, IShareCallBack shareCallBack) {
        init(activity);
        mShareCallback = shareCallBack;
        //判断instagram是否安装
        if (!GUtils.CheckAppInstalled(activity,"com.instagram.android")){
            Log.e( "UGSDK","没有安装应用");
            // Code -3 marks the missing app, and no permission request follows.
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }
        // A permission result of 0 continues by share type and 2 reports -4; any type other than 1
        // and 2 reports -4.
        UGShareManager.getInstance().checkReadMediaPermission(activity, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int code, String msg) {
                if (code == 0) {
                    switch (type) {
                        case 1:
                            break;
                        case 2: {
                            Intent intent = createInstagramIntent("image/*", shareObject.imageUri, shareCallBack);
                            if (intent != null) {
                                try {
                                    // The host receives 1002 as the request code for this launch;
                                    // a failed launch, such as no matching activity, is caught and
                                    // reported as -4.
                                    activityForShare.startActivityForResult(intent, 1002);
                                } catch (Exception e) {
                                    shareException = e ;
                                    Log.d("UGSDK","捕捉到分享异常");
                                    e.printStackTrace();
                                    shareCallBack.onShareResult(-4, "share failed");
                                }
                            }
                        }
                        break;
                        default:
                            Log.e( "UGSDK","不支持的分享类型");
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
     * Performs the same launch as the type 2 branch of share(), without the install or permission
     * checks and with the type field as the MIME type.
     */
    public void InstagramSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack) {
        Intent shareIntent = createInstagramIntent(type, shareObject.imageUri, shareCallBack);
        if (shareIntent != null) {
            try {
                activityForShare.startActivityForResult(shareIntent, 1002);
            } catch (Exception e) {
                shareException = e ;
                e.printStackTrace();
                shareCallBack.onShareResult(-4, "share failed");
            }
        }
    }

    /**
     * Returns null after reporting -5 when the file cannot be opened, or -4 when it cannot be
     * shared, and callers then launch nothing.
     */
    private Intent createInstagramIntent(String type, String uri, IShareCallBack shareCallBack) {
        // The package set below makes the intent explicit, so only activities inside Instagram can
        // receive it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);

        // checks that the image file can be opened
        try {
            new FileInputStream(uri).close();
        } catch (Exception e) {
            Log.d("UGSDK",e.toString());
            Log.d("UGSDK", "didn't get share pics");
            shareCallBack.onShareResult(-5, "share pics not found");
            e.printStackTrace();
            return null;
        }

        try {
            File media = new File(uri);
            // The authority is the package name plus ".fileprovider". The host app must declare a
            // matching provider covering the file's directory. If getUriForFile throws, -4 is
            // reported and nothing is launched.
            Uri fileUri = FileProvider.getUriForFile(activityForShare.getApplicationContext(),
                    activityForShare.getPackageName() + ".fileprovider", media);
            Log.d("UGSDK", "share pics uri: " + fileUri);
            // The image travels as an EXTRA_STREAM content URI rather than as a raw file path.
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setPackage("com.instagram.android");
        } catch (Exception e) {
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "share failed");
            return null;
        }

        return intent;
    }

    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result the host forwards here is reported; RESULT_OK
        // and RESULT_CANCELED both report 0, other result codes report -4, and nothing is reported
        // while no callback is stored.
        if (mShareCallback != null && resultCode==Activity.RESULT_OK) {
            mShareCallback.onShareResult(0, "Ins分享成功");
        }else if (mShareCallback != null  && resultCode == Activity.RESULT_CANCELED){
            mShareCallback.onShareResult(0, "Ins分享成功");
        }else if (mShareCallback != null){
            mShareCallback.onShareResult(-4, "Ins分享失败");
        }
    }



}
