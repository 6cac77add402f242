package com.ug.sdk.data;

/**
 * Result of an order check; checkState holds a Constants.OrderCheckResult value.
 */
public class UGOrderCompleteResult {

    private int checkState;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
