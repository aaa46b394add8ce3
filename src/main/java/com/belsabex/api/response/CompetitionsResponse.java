package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Competition;

/**
 * CompetitionsResponse - Stores all available competitions
 */
public class CompetitionsResponse extends APIResponse {

    // The available competitions
    public Competition[] competitions;
}
