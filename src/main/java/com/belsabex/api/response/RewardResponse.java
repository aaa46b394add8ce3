package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 * RewardResponse - Response for a rookie reward.
 */
public class RewardResponse extends APIResponse
{
    /**
     * The amount of tokens that has been rewarded
     */
    public int tokens;
}
