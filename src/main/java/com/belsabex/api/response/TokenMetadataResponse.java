/*
 * Holds the token metadata array from an API response; getTokens returns that private array
 * itself, not a copy.
 */
package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.TokenMetadata;

/**
 * TokenMetadataResponse - Provides token metadata.
 */
public class TokenMetadataResponse extends APIResponse 
{
    // Tokens
    private TokenMetadata[]   tokens;

    public TokenMetadata[] getTokens()
    {
        return this.tokens;
    }
}
