package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Product;

/**
 * ProductsResponse - Provides information about a listing of products.
 */
public class ProductsResponse extends APIResponse
{
    // The available products
    public Product[]  tokens;
}
