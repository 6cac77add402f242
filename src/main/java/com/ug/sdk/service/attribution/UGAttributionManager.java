/*
 * Declares an empty attribution manager with no state and a no-argument constructor that does
 * nothing.
 */
package com.ug.sdk.service.attribution;

public class UGAttributionManager {

    public UGAttributionManager() {

    }

}
