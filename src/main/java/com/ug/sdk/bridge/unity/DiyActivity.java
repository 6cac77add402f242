/*
 * Startup screen shown before the Unity activity. It goes full screen and stores landscape init
 * parameters built from the server ID and key in local config. It then runs the language setup,
 * and after that the user-agreement step. Once the user agrees, it opens UGUnityActivity and
 * finishes itself.
 */
package com.ug.sdk.bridge.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ug.sdk.UGPlatform;
import com.ug.sdk.api.IAgreement;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.notchtools.NotchTools;
import com.ug.sdk.common.utils.ScreenUtil;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.service.attribution.adjust.AdjustSDK;

public class DiyActivity  extends Activity {
    private String TAG = "Unity";
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity=this;
        super.onCreate(savedInstanceState);
        ScreenUtil.hideBottomUIMenu(getWindow().getDecorView());
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this, null);
        String serverId = GlobalConfig.getInstance().getLocalConfig("ug.server.ID");
        String serverKey = GlobalConfig.getInstance().getLocalConfig("ug.server.Key");
        // The same ID and key are read again and wrapped in new landscape UGInitParams in
        // getLanguage and in agreementPro.
        GlobalConfig.getInstance().setInitParams(new UGInitParams(serverId, serverKey,Configuration.ORIENTATION_LANDSCAPE));
        // run() is called directly, so this body runs on the current thread inside onCreate and no
        // new thread is started.
        new Runnable() {
            @Override
            public void run() {
                getLanguage();//调用获取接口方法设置多语言环境
                // Called right after getLanguage returns, not from its callback, so it does not
                // wait for a language result that arrives later.
                AdjustSDK.getInstance().getEventList(0, DiyActivity.this);
            }
        }.run();

    }


    //初始化语言设置接口，并跳转到启动页
    private void getLanguage(){
        String serverId = GlobalConfig.getInstance().getLocalConfig("ug.server.ID");
        String serverKey = GlobalConfig.getInstance().getLocalConfig("ug.server.Key");
        // Success and failure both go on to agreementPro, so a failed language lookup never stops
        // startup. The Integer result is ignored.
        UGPlatform.getInstance().getlanguageSetting(this, new UGInitParams(serverId, serverKey,Configuration.ORIENTATION_LANDSCAPE),
                new IApiListener<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        agreementPro();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        agreementPro();
                    }
                });
    }

    private void agreementPro(){
        String serverId = GlobalConfig.getInstance().getLocalConfig("ug.server.ID");
        String serverKey = GlobalConfig.getInstance().getLocalConfig("ug.server.Key");
        UGPlatform.getInstance().agreementPro(this, new UGInitParams(serverId, serverKey, Configuration.ORIENTATION_LANDSCAPE), new IAgreement() {
            @Override
            public void onAgreement() {
                Log.e("UGSDK", "确定同意用户协议");
                Intent intent=new Intent();
                intent.putExtra("DiyActivityName","123");
                intent.setClass(activity, UGUnityActivity.class);
                activity.startActivity(intent);
                // Finishing right after startActivity takes this screen off the back stack, so
                // Back from the game does not return here.
                activity.finish();
            }

        });
    }

}
