/*
 * Shares a picture or video to Snapchat through the Creative Kit and reports the outcome to the
 * caller's IShareCallBack: 0 for success, -3 when Snapchat is not installed, and -4 for a rejected
 * file, a failed send or denied permission. share sets up the kit, checks that Snapchat is
 * installed and that media permission is granted, then picks the picture or video helper by type.
 * A helper that rejects the media file sets shareException, and share reads that field right after
 * the switch. The helpers must therefore fail synchronously for the check to see the error, while
 * send results arrive later through the kit's completion callback.
 */
package com.ug.sdk.service.share.snapchat;

import android.app.Activity;
import android.content.Intent;

import com.snap.corekit.SnapKit;
import com.snap.creativekit.SnapCreative;
import com.snap.creativekit.api.SnapCreativeKitApi;
import com.snap.creativekit.api.SnapCreativeKitCompletionCallback;
import com.snap.creativekit.api.SnapCreativeKitSendError;
import com.snap.creativekit.exceptions.SnapMediaSizeException;
import com.snap.creativekit.exceptions.SnapVideoLengthException;
import com.snap.creativekit.media.SnapMediaFactory;
import com.snap.creativekit.media.SnapPhotoFile;
import com.snap.creativekit.media.SnapVideoFile;
import com.snap.creativekit.models.SnapPhotoContent;
import com.snap.creativekit.models.SnapVideoContent;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.data.UGShareObject;
import com.ug.sdk.service.permission.IRequestPermissionCallBack;
import com.ug.sdk.service.share.IShareCallBack;
import com.ug.sdk.service.share.IShareComponent;
import com.ug.sdk.service.share.UGShareManager;

import java.io.File;

public class SnapchatShare implements IShareComponent {

	IShareCallBack mShareCallback;
	Activity activityForShare;
	String type = "image/*";
	/**
	 * Set by a helper when the media file is rejected, and cleared once share has reported it, so
	 * a later share does not report a stale failure.
	 */
	Exception shareException = null;

	@Override
	public void init(Activity activity) {
		activityForShare = activity;
		SnapKit.initSDK(activityForShare);
	}

	@Override
	public void share(final Activity activity, final int type, final UGShareObject shareObject, final IShareCallBack shareCallBack) {
		// Must run first, because the helpers build their media factory from activityForShare,
		// which init sets.
		init(activity);
		mShareCallback = shareCallBack;
		//是否安装snapchat
		if(!GUtils.CheckAppInstalled(activity,"com.snapchat.android")){
			com.ug.sdk.common.log.Log.e("UGSDK", "没有安装应用");
			shareCallBack.onShareResult(-3,"没有安装指定应用");
			return;
		}

		//获取照片，视频权限
		UGShareManager.getInstance().checkReadMediaPermission(activity, type, new IRequestPermissionCallBack() {
			@Override
			public void onRequestResult(int ret, String msg) {
				// Only results 0 and 2 reach the callback; any other permission result ends the
				// share without reporting anything.
				if (ret == 0) {//权限获取成功
					// Type 1 and unknown types leave shareException unset, so the caller gets no
					// result for them.
					switch (type){
						case 1:
							//不处理
							break;
						case 2://图片
							//分享单张图片
							SnapchatPictureShare(activity, shareObject, shareCallBack);
							break;
						case 4://视频
							//分享视频
							SnapchatVideoShare(activity, shareObject, shareCallBack);
							break;
						default:
							com.ug.sdk.common.log.Log.e("UGSDK", "不支持的分享类型");
							break;
					}
					if(shareException != null){
						shareCallBack.onShareResult(-4, "分享失败");
						shareException = null;
					}
				} else if (ret == 2) {
					com.ug.sdk.common.log.Log.d("UGSDK", "分享存储授权回调");
					shareCallBack.onShareResult(-4, "用户拒绝授权");
				}
			}
		});
	}

	private  void SnapchatPictureShare(Activity activity, final UGShareObject object, final IShareCallBack shareCallBack){
		SnapMediaFactory snapMediaFactory = SnapCreative.getMediaFactory(activityForShare);
		SnapCreativeKitApi api = SnapCreative.getApi(activity);
		SnapPhotoFile snapPhotoFile = null;
		try {
			// imageUri is used as a plain file path; a file the kit rejects for size throws here,
			// and the stored exception becomes -4 in share.
			snapPhotoFile = snapMediaFactory.getSnapPhotoFromFile(new File(object.imageUri));
		} catch (SnapMediaSizeException e) {
			shareException = e;
			return;
		}
		try {
			api.sendWithCompletionHandler(new SnapPhotoContent(snapPhotoFile), new SnapCreativeKitCompletionCallback() {
				@Override
				public void onSendSuccess() {
					shareCallBack.onShareResult(0, "分享成功");
				}

				@Override
				public void onSendFailed(SnapCreativeKitSendError snapCreativeKitSendError) {
					shareCallBack.onShareResult(-4, "分享失败");
				}
			});
		}catch (Exception e){
			// An error thrown while sending is only logged, so the callback gets no result in this
			// case.
			Log.e("snapchat", e.toString());
		}
	}

	private void SnapchatVideoShare(Activity activity, final UGShareObject object, final IShareCallBack shareCallBack){
		SnapMediaFactory snapMediaFactory = SnapCreative.getMediaFactory(activityForShare);
		SnapCreativeKitApi api = SnapCreative.getApi(activity);
		SnapVideoFile snapVideoFile = null;
		try {
			// Works like the picture path, except that a video can also be rejected for its
			// length.
			snapVideoFile = snapMediaFactory.getSnapVideoFromFile(new File(object.videoUrl));
		} catch (SnapMediaSizeException | SnapVideoLengthException e) {
			shareException = e;
			return;
		}
		try {
			api.sendWithCompletionHandler(new SnapVideoContent(snapVideoFile), new SnapCreativeKitCompletionCallback() {
				@Override
				public void onSendSuccess() {
					shareCallBack.onShareResult(0, "分享成功");
				}

				@Override
				public void onSendFailed(SnapCreativeKitSendError snapCreativeKitSendError) {
					shareCallBack.onShareResult(-4, "分享失败");
				}
			});
		}catch (Exception e){
			Log.d("snapchat", e.toString());
		}
	}

	/**
	 * Snapchat results arrive through the completion callbacks, so this method only logs the
	 * codes.
	 */
	@Override
	public void onActivityResultForShare(int requestCode, int resultCode, Intent data){
		Log.d("snapchatShare", "requestCode" + requestCode + "resultCode" + resultCode);
	}
}
