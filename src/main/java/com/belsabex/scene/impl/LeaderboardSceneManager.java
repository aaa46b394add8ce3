/*
 * Drives the leaderboard screen, which has a dropdown of view types (overall, the player's country
 * and team, and the player's visible custom boards), a swipeable pager of unlocked leagues that
 * are not hidden, and a ranked list. Menu picks and page swipes change the shared fields
 * selectedType, selectedCustomLeague and currentSelectedLeague, then call updateView. updateView
 * reads the matching Leaderboard from LeaderboardManager, or, if it is not cached, fetches the
 * league's boards over HTTP and calls itself again on success. getRank reads the player's position
 * from the current game week's archive so the list can jump to it. setup must run first, because
 * it stores the root view and context that every other method uses.
 */
package com.belsabex.scene.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.leaderboard.Leaderboard;
import com.belsabex.api.leaderboard.LeaderboardManager;
import com.belsabex.api.leaderboard.LeaderboardType;
import com.belsabex.api.leaderboard.LeagueLeaderboardManager;
import com.belsabex.api.model.CustomLeaderboard;
import com.belsabex.api.model.GameWeek;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.OptimisedLeaderboardCallback;
import com.belsabex.component.DropdownMenu;
import com.belsabex.component.swipe.LeagueSelectionFragment;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.Storage;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.leaderboard.LeaderboardListAdapter;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

/**
 * SceneManager implementation for the Leaderboard scene.
 */
public class LeaderboardSceneManager extends SceneManager
{

    /**
     * Pager model with one entry per unlocked league that is not in Storage's hidden leagues,
     * numbered consecutively; currentSelectedLeague and scrollerIndexOf index into this list, not
     * into league ids.
     */
    private List<UnlockedLeague> unlockedLeagues = new ArrayList<UnlockedLeague>();
    private View view;
    private Context context;
    /**
     * Position in unlockedLeagues, updated from the pager in onPageSelected; getLeaderboard reads
     * this slot, so the list must not be empty when it runs.
     */
    private int currentSelectedLeague = 0;
    /**
     * leaderboard_id of the chosen custom board; only read while selectedType is CUSTOM.
     */
    private int selectedCustomLeague = 0;
    private DropdownMenu<LeaderboardMenuOption> menu;
    private LeaderboardType selectedType = LeaderboardType.OVERALL;
    /**
     * True makes the list scroll to the player's own rank, false to the top; also decides the rank
     * button's label and arrow.
     */
    private boolean yourRank = true;

    public LeaderboardSceneManager()
    {
    }

    /**
     * Immutable dropdown entry. A null type marks the header row; attribute carries the country
     * id, team id or leaderboard_id, and -1 for the overall option.
     */
    public static class LeaderboardMenuOption
    {

        private final String label;
        private final LeaderboardType type;
        private final int attribute;

        public LeaderboardMenuOption(String label, LeaderboardType type, int attribute)
        {
            super();
            this.label = label;
            this.type = type;
            this.attribute = attribute;
        }

        public String getLabel()
        {
            return label;
        }

        public LeaderboardType getType()
        {
            return type;
        }

        public int getAttribute()
        {
            return attribute;
        }
    }

    /**
     * Non-static inner class so its click handler can write the outer selection fields and call
     * updateView directly.
     */
    public class LeaderboardViewTypeMenu extends DropdownMenu<LeaderboardMenuOption>
    {

