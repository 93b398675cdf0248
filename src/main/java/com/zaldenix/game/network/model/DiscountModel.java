package com.zaldenix.game.network.model;

/**
 * A discount offered on a payment. Prices are in cents; the token from BaseModel is sent with
 * the charge when the discount is chosen.
 */
public class DiscountModel extends BaseModel {
    private static final long serialVersionUID = 7243005615384097526L;

    private long originalPrice;
    private long discountPrice;
    private String discountUrl;
    private String discountDescription;

    public DiscountModel() {
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public long getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(long discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getDiscountUrl() {
        return discountUrl;
    }

    public void setDiscountUrl(String discountUrl) {
        this.discountUrl = discountUrl;
    }

    public String getDiscountDescription() {
        return discountDescription;
    }

    public void setDiscountDescription(String discountDescription) {
        this.discountDescription = discountDescription;
    }
}
