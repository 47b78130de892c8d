/*
 * The server reply to order creation, read-only: the order id and the pay page URL.
 */
package com.lanrenia.welfareh5sdk.data;

public class CreateOrderResult {
    private String order_id;
    private String pay_url;

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_url() {
        return pay_url;
    }
}
