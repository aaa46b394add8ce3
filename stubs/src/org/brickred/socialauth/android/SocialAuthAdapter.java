// Stand-in for SocialAuth's Android SocialAuthAdapter: a plain Facebook/Twitter sign-in with no
// dialog and no network. A test chooses the account with signInAs; authorize then completes at
// once on the calling thread (onComplete), or reports onCancel when no account was chosen.
// Sign-in state is kept per provider and shared by all adapters, as stored tokens would be.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.brickred.socialauth.Profile;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK, TWITTER;

        String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private static final Object LOCK = new Object();
    /** Account each provider would sign in as (test hook); the default applies to any provider. */
    private static final Map<Provider, Profile> accounts = new EnumMap<Provider, Profile>(Provider.class);
    private static Profile defaultAccount;
    /** Providers currently signed in, with their profile. */
    private static final Map<Provider, Profile> signedIn = new EnumMap<Provider, Profile>(Provider.class);

    private final DialogListener listener;
    private Handler handler;
    private Provider current;

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    // ---- test hooks ----

    /** The account any provider signs in as from now on (null: none, so sign-in is cancelled). */
    public static void signInAs(Profile profile) {
        synchronized (LOCK) {
            defaultAccount = profile;
        }
    }

    /** The account this provider signs in as; overrides signInAs(Profile) for it (null clears). */
    public static void signInAs(Provider provider, Profile profile) {
        synchronized (LOCK) {
            if (profile == null) {
                accounts.remove(provider);
            } else {
                accounts.put(provider, profile);
            }
        }
    }

    /** Forgets all chosen accounts and signs every provider out. */
    public static void reset() {
        synchronized (LOCK) {
            defaultAccount = null;
            accounts.clear();
            signedIn.clear();
        }
    }

    // ---- members the app calls ----

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void authorize(Context context, Provider provider) {
        Profile account;
        synchronized (LOCK) {
            account = accounts.containsKey(provider) ? accounts.get(provider) : defaultAccount;
            if (account != null) {
                signedIn.put(provider, account);
                current = provider;
            }
        }
        if (account == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("provider", provider.id());
        listener.onComplete(values);
    }

    /** Reports the profile of the provider this adapter last signed in, on the calling thread. */
    public void getUserProfileAsync(SocialAuthListener<Profile> profileListener) {
        Provider provider;
        Profile profile;
        synchronized (LOCK) {
            provider = current;
            profile = provider == null ? null : signedIn.get(provider);
        }
        if (profile == null) {
            profileListener.onError(new SocialAuthError("Not signed in", null));
        } else {
            profileListener.onExecute(provider.id(), profile);
        }
    }

    public boolean isAuthorized(Context context, Provider provider) {
        synchronized (LOCK) {
            return signedIn.containsKey(provider);
        }
    }

    /** Signs the named provider ("facebook", "twitter") out; true if it was signed in. */
    public boolean signOut(Context context, String providerName) {
        synchronized (LOCK) {
            for (Provider provider : Provider.values()) {
                if (provider.id().equalsIgnoreCase(providerName)) {
                    if (current == provider) {
                        current = null;
                    }
                    return signedIn.remove(provider) != null;
                }
            }
            return false;
        }
    }
}
