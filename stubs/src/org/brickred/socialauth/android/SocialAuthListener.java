// Stand-in for SocialAuth's Android SocialAuthListener: receives the result of an async request.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

    void onExecute(String provider, T result);

    void onError(SocialAuthError error);
}
