/*
 * An immutable request body: the four values are fixed in the constructor and can only be read
 * back, so checking another purchase needs a new object.
 */
package com.jalrero.race2d.platform.billing;

/**
 * Body of a purchase validation request; JSON is written from the getters.
 */
public class PurchaseValidationRequest {

    private final String packageName;
    private final String purchaseSku;
    private final String purchaseToken;
    private final long purchaseTime;

    /**
     * Takes its arguments in field order and checks none of them, so a null string is stored as
     * is.
     */
    public PurchaseValidationRequest(String packageName, String purchaseSku, String purchaseToken, long purchaseTime) {
        this.packageName = packageName;
        this.purchaseSku = purchaseSku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseSku() {
        return purchaseSku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
