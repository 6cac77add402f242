// Stand-in for the Adjust Android SDK v4 (com.adjust.sdk.OnDeviceIdsRead): answer of Adjust.getGoogleAdId.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
