package com.belsabex.api.v2;

import com.google.gson.Gson;

/**
 * APICallback - Provides callbacks for when dealing with
 *  a request and its response.
 */
public abstract class APICallback
{
    // Shared JSON serializer
    public static Gson gson = new Gson();

    /**
     * finished() - Method ran on request success
     * @param response
     *  The response that has been gained
     */
    public abstract void finished(String response);

    /**
     * exception() - Run when an exception occurs while
     *  executing the request.
     * @param exception
     *  The exception that has been thrown
     */
    public abstract void exception(Exception exception);

    /**
     * error() - Handles errors and oddities with responses.
     * @param opcode
     *  The opcode that the request has returned
     * @param fatal
     *  If the error is fatal.
     */
    public abstract void error(int opcode, boolean fatal);
}
