package com.ta2.channel;

/**
 * The order being paid. Ta2Sdk.pay fills it, PayHelper stores the server's order JSON in it, and
 * the pay screen reads it back.
 */
public final class Order {
    private String cpOrder = "";
    private String cpExt = "";
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    private String priceStr = "";
    private float moneyInFen;
    private float moneyInYuan;
    private String sdkOrder = "";

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public void setCpExt(String cpExt) {
        this.cpExt = cpExt;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public void setMoneyInFen(float moneyInFen) {
        this.moneyInFen = moneyInFen;
    }

    public float getMoneyInYuan() {
        return moneyInYuan;
    }

    public void setMoneyInYuan(float moneyInYuan) {
        this.moneyInYuan = moneyInYuan;
    }

    /**
     * The server's order data as PayHelper stored it (JSON holding order_id).
     */
    public String getSdkOrder() {
        return sdkOrder;
    }

    public void setSdkOrder(String sdkOrder) {
        this.sdkOrder = sdkOrder;
    }
}
