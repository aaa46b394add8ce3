// Stand-in for SocialAuth's Android DialogListener: the callbacks a sign-in reports to.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {

    void onComplete(Bundle values);

    void onError(SocialAuthError error);

    void onCancel();

    void onBack();
}
