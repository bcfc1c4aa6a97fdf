/*
 * Plain holder for one order's fields, with getters and setters that do no validation. The course
 * page fills in the name, price, quantity and custom data, and the pay reply supplies the order id
 * and callback URL.
 */
package com.ixvevio.pay;

import org.json.JSONObject;

/**
 * One order: what the course page fills in before paying, and the order id and payment page that
 * the pay request sends back.
 */
public class PayInfo {
    private String name;
    private double price;
    private int quantity;
    private int payWay;
    private String notifyUrl;
    private JSONObject customData;
    private String extraKey;
    private String extraValue;
    private String callbackURL;
    private String callbackId;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public int getPay_Way() { return payWay; }
    public String getNotifyUrl() { return notifyUrl; }
    public JSONObject getCustomData() { return customData; }
    public void setCustomData(JSONObject customData) { this.customData = customData; }

    /**
     * Only one extra pair is kept; a second call replaces both the key and the value.
     */
    public void setExtras(String key, String value) {
        this.extraKey = key;
        this.extraValue = value;
    }

    public void setCallbackURL(String url) { this.callbackURL = url; }
    /**
     * The order id the pay request sends back, read through getCallbackOrderID.
     */
    public void setCallbackId(String orderId) { this.callbackId = orderId; }
    public String getCallbackOrderID() { return callbackId; }
}
