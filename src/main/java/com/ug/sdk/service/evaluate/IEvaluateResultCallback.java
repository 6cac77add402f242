/*
 * Receives an evaluation result as a numeric code and a message.
 */
package com.ug.sdk.service.evaluate;

public interface IEvaluateResultCallback {
    void onEvaluateResult(int msgId, String msg);
}
