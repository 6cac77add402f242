/*
 * Shares a local image or video file to the com.whatsapp package through an ACTION_SEND intent
 * that carries a FileProvider content URI. share() confirms the package is installed and requests
 * media-read permission from UGShareManager. It then dispatches type 2 to WhatsappSharePicture and
 * type 4 to WhatsappShareVideo, and both build the intent in createWhatsAppIntent and launch it
 * with request code 1006. A launch exception is parked in shareException and turned into -4 by
 * share() once the dispatch returns. onActivityResultForShare later reports the activity outcome
 * to mShareCallback, the callback saved by the latest share().
 */
package com.ug.sdk.service.share.whatsapp;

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

public class WhatsappShare implements IShareComponent {
    String WHATSAPP_PACKAGE = "com.whatsapp";
    Activity activityForShare;
    IShareCallBack mShareCallback;
    String type_image = "image/*";
    String type_video = "video/mp4";
    /**
     * Only share() reads and clears this field; a direct call to the picture or video method
     * leaves a launch failure here, to be reported by the next share() whose permission is
     * granted.
     */
    Exception shareException = null;

    @Override
    public void init(Activity app) {
        activityForShare=app;
    }

    @Override
    public void share(Activity act, int type, UGShareObject shareObject, final IShareCallBack shareCallBack) {
        // Sets activityForShare, which createWhatsAppIntent and both launch methods depend on.
        init(act);
        mShareCallback=shareCallBack;
        if (!GUtils.CheckAppInstalled(act, WHATSAPP_PACKAGE)) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }

        UGShareManager.getInstance().checkReadMediaPermission(act, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int actionResult, String msg) {
                // Any actionResult other than 0 or 2 gets no callback from this code.
                if (actionResult == 0) {
                    switch (type) {
                        // Type 1 does nothing and reports nothing; unknown types are only logged.
                        case 1:
                            break;
                        case 2:
                            WhatsappSharePicture(shareObject, shareCallBack);
                            break;
                        case 4:
                            WhatsappShareVideo(shareObject, shareCallBack);
                            break;
                        default:
                            Log.e("UGSDK", "不支持的分享类型");
                    }

                    // This is reached after the synchronous dispatch, so a failure stored by
                    // either launch method is visible now; clearing it keeps it from being
                    // reported twice.
                    if(shareException!=null) {
                        shareCallBack.onShareResult(-4, "分享失败");
                        shareException=null;
                    }
                } else if( actionResult == 2 ) {
                    Log.d("UGSDK", "分享存储授权回调");
                    shareCallBack.onShareResult(-4, "用户拒绝授权");
                }

            }
        });

    }

    /**
     * WhatsappApp SharePicture
     */
    public void WhatsappSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack){

        Intent intent = createWhatsAppIntent(type_image, shareObject.imageUri,shareCallBack);
        if(intent!=null) {
            try {
                activityForShare.startActivityForResult(intent, 1006);
            }catch (Exception e){
                shareException=e;
                e.printStackTrace();
            }
        }

    }

    /**
     * WhatsappApp Share Video
     */
    public void WhatsappShareVideo(UGShareObject shareObject, IShareCallBack shareCallBack){

        // videoUrl is treated as a local file path, checked and converted exactly like imageUri.
        Intent intent = createWhatsAppIntent(type_video, shareObject.videoUrl,shareCallBack);
        if(intent!=null) {
            try {
                activityForShare.startActivityForResult(intent, 1006);

            }catch (Exception e){
                shareException=e;
                e.printStackTrace();
            }
        }
    }

    private Intent createWhatsAppIntent(String type,String localPath,IShareCallBack shareCallBack){

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType(type);

        // The file is opened only to prove it exists and is readable; a missing file or a null
        // path ends with -5 and a null intent.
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
            // The authority is the app's package name plus ".fileprovider"; getUriForFile throws
            // for a file outside that provider's paths, which is reported as -4.
            Uri contentUri = FileProvider.getUriForFile(activityForShare.getApplicationContext(), activityForShare.getPackageName()+ ".fileprovider", shareFile);
            Log.d("UGSDK", "share pics uri: "+contentUri);

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            // Restricts the intent so only activities in this single package can receive it.
            shareIntent.setPackage(WHATSAPP_PACKAGE);

        }catch(Exception e) {
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "share failed");
            return null;
        }

        return shareIntent;
    }

    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data){
        if (mShareCallback != null) {
            // requestCode is ignored; a cancelled activity counts as success (0), and any result
            // other than RESULT_OK or RESULT_CANCELED counts as -4.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                mShareCallback.onShareResult(0, "Whatsapp分享成功");
             } else {
                    mShareCallback.onShareResult(-4, "Whatsapp分享失败");
             }

        }
    }


}
