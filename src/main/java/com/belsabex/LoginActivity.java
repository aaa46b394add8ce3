/*
 * Shows the login screen and wires each of its buttons to an action. Creating the screen wipes
 * session state: it clears Persistant and overwrites the saved credentials with blanks and login
 * type -1. A password reset posts the entered email to "profile/reset". A login posts the email
 * plus an MD5 hex digest of the password to "authenticate" and hands the reply to
 * AuthenticationCallback. Social sign-in and account creation go to SocialManager and
 * RegistrationActivity. Each network action shows a blocking progress dialog that its callback
 * must dismiss.
 */
package com.belsabex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsabex.api.RequestManager;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.AuthenticationCallback;
import com.belsabex.component.ThemedDialog;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.SocialManager;
import com.belsabex.util.TypefaceManager;
import com.google.common.hash.Hashing;

import java.util.HashMap;
import java.util.Map;

import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Activity presenting the login page.
 */
@SuppressWarnings("unused")
public class LoginActivity extends Activity {

	private SocialAuthAdapter twitterAdapter, facebookAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default entry animation with a fade in and fade out.
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		//clear the persistence service
		Persistant.clear();
		
		// set-up social media resources
		SocialManager.get().setupAdapters(this);
		// Adapters are bound to this activity before the handler is configured, and both finish
		// before any social button can be pressed.
		SocialManager.get().configureHandler();

		// Runs on every creation, so returning to this screen always discards the previous
		// username, password and login type; -1 marks no stored login.
		storeCredentials(this, "", "", -1);

		// The layout must be inflated before the findViewById calls below, or they would find no
		// views.
		setContentView(R.layout.activity_login);

		final View content = findViewById(android.R.id.content);
		final ActionBar bar = getActionBar();
		bar.hide();
		final Typeface TEXT_FONT = TypefaceManager.get().get("agenda-light");
	
		final TextView usernameView = (TextView) findViewById(R.id.usernameTextView);
		final TextView passwordView = (TextView) findViewById(R.id.passwordView);
		final View forgottenPassword = findViewById(R.id.forgotten_password_button);
		final Button login = (Button ) findViewById(R.id.loginButton);
		final View signInWithFacebook = findViewById(R.id.sign_in_with_facebook);
		final View signInWithTwitter = findViewById(R.id.sign_in_with_twitter);
		final View createAccount = findViewById(R.id.create_account_button);

		// Applies the light font only to these four label ids inside the content root; the input
		// fields and login button get it at the end of onCreate.
		TypefaceManager.get().set(content, "agenda-light", R.id.forgotten_password_text, R.id.create_account_text, R.id.sign_in_with_facebook_text, R.id.sign_in_with_twitter_text);
		
