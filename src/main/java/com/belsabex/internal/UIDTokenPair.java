package com.belsabex.internal;

public class UIDTokenPair {
    private final int uid;
    private final String token;

    /**
     * The token comes first and the uid second.
     */
    public UIDTokenPair(String t, int uid) {
        this.uid = uid;
        this.token = t;
    }

    public String token() {
        return token;
    }

    public int uid() {
        return uid;
    }
}
