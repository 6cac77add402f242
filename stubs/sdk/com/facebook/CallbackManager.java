// Stand-in for the Facebook SDK's com.facebook.CallbackManager: the object an activity hands its
// onActivityResult to, so that login (and share) results reach the registered callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when a callback registered for requestCode took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
