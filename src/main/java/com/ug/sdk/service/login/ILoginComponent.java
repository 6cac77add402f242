/*
 * Operations UGLoginManager calls on each registered login provider, including forwarding activity
 * results to it.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Intent;

public interface ILoginComponent {
    void login(Activity _context);

    void logout( Activity _context);

    void init(Activity _context);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
