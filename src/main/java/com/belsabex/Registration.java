/*
 * Account-creation screen that collects name, email, username, password, date of birth and
 * country, then submits them through CreateAccountTask. onCreate styles the fields and pre-fills
 * them from Persistant.socialProfile when a social login supplied one. It also wires the date
 * button to a managed DatePickerDialog whose listener writes the chosen date as the button's text.
 * The create button checks the terms box and the five required fields, hashes the password and
 * sends every value as a positional array read from the views at click time.
 */
package com.belsabex;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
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

import com.belsabex.api.Facade;
import com.belsabex.api.request.CreateAccountRequest;
import com.belsabex.internal.Persistant;
import com.belsabex.task.CreateAccountTask;
import com.google.common.hash.Hashing;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.util.BirthDate;

public class Registration extends ActionBarActivity {

	/**
	 * Fields that must be non-empty before submission; assigned in onCreate and read by the create
	 * button's click handler, so that handler relies on onCreate having finished.
	 */
	private TextView[] required;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ActionBar bar = this.getActionBar();
		bar.hide();
		
		setContentView(R.layout.activity_registration);

		Typeface agendaFont = Typeface.createFromAsset(this.getAssets(), "fonts/agenda-light.ttf");
		
		TextView firstNameView = (TextView) findViewById(R.id.firstNameView);
		firstNameView.setTypeface(agendaFont);
		
		TextView lastNameView = (TextView) findViewById(R.id.lastNameView);
		lastNameView.setTypeface(agendaFont);

		TextView emailView = (TextView) findViewById(R.id.emailView);
		emailView.setTypeface(agendaFont);
		
		TextView usernameView = (TextView) findViewById(R.id.usernameView);
		usernameView.setTypeface(agendaFont);
		
		if(Persistant.socialProfile != null)
		{
			Profile p = Persistant.socialProfile;
			
				// Splits the full name on single spaces: "Ann Smith" gives first "Ann" and last
				// "Smith"; "Ann Marie Smith" takes the last name from index 2, "Smith"; a single
				// word fills neither field.
				String[] names = p.getFullName() != null ? p.getFullName().split(" ") : new String[0];
				if(names.length > 1)
				{
					firstNameView.setText(names[0]);
					
					if(names.length > 2)
					{
						lastNameView.setText(names[2]);
					}
					else
					{
						lastNameView.setText(names[1]);
					}
				}
					
			if(p.getEmail() != null)
			{
				emailView.setText( p.getEmail() );
			}				
				
			if(p.getDob() != null)
			{
				BirthDate date = p.getDob();
				// Calls the listener directly so a profile birth date appears in the same format
				// as a picked one; the month is lowered by one because the listener adds one back,
				// as it does for DatePicker's zero-based month, so month 7 of 1990, day 5 shows as
				// 5/7/1990.
				this.datePickerListener.onDateSet(null, date.getYear(), date.getMonth()-1, date.getDay());
			}
			
			System.out.println(p.getDob());
			
			usernameView.setText(p.getDisplayName());
		}
		
		TextView passwordView = (TextView) findViewById(R.id.passwordField);
		passwordView.setTypeface(agendaFont);
		
		// The country spinner and the date button are not in this list, so only these five text
		// fields block submission when empty.
		this.required = new TextView[]{
			firstNameView, lastNameView, emailView, usernameView, passwordView
		};
		
		Spinner spinner = (Spinner) findViewById(R.id.countrySpinner);
		spinner.setSelected(false);
		spinner.setPrompt("COUNTRY *");

		String[] countries = Facade.localesCountries();
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countries); 
		spinner.setAdapter(spinnerArrayAdapter);
		
		final CheckBox tacBox = (CheckBox) findViewById(R.id.tacRead);
		
		final Button createBtn = (Button) findViewById(R.id.createAccountButton);
		final Button dateBtn = (Button) findViewById(R.id.dateButton);
		dateBtn.setTypeface(agendaFont);
		dateBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Managed dialog id 11 is built by onCreateDialog the first time it is shown and
				// reused on later clicks.
				showDialog(11);
			}
		});
		
		final Context cxt = this;
		
		createBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The terms box is checked first, then the required fields; the first empty
					// field shows a toast and returns without sending anything.
					if(tacBox.isChecked()) {
						
						for(TextView req : required) {
							if(req.getText().length() == 0) {
								Toast.makeText(cxt, "Please fill out the required fields", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						
						int social_type = 0;
						
						String	userName = usernameView.getText().toString(),
								pass = passwordView.getText().toString(),
								first = firstNameView.getText().toString(),
								last = lastNameView.getText().toString(),
								dob = dateBtn.getText().toString(),
								email = emailView.getText().toString(),
								social_id = "",
								country_id = "" + Facade.idForCountry( (String) spinner.getSelectedItem() );
								
							// The request carries the lowercase hex MD5 digest of the password
							// bytes in the platform default charset, not the typed text.
							pass = Hashing.md5().hashBytes( pass.getBytes() ).toString();
							
							// social_type stays 0 without a recorded social login; otherwise it is
							// the ordinal of Persistant.socialType, so reordering that enum
							// changes the number sent.
							if(Persistant.socialType != null)
							{
								social_type = Persistant.socialType.ordinal();
							}
							
							if(Persistant.socialProfile != null)
							{
								social_id = Persistant.socialProfile.getValidatedId();
							}
							
							// The values are passed by position, so changing this order changes
							// which value lands in each slot of CreateAccountRequest.
							Object[] params = new Object[]{userName, pass, first, last, email, dob, social_type, social_id, country_id};
							
							new CreateAccountTask(cxt).execute( new CreateAccountRequest(params) );
						}
						else
						{
							Toast.makeText(cxt, "Please accept the Terms & Conditions before continuing", Toast.LENGTH_SHORT).show();
						}
					}
				});
		
	}


	private OnDateSetListener datePickerListener = new OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			Button b = (Button) Registration.this.findViewById(R.id.dateButton);
			// Writes day/month/year without padding, adding one to the zero-based month: day 3,
			// month index 0, year 2014 gives 3/1/2014.
			b.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1).append("/").append(selectedYear).toString());
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case 11:
				// Opens at 1 January 2014, since month index 0 is January; any other id returns
				// null and no dialog.
				return new DatePickerDialog(this, datePickerListener, 2014, 0, 1);
		}
	
		return null;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration, menu);
		// Returning false keeps the inflated menu from being displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
