/*
 * Handles the reply to a log-in request. A reply asking for registration only opens the
 * registration screen. Any other reply stores the returned token pair and, unless
 * re-authenticating, also saves the credentials, moves a log-in or registration screen on to the
 * splash screen and starts the profile fetch. A null creds array marks a social log-in, whose id
 * and type are read from Persistant instead. Error replies map server opcodes to toasts or
 * screens, and the progress dialog, when one is given, is closed on every path.
 */
package com.belsabex.api.v2.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.belsabex.Constants;
import com.belsabex.LoginActivity;
import com.belsabex.R;
import com.belsabex.RegistrationActivity;
import com.belsabex.SplashScreenActivity;
import com.belsabex.api.RequestManager;
import com.belsabex.api.response.AuthenticationResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.UIDTokenPair;

import org.apache.http.client.ClientProtocolException;

public class AuthenticationCallback extends APICallback {

	/**
	 * May be null; every use is guarded.
	 */
	private final ProgressDialog dialog;
	/**
	 * Holds the username at index 0 and the password at index 1; null for social log-ins and
	 * re-authentication.
	 */
	private final String creds[];
	private final Activity loginActivity;
	/**
	 * True turns a success into a token refresh only and silences the exception toast.
	 */
	private boolean reauthenticate = Boolean.FALSE;

	public AuthenticationCallback(ProgressDialog dialog, String creds[], Activity loginActivity) {
		this.dialog = dialog;
		this.loginActivity = loginActivity;
		this.creds = creds;
	}

	public AuthenticationCallback(ProgressDialog dialog, Activity loginActivity, boolean reauthenticate) {
		this(dialog, loginActivity);
		this.reauthenticate = reauthenticate;
	}

	public AuthenticationCallback(ProgressDialog dialog, Activity loginActivity) {
		this(dialog, null, loginActivity);
	}

	@Override
	public void finished(final String json) {
		final AuthenticationResponse result = gson.fromJson(json, AuthenticationResponse.class);
		final Context context = loginActivity.getApplicationContext();

		if (result.isRegister()) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(loginActivity, RegistrationActivity.class);
			loginActivity.startActivity(intent);
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Set before the reauthenticate check, so a re-authentication still refreshes the
			// session token.
			Persistant.tokenPair = new UIDTokenPair(result.token, result.uid);
			
			if (!reauthenticate) {
				try {
					// A password log-in stores both strings with type 0; a social log-in stores
					// the validated id, a null password and the social type's ordinal.
					if (creds != null) {
						storeCredentials(context, creds[0], creds[1], 0);
					} else if (Persistant.socialProfile != null) {
						storeCredentials(context, Persistant.socialProfile.getValidatedId(), null,
								Persistant.socialType.ordinal());
					}
					// Any other screen, such as the splash screen, is left open.
					if (loginActivity instanceof LoginActivity || loginActivity instanceof RegistrationActivity) {
						swap(loginActivity);
					}

					// fetch user data after it has been validated
					RequestManager.get("profile").get().async().callback(new ProfileCallback(true, true, context, null))
							.execute();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * commit writes the three keys synchronously before returning.
	 */
	private void storeCredentials(final Context context, String username, String password, int social_type) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("stored_username", username);
		editor.putString("stored_password", password);
		editor.putInt("stored_login_type", social_type);
		editor.commit();
	}

	private SharedPreferences getPreferences(Context context) {
		// The file name is the splash screen class's simple name, so code reading these keys must
		// open the same file.
		return context.getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Closes the given screen and opens the splash screen with the boolean "login" extra set to
	 * true; being static, it needs no callback instance.
	 */
	public static void swap(final Activity logActivity) {
		final Intent intent = new Intent(logActivity, SplashScreenActivity.class);
		intent.putExtra("login", Boolean.TRUE);
		logActivity.finish();
		logActivity.startActivity(intent);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
		if (dialog != null) {
			dialog.cancel();
		}
		System.out.println("error opcode= " + opcode);
		if (opcode == Constants.OPCODE_ACCOUNT_SUSPENDED) {// account suspended
			Toast.makeText(loginActivity, R.string.account_suspended, Toast.LENGTH_LONG).show();
		} else if (opcode == Constants.OPCODE_INVALID_CREDENTIALS) {// invalid credentials
			Toast.makeText(loginActivity, R.string.invalid_credentials, Toast.LENGTH_SHORT).show();
			// The user is sent to the log-in screen only when the failed log-in came from the
			// splash screen; elsewhere the toast alone is shown.
			if (loginActivity instanceof SplashScreenActivity) {
				Intent intent = new Intent(loginActivity, LoginActivity.class);
				loginActivity.startActivity(intent);
			}
		} else if (opcode == Constants.OPCODE_NO_SOCIAL_ACCOUNT_LINKED) {// need to register
			Intent intent = new Intent(loginActivity, RegistrationActivity.class);
			loginActivity.startActivity(intent);
		} else {
			Toast.makeText(loginActivity, R.string.unknown_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void exception(Exception ex) {
		if (dialog != null) {
			dialog.cancel();
		}
		// A failed re-authentication stays silent apart from closing the dialog.
		if (!reauthenticate) {
			Toast.makeText(loginActivity, R.string.unknown_error, Toast.LENGTH_LONG).show();
		}
	}
};
