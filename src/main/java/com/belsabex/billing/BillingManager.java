/*
 * Process-wide holder for the Google Play in-app billing service and the product list. Every call
 * uses billing API version 3, this package name and the "inapp" type. Each call first checks for a
 * bound service and returns a fallback when none was given to setup.
 */
package com.belsabex.billing;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.belsabex.internal.Persistant;

import java.util.Arrays;

public class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();
    private final String PACKAGE_NAME = "com.belsabex";
    private IInAppBillingService mService;
    private GooglePlayProduct[] products;

    private BillingManager() {

    }

    public static BillingManager get() {
        return INSTANCE;
    }

    public boolean supported() throws Exception {
        // 0 is the billing API's success code, so any other result or a missing service counts as
        // unsupported.
        return service() != null && service().isBillingSupported(3, PACKAGE_NAME, "inapp") == 0;
    }

    public Bundle purchases() throws Exception {
        return service() != null ? service().getPurchases(3, PACKAGE_NAME, "inapp", null) : null;
    }

    public Bundle purchase(GooglePlayProduct product) throws Exception {
       // The signed-in user's uid is sent as the developer payload string.
       return service() == null ? null : service().getBuyIntent(3, PACKAGE_NAME, product.productId, product.type, Integer.toString(Persistant.tokenPair.uid()));
    }

    public int consume(UnconsumedProduct product) throws Exception {
        // -1 stands for "no service"; other values are the billing service's own response codes.
        return service() == null ? -1 : service().consumePurchase(3, PACKAGE_NAME, product.purchaseToken);
    }

    public void populate(GooglePlayProduct[] products) {
        this.products = products;
        // Sorts the caller's array in place, so GooglePlayProduct elements must be Comparable.
        Arrays.sort(this.products);
    }

    public void setup(IInAppBillingService service) {
        mService = service;
    }

    public GooglePlayProduct[] products() {
        return products;
    }

    public IInAppBillingService service() {
        return mService;
    }
}
