/*
 * Contract that each third-party binding component implements: setup, starting a bind or unbind,
 * and receiving forwarded activity results.
 */
package com.ug.sdk.service.binding;

import android.app.Activity;
import android.content.Intent;

public interface IBindingComponent {
    void binding(Activity activity);
    void unbinding(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void init(Activity activity);
}
