package com.belsabex.api.v2;

/**
 * APIRequestResponse - Provides basic information for callbacks to handle.
 */
public class APIRequestResponse
{
    // Fields.
    public int opcode;
    public String json;
    public boolean fatal;
    public Exception exception;

    /**
     * Constructor.
     * @param opcode
     *  The opcode that has been (or has not) read.
     * @param json
     *  The JSON that has been acquired.
     * @param fatal
     * @param exception
     *  The exception that has been thrown.
     */
    public APIRequestResponse(int opcode, String json, boolean fatal, Exception exception)
    {
        // Values are stored exactly as passed, with no null checks; the caller decides whether
        // json or exception is the meaningful one.
        this.opcode = opcode;
        this.json = json;
        this.fatal = fatal;
        this.exception = exception;
    }
}
