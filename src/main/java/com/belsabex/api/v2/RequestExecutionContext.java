package com.belsabex.api.v2;

import com.belsabex.Constants;

import org.apache.http.client.ClientProtocolException;

/**
 * RequestExecutionContext - Executes a chain of requests one after another.
 */
public class RequestExecutionContext extends APICallback
{
    // Reference
    private final HttpRequest[] requests;
    /**
     * Index of the next request to run; it is advanced before that request executes.
     */
    private int position = 0;
    private RequestExecutionListener listener;

    /**
     * Constructor.
     * @param requests
     *  All requests that are going to be executed.
     */
    public RequestExecutionContext(HttpRequest[] requests)
    {
        // Set reference
        this.requests = requests;

        // Apply this as a base callback to all requests,
        // We handle each response separately in the call-chain.
        for (HttpRequest request : this.requests)
        {
            // This context drives the chain, so callbacks added to a request later are notified
            // only after the next request has been started.
            request.callback(this);
        }
    }

    /**
     * attach() - Attaches a listening event to the request pool,
     *  invoked on each request's completion.
     * @param listener
     *  The listener for the request.
     * @return
     *  Fluent method chaining support.
     */
    public RequestExecutionContext attach(RequestExecutionListener listener)
    {
        if(this.listener != null)
        {
            throw new RuntimeException("Listener is already attached!");
        }
        this.listener = listener;
        return this;
    }

    /**
     * execute() - Executes all requests in the provided order.
     */
    public void execute()
    {
        // With an empty array, onFinished() fires at once.
        if (this.position == this.requests.length)
        {
            if (this.listener != null)
            {
                this.listener.onFinished();
            }
        }
        else
        {
            try
            {
                // position is incremented first, so when this request finishes it equals the
                // number completed, e.g. 1 after the first.
                this.requests[this.position++].execute();
            }
            catch(ClientProtocolException e)
            {
                // A protocol failure is only logged, and the chain stops here.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finished(String response)
    {
        // Invoke listener with the next step
        if(this.listener != null)
        {
            this.listener.onRequestProcessed(this.position);
        }

        // Execute next request
        this.execute();
    }

    /**
     * An exception does not advance the chain; only a later successful attempt of the same request
     * does.
     */
    @Override
    public void exception(Exception exception) {}

    /**
     * Only opcode 14 moves on to the next request; any other error stops the chain, and
     * onFinished() is never called.
     */
    @Override
    public void error(int opcode, boolean fatal)
    {
        // Opcode 14 still continues the chain
        if(opcode == Constants.OPCODE_UNABLE_TO_FIND_GAME)
        {
            if(this.listener != null)
            {
                this.listener.onRequestProcessed(this.position);
            }

            // Execute next request
            this.execute();
        }
    }

    public interface RequestExecutionListener
    {
        /**
         * onRequestProcessed() - Run when a request has been processed.
         * @param step
         *  The step that has been completed.
         */
        public void onRequestProcessed(int step);

        /**
         * onFinished() - Run when all requests has been
         *  processed.
         */
        public void onFinished();
    }
}
