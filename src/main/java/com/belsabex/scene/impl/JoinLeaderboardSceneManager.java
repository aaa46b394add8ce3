/*
 * Builds a scene for joining a custom leaderboard, either by typing a passcode or by tapping an
 * unjoined competition from Facade.competitionsLookupTable. A join runs a chain of async HTTP
 * requests, each started from the previous callback's finished: a PUT to join, a GET of joined
 * leaderboards, a GET of data for the last id in that list, a GET of max pages, then a GET of the
 * profile. The chosen id is stored in recentlyJoined so a later callback can look it up in
 * Facade.customLeaderboardLookup, and cleanUp resets it. One progress dialog is shared by every
 * step; each step updates its message or dismisses it when it ends the chain.
 */
package com.belsabex.scene.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.Constants;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Competition;
import com.belsabex.api.model.CustomLeaderboard;
import com.belsabex.api.response.JoinedLeaderboardsResponse;
import com.belsabex.api.response.RequestCustomLeaderboardResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.LeaderboardDataCallback;
import com.belsabex.api.v2.callback.ProfileCallback;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.util.TypefaceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JoinLeaderboardSceneManager extends SceneManager
{
	private Context context;
	/**
	 * Id of the leaderboard found by the joined-list step, where -1 means none. requestPageData
	 * reads it later in the chain.
	 */
	private int recentlyJoined = -1;
	
	@Override
	public void setup(final Context context, View view)
	{
		this.context = context;
		TypefaceManager.get().set(view, "agenda-light", R.id.join_leaderboard_field,
				R.id.join_leaderboard_header, R.id.join_leaderboard_cancel, R.id.join_leaderboard_join);
		TypefaceManager.get().set(view, "agenda-med", R.id.comp_open_status);
		
		final EditText edit = (EditText) view.findViewById(R.id.join_leaderboard_field);
		final Button cancel = (Button) view.findViewById(R.id.join_leaderboard_cancel);
		final Button submit = (Button) view.findViewById(R.id.join_leaderboard_join);
		
		LinearLayout competitionsView = (LinearLayout) view.findViewById(R.id.join_leaderboard_competition_owner);
		
		// The competition section is built only when the lookup table has at least one entry.
		competitionsView.setVisibility(Facade.competitionsLookupTable.size() > 0 ? View.VISIBLE : View.GONE);
		
		if(competitionsView.getVisibility() == View.VISIBLE)
		{
			// The clone keeps the sort from reordering the profile's own array.
			// Arrays.binarySearch below needs a sorted array.
			final int[] clonedLeagues = Persistant.profile.custom_leagues.clone();
			Arrays.sort(clonedLeagues);
			
			LayoutInflater inflator = LayoutInflater.from(context);
			LinearLayout innerComps = (LinearLayout) competitionsView.findViewById(R.id
					.join_leaderboard_comps);
			
			for(final Competition competition : Facade.competitionsLookupTable)
			{
				// binarySearch returns an index of 0 or more when the id is present, and a
				// negative insertion point when it is not. For leagues {3, 7}, id 7 gives 1, so
				// the competition is open. Id 5 gives -2, so it is not.
				final boolean open = Arrays.binarySearch(clonedLeagues, competition.id) > -1;
				final View competitionView = inflator.inflate(R.layout.competition_entry, innerComps, false);
				final View competitionBackground = competitionView.findViewById(R.id.comp_league_background);
				// A rank_for of -1 falls back to 8 when choosing the header background.
				final int background = competition.rank_for == -1 ? 8 : competition.rank_for;
				final TextView competitionStatus = (TextView) competitionView.findViewById(R.id
						.comp_open_status);
				final TextView competitionName = (TextView) competitionView.findViewById(R.id.comp_name);
				
				TypefaceManager.get().set(competitionView, "agenda-bold", R.id.comp_name);
				TypefaceManager.get().set(competitionView, "agenda-med", R.id.comp_open_status);
				
				competitionStatus.setText(open ? R.string.open : R.string.join);
				competitionName.setText(competition.leaderboard_name);
				competitionBackground.setBackgroundResource(new UnlockedLeague(background, -1).getHeader());
				
				// Only competitions the profile has not joined get click handlers. Joined ones
				// show the open label and do nothing when tapped.
				if(!open)
				{
					final View.OnClickListener listener = new View.OnClickListener()
					{
						public void onClick(View v)
						{
							FlurryAgent.logEvent("Pressed join competition");
							// The competition's passcode goes through the same join flow as a
							// typed code.
							joinLeaderboard(competition.unique_passcode);
						}
					};
					
					competitionStatus.setOnClickListener(listener);
					competitionBackground.setOnClickListener(listener);
				}
				
				innerComps.addView(competitionView);
			}
		}
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OverviewActivity.get().setViewLayout(R.layout.leaderboard);
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty field is ignored silently.
				if(edit.length() > 0)
				{
					FlurryAgent.logEvent("Attempted to join leaderboard");
					joinLeaderboard(edit.getText().toString());
				}
			}
		});
		
		// showKeyboard acts only if some view currently has focus.
		showKeyboard();
	}
	
	/**
	 * Runs the join chain for one passcode. Only the join step's error handler maps server opcodes
	 * to specific messages; the other steps show a generic error.
	 */
	private void joinLeaderboard(String code)
	{
		hideKeyboard();
		
		final ProgressDialog dialog = ProgressDialogBuilder.create(context).title("Joining...").msg
				("Attempting to join leaderboard...").progress(-1).onTop().show().get();
		
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("passcode", code);
			
			// The passcode is sent as the "passcode" parameter of a PUT request.
			HttpRequest request = RequestManager.get("custom-leaderboard/join").put(params);
			request.callback(new APICallback()
			{
				@Override
				public void finished(String json)
				{
					dialog.setMessage("Fetching data...");
					HttpRequest request = RequestManager.get("custom-leaderboards").get();
					
					// This handler is attached to the leaderboard-data request, after
					// dataCallback. It expects customLeaderboardLookup to already hold
					// recentlyJoined when it runs.
					final APICallback requestPageData = new APICallback()
					{
						@Override
						public void finished(String json /* not needed */)
						{
							CustomLeaderboard leaderboard = Facade.customLeaderboardLookup.get
									(recentlyJoined);
							// The leaderboard's parameters() fill the three %d placeholders of the
							// max-pages path.
							Object[] params = leaderboard.parameters();
							HttpRequest request = RequestManager.get("leaderboard/max-pages/%d/%d/%d")
									.get(params);
							
							request.async();
							request.callback(new LeaderboardDataCallback(leaderboard));
							request.callback(new APICallback()
							{
								
								@Override
								public void finished(String json)
								{
									// Refreshes the profile after the page data step finishes.
									// This is the last request in the chain.
									HttpRequest request = RequestManager.get("profile").get();
									request.async().callback(new ProfileCallback(false, true, context,
											null)).callback(new APICallback()
									{
										public void finished(String json)
										{
											dialog.dismiss();
											
											Toast.makeText(context, "You have successfully joined '" +
													leaderboard.name + "'!", Toast.LENGTH_SHORT)
													.show();
											
											OverviewActivity.get().setViewLayout(R.layout.leaderboard);
										}
										
										// Exceptions and errors from the profile step both call
										// finished(null). The dialog is closed and the success
										// toast is still shown.
										@Override
										public void exception(Exception e)
										{
											finished(null);
										}
										
										@Override
										public void error(int opcode, boolean fatal)
										{
											finished(null);
										}
									});
									try
									{
										// If execute itself throws, the failure is only logged.
										request.execute();
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
								
								@Override
								public void exception(Exception e)
								{
									e.printStackTrace();
									dialog.dismiss();
									Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void error(int opcode, boolean fatal)
								{
									dialog.dismiss();
									Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
								}
							});
							
							try
							{
								request.execute();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
						@Override
						public void exception(Exception e)
						{
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void error(int opcode, boolean fatal)
						{
							System.out.println("Failed in requesting page data " + opcode + " " +
									"fatal= " + fatal);
							dialog.dismiss();
							Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						}
					};
					
					// Feeds the custom-leaderboard data response into Facade.populate. Its
					// failures are only logged or ignored, so requestPageData handles the visible
					// outcome.
					final APICallback dataCallback = new APICallback()
					{
						
						@Override
						public void finished(String json)
						{
							RequestCustomLeaderboardResponse response = gson.fromJson(json,
									RequestCustomLeaderboardResponse.class);
							Facade.populate(response);
						}
						
						@Override
						public void exception(Exception e)
						{
							e.printStackTrace();
						}
						
						@Override
						public void error(int opcode, boolean fatal)
						{
						}
					};
					
					request.async().callback(new APICallback()
					{
						
						@Override
						public void finished(String json)
						{
							JoinedLeaderboardsResponse response = gson.fromJson(json,
									JoinedLeaderboardsResponse.class);
							
							// The last entry of the joined list is taken as the new leaderboard.
							// For a list [4, 9, 12], recentlyJoined becomes 12.
							int[] leaderboards = response.leaderboards;
							
							int leaderboard = leaderboards[leaderboards.length - 1];
							recentlyJoined = leaderboard;
							
							// Both dataCallback and requestPageData are registered on this one
							// request.
							HttpRequest request = RequestManager.get("custom-leaderboard/data/%d").get
									(leaderboard).async().callback(dataCallback).callback(requestPageData);
							
							try
							{
								request.execute();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
						@Override
						public void exception(Exception e)
						{
							dialog.dismiss();
							Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void error(int opcode, boolean fatal)
						{
							dialog.dismiss();
							Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						}
					});
					
					try
					{
						request.execute();
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
					}
				}
				
				@Override
				public void exception(final Exception e)
				{
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void error(int opcode, boolean fatal)
				{
					// The dialog is dismissed for every error. A message is shown only for the
					// three known opcodes; any other opcode leaves no feedback.
					dialog.dismiss();
					
					if(Constants.OPCODE_INVALID_JOIN_CODE == opcode)
					{
						Toast.makeText(context, R.string.invalid_join_code, Toast.LENGTH_SHORT).show();
					}
					else if(Constants.OPCODE_LEAGUE_NOT_UNLOCKED == opcode)
					{
						Toast.makeText(context, R.string.league_not_unlocked, Toast.LENGTH_LONG).show();
					}
					else if(Constants.OPCODE_ALREADY_JOINED == opcode)
					{
						Toast.makeText(context, R.string.already_joined, Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The callback chain was attached earlier. This line only starts the first request,
			// asynchronously.
			request.async().execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Intentionally empty; this scene has no data to reload.
	 */
	@Override
	public void refresh()
	{
	}
	
	private void hideKeyboard()
	{
		// Hiding uses the window token of the focused view, so nothing happens when no view has
		// focus.
		View focus = OverviewActivity.get().getCurrentFocus();
		
		if(focus != null)
		{
			InputMethodManager inputManager = (InputMethodManager) OverviewActivity.get()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void showKeyboard()
	{
		View focus = OverviewActivity.get().getCurrentFocus();
		
		if(focus != null)
		{
			InputMethodManager inputManager = (InputMethodManager) OverviewActivity.get()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	@Override
	public void cleanUp()
	{
		// Clears the joined id so a later visit to this scene starts with -1.
		recentlyJoined = -1;
	}
	
	@Override
	public String getSceneName()
	{
		// Reuses the leaderboard title as this scene's name.
		return string(R.string.leaderboard_title);
	}
}
