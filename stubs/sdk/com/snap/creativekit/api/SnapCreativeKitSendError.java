// Stand-in for Snap Creative Kit (com.snap.creativekit.api.SnapCreativeKitSendError): why a send failed.
package com.snap.creativekit.api;

public enum SnapCreativeKitSendError {
    /** Snapchat is not installed, or has no activity to take the share. */
    SNAPCHAT_NOT_INSTALLED,
    /** The media file is missing or cannot be handed over through the app's FileProvider. */
    SNAPCHAT_CANNOT_SHARE_CONTENT
}
