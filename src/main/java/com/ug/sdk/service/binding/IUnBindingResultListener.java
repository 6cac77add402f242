/*
 * Callback pair that receives the final success or failure of an unbind request.
 */
package com.ug.sdk.service.binding;

import com.ug.sdk.data.UGUser;

public interface IUnBindingResultListener {
    void onUnBindingSuccess(UGUser user);
    void onUnBindingFailed(int type, int errorCode, String msg);
}
