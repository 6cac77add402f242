// Stand-in for Snap Creative Kit (com.snap.creativekit.api.SnapCreativeKitCompletionCallback): the outcome
// of a send.
package com.snap.creativekit.api;

public interface SnapCreativeKitCompletionCallback {
    void onSendSuccess();

    void onSendFailed(SnapCreativeKitSendError error);
}
