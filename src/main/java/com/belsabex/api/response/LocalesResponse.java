package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Locale;

/**
 * LocalesResponse - Provides all available locales for use when creating
 *  accounts.
 */
public class LocalesResponse extends APIResponse
{
    // The data
    public Locale[]      countries;
}
