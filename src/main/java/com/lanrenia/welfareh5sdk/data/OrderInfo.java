/*
 * The order that the game passes to pay. cPOrderID comes back in the cancel, failure and success
 * pay callbacks, and payChannel is sent to order creation as a string. price, amount, count and
 * exchangeRate are plain ints, so any the game never sets read as 0.
 */
package com.lanrenia.welfareh5sdk.data;

public class OrderInfo {
    /**
     * The game's own order id, passed back unchanged in every pay notifier call.
     */
    private String cPOrderID;
    private String productID;
    private String productName;
    private String productDesc;
    private String itemTypes;
    private String extrasParams;
    private String currencyCode;
    private int price;
    private int amount;
    private int count;
    private int exchangeRate;
    /**
     * An int channel number; createOrder sends it through String.valueOf, so 3 goes out as "3".
     */
    private int payChannel;

    public String getcPOrderID() {
        return cPOrderID;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public int getAmount() {
        return amount;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setcPOrderID(String cPOrderID) {
        this.cPOrderID = cPOrderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setItemTypes(String itemTypes) {
        this.itemTypes = itemTypes;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }
}
