package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 * SubmitPredictionsResponse - A basic response indicating whether or not
 * all predictions were submitted successfully.
 */
public class SubmitPredictionsResponse extends APIResponse
{
}