        public LeaderboardViewTypeMenu(Context context, LeaderboardMenuOption[] values)
        {
            super(context, values, R.layout.league_menu_component_layout, 999, LinearLayout.LayoutParams.WRAP_CONTENT);
            getList().setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        @Override
        public void onClick(View v)
        {
            // The popup is closed before handling, and the clicked position comes from the tag
            // that getView sets on both the row and its button.
            menu.dismiss();
            Integer position = (Integer) v.getTag();
            LeaderboardMenuOption item = getItem(position);
            // Header rows (null type) do nothing here, and CUSTOM is left to the next check.
            // OVERALL, COUNTRY and TEAM change only the type and keep currentSelectedLeague, so
            // the same league's other board is shown.
            if (item.getType() == null || item.getType() == LeaderboardType.CUSTOM)
            {
            }
            else
            {
                selectedType = item.getType();
                updateView();
            }

            // A custom pick also stores the leaderboard id before updateView, because
            // getLeaderboard passes selectedCustomLeague to LeaderboardManager.custom.
            if (item.getType() == LeaderboardType.CUSTOM)
            {
                selectedType = item.getType();
                selectedCustomLeague = item.getAttribute();
                updateView();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LeaderboardMenuOption item = getItem(position);

            // Listeners, background and typeface are applied only when a row is first inflated;
            // recycled rows keep them, so only per-position content is set below.
            if (convertView == null)
            {
                convertView = getInflater().inflate(R.layout.navigation_menu_component, null);
                convertView.setOnClickListener(this);

                View groupLayout = convertView.findViewById(R.id.nav_menu_parent);
                groupLayout.setBackgroundColor(LeaderboardSceneManager.this.context.getResources().getColor(R.color.menu_background));

                Button label = (Button) convertView.findViewById(R.id.navigation_menu_comp_text);
                label.setOnClickListener(this);
                label.setTypeface(TypefaceManager.get().get("agenda-light"));
            }

            View imageView = convertView.findViewById(R.id.navigation_menu_comp_icon);
            // The icon appears only on custom-board rows; the header and built-in types hide it.
            final boolean iconVisibility = item.getType() == LeaderboardType.CUSTOM;

            imageView.setVisibility(iconVisibility ? View.VISIBLE : View.GONE);
            Button label = (Button) convertView.findViewById(R.id.navigation_menu_comp_text);
            label.setText(item.getLabel());
            // The position is tagged on both the button and its row so onClick resolves the item
            // whichever of them receives the click.
            label.setTag(position);
            convertView.setTag(position);

            return convertView;
        }
    }

    @Override
    public String getSceneName()
    {
        return string(R.string.leaderboard_title);
    }

    @Override
    public void setup(final Context context, View v)
    {
        // Kept for later calls: every other method looks up child views by id in this root and
        // uses this context for resources and toasts.
        this.view = v;
        this.context = context;

        //
        // Super messy section that creates the options for the leaderboard view
        // and sorts out custom ones etc etc
        //
        Deque<LeaderboardMenuOption> deque = new ArrayDeque<LeaderboardMenuOption>();
        // The first three entries are fixed: overall, the profile's country named through
        // localeLookupTable, and the profile's team, carrying the country id and team id as
        // attributes.
        deque.add(new LeaderboardMenuOption(string(R.string.view_all), LeaderboardType.OVERALL, -1));
        deque.add(new LeaderboardMenuOption(Facade.localeLookupTable.get(Persistant.profile.country_id).name,
                LeaderboardType.COUNTRY, Persistant.profile.country_id));
        deque.add(new LeaderboardMenuOption(Persistant.profile.team.name, LeaderboardType.TEAM,
                Persistant.profile.team.id));

        // Counts custom boards that were shown, so the header row is inserted only once, just
        // before the first of them.
        int added = 0;

        if (Facade.customLeaderboardLookup.size() > 0)
        {
            int size = Facade.customLeaderboardLookup.size();

            for (int i = 0; i < size; i++)
            {
                CustomLeaderboard clb = Facade.customLeaderboardLookup.valueAt(i);

                // A rank_for of -1 skips the hidden-league check; otherwise the board is dropped
                // when its league is hidden.
                final int ranked_for = clb.rank_for;

                //
                // If you're ranked for the custom league and you have hidden that league we don't show it in the
                // leaderboard menu.
                if (ranked_for == -1 || !Storage.get().hiddenLeagues.contains(ranked_for))
                {
                    if (added == 0)
                    {
                        // Example: with two visible custom boards the menu holds six items: all,
                        // country, team, this header, then the two boards.
                        deque.add(new LeaderboardMenuOption(string(R.string.my_leaderboards), null, 21));
                    }

                    deque.add(new LeaderboardMenuOption(clb.name, LeaderboardType.CUSTOM, clb.leaderboard_id));
                    added++;
                }

            }
        }

        menu = new LeaderboardViewTypeMenu(context, deque.toArray(new LeaderboardMenuOption[0]));
        // Tells the menu it was dismissed; the header label's click handler below checks
        // recentlyDismissed before opening it again.
        menu.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                menu.dismissed();
            }
        });

        Typeface lightTypeface = TypefaceManager.get().get("agenda-light");
        Typeface medTypeface = TypefaceManager.get().get("agenda-med");
        Typeface boldTypeface = TypefaceManager.get().get("agenda-bold");

        // Each unlocked id is resolved through leagueLookupTable and hidden ones are skipped. The
        // index counts only kept leagues, so looked-up ids A, B and C with B hidden give entries
        // (A,0) and (C,1).
        int[] leagues = Persistant.profile.unlocked_leagues;

