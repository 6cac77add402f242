/*
 * Mutable bean for one order: product, price, currency, server and role fields are filled through
 * setters, and the server's answer can be attached as a UGOrderResult. No setter checks, trims or
 * converts its value, so the object holds exactly what the caller gave.
 */
package com.ug.sdk.data;

/**
 * An order as the game submits it. price is in hundredths of the currency unit (1999 = 19.99).
 */
public class UGOrder {

    private String productID;
    private String productName;
    private String productDesc;
    /**
     * Boxed Integer, so it stays null until setPrice is called, and unboxing it to an int while
     * null throws a NullPointerException.
     */
    private Integer price;
    private String currency;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String payNotifyUrl;
    private String cpOrderID;
    private String extra;
    private String vip;
    /**
     * Primitive int, so an unset pay type reads as 0 rather than null.
     */
    private int payType;
    // Nothing sets these, so both stay 0: the Google product type is then in-app (1 would be a
    // subscription) and orderType is sent as "0".
    private int productType;
    private int orderType;
    /**
     * Null until setOrderResult is called; it then holds the server's answer for this same order.
     */
    private UGOrderResult orderResult;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Integer getPrice() {
        return price;
    }

    /**
     * Accepts null, which clears the price, and has no range check, so zero or negative amounts
     * are stored as given.
     */
    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getProductType() {
        return productType;
    }

    public int getOrderType() {
        return orderType;
    }

    public UGOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(UGOrderResult orderResult) {
        this.orderResult = orderResult;
    }
}
