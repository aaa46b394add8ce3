package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.TokenBoost;

/**
 * BoostsResponse - Stores a list of token boosts.
 */
public class BoostsResponse extends APIResponse
{
    // Boosts
    public TokenBoost[] boosts;
}
