// Stand-in for the SDK aggregator's pay request: order id, product name and price in yuan.
package com.synono.sdk;

public class PayParams {

    private String orderID;
    private String productName;
    private int price;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
