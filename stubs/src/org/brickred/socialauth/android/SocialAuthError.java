// Stand-in for SocialAuth's Android SocialAuthError: a plain exception carrying a message and cause.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
