package vipinfo;

/**
 * The price line of a VIP purchase footer: the price to pay, the original price (empty when
 * nothing is taken off) and whether the goods renew automatically.
 */
public class PriceInfo {
    private String price;
    private String originPrice;
    private boolean autoRenew;

    public PriceInfo(String actualPrice, String originalPrice) {
        this.price = actualPrice;
        this.originPrice = originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public boolean getAutoRenew() {
        return autoRenew;
    }

    public void setActualPrice(String actualPrice) {
        this.price = actualPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originPrice = originalPrice;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }
}
