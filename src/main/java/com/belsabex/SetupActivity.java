/*
 * Walks a new user through two screens in one activity: first a list of leagues taken from
 * Facade.sortedLeaguesTable, then the teams of the chosen league fetched from the server, and
 * finally sends the chosen league and team to the profile/team endpoint. selectionState (0 for
 * leagues, 1 for teams) decides what updateState draws, when refreshButton shows the confirm
 * button, and what a confirm click does. Row views register themselves in leagueViews, which
 * selectLeague and selectTeam walk to repaint the highlight. That map is cleared every time the
 * scroll content is rebuilt. After a successful submit the session is swapped and the profile is
 * reloaded through ProfileCallback.
 */
package com.belsabex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.SortedLeagues;
import com.belsabex.api.model.Team;
import com.belsabex.api.request.TeamsByLeagueRequest;
import com.belsabex.api.response.TeamsByLeagueResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.AuthenticationCallback;
import com.belsabex.api.v2.callback.ProfileCallback;
import com.belsabex.component.LeagueSelectionRowView;
import com.belsabex.component.TeamSelectionRowView;
import com.belsabex.task.RequestTeamsByLeagueTask;
import com.belsabex.util.TypefaceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;

public class SetupActivity extends ActionBarActivity implements OnClickListener {
	
	private View selectedView = null;
	/**
	 * Row views for whichever screen is showing, keyed by id. Each view's tag holds the league or
	 * team id that its click reports. Both screens share this map, so after the switch it holds
	 * team cells, not leagues.
	 */
	private SparseArray<View> leagueViews = new SparseArray<View>();
	/**
	 * -1 means no league is chosen. selectLeague toggles it, and updateState(true) passes it to
	 * the team request.
	 */
	private int selectedLeague = -1;
	private int selectionState = 0;
	/**
	 * -1 means no team is chosen. 10184 marks the appended Other entry, which asks for a typed
	 * name before submitting.
	 */
	private int selectedTeam = -1;
	/**
	 * Typed name for the Other team. It is added to the submit parameters only when it is not
	 * null.
	 */
	private String otherTeam = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		setContentView(R.layout.activity_setup);
		
		// The shared manager applies agenda-light under setupParent. The heading then gets the
		// same face loaded straight from the font asset.
		TypefaceManager.get().set(findViewById(R.id.setupParent), "agenda-light", R.id.confirmSetupButton);
		Typeface light = Typeface.createFromAsset(getAssets(), "fonts/agenda-light.ttf");
	    TextView selectTeam = (TextView) findViewById(R.id.selectYourTeamText);
	    selectTeam.setTypeface(light);
	    
