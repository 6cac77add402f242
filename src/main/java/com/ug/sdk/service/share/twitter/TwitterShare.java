/*
 * Shares a local image file to the package com.twitter.android through an ACTION_SEND intent that
 * carries a FileProvider content URI. share() checks that the package is installed and asks
 * UGShareManager for media-read permission. For type 2 it builds the intent with
 * createTwitterIntent and launches it inline with request code 1001. TwitterSharePicture does the
 * same build and launch for direct callers, using the type field. activityForShare and
 * mShareCallback, set in share(), are read by the intent builder and by onActivityResultForShare.
 * Callback codes are -3 not installed, -5 unreadable file, -4 failure, denial or unsupported type,
 * and 0 from the activity result.
 */
package com.ug.sdk.service.share.twitter;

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

public class TwitterShare implements IShareComponent {

    /**
     * Set by init(), which share() calls first; createTwitterIntent needs it for the FileProvider
     * context and package name.
     */
    Activity activityForShare;
    /**
     * Holds the callback of the latest share(), kept for onActivityResultForShare.
     */
    IShareCallBack mShareCallback;
    String type="image/*";
    Exception shareException = null;


    @Override
    public void init(Activity activityForShare) {
        this.activityForShare=activityForShare;;
    }

    @Override
    public void share(Activity act, int type, UGShareObject shareObject, final IShareCallBack shareCallBack) {
        init(act);
        mShareCallback=shareCallBack;
        if (!GUtils.CheckAppInstalled(act, "com.twitter.android")) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }

        UGShareManager.getInstance().checkReadMediaPermission(act, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int actionResult, String msg) {
                // 0 means permission was granted; 2 reports -4; other values produce no result
                // here.
                if (actionResult == 0) {
                    switch (type) {
                        // Type 1 returns without a share or a callback result; only type 2
                        // (picture) is supported.
                        case 1:
                            break;
                        case 2:
                            // A null intent means createTwitterIntent already reported -5 or -4,
                            // so nothing more is sent.
                            Intent intent = createTwitterIntent("image/*", shareObject.imageUri, shareCallBack);
                            if (intent != null) {
                                try {
                                    // A launch failure is caught, stored in shareException and
                                    // reported as -4.
                                    activityForShare.startActivityForResult(intent, 1001);
                                } catch (Exception e) {
                                    shareException = e;
                                    Log.d("UGSDK", "捕捉到分享异常");
                                    e.printStackTrace();
                                    shareCallBack.onShareResult(-4, "share failed");
                                }
                            }
                            break;
                        default:
                            Log.e("UGSDK", "不支持的分享类型");
                            // Unlike type 1, an unknown type is reported to the caller.
                            shareCallBack.onShareResult(-4,"unsupported share type.");

                    }

                } else if( actionResult == 2 ) {
                    Log.d("UGSDK", "分享存储授权回调");
                    shareCallBack.onShareResult(-4, "用户拒绝授权");
                }

            }
        });
    }

    /**
     * Twitter SharePicture
     */
    public void TwitterSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack){

        // Requires activityForShare to have been set by init() or share() beforehand.
        Intent intent = createTwitterIntent(type, shareObject.imageUri, shareCallBack);
        if(intent!=null) {
            try {
                activityForShare.startActivityForResult(intent, 1001);
            }catch (Exception e){
                shareException=e;
                e.printStackTrace();
                shareCallBack.onShareResult(-4, "share failed");
            }
        }
    }

    private Intent createTwitterIntent(String type, String localPath, IShareCallBack shareCallBack){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

        shareIntent.setType(type);

        // The empty try-with-resources opens and closes the file only to confirm it is readable; a
        // missing file or a null path ends with -5.
        try (FileInputStream fis = new FileInputStream(localPath)) {
            // only checks that the file can be opened
        } catch (Exception e) {
            Log.d("UGSDK", e.toString());
            Log.d("UGSDK", "didn't get share pics");
            shareCallBack.onShareResult(-5, "share pics not found");
            e.printStackTrace();
            return null;
        }
        try{

            File shareFile = new File(localPath);
            // A file outside the provider's configured paths makes getUriForFile throw, which is
            // reported below as -4.
            Uri contentUri = FileProvider.getUriForFile(activityForShare.getApplicationContext(), activityForShare.getPackageName()+ ".fileprovider", shareFile);
            Log.d("UGSDK", "share pics uri: "+contentUri);

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            //Only use Android Twitter
            shareIntent.setPackage("com.twitter.android");

        }catch(Exception e) {
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "share failed");
            return null;
        }

        return shareIntent;

    }

    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data){
        // requestCode is not checked; RESULT_OK and RESULT_CANCELED both report 0, any other code
        // reports -4, and nothing is sent while mShareCallback is null.
        if(mShareCallback != null && resultCode == Activity.RESULT_OK){
            mShareCallback.onShareResult(0, "推特分享成功");
        }else if(mShareCallback != null && resultCode == Activity.RESULT_CANCELED){
            mShareCallback.onShareResult(0, "推特分享成功");
        }else if(mShareCallback != null){
            mShareCallback.onShareResult(-4, "推特分享失败");
        }
    }
}
