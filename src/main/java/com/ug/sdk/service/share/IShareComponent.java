/*
 * Contract each share platform implements: set up with an activity, share content of a given type
 * with a result callback, and receive activity results that the share manager forwards.
 */
package com.ug.sdk.service.share;

import android.app.Activity;
import android.content.Intent;

import com.ug.sdk.data.UGShareObject;

/**
 * 定义分享组件应有的方法
 */
public interface IShareComponent {

    void init(Activity activity);

    /**
     * 在Activity中回调出来
     */
    void onActivityResultForShare(int requestCode, int resultCode, Intent intent);

    /**
     * 分享
     */
    void share(Activity activity, int type, UGShareObject shareObject, IShareCallBack callback);
}
