package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.SortedLeagues;

import java.util.Map;

/**
 * SortedLeaguesResponse - All leagues sorted by country.
 */
public class SortedLeaguesResponse extends APIResponse {

    // All leagues sorted by country
    public Map<String, SortedLeagues> sorted;
}
