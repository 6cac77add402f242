/*
 * Holds the server's answer to an order request, filled through setters. Only orderID and
 * realProductID can be read back here; the other fields have setters only.
 */
package com.ug.sdk.data;

/**
 * The server's answer to an order request.
 */
public class UGOrderResult {

    private String orderID;
    private String productID;
    private String realProductID;
    private String transactionUrl;
    /**
     * False until setSandBox is called.
     */
    private boolean sandBox;
    private String authCode;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }

    public void setTransactionUrl(String transactionUrl) {
        this.transactionUrl = transactionUrl;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
