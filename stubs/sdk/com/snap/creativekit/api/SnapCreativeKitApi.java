// Stand-in for Snap Creative Kit (com.snap.creativekit.api.SnapCreativeKitApi): sends one media content to
// the Snapchat app (package com.snapchat.android) as an ACTION_SEND intent carrying the file through the
// app's FileProvider (authority: package name + ".fileprovider") and the Snap Kit client id. Success means
// Snapchat was opened with the content. Tests read what was sent with sentContents().
package com.snap.creativekit.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.snap.corekit.SnapKit;
import com.snap.creativekit.models.SnapContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnapCreativeKitApi {
    private static final String TAG = "SnapCreativeKit";
    public static final String SNAPCHAT_PACKAGE = "com.snapchat.android";
    /** Intent extra carrying the Snap Kit client id. */
    public static final String EXTRA_CLIENT_ID = "CLIENT_ID";

    private static final List<SnapContent> sentContents = new CopyOnWriteArrayList<>();

    private final Context context;

    public SnapCreativeKitApi(Context context) {
        this.context = context;
    }

    public void sendWithCompletionHandler(SnapContent content, SnapCreativeKitCompletionCallback callback) {
        try {
            context.getPackageManager().getPackageInfo(SNAPCHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Snapchat is not installed");
            callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_NOT_INSTALLED);
            return;
        }
        if (content.getFile() == null || !content.getFile().isFile()) {
            Log.e(TAG, "media file not found: " + content.getFile());
            callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_CANNOT_SHARE_CONTENT);
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", content.getFile());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "the FileProvider cannot serve " + content.getFile(), e);
            callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_CANNOT_SHARE_CONTENT);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(SNAPCHAT_PACKAGE);
        intent.setType(content.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(EXTRA_CLIENT_ID, SnapKit.getClientId());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Snapchat cannot take the share", e);
            callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_NOT_INSTALLED);
            return;
        }
        sentContents.add(content);
        callback.onSendSuccess();
    }

    /** For tests: the contents handed to Snapchat so far, oldest first. */
    public static List<SnapContent> sentContents() {
        return Collections.unmodifiableList(new ArrayList<>(sentContents));
    }
}
