/*
 * Plain field holder for one purchase; its purchaseToken is what BillingManager.consume sends
 * back.
 */
package com.belsabex.billing;

public class UnconsumedProduct {
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String packageName;
    public String orderId;
    public String productId;
    public long purchaseTime;
    public String signature;
}
