/*
 * Stand-in for the union SDK (com.bh.sdk), which is not part of this project: a product to pay for.
 */
package com.bh.sdk;

public class LTProduct {
    String productId, productName, productDesc, price, coinNum, buyNum, currency, rate, extension;

    public void setProductId(String v) { productId = v; }

    public String getProductId() { return productId; }

    public void setProductName(String v) { productName = v; }

    public void setProductDesc(String v) { productDesc = v; }

    public void setPrice(String v) { price = v; }

    public void setCoinNum(String v) { coinNum = v; }

    public void setBuyNum(String v) { buyNum = v; }

    public void setCurrency(String v) { currency = v; }

    public void setRate(String v) { rate = v; }

    public void setExtension(String v) { extension = v; }
}
