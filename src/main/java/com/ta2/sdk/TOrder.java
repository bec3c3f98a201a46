/*
 * Holds one payment order's product, price and order-id fields, which the package's pay flow reads
 * when starting a channel payment. Money is kept in fen with a float yuan copy derived from it,
 * and cleanup resets every field to zero or empty text.
 */
package com.ta2.sdk;

public class TOrder {

    private int productCount;
    /**
     * The amount that counts; moneyInYuan is only set from it in setMoneyInFen or zeroed with it
     * in cleanup.
     */
    private int moneyInFen;
    private float moneyInYuan;
    private String cpOrder;
    private String cpExt;
    private String productId;
    private String productName;
    private String productDesc;
    private String notifyUrl;
    private String tsdkOrder;
    private String timeStamp;
    private String channelOrder;
    private String channelProductId;

    /**
     * Text fields are reset to empty rather than null, so getters return non-null strings after
     * cleanup.
     */
    public void cleanup() {
        productCount = 0;
        moneyInFen = 0;
        moneyInYuan = 0.0f;
        cpOrder = "";
        cpExt = "";
        productId = "";
        productName = "";
        productDesc = "";
        notifyUrl = "";
        tsdkOrder = "";
        timeStamp = "";
        channelOrder = "";
        channelProductId = "";
    }

    int getProductCount() {
        return productCount;
    }

    void setProductCount(int count) {
        this.productCount = count;
    }

    public int getMoneyInFen() {
        return moneyInFen;
    }

    void setMoneyInFen(int money) {
        this.moneyInFen = money;
        // Keeps yuan in step with fen: 1999 fen gives about 19.99f, and since a float cannot hold
        // every cent exactly, the pay flow rounds it to two decimals.
        this.moneyInYuan = this.moneyInFen * 0.01f;
    }

    public float getMoneyInYuan() {
        return this.moneyInYuan;
    }

    String getCpOrder() {
        return cpOrder;
    }

    void setCpOrder(String order) {
        this.cpOrder = order;
    }

    String getCpExt() {
        return cpExt;
    }

    void setCpExt(String cpExt) {
        this.cpExt = cpExt;
    }

    String getProductId() {
        return productId;
    }

    void setProductId(String id) {
        this.productId = id;
    }

    public String getProductName() {
        return productName;
    }

    void setProductName(String name) {
        this.productName = name;
    }

    String getProductDesc() {
        return productDesc;
    }

    void setProductDesc(String desc) {
        this.productDesc = desc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    void setNotifyUrl(String url) {
        this.notifyUrl = url;
    }

    /**
     * Order id passed on to the channel's pay call.
     */
    public String getTSdkOrder() {
        return tsdkOrder;
    }

    void setTSdkOrder(String tSdkOrder) {
        this.tsdkOrder = tSdkOrder;
    }

    String getTimeStamp() {
        return timeStamp;
    }

    void setTimeStamp(String newTimeStamp) {
        this.timeStamp = newTimeStamp;
    }

    public String getChannelOrder() {
        return channelOrder;
    }

    void setChannelOrder(String order) {
        this.channelOrder = order;
    }

    /**
     * Product id the channel's pay call uses in place of productId.
     */
    public String getChannelProductId() {
        return channelProductId;
    }

    void setChannelProductId(String id) {
        this.channelProductId = id;
    }


}
