/*
 * Drives the screen for creating a custom leaderboard. setup styles the form, fills a swipeable
 * pager with one page per ranking choice, and starts the invite list with one empty email row.
 * Pressing create checks the name, then chains three requests: the create POST, a reload of the
 * user's custom leaderboards, and a fetch of the newest leaderboard's data, whose name and
 * passcode fill the confirmation dialog. create reads the selected pager page and the accepted
 * invite addresses as shared state. cleanUp resets them and drops the view and context, so setup
 * must run again before the screen is used.
 */
package com.belsabex.scene.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.response.RequestCustomLeaderboardResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.CustomLeaderboardsCallback;
import com.belsabex.component.ThemedDialog;
import com.belsabex.component.swipe.LeagueSelectionFragment;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateLeaderboardManager extends SceneManager {

	/**
	 * Pager pages in order. Index 0 is a placeholder with league -1, so currentSelectedLeague
	 * indexes straight into this list.
	 */
	private List<UnlockedLeague> unlockedLeagues;
	/**
	 * Addresses confirmed in the invite rows, in entry order and with no duplicates; they are sent
	 * as the emails parameter.
	 */
	private List<String> invitees;
	/**
	 * Index of the pager page last reported by onPageSelected; it stays 0 if the user never
	 * swipes.
	 */
	private int currentSelectedLeague;

	// credentials are saved for popup
	private String joinName;
	private String joinCode;
	private int recentlyJoined;
	private View view;
	private Context context;

	public CreateLeaderboardManager() {
		unlockedLeagues = new ArrayList<UnlockedLeague>();
		invitees = new ArrayList<String>();
		currentSelectedLeague = 0;
		joinName = null;
		joinCode = null;
		recentlyJoined = -1;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setup(final Context context, View view) {
		this.view = view;
		this.context = context;
		TypefaceManager.get().set(view, "agenda-light",
				R.id.leaderboard_create_name_field,
				R.id.leaderboard_create_details_label,
				R.id.leaderboard_create_ranking_label,
				R.id.leaderboard_create_invite_label);

		final ViewPager pager = (ViewPager) view
				.findViewById(R.id.leaderboard_ranking_for_pager);

		TypefaceManager.get().set(view, "agenda-med",
				R.id.leaderboard_create_cancel_button,
				R.id.leaderboard_create_create_button);

		final Button cancelButton = (Button) view
				.findViewById(R.id.leaderboard_create_cancel_button);
		// Leaves without sending anything; the typed name and the invitees are not read.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OverviewActivity.get().setViewLayout(R.layout.leaderboard);
			}
		});

		final Button createButton = (Button) view
				.findViewById(R.id.leaderboard_create_create_button);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// create declares checked exceptions from its request calls, and they are caught
				// here so a failure does not escape the click handler.
				try {
					create();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The loop starts at -1 so the placeholder page comes first, and each real page gets index
		// i + 1. Example: unlocked_leagues [5, 9] gives pages (-1, 0), (id of league 5, 1) and (id
		// of league 9, 2), so the pager has three pages.
		final int[] unlockedLeagues = Persistant.profile.unlocked_leagues;
		for (int i = -1, len = unlockedLeagues.length; i < len; i++) {
			if (i == -1)
				this.unlockedLeagues.add(new UnlockedLeague(-1, 0));
			else
				this.unlockedLeagues.add(new UnlockedLeague(
						Facade.leagueLookupTable.get(unlockedLeagues[i]).id,
						i + 1));
		}

		final FragmentActivity activity = (FragmentActivity) context;
		final String swiperLabel = context
				.getString(R.string.rank_your_custom_leaderboard);

		// getItem and getCount both read the field list, so the pages follow its contents whenever
		// the adapter asks.
		pager.setAdapter(new FragmentStatePagerAdapter(activity
				.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				UnlockedLeague league = CreateLeaderboardManager.this.unlockedLeagues
						.get(position);
				return new LeagueSelectionFragment(league, pager, swiperLabel,
						CreateLeaderboardManager.this.unlockedLeagues.size());
			}

			@Override
			public int getCount() {
				return CreateLeaderboardManager.this.unlockedLeagues.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentSelectedLeague = position;
			}
		});

		// Starts the invite list with its first editable row.
		addEmailSlot();
	}

	private void create() throws Exception {
		FlurryAgent.logEvent("Custom leaderboard created");
		EditText leaderboardName = (EditText) view
				.findViewById(R.id.leaderboard_create_name_field);
		String name = leaderboardName.getText().toString().trim();
		// The name must be 1 to 40 characters after trimming. For example, three spaces trim to
		// empty and are rejected before any dialog opens or request is sent.
		if (TextUtils.isEmpty(name) || name.length() > 40) {
			Toast.makeText(context, R.string.valid_name, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		ProgressDialogBuilder builder = ProgressDialogBuilder.create(context);
		builder.title(context.getString(R.string.please_wait))
				.msg(context.getString(R.string.creating_leaderboard))
				.progress(-1).onTop().show();

		// This single dialog is dismissed by whichever failure or finish callback ends the chain.
		final ProgressDialog dialog = builder.get();

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("emails", invitees.toArray(new String[invitees.size()]));
		// The league id of the page shown in the pager, or -1 when the first, placeholder page is
		// selected.
		params.put("rank_for", unlockedLeagues.get(currentSelectedLeague)
				.getLeague());

		// Last step of the chain: closes the dialog, returns to the leaderboard layout and shows
		// the name and passcode gathered by the data request.
		final APICallback finishCallback = new APICallback() {
			@Override
			public void exception(Exception e) {
				dialog.dismiss();
				Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void finished(String json) {
				dialog.dismiss();
				OverviewActivity.get().setViewLayout(R.layout.leaderboard);
				Context ctx = OverviewActivity.get();
				String formatted = String.format(ctx
						.getString(R.string.leaderboard_created_msg), joinName,
						joinCode);
				ThemedDialog dialog = new ThemedDialog(ctx, null,
						ctx.getString(R.string.leaderboard_created),
						new String[] { formatted }, "OK", "NO");
				dialog.show();
			}

			@Override
			public void error(int opcode, boolean fatal) {
				dialog.dismiss();
				Toast.makeText(context, "Error= " + opcode, Toast.LENGTH_SHORT)
						.show();
			}
		};

		// Runs once the leaderboards list is reloaded. It takes the last id in
		// profile.custom_leagues as the new leaderboard and fetches that leaderboard's data.
		final APICallback finalCallback = new APICallback() {
			@Override
			public void finished(String json) {
				int[] leagues = Persistant.profile.custom_leagues;
				try {
					HttpRequest request = RequestManager.get(
							"custom-leaderboard/data/%d").get(
							leagues[leagues.length - 1]);
					// This handler stores joinName and joinCode, and it is registered ahead of
					// finishCallback, which formats them into the confirmation message.
					request.callback(new APICallback() {
						@Override
						public void exception(Exception e) {
						}

						@Override
						public void finished(String json) {
							RequestCustomLeaderboardResponse response = gson
									.fromJson(
											json,
											RequestCustomLeaderboardResponse.class);
							Facade.populate(response);
							joinName = response.name;
							joinCode = response.unique_passcode;
						}

						@Override
						public void error(int opcode, boolean fatal) {
						}
					}).async().callback(finishCallback).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception(Exception e) {
				dialog.dismiss();
				Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(int opcode, boolean fatal) {
				dialog.dismiss();
				Toast.makeText(context, "Error= " + opcode, Toast.LENGTH_SHORT)
						.show();
			}
		};

		// First step of the chain; the callback below handles its failures.
		HttpRequest request = RequestManager.get("custom-leaderboard/create")
				.post(params).async();

		request.callback(new APICallback() {

			@Override
			public void finished(String json) {

			}

			@Override
			public void exception(Exception e) {
				dialog.dismiss();
				e.printStackTrace();
			}

			@Override
			public void error(int opcode, boolean fatal) {
				dialog.dismiss();
				Toast.makeText(context, "Error= " + opcode, Toast.LENGTH_SHORT)
						.show();
			}
		});

		// A second callback on the create request starts the reload of custom leaderboards once
		// creation finishes.
		request.callback(new APICallback() {
			@Override
			public void exception(Exception e) {
			}

			@Override
			public void finished(String json) {
				HttpRequest profileFetch = RequestManager.get(
						"custom-leaderboards").get();
				// CustomLeaderboardsCallback gets the shared dialog and is registered before
				// finalCallback, which reads Persistant.profile.custom_leagues.
				profileFetch.callback(new CustomLeaderboardsCallback(dialog,
						context, false));
				profileFetch.callback(finalCallback);
				profileFetch.async();
				try {
					profileFetch.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(int opcode, boolean fatal) {
			}
		});
		request.execute();
	}

	/**
	 * Inflates one invite row. A valid, new address is added to invitees, the row is locked, and
	 * its listener is removed so it cannot add twice. A fresh empty row is then appended, so only
	 * the last row stays editable.
	 */
	private void addEmailSlot() {
		LinearLayout emailList = (LinearLayout) view
				.findViewById(R.id.leaderboard_create_email_list);

		View emailView = LayoutInflater.from(context).inflate(
				R.layout.invite_email_view, emailList, false);

		final View addDeleteButton = emailView
				.findViewById(R.id.leaderboard_create_email_action_button);
		final EditText emailAddressField = (EditText) emailView
				.findViewById(R.id.leaderboard_create_name_field);

		TypefaceManager.get().set(emailView, "agenda-light",
				R.id.leaderboard_create_name_field);

		addDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not trimmed, so an address with surrounding spaces fails the pattern
				// check.
				String email = emailAddressField.getText().toString();
				if (!isValidEmail(email))
					Toast.makeText(context, context.getText(R.string.valid_email),
							Toast.LENGTH_SHORT).show();
				else if (invitees.contains(email))
					Toast.makeText(context, context.getText(R.string.already_entered),
							Toast.LENGTH_SHORT).show();
				else {
					invitees.add(email);
					emailAddressField.setEnabled(false);
					addDeleteButton.setOnClickListener(null);
					addEmailSlot();
				}
			}
		});

		emailList.addView(emailView);
	}

	/**
	 * setup appends to unlockedLeagues, so clearing here keeps a later setup from duplicating
	 * pager pages; the selection goes back to page 0, where a later setup's pager starts.
	 */
	@Override
	public void cleanUp() {
		invitees.clear();
		unlockedLeagues.clear();
		currentSelectedLeague = 0;
		view = null;
		context = null;
	}

	@Override
	public String getSceneName() {
		return string(R.string.leaderboards_title);
	}

	/**
	 * Null or empty input is rejected before matching. Otherwise the whole text must match the
	 * platform's email pattern, so any trailing space fails.
	 */
	private final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}
}
