package com.belsabex.api.v2;

import android.os.AsyncTask;

/**
 * RequestExecutor - Provides a method for executing many requests in order.
 */
public class RequestExecutor {

    /**
     * execute() - Executes the provided array of requests with
     *  the correct listener.
     * @param listener
     *  The listener which is invoked on the above described behaviour.
     * @param async
     *  If execution should take place in an async context.
     * @param requests
     *  The requests which are to be executed, in order.
     */
    public static void execute(final RequestExecutionContext.RequestExecutionListener listener, boolean async, HttpRequest... requests)
    {
        // Building the context registers it as a callback on every request.
        final RequestExecutionContext context = new RequestExecutionContext(requests);

        if(async)
        {
            // doInBackground runs off the UI thread, so synchronous requests in the chain, and the
            // listener calls they trigger, run there as well.
            AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    // Step through requests.
                    context.attach(listener).execute();
                    return null;
                }
            };

            backgroundTask.execute();
        }
        else
        {
            // Step through requests.
            context.attach(listener).execute();
        }
    }
}
