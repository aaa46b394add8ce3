/*
 * Fetches the profile with a GET in the background; any exception, including a failed cast of the
 * result, is printed and yields null, and finish() has nothing to release.
 */
package com.belsabex.task.impl;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.ProfileRequest;
import com.belsabex.api.response.ProfileResponse;
import com.belsabex.task.BackgroundTask;

public class FetchProfileTask extends BackgroundTask<ProfileRequest, Void, ProfileResponse> {

    @Override
    protected ProfileResponse doInBackground(ProfileRequest... params) {
        ProfileResponse response = null;
        try {
            // Only params[0] is sent; any further requests are ignored.
            response = (ProfileResponse) RequestManager.get(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void finish() {
    }
}
