package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.prediction.SubmittedPrediction;

/**
 * GetPredictionsResponse - Provides information about predictions.
 */
public class GetPredictionsResponse extends APIResponse
{
    // Listing of predictions
    public SubmittedPrediction[] predictions;
}