        int index = 0;
        for (int j : leagues)
        {
            int id = Facade.leagueLookupTable.get(j).id;

            if (!Storage.get().hiddenLeagues.contains(id))
            {
                unlockedLeagues.add(new UnlockedLeague(id, index++));
            }
        }

        Button create = (Button) v.findViewById(R.id.leader_create_button);
        final Button join = (Button) v.findViewById(R.id.leader_join_button);
        join.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Join and create both swap the activity's whole layout instead of opening a
                // dialog.
                OverviewActivity.get().setViewLayout(R.layout.join_leaderboard);
            }
        });

        create.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                OverviewActivity.get().setViewLayout(R.layout.leaderboard_create);
            }
        });

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.leaderboard_header_layout);

        TextView viewType = (TextView) v.findViewById(R.id.leader_view_type_label);
        TextView find = (TextView) v.findViewById(R.id.leaderboard_rank_button);
        find.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Flips between the player's position and the top of the list; showYourRank stores
                // the new state.
                showYourRank(!LeaderboardSceneManager.this.yourRank);
            }
        });

        create.setTypeface(lightTypeface);
        join.setTypeface(lightTypeface);
        find.setTypeface(medTypeface);
        viewType.setTypeface(boldTypeface);

        viewType.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens only when the menu does not report a recent dismissal; the popup takes the
                // selection layout's width and sits 2 px below it.
                if (!menu.recentlyDismissed())
                {
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.leaderboard_view_selection_layout);
                    menu.setWidth(layout.getWidth());
                    menu.showAsDropDown(layout, 0, 2);
                    FlurryAgent.logEvent("Leaderboard view type menu pressed");
                }
            }
        });

        // The cast needs the context to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        FragmentActivity activity = (FragmentActivity) context;
        
        final ViewPager pager = (ViewPager) v.findViewById(R.id.leagueViewPager);
        final String swiperLabel = context.getResources().getString(R.string.view_position_leaderboard);
        // One LeagueSelectionFragment per unlockedLeagues entry. The count is read live from the
        // list, so changes to it alter the pages the adapter reports.
        pager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager())
        {

            @Override
            public Fragment getItem(int pos)
            {
                UnlockedLeague ul = unlockedLeagues.get(pos);
                return new LeagueSelectionFragment(ul, pager, swiperLabel, unlockedLeagues.size());
            }

            @Override
            public int getCount()
            {
                return unlockedLeagues.size();
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int pos)
            {
                // While a custom board is shown, swipes do not change the league; updateView also
                // locks the pager in that state through setPagerState(false).
                if (selectedType != LeaderboardType.CUSTOM)
                {
                    currentSelectedLeague = pager.getCurrentItem();

                    updateView();

                    FlurryAgent.logEvent("Leaderboard league swiper swiped");
                }
            }
        });

        // update the view
        updateView();

    }

    /**
     * found true jumps the list to the player's rank, and false jumps to rank 1; the button text
     * then names the opposite action.
     */
    public void showYourRank(boolean found)
    {
        /* Find the rank button */
        TextView find = (TextView) view.findViewById(R.id.leaderboard_rank_button);

        /* Selects where to go when you find */
        this.yourRank = found;
        find.setText(found ? R.string.view_top_5 : R.string.view_your_pos);
        
        int drawable = found ? R.drawable.arrow_up : R.drawable.arrow_down;
        // The same arrow is drawn on both the left and right of the button.
        find.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, drawable, 0);

        /* Go find where you are! */
        ListView ls = (ListView) view.findViewById(R.id.leaderboard_list);

        // Ranks are 1-based and list positions 0-based, so rank 1 becomes position 0.
        int pos = found ? getRank() : 1;
        
		pos-=1;
		
		int firstRank = ls.getSelectedItemPosition();
		int difference = Math.abs(pos-firstRank);
	
		ls.setSelection(pos);

        FlurryAgent.logEvent("Show your rank pressed");
    }

    /**
     * Shows the board for the current selection. With no cached data it starts a fetch, then runs
     * again from the success callback; with data it fades the list out and swaps content after a
     * 350 ms delay.
     */
    public void updateView()
    {

        final TextView viewType = (TextView) view.findViewById(R.id.leader_view_type_label);

        final Leaderboard leaderboard = getLeaderboard();

        final ListView ls = (ListView) view.findViewById(R.id.leaderboard_list);

        // The animation that will make the switching in and out swish looking.
        final Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);

        final ViewPager pager = (ViewPager) view.findViewById(R.id.leagueViewPager);

        // A null result means no LeagueLeaderboardManager exists yet for this league, so its
        // boards must be downloaded.
        if (leaderboard == null)
        {
            int leagueToRetrieve = unlockedLeagues.get(currentSelectedLeague).getLeague();

            // The manager is created before the request so the same instance can be handed to
            // OptimisedLeaderboardCallback to receive the response.
            LeaderboardManager.get().create(leagueToRetrieve);

            // The dialog stays up until the request succeeds, fails or throws; each path below
            // cancels it.
            final ProgressDialog d = ProgressDialogBuilder.create(context).title(R.string.please_wait)
                    .msg(R.string.fetching_leaderboards).onTop().progress(-1).show().get();

            // The request path is filled with the league id, the profile's country id and its team
            // id.
            final HttpRequest r = RequestManager.get("leaderboard/optimized/max-pages/%d/%d/%d").get(leagueToRetrieve,
                    Persistant.profile.country_id, Persistant.profile.team.id);
            r.async().callback(
                    new OptimisedLeaderboardCallback(leagueToRetrieve, LeaderboardManager.get().get(leagueToRetrieve)));
             r.callback(new APICallback()
             {

             @Override
             public void finished(String body)
             {
             d.cancel();

             // On success the manager is now present, so this call takes the cached branch;
             // showYourRank(true) then moves the list to the player.
             updateView();
             showYourRank(true);
             }

             @Override
             public void error(int opcode, boolean fatal)
             {
             d.cancel();
             Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
             }

             @Override
             public void exception(Exception exception)
             {
             d.cancel();
             Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
             }
             });
            // ClientProtocolException is the only checked failure caught here, and it gets the
            // same cleanup and toast as the callback's error paths.
            try
            {
                r.execute();
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                d.cancel();
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Fade out first; the Runnable posted below swaps header, pager and adapter once the
            // fade has had 350 ms.
            ls.startAnimation(outAnimation);

            ls.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    // selectedType is read when the Runnable runs, not when it was posted. Country
                    // and team labels come from the lookup tables keyed by the board's
                    // metadata.attribute, in upper case.
                    if (LeaderboardSceneManager.this.selectedType == LeaderboardType.OVERALL)
                    {
                        viewType.setText("ALL");
                    }
                    else if (LeaderboardSceneManager.this.selectedType == LeaderboardType.COUNTRY)
                    {
                        viewType.setText(Facade.localeLookupTable.get(leaderboard.metadata.attribute).name.toUpperCase(Locale.getDefault()));
                    }
                    else if (LeaderboardSceneManager.this.selectedType == LeaderboardType.TEAM)
                    {
                        viewType.setText(Facade.teamLookupTable.get(leaderboard.metadata.attribute).name.toUpperCase(Locale.getDefault()));
                    }
                    else if (LeaderboardSceneManager.this.selectedType == LeaderboardType.CUSTOM)
                    {
                        CustomLeaderboard board = Facade.customLeaderboardLookup.get(leaderboard.metadata.attribute);
                        viewType.setText(board.name.toUpperCase(Locale.getDefault()));

                        // A custom board moves the pager to the league it ranks for and locks it.
                        // If that league is not in the pager, scrollerIndexOf gives -1 and
                        // configureScroller leaves the page unchanged.
                        LeaderboardSceneManager.this.configureScroller(scrollerIndexOf(board.rank_for), false);
                    }
                    
                    // Built-in types unlock the pager, first moving it to currentSelectedLeague if
                    // it shows another page, as when returning from a custom board.
                    if (LeaderboardSceneManager.this.selectedType != LeaderboardType.CUSTOM)
                    {
                        final int current = pager.getCurrentItem();
                        if (current != currentSelectedLeague)
                        {
                            LeaderboardSceneManager.this.configureScroller(currentSelectedLeague, true);
                        }
                        else
                        {
                            LeaderboardSceneManager.this.setPagerState(true);
                        }
                    }
                    

                    ls.setAdapter(new LeaderboardListAdapter(context, leaderboard));

                    // getRank returns -1 when the player is not found, giving -2 here, so no
                    // selection is made and the fade-in is not started.
                    int rank = getRank() - 1;

                    if (rank >= 0)
                    {
                        if (LeaderboardSceneManager.this.yourRank)
                        {
                            ls.setSelection(rank);
                        }
                        else
                        {
                            ls.setSelection(0);
                        }

                        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
                        ls.startAnimation(animation);
                    }

                }
            }, 350);
        }
    }

    /**
     * Returns the player's 1-based rank on the current board by finding the game week whose
     * week_id equals the profile's game_week and matching an archive entry; -1 if there is no
     * board, no such week or no matching entry.
     */
    private int getRank()
    {
        Leaderboard leaderboard = getLeaderboard();

        if (leaderboard != null)
        {
            // Now we need to look up the guy who's actually playing the
            // system.
            // We do this by looking through the game weeks.
            for (GameWeek gameWeek : Persistant.gameWeeks)
            {
                if (gameWeek.week_id == Persistant.profile.game_week)
                {
                    // We've found the gameweek we're looking for. Let's
                    // see if there's an archive.

                    if (leaderboard.metadata.type == LeaderboardType.CUSTOM)
                    {
                        for (GameWeek.Archive archive : gameWeek.archive)
                        {
                            // Archive type codes, as matched here: 3 custom, 2 team, 1 country, 0
                            // overall. Custom entries match on the board attribute; the rest match
                            // on the league.
                            if ((archive.attribute == leaderboard.metadata.attribute) && (archive.type == 3))
                            {
                                // Target has been acquired.
                                return archive.rank;
                            }
                        }
                    }
                    else if (leaderboard.metadata.type == LeaderboardType.COUNTRY)
                    {
                        for (GameWeek.Archive archive : gameWeek.archive)
                        {
                            // Country, team and overall entries match on the board's league, with
                            // type codes 1, 2 and 0, unlike custom entries, which match on
                            // attribute.
                            if ((archive.league == leaderboard.metadata.league) && (archive.type == 1))
                            {
                                // Target has been acquired.
                                return archive.rank;
                            }
                        }
                    }
                    else if (leaderboard.metadata.type == LeaderboardType.TEAM)
                    {
                        for (GameWeek.Archive archive : gameWeek.archive)
                        {
                            if ((archive.league == leaderboard.metadata.league) && (archive.type == 2))
                            {
                                // Target has been acquired.
                                return archive.rank;
                            }
                        }
                    }
                    else if (leaderboard.metadata.type == LeaderboardType.OVERALL)
                    {
                        for (GameWeek.Archive archive : gameWeek.archive)
                        {
                            if ((archive.league == leaderboard.metadata.league) && (archive.type == 0))
                            {
                                // Target has been acquired
                                return archive.rank;
                            }
                        }
                    }

                }
            }

        }

        return -1;
    }

    /**
     * Resolves the league id from the current pager slot and returns null when that league has no
     * manager yet. Custom boards come from LeaderboardManager.custom, but this null check still
     * applies to them first.
     */
    private Leaderboard getLeaderboard()
    {
        int league = unlockedLeagues.get(currentSelectedLeague).getLeague();

        LeagueLeaderboardManager lm = LeaderboardManager.get().get(league);

        if (lm == null)
        {
            return null;
        }
        else
        {
            // Any other selectedType value falls through to null, which updateView treats as a
            // need to fetch.
            return selectedType == LeaderboardType.OVERALL ? lm.overall
                    : selectedType == LeaderboardType.COUNTRY ? lm.country : selectedType == LeaderboardType.TEAM ? lm.team
                            : selectedType == LeaderboardType.CUSTOM ? LeaderboardManager.get().custom(selectedCustomLeague)
                                    : null;
        }
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public void cleanUp()
    {
        // setup appends to unlockedLeagues without clearing it, so this clear keeps a later setup
        // from adding duplicate pages.
        unlockedLeagues.clear();
        menu = null;
    }

    /**
     * Moves the pager to item unless it is -1, then enables or disables swiping.
     */
    public void configureScroller(int item, boolean on)
    {
        final ViewPager pager = (ViewPager) view.findViewById(R.id.leagueViewPager);
        if (item != -1)
        {
            pager.setCurrentItem(item);
        }
        setPagerState(on);
    }

    /**
     * Maps a league id to its pager index by linear search; -1 when the league is hidden or not
     * unlocked.
     */
    public int scrollerIndexOf(int id)
    {
        for (int i = 0; i < unlockedLeagues.size(); i++)
        {
            UnlockedLeague unlockedLeague = unlockedLeagues.get(i);
            if (unlockedLeague.getLeague() == id)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Locks the pager by installing a touch listener that consumes every event, and unlocks it by
     * removing the listener; setCurrentItem from code still changes the page while locked.
     */
    public void setPagerState(boolean on)
    {
        /* Find the pager container */
        final ViewPager pager = (ViewPager) view.findViewById(R.id.leagueViewPager);

        /* Set with touch listener */
        pager.setOnTouchListener(on ? null : new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

    }

}
