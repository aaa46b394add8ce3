package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.google.gson.annotations.SerializedName;

/**
 * PotentialScoreResponse - Provides information about the
 *  potential score for a single user.
 */
public class PotentialScoreResponse extends APIResponse
{
    // Currently arranged potential
    @SerializedName(value = "potential_score")
    public int  score;
}
