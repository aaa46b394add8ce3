/*
 * Base for API replies; success() compares the parsed opcode with Constants.OPCODE_SUCCESS.
 */
package com.belsabex.api;

import com.belsabex.Constants;

public abstract class APIResponse {
    public int opcode;

    public boolean success() {
        return opcode == Constants.OPCODE_SUCCESS;
    }
}