	    // Start on the league screen.
	    updateState(false);
	}

	
	/**
	 * Rebuilds the scroll content for one screen. With true it shows a non-cancelable progress
	 * dialog while the teams of selectedLeague are fetched; on a null or unsuccessful response it
	 * toasts and calls itself with false to return to leagues. With false it adds one row per
	 * sorted-league entry, skipping entries whose leagueCount is 0. refreshButton runs at the end
	 * in both cases; for teams that is before the fetch returns.
	 */
	private void updateState(boolean teams) {
		selectionState = teams ? 1 : 0;
		LayoutInflater inflater = getLayoutInflater();
		
		TextView selectTeam = (TextView) findViewById(R.id.selectYourTeamText);
		selectTeam.setText(teams ? "SELECT YOUR TEAM" : "SELECT YOUR LEAGUE");
		
		LinearLayout inner = (LinearLayout) findViewById(R.id.innerScroll);
		inner.setGravity(Gravity.CENTER);
		// Clears the previous screen's rows before either branch adds new ones.
		inner.removeAllViews();
		
		if (teams) {
			final ProgressDialog dialog = new ProgressDialog(this);
	        dialog.setTitle("Fetching");
	        dialog.setMessage("Fetching Teams...");
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setIndeterminate(true);
	        dialog.show();
	        
			new RequestTeamsByLeagueTask() {
				 @Override
				 public void onPostExecute(TeamsByLeagueResponse response) {
					 if (response == null || !response.success()) {
						 dialog.dismiss();
						 Toast.makeText(SetupActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						 updateState(false);
						 return;
					 }
					 buildTeamTable(response.teams);
					 dialog.dismiss();
				 };
			}.execute(new TeamsByLeagueRequest(this.selectedLeague));
		}else{
			Set<Entry<Integer, SortedLeagues>> set = Facade.sortedLeaguesTable.entrySet();
			
			OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row's tag carries the league id, unboxed for selectLeague.
					selectLeague((Integer) v.getTag());
				}
			};
			// populate scrollview with views, each attached to a click listener, tagged, 
			// and retrievable from this.leagueViews
			leagueViews.clear();
			for(Entry<Integer, SortedLeagues> entry : set) {
				LeagueSelectionRowView view = new LeagueSelectionRowView(this, inner, inflater, entry.getValue(), this.leagueViews, listener);
				if (view.leagueCount > 0)
					inner.addView(view.get());
			}
		}
		
		this.refreshButton();
	}
	
	/**
	 * Appends a fixed Other team with id 10184 after the fetched teams and records every team in
	 * Facade.teamLookupTable by id, where a repeated id replaces the earlier entry. It then lays
	 * the teams out two per row, rounding the row count up. For example, 4 fetched teams plus
	 * Other gives amount 5 and rows 3, and the last row holds only index 4.
	 */
	private void buildTeamTable(Team[] teams) {
		Team[] realTeams = new Team[teams.length + 1];
		System.arraycopy(teams, 0, realTeams, 0, teams.length);
		
		Team team = new Team();
		team.id = 10184;
		team.name = "Other";
		team.prefix = "Other";
		team.logo = "other";
		
		realTeams[teams.length] = team;
		
		for (Team t : realTeams)
			Facade.teamLookupTable.put(t.id, t);
		LinearLayout inner = (LinearLayout) findViewById(R.id.innerScroll);
		// populate into the view
		int amount = realTeams.length;
		boolean even = amount % 2 == 0 ? true : false;
		int rows = amount / 2;
		if (!even)
			rows++;
		
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTeam((Integer) v.getTag());
			}
		};
		
		// populate scrollview with views, each attached to a click listener, tagged, 
		// and retrievable from this.leagueViews
		leagueViews.clear();
		for ( int i = 0 ; i < rows ; i ++ ) {
			// Only the final row of an odd count is single. Its second slot is set INVISIBLE
			// rather than GONE, so the slot still takes its space in the row.
			boolean onOwn = (rows - 1) == i && !even;
			
			int first = i * 2;
			int next = first + 1;
			
			Team[] rowTeams = onOwn ? new Team[] { realTeams[first] } : new Team[] { realTeams[first], realTeams[next] };
			TeamSelectionRowView view = new TeamSelectionRowView(rowTeams, leagueViews, listener, this.getLayoutInflater(), this.getResources(), inner);
			if (onOwn)
				view.get().findViewById(R.id.setup_team_2_view).setVisibility(View.INVISIBLE);
			inner.addView(view.get());
		}
	}
	
	/**
	 * Toggles the chosen team, so tapping it again clears it to -1, then repaints every registered
	 * cell. The match gets white text on login_blue and the others get black on white. A cell
	 * holds either the first or the second name view, so the second id is tried when the first
	 * lookup returns null.
	 */
	private void selectTeam(int team) {
		this.selectedTeam = this.selectedTeam == team ? -1 : team;
		
		for ( int i = 0, size = leagueViews.size() ; i < size ; i ++ ) {
			View view = leagueViews.valueAt(i);
			Integer team_id = (Integer) view.getTag();
			boolean match = team_id == this.selectedTeam;
			
			TextView teamName = (TextView) view.findViewById(R.id.setup_team_row_team_1_name);
			if (teamName == null)
				teamName = (TextView) view.findViewById(R.id.setup_team_row_team_2_name);
			
			teamName.setTextColor(getResources().getColor(match ? R.color.white : R.color.black));
			view.setBackgroundColor(getResources().getColor(match ? R.color.login_blue : R.color.white));
		}
		
		
		this.refreshButton();
	}
	
	/**
	 * Works like selectTeam but for leagues. The chosen league's overlay gets theme_blue_trans,
	 * and every other overlay gets color 0, which is fully transparent.
	 */
	private void selectLeague(int league) {
		this.selectedLeague = this.selectedLeague == league ? -1 : league;
		
		for ( int i = 0, size = leagueViews.size() ; i < size ; i ++ ) {
			View view = leagueViews.valueAt(i);
			Integer league_id = (Integer) view.getTag();
			boolean match = league_id == this.selectedLeague;
			
			view.findViewById(R.id.setup_league_overlay).setBackgroundColor(match ? getResources().getColor(R.color.theme_blue_trans) : 0);
		}
		
		this.refreshButton();
	}
	
	private void refreshButton() {
		// Visible only when the current screen has a choice: a league on screen 0 or a team on
		// screen 1. GONE also removes the button from the layout.
		boolean show = (this.selectionState == 0 && this.selectedLeague != -1) || (this.selectionState == 1 && this.selectedTeam != -1);
		Button button = (Button) findViewById(R.id.confirmSetupButton);
		button.setVisibility(show ? View.VISIBLE : View.GONE);
		button.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setup, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onClick(View v) {
		this.update(v);
	}
	
	/**
	 * Confirm moves from leagues to teams, or submits from the team screen. It repeats
	 * refreshButton's rule, so a click with no choice does nothing.
	 */
	private void update(View v) {
		if (this.selectionState == 0 && this.selectedLeague != -1) {
			this.updateState(true);
		}else if (this.selectionState == 1 && this.selectedTeam != -1) {
			this.updateTeam();
		}
	}
	
	private void updateTeam() {
		if (this.selectedTeam == 10184) { // "Other" team, ask for a name
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Input Team Name:");

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			
			builder.setView(input);

			builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        // An empty entry still makes otherTeam non-null, so it is sent as other.
			        otherTeam = input.getText().toString();
			        dialog.dismiss();
			        submit();
			    }
			});
			builder.setNegativeButton(null, null);

			builder.show();
		} else {
			this.submit();
		}
	}
	
	/**
	 * Shows a non-cancelable dialog, then PUTs league, team and the optional other name to
	 * profile/team asynchronously. On success the authentication state is swapped and profile is
	 * fetched with ProfileCallback. An error or exception from the call, or a failure while
	 * building it, dismisses the dialog and shows a toast.
	 */
	private void submit() {
		final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Selecting");
        dialog.setMessage("Selecting Team...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        dialog.show();
		
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("league", selectedLeague);
			params.put("team", selectedTeam);
			if (otherTeam != null)
				params.put("other", otherTeam);
			
			HttpRequest request = RequestManager.get("profile/team").put(params);
			request.async().callback(new APICallback() {
				
				@Override
				public void finished(String json) {
					try {
						AuthenticationCallback.swap(SetupActivity.this);
						// Runs only on success. A ClientProtocolException from building this
						// request is just printed.
						RequestManager.get("profile").get().async().callback(new ProfileCallback(true, true, SetupActivity.this, null)).execute();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void error(int opcode, boolean fatal) {
					System.out.println("failure " + opcode);
					dialog.dismiss();
					Toast.makeText(SetupActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void exception(Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(SetupActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			});
			request.execute();
		}catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
		}
	}
}
