/*
 * Phone login component whose init and onActivityResult do nothing. login fetches a temporary UID
 * for the activity and logs it with a fixed code, and sends nothing to UGLoginManager. logout only
 * logs a warning. verify shows the activity's loading indicator and passes a stream token and the
 * device ID to UserApi.phoneSMSlogin.
 */
package com.ug.sdk.service.login.phone;

import android.app.Activity;
import android.content.Intent;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.GUtils;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.ILoginComponent;
import com.ug.sdk.ui.base.BaseFragmentActivity;

/**
 * @ClassName PhoneLogin
 * @Describe 手机登录
 */
public class PhoneLogin implements ILoginComponent {

    /**
     * @param requestCode 允许通过的请求码
     * @param resultCode resultCode available {@link Activity#RESULT_OK}
     * @param intent 回调的参数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * 调用SDK的activity启动时调用该函数
     */
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void login(Activity activity) {
        try{
            // Any exception here, including one from GUtils.getTempUID, is caught and dropped with
            // no callback.
            String uid = GUtils.getTempUID(activity);
            String code = "000000";

            Log.d("UGSDK", "phone uid:" + uid + "code:" + code);
        }catch (Exception ex){

        }
    }

    /**
     * phone登录不支持登出
     */
    @Override
    public void logout(Activity activity) {
        // No logout exists for this login type, so the call only logs a warning.
        Log.w("UGSDK", "PhoneLogin doesn't support logout");
    }

    /**
     * 手机登录调用后台接口
     */
    private void verify(final BaseFragmentActivity activity, String streamToken){
        activity.showLoading();
        // The second argument is passed as null; the device ID comes from DeviceUtils.
        UserApi.phoneSMSlogin(streamToken, null, DeviceUtils.getDeviceID(activity), new IApiListener<UGUser>() {
            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onSuccess(UGUser ugUser) {

            }
        });
    }
}
