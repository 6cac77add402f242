package com.ug.sdk.service.share;

/**
 * 分享回调
 */
public interface IShareCallBack {

    /**
     * 分享结果
     */
    void onShareResult(int status, String error_msg);

}
