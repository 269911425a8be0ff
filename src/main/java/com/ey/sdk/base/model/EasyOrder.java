/*
 * Mutable bean with no validation: each getter returns exactly what its setter last stored. Fields
 * never set keep Java defaults, so strings read null, state false, code 0 and price 0.0.
 */
package com.ey.sdk.base.model;

/**
 * One purchase: what the app asked for and what the pay plug-in answered.
 */
public class EasyOrder {
    private String productID;
    private String cpOrderID;
    private String chOrderID;
    /**
     * The order's success flag. Its getter is named isState, as boolean bean accessors are, and
     * the flag stays false until set.
     */
    private boolean state;
    private String productType;
    private int code;
    private String msg;
    private String currency;
    /**
     * Held as a double, so the amount carries binary floating-point rounding. The currency is a
     * separate string, and nothing here relates the two.
     */
    private double price;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getChOrderID() {
        return chOrderID;
    }

    public void setChOrderID(String chOrderID) {
        this.chOrderID = chOrderID;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
