/*
 * Callback that receives a certification result as an integer flag and a message.
 */
package com.ug.sdk.service.certification;

/**
 * UG实名认证结果回调接口
 */
public interface ICertificationListener {
    void onCertificationResult(int flag,String message);
}
