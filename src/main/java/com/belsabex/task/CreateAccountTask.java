/*
 * Posts an account-creation request off the UI thread, then reacts on the UI thread. Success
 * closes the hosting activity. A null response, which results from any thrown exception, shows an
 * internal-error toast. An unsuccessful response shows a failure toast.
 */
package com.belsabex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.CreateAccountRequest;
import com.belsabex.api.response.CreateAccountResponse;

public class CreateAccountTask extends AsyncTask<CreateAccountRequest, Void, CreateAccountResponse> {

    private final Context context;
    private ProgressDialog process;

    /**
     * The context must be an Activity, because onPostExecute casts it in order to finish it.
     */
    public CreateAccountTask(Context context) {
        this.context = context;
    }

    @Override
    protected CreateAccountResponse doInBackground(CreateAccountRequest... p) {
        CreateAccountResponse resp = null;
        try {
            // Only the first request is sent, and any exception leaves resp null.
            resp = (CreateAccountResponse) RequestManager.post(p[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resp;
    }

    @Override
    protected void onPostExecute(CreateAccountResponse resp) {
        if (resp != null && resp.success()) {
            ((Activity) context).finish();

            System.out.println("account creation successful!");
        } else if(resp == null){
            Toast.makeText(context, "Internal Error - Contact Support", Toast.LENGTH_LONG).show();
        } else {
        	Toast.makeText(context, "failure", Toast.LENGTH_LONG).show();
        }
    }
}
