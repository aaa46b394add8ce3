/*
 * Posts an authentication request in the background while showing a modal, indeterminate login
 * dialog that the user cannot dismiss; finish() cancels that dialog.
 */
package com.belsabex.task.impl;

import android.app.ProgressDialog;
import android.content.Context;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.AuthenticationRequest;
import com.belsabex.api.response.AuthenticationResponse;
import com.belsabex.task.BackgroundTask;

public class AuthenticateTask extends BackgroundTask<AuthenticationRequest, Void, AuthenticationResponse> {
    
    private final Context context;
    private ProgressDialog process;
    
    /**
     * Creating the task already shows the dialog, and because it cannot be cancelled or touched
     * away, only finish() closes it.
     */
    public AuthenticateTask(Context context) {
        this.context = context;
        this.process = new ProgressDialog(context);
        process.setTitle("Logging in");
        process.setMessage("Logging in, please wait...");
        process.setCancelable(false);
        process.setCanceledOnTouchOutside(false);
        process.setIndeterminate(true);
        process.show();
    }

    @Override
    protected AuthenticationResponse doInBackground(AuthenticationRequest... params) {
        AuthenticationResponse response = null;
        try {
            // Only the first request is sent; any exception, including a failed cast, is printed
            // and yields null, which the receiving callback has to handle.
            response = (AuthenticationResponse) RequestManager.post(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void finish() {
        process.cancel();
    }
}
