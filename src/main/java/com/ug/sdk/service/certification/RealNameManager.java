/*
 * A lazily created singleton that sends a name and ID card number for the logged-in user to
 * UserApi.CheckRealName and passes the answer to the caller's callback. The callback is kept in a
 * shared field, so a second CheckRealName call before the first answer arrives sends both results
 * to the newer callback. A logged-in user is required, since getUid is called on it directly.
 */
package com.ug.sdk.service.certification;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;

public class RealNameManager{
    private static RealNameManager instance;

    private ICheckRealNameCallback _realNamecallback ;
    public static RealNameManager getInstance(){
        if (instance == null){
            instance = new RealNameManager();
        }
        return instance;
    }

    public void CheckRealName(String name,String idCard,ICheckRealNameCallback real) {
        _realNamecallback = real;
        UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
        UserApi.CheckRealName(loginedUser.getUid(), name, idCard, new IApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                _realNamecallback.onRealNameSuccess(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                _realNamecallback.onRealNameFailed(code,msg);
            }
        });
    }


}
