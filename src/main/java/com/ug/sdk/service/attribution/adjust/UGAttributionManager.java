/*
 * Declares an empty attribution manager in the adjust package with no state and a no-argument
 * constructor that does nothing.
 */
package com.ug.sdk.service.attribution.adjust;

public class UGAttributionManager {

    public UGAttributionManager() {

    }

}
