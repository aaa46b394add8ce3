/*
 * Reacts to a login reply on the UI side. Null replies, known error opcodes and unknown opcodes
 * each become a short toast. A success that needs registration opens the registration screen, and
 * any other success stores the token and user id as the shared pair whose token APIRequestTask
 * sends as its Access-Token header.
 */
package com.belsabex.task.callbacks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belsabex.Constants;
import com.belsabex.Registration;
import com.belsabex.api.response.AuthenticationResponse;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.UIDTokenPair;
import com.belsabex.task.Callback;

/**
 * Extends Constants so the opcode names can be used unqualified.
 */
public class LoginCallback extends Constants implements Callback<AuthenticationResponse> {
    
    private Context context;

    public LoginCallback(Context context) {
        this.context = context;
    }

    @Override
    public void done(AuthenticationResponse result) {
        // A null result is treated as a transport failure rather than a server answer.
        if (result == null) {
            Toast.makeText(context, "Communication Error", Toast.LENGTH_SHORT).show();
        } else if (result.opcode == OPCODE_INVALID_CREDENTIALS) {
            Toast.makeText(context, "Invalid Credentials", Toast.LENGTH_SHORT).show();
        } else if (result.opcode == OPCODE_INTERNAL_DB_ERROR) {
            Toast.makeText(context, "Internal Error", Toast.LENGTH_SHORT).show();
        } else if (result.opcode == OPCODE_SUCCESS) {
            // The registration path stores no token pair, so no Access-Token header is sent until
            // a later login succeeds.
            if (result.isRegister()) {
                Intent intent = new Intent(context, Registration.class);
                context.startActivity(intent);
            } else {
                System.out.println("Token received");
                // UIDTokenPair takes the token first, then the uid.
                Persistant.tokenPair = new UIDTokenPair(result.token, result.uid);
            }
        } else {
            Toast.makeText(context, "Something messed up", Toast.LENGTH_SHORT).show();
        }
    }
    
}
