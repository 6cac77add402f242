// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog, for photo content.
// show() saves the photos to the app's cache, hands them to the Facebook app (package com.facebook.katana)
// through the app's FileProvider (authority: package name + ".fileprovider") in an ACTION_SEND /
// ACTION_SEND_MULTIPLE intent, and starts it for result with Facebook's share request code 64207.
// Whatever the device or a test hands back to the activity's onActivityResult reaches the callback
// registered on the CallbackManager:
//   an EXTRA_ERROR extra (any result code) -> onError;
//   RESULT_OK -> onSuccess;
//   any other result (RESULT_CANCELED) -> onCancel.
// A share that cannot be handed over (no bitmap, file or FileProvider error, no Facebook activity) goes to
// onError at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private static final String TAG = "ShareDialog";

    public static final int SHARE_REQUEST_CODE = 64207;
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /** Result extra. */
    public static final String EXTRA_ERROR = "error";

    // canShow is static: it looks at the device through the context of the last dialog created.
    private static volatile Context appContext;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE,
                (resultCode, data) -> onShareResult(resultCode, data, callback));
    }

    // Photos can only be shared through the Facebook app, so it must be installed.
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        Context context = appContext;
        if (context == null || !SharePhotoContent.class.isAssignableFrom(contentType)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content) {
        if (!(content instanceof SharePhotoContent)) {
            fail("Unsupported share content: " + content);
            return;
        }
        List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
        if (photos.isEmpty()) {
            fail("SharePhotoContent holds no photo");
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            File dir = new File(activity.getCacheDir(), "facebook_share");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            for (SharePhoto photo : photos) {
                if (photo.getBitmap() == null) {
                    fail("SharePhoto has no Bitmap");
                    return;
                }
                File file = File.createTempFile("photo", ".png", dir);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    photo.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            }
        } catch (IOException | IllegalArgumentException e) {
            fail("Cannot hand the photos to Facebook: " + e);
            return;
        }

        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/*");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("The Facebook app cannot take the share: " + e.getMessage());
        }
    }

    private void fail(String message) {
        Log.e(TAG, message);
        if (callback != null) {
            callback.onError(new FacebookException(message));
        }
    }

    private static boolean onShareResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onCancel();
        }
        return true;
    }
}
