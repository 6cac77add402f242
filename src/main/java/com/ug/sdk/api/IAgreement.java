/*
 * Callback interface whose single method, onAgreement, takes no arguments and returns nothing.
 */
package com.ug.sdk.api;

public interface IAgreement {

    public void onAgreement();

}
