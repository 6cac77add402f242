/*
 * Shares a local image or video file to one of two target app packages through an ACTION_SEND
 * intent that carries a FileProvider content URI. share() checks that either package is installed,
 * asks UGShareManager for media-read permission, then dispatches by type to TikTokSharePicture or
 * TikTokShareVideo. Those methods build the intent with createTikTokIntent and launch it with
 * request code 1008. activityForShare and mShareCallback, set by share(), are read by these later
 * steps and by onActivityResultForShare. Outcomes reach the callback as codes: -3 not installed,
 * -5 unreadable file, -4 failure or denial, and 0 from the activity result.
 */
package com.ug.sdk.service.share.tiktok;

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

public class TikTokShare implements IShareComponent {
    String TIKTOK_M_PACKAGE = "com.zhiliaoapp.musically";
    String TIKTOK_T_PACKAGE = "com.ss.android.ugc.trill";
    Activity activityForShare;
    IShareCallBack mShareCallback;
    String type_image = "image/*";
    String type_video = "video/mp4";
    /**
     * Set when a launch throws; the permission callback in share() reports it as -4 after the
     * switch and resets it to null.
     */
    Exception shareException = null;

    @Override
    public void init(Activity app) {
        activityForShare=app;
    }

    @Override
    public void share(Activity act, int type, UGShareObject shareObject, final IShareCallBack shareCallBack) {
        // Must come first, because createTikTokIntent and the launch both use activityForShare.
        init(act);
        mShareCallback=shareCallBack;
        // either TikTok package is enough, see createTikTokIntent
        if (!GUtils.CheckAppInstalled(act, TIKTOK_M_PACKAGE)&&!GUtils.CheckAppInstalled(act, TIKTOK_T_PACKAGE)) {
            Log.e("UGSDK", "没有安装应用");
            shareCallBack.onShareResult(-3, "没有安装指定应用");
            return;
        }

        // Dispatch happens only inside this callback: 0 proceeds, 2 reports -4, and any other
        // value gets no result from this code.
        UGShareManager.getInstance().checkReadMediaPermission(act, type, new IRequestPermissionCallBack() {
            @Override
            public void onRequestResult(int actionResult, String msg) {
                if (actionResult == 0) {
                    switch (type) {
                        // Type 1 shares nothing and reports nothing; 2 is a picture, 4 is a video,
                        // and other types are only logged.
                        case 1:
                            break;
                        case 2:
                            TikTokSharePicture(shareObject, shareCallBack);
                            break;
                        case 4:
                            TikTokShareVideo(shareObject, shareCallBack);
                            break;
                        default:
                            Log.e("UGSDK", "不支持的分享类型");
                    }

                    // The share methods above run synchronously, so any launch exception is
                    // already stored when this check runs.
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
     * TikTok SharePicture
     */
    public void TikTokSharePicture(UGShareObject shareObject, IShareCallBack shareCallBack){

        // A null intent has already been reported as -5 or -4 by createTikTokIntent.
        Intent intent = createTikTokIntent(type_image, shareObject.imageUri, shareCallBack);
        if(intent != null) {
            try {
                activityForShare.startActivityForResult(intent, 1008);
            }catch (Exception e){
                shareException=e;
                e.printStackTrace();
                Log.d("UGSDK", "捕捉到分享异常");
            }
        }
    }

    /**
     * TikTok Share Video
     */
    public void TikTokShareVideo(UGShareObject shareObject, IShareCallBack shareCallBack){

        Intent intent = createTikTokIntent(type_video, shareObject.videoUrl, shareCallBack);
        if(intent!=null) {
            try {
                activityForShare.startActivityForResult(intent, 1008);

            }catch (Exception e){
                shareException=e;
                e.printStackTrace();
                Log.d("UGSDK", "捕捉到分享异常");
            }
        }
    }

    private Intent createTikTokIntent(String type,String localPath,IShareCallBack shareCallBack){

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType(type);

        // Opening the path proves the file exists and is readable; a missing file or a null path
        // throws and ends with -5.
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
            // The authority is the host package name plus ".fileprovider", so com.example.game
            // becomes com.example.game.fileprovider; a file outside that provider's paths makes
            // this throw, which is caught below as -4.
            Uri contentUri = FileProvider.getUriForFile(activityForShare.getApplicationContext(), activityForShare.getPackageName()+ ".fileprovider", shareFile);
            Log.d("UGSDK", "share pics uri: "+contentUri);

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            // The M package wins when both are installed; if neither is found now, no package is
            // set and the intent stays implicit.
            if(GUtils.CheckAppInstalled(activityForShare,TIKTOK_M_PACKAGE)){
                shareIntent.setPackage(TIKTOK_M_PACKAGE);
            }else if(GUtils.CheckAppInstalled(activityForShare, TIKTOK_T_PACKAGE)){
                shareIntent.setPackage(TIKTOK_T_PACKAGE);
            }

        }catch(Exception e) {
            e.printStackTrace();
            shareCallBack.onShareResult(-4, "share failed");
            return null;
        }

        return shareIntent;
    }


    @Override
    public void onActivityResultForShare(int requestCode, int resultCode, Intent data){
        // requestCode is ignored, so only this component's results should be routed here; nothing
        // is reported before share() has set the callback.
        if (mShareCallback != null){
            // RESULT_CANCELED counts as success (0) just like RESULT_OK; any other code gives -4.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                mShareCallback.onShareResult(0, "Whatsapp分享成功");
            } else {
                mShareCallback.onShareResult(-4, "Whatsapp分享失败");
            }

        }
    }








}
