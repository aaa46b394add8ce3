/*
 * Registration screen that validates the user's details and creates the account with a POST to the
 * "user" endpoint. Once that succeeds, it signs the user in with a POST to "authenticate".
 * onCreate applies the typeface, preselects the country matching the device locale, and pre-fills
 * names, email, birth date and display name from Persistant.socialProfile. register() gates the
 * request on the terms box, non-empty fields and matching passwords, and its success callback
 * calls proceedLogin, which hands the response to AuthenticationCallback. datePickerListener
 * rejects birth dates giving an age under 13 and otherwise writes the date into the birth-date
 * button, whose text register() then sends.
 */
package com.belsabex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.AuthenticationCallback;
import com.belsabex.component.ThemedDialog;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.util.DateUtils;
import com.belsabex.util.TypefaceManager;
import com.google.common.hash.Hashing;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.BirthDate;

public class RegistrationActivity extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Swaps the default activity transition for a fade when this screen opens.
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		FlurryAgent.init(this, getString(R.string.flurry_api_key));
		
		ActionBar bar = this.getActionBar();
			bar.hide();
	
		/*Create View*/
		setContentView(R.layout.activity_registration_new);
		
		/*Apply Typeface*/
		View view = findViewById(android.R.id.content);
		
			TypefaceManager.get().set(view, "agenda-light", new int[]
			{
					R.id.register_first_name,
					R.id.register_last_name,
					R.id.register_password,
					R.id.register_password_verify,
					R.id.register_display_field,
					R.id.register_terms_conditions,
					R.id.register_locale,
					R.id.register_email_field,
					R.id.register_terms_conditions,
					R.id.register_date_of_birth,
					R.id.register_confirm_button			
			});
			
			
			// The device locale's country name is matched case-insensitively against the country
			// list; index stays -1 when no entry matches, and the first match wins.
			String deviceCountry = Locale.getDefault().getDisplayCountry();
		
			/*Load in Locale Selection Population*/
			Spinner spinner = (Spinner) view.findViewById(R.id.register_locale);
			String[] countries = Facade.localesCountries();
			
			int index = -1;
			for(int i = 0; i < countries.length; i++)
			{
				if(countries[i].equalsIgnoreCase( deviceCountry ))
				{
					index = i;
					break;
				}
			}
				
			Button dobButton = (Button) view.findViewById(R.id.register_date_of_birth);
			dobButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Dialog id 21 is the managed date picker built in onCreateDialog; the
					// under-age notice reopens the same id.
					showDialog(21);
				}
			});
			
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countries);
				spinner.setAdapter(spinnerArrayAdapter);
			
				spinner.setSelection(index);

		Button register = (Button) findViewById(R.id.register_confirm_button);
		register.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					register();
				}});
	
		TextView displayName 	= (TextView) findViewById(R.id.register_display_field);
		TextView firstName 	= (TextView) findViewById(R.id.register_first_name);
		TextView lastName 	= (TextView) findViewById(R.id.register_last_name);
		TextView email 		= (TextView) findViewById(R.id.register_email_field);
	
	if(Persistant.socialProfile != null)
	{
		Profile p = Persistant.socialProfile;
		
			// Same name split as a single space delimiter gives: "Ann Smith" fills first "Ann" and
			// last "Smith", three words take the last name from index 2, and a single word fills
			// neither field.
			String[] names = p.getFullName() != null ? p.getFullName().split(" ") : new String[0];
			
			System.out.println(Arrays.toString(names));
			
			if(names.length > 1)
			{
				firstName.setText(names[0]);
				
				if(names.length > 2)
				{
					lastName.setText(names[2]);
				}
				else
				{
					lastName.setText(names[1]);
				}
			}
				
		if(p.getEmail() != null)
		{
			email.setText( p.getEmail() );
		}				
			
		if(p.getDob() != null)
		{
			BirthDate date = p.getDob();
			// Routes the profile date through the same listener as a manual pick, so it is
			// age-checked and shown as day-month-year; the month is lowered by one because the
			// listener treats it as zero-based and adds one back.
			this.datePickerListener.onDateSet(null, date.getYear(), date.getMonth()-1, date.getDay());
		}
		
		displayName.setText( p.getDisplayName() );
	}

	}

	/**
	 * Runs on each confirm click and reads every value fresh from the views, so edits made after
	 * onCreate are picked up.
	 */
	private void register()
	{
		CheckBox box = (CheckBox) findViewById(R.id.register_terms_conditions);
		
		TextView firstPassword = (TextView) findViewById(R.id.register_password);
		TextView verifyPassword = (TextView) findViewById(R.id.register_password_verify);
		
		// Order of checks: terms box, then non-empty fields and country, then passwords; each
		// failure shows its own toast and sends nothing.
		if(!box.isChecked())
		{
			Toast.makeText(this, R.string.accept_t_and_c, Toast.LENGTH_SHORT).show();
		}
		else
		{
			TextView displayName 	= (TextView) findViewById(R.id.register_display_field);
			TextView firstName 	= (TextView) findViewById(R.id.register_first_name);
			TextView lastName 	= (TextView) findViewById(R.id.register_last_name);
			TextView dob 	= 	(TextView) findViewById(R.id.register_date_of_birth);
			TextView email 		= (TextView) findViewById(R.id.register_email_field);
			
			
			Spinner spinner = (Spinner) findViewById(R.id.register_locale);

			Button dobButton = (Button) findViewById(R.id.register_date_of_birth);
			
			// The date check only passes once datePickerListener has accepted a date and written
			// it onto the button, because a rejected date leaves the button text as it was.
			if(spinner.getSelectedItemPosition() != -1
					&& !TextUtils.isEmpty(dobButton.getText())
					&& !TextUtils.isEmpty(firstName.getText())
					&& !TextUtils.isEmpty(displayName.getText())
					&& !TextUtils.isEmpty(email.getText())
					&& !TextUtils.isEmpty(lastName.getText())
					&& !TextUtils.isEmpty(dob.getText())
				)
			{
				String first = firstPassword.getText().toString();
				String verify = verifyPassword.getText().toString();
				
				// An empty password or any difference from the verification field stops here;
				// "abc" and "abc " do not match because equals compares exactly.
				if(!TextUtils.isEmpty(first) && first.equals(verify))
				{
					Map<String,Object> params = new HashMap<String, Object>();

					params.put("user", displayName.getText().toString() );
					// The server receives the lowercase hex MD5 of the password bytes, never the
					// typed text.
					params.put("pass", Hashing.md5().hashBytes( verify.getBytes() ).toString() );
					params.put("first", firstName.getText().toString() );
					params.put("last", lastName.getText().toString());
					// type is 0 without a social login, otherwise the enum's ordinal; social_id is
					// added to the map only when a social profile exists.
					params.put("type", (Persistant.socialType == null) ? 0 : Persistant.socialType.ordinal());
					params.put("email", email.getText().toString());					
				
					if(Persistant.socialProfile != null)
					{
						params.put("social_id", Persistant.socialProfile.getValidatedId() );
					}
					
					params.put("dob", dobButton.getText().toString());
					params.put("country", Facade.idForCountry( (String) spinner.getSelectedItem() ));
				
					// Sign-in afterwards uses the email rather than the display name, and the
					// plain password is kept because proceedLogin hashes it itself.
					final String username = email.getText().toString();
					final String password = verify;
					
					// This progress dialog stays up until one of the three callbacks or the catch
					// below dismisses it.
					ProgressDialogBuilder builder = ProgressDialogBuilder.create(this).onTop().progress(-1);
						builder.title(getString(R.string.please_wait)).msg( getString(R.string.creating_account)).show();
					
					final ProgressDialog dialog = builder.get();
					
					try{
						HttpRequest request = RequestManager.get("user").post(params);
							request.async().callback(new APICallback()
							{
								@Override
								public void finished(String json)
								{
									try
									{
										// After creation the user is signed in straight away;
										// proceedLogin opens its own dialog before this one is
										// dismissed, and a failure starting it is only logged.
										proceedLogin(username, password);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									
									dialog.dismiss();
								}

								@Override
								public void error(int opcode, boolean fatal)
								{
									System.out.println("Failed Opcode= " + opcode);
									
									// Known opcodes from Constants get specific toasts; both
									// username opcodes share one message and any other code gets a
									// generic one.
									if(opcode == Constants.OPCODE_USERNAME_ALREADY_EXISTS) {
										Toast.makeText(RegistrationActivity.this, "Display name already, try another", Toast.LENGTH_SHORT).show();
									} else if(opcode == Constants.OPCODE_USERNAME_NOT_AVAILABLE) {
										Toast.makeText(RegistrationActivity.this, "Display name already, try another", Toast.LENGTH_SHORT).show();
									}
									else if(opcode == Constants.OPCODE_EMAIL_ADDRESS_ALREADY_USED) {
										Toast.makeText(RegistrationActivity.this, "That email address is already registered to another account.", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(RegistrationActivity.this, "something bad happened", Toast.LENGTH_SHORT).show();
									}
																		
									dialog.dismiss();
								}

								@Override
								public void exception(Exception e)
								{
									e.printStackTrace();
									Toast.makeText(RegistrationActivity.this, "something bad happened", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							})
					.execute();
					} catch (Exception e) {
						// Covers failures while building or starting the request, so the progress
						// dialog is not left open.
						dialog.dismiss();
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(this, R.string.passwords_no_match, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.empty_fields, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void proceedLogin(String username, String password) throws Exception
	{
		// A second progress dialog for the login step; it is passed to AuthenticationCallback and
		// this method never dismisses it itself.
		ProgressDialog dialog = ProgressDialogBuilder.create(this).onTop().progress(-1)
				.title("Logging In")
					.msg("Authenticating, please wait...").show().get();
		
			// Parameters here are name/value string pairs rather than a map; the password is
			// hashed the same way as at registration, so the digest sent matches the one
			// registered.
			Object[] parameters = new Object[]{
				new String[]{ "email", username},
				new String[]{ "pass", Hashing.md5().hashBytes(password.getBytes()).toString() }
			};
			
			HttpRequest request = RequestManager.get("authenticate").post(parameters);
				// The callback also receives the email and the unhashed password as a pair, plus
				// this activity.
				request.async().callback(new AuthenticationCallback(dialog, new String[]{username,password}, this)).execute();
	}	
	
	private OnDateSetListener datePickerListener = new OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			// When DateUtils.getAge reports under 13, the button keeps its previous text and a
			// notice appears whose button reopens the picker, so the user can choose again.
			if(DateUtils.getAge(selectedDay, selectedMonth, selectedYear) < 13)
			{
				ThemedDialog dialog = new ThemedDialog(RegistrationActivity.this, null, getString(R.string.invalid_dob), new String[]{getString(R.string.invalid_dob_msg)}, getString( R.string.ok ));
					dialog.setListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
								showDialog(21);
						}});
					dialog.show();
			}
			else
			{
				Button b = (Button) RegistrationActivity.this.findViewById(R.id.register_date_of_birth);
				// Writes day-month-year with the month made one-based: day 9, month index 11, year
				// 2000 gives 9-12-2000.
				b.setText(new StringBuilder().append(selectedDay).append("-").append(selectedMonth + 1).append("-").append(selectedYear).toString());
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case 21:
				// Starts at 1 January 2014 (month index 0); ids other than 21 return null and no
				// dialog.
				return new DatePickerDialog(this, datePickerListener, 2014, 0, 1);
		}
	
		return null;
	}
	
	
	
}
