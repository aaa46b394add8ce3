/*
 * Gson-filled product record whose ordering comes from compareTo, which reads the third
 * underscore-separated part of productId as an integer amount.
 */
package com.belsabex.billing;

/**
 * A product's details as Google Play's getSkuDetails gives them, parsed with Gson. Products sort by
 * the token amount their id carries as its third "_" part, as the store lists them.
 */
public class GooglePlayProduct implements Comparable<GooglePlayProduct> {

    public String productId;
    public String type;
    public String price;

    private int amount() {
        // For example, "gold_tokens_100" splits into three parts, giving 100; an id with fewer
        // than three parts throws.
        return Integer.parseInt(productId.split("_")[2]);
    }

    @Override
    public int compareTo(GooglePlayProduct other) {
        return amount() - other.amount();
    }
}
