/*
 * Builds the information and settings scene in a single pass of setup. It sets typefaces, shows
 * the username on a team-coloured layer, and gives each of five help-style buttons its own web
 * page. It inflates one row per unlocked league, each with a checkbox that edits Storage's
 * hidden-league set. It then lists join codes for custom leaderboards owned by the current user,
 * each copyable to the clipboard, or hides that section when there are none. The Facebook and
 * Twitter rows toggle sign-in through SocialManager, and refresh re-reads that state to update
 * only their labels, using the view that cleanUp later drops.
 */
package com.belsabex.scene.impl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.CustomLeaderboard;
import com.belsabex.component.ViewWebPageListener;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.SocialManager;
import com.belsabex.internal.Storage;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.info.LeaderboardJoinInfo;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brickred.socialauth.android.SocialAuthAdapter;

public class InfoSettingsManager extends SceneManager
{
	//Properties
	private View view;

	/* (non-Javadoc)
	 * @see com.belsabex.scene.SceneManager#setup(android.content.Context, android.view.View)
	 */
	@Override
	public void setup(final Context applicationContext, View master) 
	{
		// Only refresh reads this field; setup itself works from master.
		this.view = master;
		
		TypefaceManager.get().set(master, "agenda-med", R.id.info_twitter, R.id.info_facebook, R.id.info_privacy_button, R.id.info_help_button, R.id.info_rules_button, R.id.info_terms_button, R.id.info_tutorial_button);
		TypefaceManager.get().set(master, "agenda-light", R.id.info_info_label, R.id.info_league_settings_header, R.id.join_code_name, R.id.info_social_header);
		TypefaceManager.get().set(master, "agenda-bold", R.id.info_displayname_label);
		
		final LayoutInflater inflater = LayoutInflater.from(applicationContext);
		
		TextView displayName = (TextView) master.findViewById(R.id.info_displayname_label);
		displayName.setText(Persistant.profile.username);
	
		RelativeLayout colourLayer = (RelativeLayout) master.findViewById(R.id.info_colour_layer);
		colourLayer.setBackgroundColor(Persistant.team_colour);
	
		Button privacy = (Button) master.findViewById(R.id.info_privacy_button);
		Button help = (Button) master.findViewById(R.id.info_help_button);
		Button rules = (Button) master.findViewById(R.id.info_rules_button);
		Button terms = (Button) master.findViewById(R.id.info_terms_button);
		Button tutorial = (Button) master.findViewById(R.id.info_tutorial_button);
		
		// Each button opens its own fixed page through ViewWebPageListener when tapped.
		rules.setOnClickListener(new ViewWebPageListener("http://support.example/section/rules/"));
		help.setOnClickListener(new ViewWebPageListener("http://support.example/"));
		privacy.setOnClickListener(new ViewWebPageListener("http://support.example/knowledgebase/privacy-policy/"));
		terms.setOnClickListener(new ViewWebPageListener("http://support.example/knowledgebase/terms-conditions/"));
		tutorial.setOnClickListener(new ViewWebPageListener("http://support.example/knowledgebase/full-tutorial/"));
		
		// Rows follow the order of the profile's unlocked_leagues array, since leagues is filled
		// from it index by index.
		final List<UnlockedLeague> leagues = new ArrayList<>();
		
		//Add leagues from Persistant profile
		for (int i = 0; i < Persistant.profile.unlocked_leagues.length; i++)
		{
			leagues.add(new UnlockedLeague(Persistant.profile.unlocked_leagues[i], -1));
		}
		
		final LinearLayout leagueSettings = (LinearLayout) master.findViewById(R.id.info_league_settings_layout);
		for (final UnlockedLeague league : leagues)
		{
			// Passing the parent with attachToRoot false gives the row the parent's layout params,
			// while addView at the end of the loop is what attaches it.
			final View leagueView = inflater.inflate(R.layout.league_setting_view, leagueSettings, false);
			
			final View leagueImage = leagueView.findViewById(R.id.info_league_header);
			
			TypefaceManager.get().set(leagueView, "agenda-bold", R.id.info_displayname_label, R.id.info_display_league); 
			TypefaceManager.get().set(leagueView, "agenda-light", R.id.info_info_label);
			
			
			final CheckBox checkbox = (CheckBox) leagueView.findViewById(R.id.info_display_league);
			// A checked box means the league is not in hiddenLeagues, so the initial state mirrors
			// what Storage already holds.
			checkbox.setChecked(!Storage.get().hiddenLeagues.contains(league.getLeague()));
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean enabled)
				{
					//Checking shows the league again; unchecking hides it,
					//unless it is the last shown league, which is re-checked instead
					Integer value = league.getLeague();
					if (enabled)
					{
						FlurryAgent.logEvent("League enabled");
						Storage.get().hiddenLeagues.remove(value);
					}
					else
					{
						FlurryAgent.logEvent("League disabled");
						// amount is the number of leagues that may be hidden while one stays
						// shown. With 3 unlocked leagues, amount is 2; if two are already hidden,
						// unchecking the third shows a toast and re-checks the box instead of
						// hiding it.
						int amount = Persistant.profile.unlocked_leagues.length - 1;
												
						if (Storage.get().hiddenLeagues.size() == amount)
						{
							Toast.makeText(applicationContext, R.string.at_least_one_league, Toast.LENGTH_SHORT).show();
							// Re-checking fires this listener again with enabled true, which
							// removes a value that was never added, so hiddenLeagues stays
							// unchanged.
							buttonView.setChecked(true);
						}
						else
							Storage.get().hiddenLeagues.add(value);
					}
				}
			});
		
			TextView leagueName = (TextView) leagueView.findViewById(R.id.info_displayname_label);
			
			// The league id must have an entry in Facade.leagueLookupTable. The name is
			// upper-cased in the device locale, then one long name is swapped for its short form.
			String friendlyName = Facade.leagueLookupTable.get(league.getLeague()).friendly_name.toUpperCase(Locale.getDefault());
			if (friendlyName.equalsIgnoreCase("MAJOR LEAGUE SOCCER"))
				friendlyName = "MLS";
			
			leagueName.setText(friendlyName);
			
			// The row's header background comes from the resource that UnlockedLeague returns for
			// this league.
			leagueImage.setBackgroundResource(league.getHeader());
			
			leagueSettings.addView(leagueView);
		}
		
		final LinearLayout joinCodeLayout = (LinearLayout)master.findViewById(R.id.info_join_codes_layout);
		// Codes are gathered first so that an empty result can hide the whole join-code section
		// rather than leave an empty layout.
		final List<LeaderboardJoinInfo> joinCodes = new ArrayList<>();
		//Add join codes from lookup
		SparseArray<CustomLeaderboard> customLeaderboards = Facade.customLeaderboardLookup;
		for (int i = 0; i < customLeaderboards.size(); i++)
		{
			// The SparseArray is walked by index with valueAt, visiting every stored leaderboard.
			// Only those whose owner matches the current token pair's uid are kept.
			CustomLeaderboard leaderboard = customLeaderboards.valueAt(i);
			
			//Check if leaderboard owned by current account
			if (leaderboard.owner == Persistant.tokenPair.uid())
				joinCodes.add(new LeaderboardJoinInfo(leaderboard.name, leaderboard.unique_passcode));
		}
		
		//Add join codes if there are any
		if (joinCodes.size() > 0)
		{
			// The typeface is fetched once and reused for the name and code of every row.
			Typeface med = TypefaceManager.get().get("agenda-med");

			
			for (final LeaderboardJoinInfo info : joinCodes)
			{
				final View infoLayout = inflater.inflate(R.layout.join_code_view, joinCodeLayout, false);
				TextView infoName = (TextView)infoLayout.findViewById(R.id.join_code_name);
				TextView code = (TextView)infoLayout.findViewById(R.id.join_code_code);
				
				infoName.setTypeface(med);
				code.setTypeface(med);
				
				infoName.setText(info.name);
				code.setText(info.code);
				// Each listener captures its own row's info, so tapping a code copies that row's
				// code under the clip label "Join Code" and shows a confirmation toast.
				code.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View button)
					{
						FlurryAgent.logEvent("Custom leaderboard code copied");
						ClipboardManager clipboard = (ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(ClipData.newPlainText("Join Code", info.code));
						Toast.makeText(applicationContext, R.string.copied_clipboard, Toast.LENGTH_SHORT).show();
					}
				});
				joinCodeLayout.addView(infoLayout);
			}
		}
		else
			joinCodeLayout.setVisibility(View.GONE);
		
		// Each label offers the opposite of the current state: sign out when connected, sign in
		// when not.
		boolean facebookConnected = SocialManager.get().connected(SocialAuthAdapter.Provider.FACEBOOK);
		boolean twitterConnected = SocialManager.get().connected(SocialAuthAdapter.Provider.TWITTER);
		
		TextView facebookText = (TextView) master.findViewById(R.id.info_facebook);
		TextView twitterText = (TextView) master.findViewById(R.id.info_twitter);
		
		facebookText.setText(facebookConnected ? R.string.sign_out_facebook : R.string.sign_in_facebook);
		twitterText.setText(twitterConnected ? R.string.sign_out_twitter : R.string.sign_in_twitter);
		
		View twitterButton = master.findViewById(R.id.info_twitter_associate);
		View facebookButton = master.findViewById(R.id.info_facebook_associate);
		
		twitterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Connection state is re-read at click time instead of reusing the value from
				// setup, so repeated taps alternate correctly. These handlers don't change the
				// label text; refresh does that.
				boolean connected = SocialManager.get().connected(SocialAuthAdapter.Provider.TWITTER);
				
				if (connected)
				{
					SocialManager.get().disconnect(SocialAuthAdapter.Provider.TWITTER);
					
					FlurryAgent.logEvent("Twiter disconnected from information + settings");
				}
				else
				{
					SocialManager.get().login(SocialAuthAdapter.Provider.TWITTER, OverviewActivity.get());
					
					FlurryAgent.logEvent("Twiter connected from information + settings");
				}
			}
		});
		
		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean connected = SocialManager.get().connected(SocialAuthAdapter.Provider.FACEBOOK);
				
				if (connected)
				{
					FlurryAgent.logEvent("Facebook disconnected from information + settings");
					SocialManager.get().disconnect(SocialAuthAdapter.Provider.FACEBOOK);
				}
				else
				{
					FlurryAgent.logEvent("Facebook connected from information + settings");
					SocialManager.get().login(SocialAuthAdapter.Provider.FACEBOOK, OverviewActivity.get());
				}
			}
		});
		
		
	}
	
	

	/* (non-Javadoc)
	 * @see com.belsabex.scene.SceneManager#cleanUp()
	 */
	@Override
	public void cleanUp() 
	{
		// After this, refresh would have no view to search, so it relies on being called only
		// between setup and cleanUp.
		this.view = null;
	}

	/* (non-Javadoc)
	 * @see com.belsabex.scene.SceneManager#getSceneName()
	 */
	@Override
	public String getSceneName() 
	{
		return (string(R.string.info_title));
	}

	/* (non-Javadoc)
	 * @see com.belsabex.scene.SceneManager#refresh()
	 */
	@Override
	public void refresh()
	{
		// This mirrors the label logic in setup, so labels catch up after a sign-in or sign-out
		// started from the buttons.
		boolean facebookConnected = SocialManager.get().connected(SocialAuthAdapter.Provider.FACEBOOK);
		boolean twitterConnected = SocialManager.get().connected(SocialAuthAdapter.Provider.TWITTER);
		
		TextView facebookText = (TextView) view.findViewById(R.id.info_facebook);
		TextView twitterText = (TextView) view.findViewById(R.id.info_twitter);
		
		facebookText.setText(facebookConnected ? R.string.sign_out_facebook : R.string.sign_in_facebook);
		twitterText.setText(twitterConnected ? R.string.sign_out_twitter : R.string.sign_in_twitter);
	}

}
