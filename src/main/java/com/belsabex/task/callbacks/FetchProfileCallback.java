/*
 * Replaces the shared profile with the one from a successful fetch, and relabels the supplied
 * progress dialog for the profile step when constructed.
 */
package com.belsabex.task.callbacks;

import android.app.ProgressDialog;

import com.belsabex.Constants;
import com.belsabex.api.response.ProfileResponse;
import com.belsabex.internal.Persistant;
import com.belsabex.task.Callback;

public class FetchProfileCallback implements Callback<ProfileResponse> {
    private final ProgressDialog dialog;
    private final boolean chained;
    
    public FetchProfileCallback(ProgressDialog dialog, boolean chained) {
        this.dialog = dialog;
        this.chained = chained;
        // The dialog must be non-null; its title is cleared so only the message names the current
        // step.
        dialog.setTitle("");
        dialog.setMessage("Fetching Profile...");
	}
    
    @Override
    public void done(ProfileResponse result) {
    	// On null or a non-success opcode the previously stored profile stays in place.
    	if(result != null)
        if(result.opcode == Constants.OPCODE_SUCCESS) {
            Persistant.profile = result.profile;
        }
    }
    
}
