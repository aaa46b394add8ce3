/*
 * Immutable pairing of a login token with its numeric user id.
 */
package com.belsabex.internal;

public class UIDTokenPair {
    private final int uid;
    private final String token;

    /**
     * Token comes first, uid second.
     */
    public UIDTokenPair(String token, int uid) {
        this.uid = uid;
        this.token = token;
    }

    public String token() {
        return token;
    }

    public int uid() {
        return uid;
    }
}
