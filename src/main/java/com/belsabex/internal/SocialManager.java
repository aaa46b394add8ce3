/*
 * Singleton that runs Facebook and Twitter sign-in through SocialAuth adapters and receives their
 * dialog callbacks. login records the provider and context and starts authorization; onComplete
 * then picks the adapter for that recorded provider, shows a blocking dialog and fetches the
 * profile asynchronously. When the profile arrives, it either refreshes the overview page, if the
 * login started from OverviewActivity, or stores the profile in Persistant and posts an
 * authenticate request. Because provider and context are single fields that each login overwrites,
 * only one sign-in can be in progress at a time. setupAdapters or configureHandler must run before
 * login, disconnect or connected so that the adapters exist.
 */
package com.belsabex.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.RequestManager;
import com.belsabex.api.request.AuthenticationRequest;
import com.belsabex.api.v2.callback.AuthenticationCallback;
import com.belsabex.helpers.ProgressDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class SocialManager implements DialogListener {

    public static SocialManager get() {
        return INSTANCE;
    }
    private static SocialManager INSTANCE = new SocialManager();

    private SocialAuthAdapter facebookAdapter;
    private SocialAuthAdapter twitterAdapter;

    private Context context;
    private Activity activity;

    private Provider provider;

    /**
     * Creates each adapter only if it is missing, then gives both adapters one shared Handler when
     * the Facebook adapter has none; new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one.
     */
    public void configureHandler() {
        if (facebookAdapter == null) {
            facebookAdapter = new SocialAuthAdapter(this);
        }

        if (twitterAdapter == null) {
            twitterAdapter = new SocialAuthAdapter(this);
        }

        if (facebookAdapter.getHandler() == null) {
            Handler handler = new Handler();
            twitterAdapter.setHandler(handler);
            facebookAdapter.setHandler(handler);
        }
    }


    /**
     * Replaces both adapters every time and remembers the activity, which is later passed to
     * AuthenticationCallback.
     */
    public void setupAdapters(Activity activity) {
        this.twitterAdapter = new SocialAuthAdapter(this);
        this.facebookAdapter = new SocialAuthAdapter(this);

        this.context = activity;
        this.activity = activity;
    }

    public void disconnect(Provider provider) {
        if (provider == Provider.TWITTER) {
            twitterAdapter.signOut(OverviewActivity.get(), "twitter");
        } else if (provider == Provider.FACEBOOK) {
            facebookAdapter.signOut(OverviewActivity.get(), "facebook");
        }

        // Refreshes whichever provider was given, including one that matched neither branch.
        OverviewActivity.get().getCurrentManager().refresh();
    }

    public boolean connected(Provider provider) {
        return this.twitterAdapter.isAuthorized(OverviewActivity.get(), provider);
    }

    /**
     * Any provider other than FACEBOOK or TWITTER leaves adapter null and throws.
     */
    public void login(Provider provider, Context context) {
        SocialAuthAdapter adapter = null;
        if (provider == Provider.FACEBOOK) {
            adapter = facebookAdapter;
        } else if (provider == Provider.TWITTER) {
            adapter = twitterAdapter;
        }

        if (adapter == null) {
            throw new RuntimeException("Provider: " + provider.name() + " not supported!");
        }

        // Stored before authorize because onComplete reads provider and context to choose the
        // adapter and to host its dialogs.
        this.context = context;
        this.provider = provider;
        adapter.authorize(context, provider);
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(Bundle bundle) {
        SocialAuthAdapter adapter = null;
        if (provider == Provider.FACEBOOK) {
            adapter = facebookAdapter;
        } else if (provider == Provider.TWITTER) {
            adapter = twitterAdapter;
        }

        if (adapter == null) {
            throw new RuntimeException("Provider: " + provider.name() + " not supported!");
        }

        // Blocking, indeterminate dialog shown while the profile is fetched. It is dismissed when
        // the profile arrives or the fetch fails.
        final ProgressDialog dialog = ProgressDialogBuilder.create(context)
                .onTop()
                .progress(-1)
                .title("Please Wait...")
                .msg("Fetching Social Profile...")
                .show().get();

        try {
            adapter.getUserProfileAsync(new SocialAuthListener<Profile>() {
                @Override
                public void onExecute(String providerName, Profile profile) {
                    // Reference comparison against the OverviewActivity instance; when they are
                    // equal, only the current page is refreshed and nothing is stored or sent.
                    boolean overview = OverviewActivity.get() == context;

                    dialog.dismiss();
                    if (!overview) {
                        Persistant.socialProfile = profile;
                        // valueOf throws unless the upper-cased provider name exactly matches an
                        // AuthenticationRequest.SocialType constant.
                        Persistant.socialType = AuthenticationRequest.SocialType.valueOf(providerName.toUpperCase());

                        try {
                            final ProgressDialog dialog = ProgressDialogBuilder.create(context)
                                    .onTop()
                                    .progress(-1)
                                    .title("Logging In")
                                    .msg("Authenticating, please wait...")
                                    .show().get();

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("uid", profile.getValidatedId()); // UID for social media account
                            // Sent as the enum ordinal, so reordering the SocialType constants
                            // changes the value the server receives.
                            params.put("social_type", Persistant.socialType.ordinal()); // Social type

                            // Send login request
                            RequestManager.get("authenticate")
                                    .post(params).async().callback(new AuthenticationCallback(dialog, activity)).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        OverviewActivity.get().getCurrentManager().refresh();
                    }
                }

                @Override
                public void onError(SocialAuthError e) {
                    // Closes the fetch dialog before showing a generic error toast; no login is
                    // attempted.
                    dialog.dismiss();
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(SocialAuthError socialAuthError) {

    }
}
