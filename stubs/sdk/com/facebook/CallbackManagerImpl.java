// Stand-in for the Facebook SDK's CallbackManager implementation: keeps one result callback per
// request code. LoginManager registers under LoginManager.LOGIN_REQUEST_CODE; the share stand-in
// registers its own request code the same way through registerCallback(int, Callback).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** Receives the activity result for the request code it was registered under. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    CallbackManagerImpl() {
    }

    /** Registers (or replaces) the callback for one request code. */
    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