		// Setting up the forgotten password button to communicate with the api
		forgottenPassword.setOnClickListener(new View.OnClickListener() {
			
			// The username field doubles as the email source, so a bare username fails validation
			// and shows a dialog without contacting the server.
			@Override
			public void onClick(final View v) {
				// Fetch the email address from the username text view
				final String email = usernameView.getText().toString();
				
				// Check if the email address is valid before communicating with the api
				if (!isValidEmail(email)) {
					// Email address is invalid so lets display a message to the user
					new ThemedDialog(LoginActivity.this, v, getString(R.string.invalid_email), new String[] { getString(R.string.invalid_email_address) }, getString(R.string.ok)).show();
				} else {
					try {
						final Map<String, Object> params = new HashMap<String, Object>();
						
						params.put("email", email);
						
						// The dialog is shown before the request starts, so each of the three
						// callback paths below must dismiss it.
						final ProgressDialog dialog = ProgressDialogBuilder.create(LoginActivity.this).title(getString(R.string.please_wait)).msg(getString(R.string.requesting_password_reset)).onTop().progress(-1).show().get();
						
						// Prepare a new request with the "profile/reset" endpoint
						final HttpRequest request = RequestManager.get("profile/reset").post(params).async();
						
						// Register a callback to handle the request's completion cases, then execute the request
						request.callback(new APICallback() {
							
							// Called when the request has been resolved and the password reset email has been sent to the provided email address
							@Override
							public void finished(final String result) {
								// Dismiss the progress dialog
								dialog.dismiss();
								
								new ThemedDialog(LoginActivity.this, null, getString(R.string.email_sent), new String[] { getString(R.string.password_reset_success) }, getString(R.string.ok)).show();
							}

							@Override
							public void error(final int errorId, final boolean isSevereError) {
								// Dismiss the progress dialog
								dialog.dismiss();
								
								// Only 36 (unknown user) gets a specific message; every other
								// error id, severe or not, falls through to the generic toast.
								if (errorId == Constants.OPCODE_UNKNOWN_USER) {
									new ThemedDialog(LoginActivity.this, null, getString(R.string.invalid_email), new String[] { getString(R.string.email_not_recognised) }, getString(R.string.ok)).show();
								} else {
									Toast.makeText(LoginActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void exception(Exception exception) {
								// Dismiss the progress dialog
								dialog.dismiss();
								Toast.makeText(LoginActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
							}
						}).execute();
					
					} catch (final Exception exception) {
						// Failures while building or starting the request are only printed, so the
						// user sees no message.
						exception.printStackTrace();
					}
				}
			}
		});
		
		
		// Captures the outer activity so the anonymous listeners below can use it without writing
		// LoginActivity.this.
		final LoginActivity activity = this;
		
		createAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// finish is not called, so this screen stays on the back stack beneath
				// registration.
				final Intent createAccountIntent = new Intent(activity, RegistrationActivity.class);
				activity.startActivity(createAccountIntent);
			}
		});
		
		
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(final View view) {
				// if both username and password boxes have some text, attempt to login
				if (!usernameView.getText().toString().isEmpty() && !passwordView.getText().toString().isEmpty()) {
					// getBytes uses the platform default charset, and Guava's HashCode.toString
					// renders the 16-byte MD5 digest as a 32-character lowercase hex string, which
					// is all that is posted.
					final String hashed = Hashing.md5().hashBytes(passwordView.getText().toString().getBytes()).toString();
					
					try {
						
						// create a blocking progress dialog which will be cancelled when the server responds.
						final ProgressDialog dialog = ProgressDialogBuilder.create(LoginActivity.this).onTop().progress(-1).title("Logging In").msg("Authenticating, please wait...").show().get();
						
						//we post the hashed password and the email address.
						final Object[] parameters = { new String[] { "email", usernameView.getText().toString() }, new String[] { "pass", hashed } };
						
						// The callback receives the dialog to dismiss and the plain-text username
						// and password rather than the hash.
						RequestManager.get("authenticate")
							.post(parameters)
								.async()
									.callback(
										//the AuthenticationCallback receives the entered credentials.
										new AuthenticationCallback(dialog, new String[] {usernameView.getText().toString(), passwordView.getText().toString()}, LoginActivity.this))
											.execute();
					} catch (final Exception exception) {
						exception.printStackTrace();
					}
				} else {
					//inform the user both fields are required.
					Toast.makeText(activity, "Please fill out both fields", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		signInWithTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				handleTwitter();
			}
		});
		
		signInWithFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				handleFacebook();
			}
		});
		
		
		usernameView.setTypeface(TEXT_FONT);
		passwordView.setTypeface(TEXT_FONT);
		// Applies the same font loaded near the top of onCreate to the two input fields and the
		// login button.
		login.setTypeface(TEXT_FONT);
		
		
		//hide keyboard on load.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
	}
	
	
	/**
	 * Writes all three values to one preferences file and commits synchronously, so they are on
	 * disk before this returns; it is static so it can run with any Context.
	 */
	public static void storeCredentials(final Context context, final String username, final String password, final int loginType) {
		final SharedPreferences preferences = getPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("stored_username", username);
		editor.putString("stored_password", password);
		editor.putInt("stored_login_type", loginType);
		editor.commit();
		System.out.println("stored");
	}
	
	private static SharedPreferences getPreferences(final Context context) {
		// The file is named after SplashScreenActivity's simple name, so renaming that class would
		// point reads and writes at a new, empty file.
		return context.getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		
	}
	
	private void handleTwitter() {
		// Passes this activity along with the provider so SocialManager can run the sign-in from
		// it.
		SocialManager.get().login(SocialAuthAdapter.Provider.TWITTER, this);


	}
	private void handleFacebook() {

		SocialManager.get().login(SocialAuthAdapter.Provider.FACEBOOK, this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		// The settings item is consumed with no action; other items go to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	// A convenience method for a quick check on the validity of the passed in email address.
	private final static boolean isValidEmail(final CharSequence target) {
	    // Null or empty input returns false before the pattern runs, and matches() requires the
	    // whole string to match, so a leading or trailing space fails.
	    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
}
