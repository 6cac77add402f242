// Stand-in for Snap Creative Kit (com.snap.creativekit.SnapCreative): entry points for the media factory
// and the send API.
package com.snap.creativekit;

import android.content.Context;

import com.snap.creativekit.api.SnapCreativeKitApi;
import com.snap.creativekit.media.SnapMediaFactory;

public class SnapCreative {
    private SnapCreative() {
    }

    public static SnapMediaFactory getMediaFactory(Context context) {
        return new SnapMediaFactory();
    }

    public static SnapCreativeKitApi getApi(Context context) {
        return new SnapCreativeKitApi(context);
    }
}
