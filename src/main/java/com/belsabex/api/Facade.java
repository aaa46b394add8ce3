package com.belsabex.api;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.belsabex.api.model.Competition;
import com.belsabex.api.model.CustomLeaderboard;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.Goal;
import com.belsabex.api.model.League;
import com.belsabex.api.model.Locale;
import com.belsabex.api.model.Player;
import com.belsabex.api.model.Product;
import com.belsabex.api.model.SortedLeagues;
import com.belsabex.api.model.Team;
import com.belsabex.api.model.TokenBoost;
import com.belsabex.api.model.UserProfile;
import com.belsabex.api.response.RequestCustomLeaderboardResponse;
import com.belsabex.api.response.SortedLeaguesResponse;
import com.belsabex.internal.Persistant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Facade pattern, used for quick service calls by using already indexed generated API models.
 */
public class Facade {

    /**
     * Static tables shared across the app, keyed by model id; putting an id that already exists
     * replaces the earlier entry.
     */
    public static SparseArray<Player> playerLookupTable = new SparseArray<Player>();
    /**
     * The outer key is the team id and the inner key is the player id.
     */
    public static SparseArray<SparseArray<Player>> playerTeamLookupTable = new SparseArray<SparseArray<Player>>();

    public static SparseArray<League> leagueLookupTable = new SparseArray<League>();
    public static SparseArray<Team> teamLookupTable = new SparseArray<Team>();

    public static SparseArray<Game> gameLookupTable = new SparseArray<Game>();
    public static SparseArray<TokenBoost> tokenBoostLookupTable = new SparseArray<TokenBoost>();

    public static SparseArray<Locale> localeLookupTable = new SparseArray<Locale>();
    private static Locale[] locale;
    private static String[] localeCountries;

    /**
     * User leaderboards.
     */
    public static SparseArray<CustomLeaderboard> customLeaderboardLookup = new SparseArray<CustomLeaderboard>();

    /**
     * Game goals.
     */
    public static SparseArray<Goal[]> goalLookupTable = new SparseArray<Goal[]>();

    /**
     * Games sorted by game week and league.
     */
    public static SparseArray<Map<Integer, SparseArray<Game>>> gameLookupLeagueWeek = new SparseArray<Map<Integer, SparseArray<Game>>>();

    public static SparseIntArray lastActivePrediction = new SparseIntArray();

    /**
     * List of {@link Competition}
     */
    public static List<Competition> competitionsLookupTable = new ArrayList<Competition>();

    /**
     * Sorted leagues keyed by numeric id.
     */
    public static Map<Integer, SortedLeagues> sortedLeaguesTable = new TreeMap<Integer, SortedLeagues>();

    /**
     * Initializes the games lookup for the profile's current and next game week.
     */
    public static void config() {
        // Creates empty maps ahead of time for the profile's week and the next one, so lookups for
        // either week get a map rather than null. With game_week 12, weeks 12 and 13 get entries.
        // Existing entries are left untouched, and nothing happens without a profile.
        UserProfile profile = Persistant.profile;
        if (profile != null) {
            int gameWeek = profile.game_week;

            if (gameLookupLeagueWeek.get(gameWeek) == null) {
                gameLookupLeagueWeek.put(gameWeek, new HashMap<Integer, SparseArray<Game>>());
            }

            if (gameLookupLeagueWeek.get(gameWeek + 1) == null) {
                gameLookupLeagueWeek.put(gameWeek + 1, new HashMap<Integer, SparseArray<Game>>());
            }
        }
    }

    /**
     * Populate the competition lookup table with the given
     * {@link Competition}s
     *
     * @param comps the competitions to add
     */
    public static void populate(Competition... comps) {
        competitionsLookupTable.clear();
        for (Competition comp : comps) {
            competitionsLookupTable.add(comp);
        }
    }

    /**
     * Populate leaderboard.
     *
     * @param leaderboard the leaderboard to add
     */
    public static void populate(RequestCustomLeaderboardResponse leaderboard) {
        customLeaderboardLookup.put(leaderboard.leaderboard_id, leaderboard.getLeaderboard());
    }

    /**
     * Populates the sorted leagues table.
     *
     * @param response to add in to the table
     */
    public static void populate(SortedLeaguesResponse response) {
        for (Map.Entry<String, SortedLeagues> entry : response.sorted.entrySet()) {
            // Keys must parse as int, or a NumberFormatException stops the loop partway through.
            // The TreeMap orders keys numerically, so "9" comes before "10".
            sortedLeaguesTable.put(Integer.parseInt(entry.getKey()), entry.getValue());
        }
    }

    /**
     * Populate the goal lookup table by the given game id.
     */
    public static void populate(int game_id, Goal[] goals) {
        goalLookupTable.put(game_id, goals);
    }

    /**
     * Populate the locale lookup table by the given locale's.
     */
    public static void populate(Locale... locale) {
        // Kept as given for localesCountries() and idForCountry(). The name cache is dropped so
        // that the localesCountries() call below builds it again from this set.
        Facade.locale = locale;
        localeCountries = null;
        for (Locale l : locale) {
            localeLookupTable.put(l.id, l);
        }
        localesCountries();
    }

    /**
     * Populates player lookup table with the given player services.
     */
    public static void populate(Player... players) {
        // Merges into the table without clearing, so players from earlier calls stay.
        for (Player p : players) {
            playerLookupTable.put(p.id, p);
        }
    }

    /**
     * Populates the playerTeamLookupTabel with the given team to player
     * relationship.
     */
    public static void populate(int team_id, Player... players) {
        // Replaces this team's whole entry rather than merging with players added earlier.
        SparseArray<Player> sparse = new SparseArray<Player>(players.length);

        for (Player p : players) {
            sparse.put(p.id, p);
        }

        playerTeamLookupTable.put(team_id, sparse);
    }

    /**
     * Populate the token boost lookup by the given boosts.
     */
    public static void populate(TokenBoost... boosts) {
        // The team, league and boost tables are cleared first, so each call replaces the whole
        // set.
        tokenBoostLookupTable.clear();
        for (TokenBoost boost : boosts) {
            tokenBoostLookupTable.put(boost.id, boost);
        }
    }

    /**
     * Fetches players with the matching given team id.
     */
    public static Player[] playersForTeam(int team_id) {
        SparseArray<Player> players = playerTeamLookupTable.get(team_id);
        if (players == null) {
            // An unknown team gives an empty array, never null. Results come in ascending player
            // id order, because SparseArray keeps its keys sorted.
            return new Player[0];
        }
        int size = players.size();
        Player[] p = new Player[size];
        for (int i = 0 ; i < size ; i++)
            p[i] = players.valueAt(i);
        return p;
    }

    /**
     * Populate the games lookup by the given games
     */
    public static void populate(Game... games) {
        for (Game game : games) {
            // resolve() runs before game_week and the league are read.
            game.resolve();

            int week = game.game_week;
            // A league_id of 0 falls back to the nested league object, which must then be
            // non-null.
            int league_id = game.league_id != 0 ? game.league_id : game.league.id;

            // Takes the week's map, or a fresh one if the week is absent. The put at the end of
            // the loop stores that fresh map, so the week becomes registered.
            Map<Integer, SparseArray<Game>> maps = gameLookupLeagueWeek.get(week, new HashMap<Integer, SparseArray<Game>>());
            SparseArray<Game> leagueGamesForWeek =  maps.get(league_id);
            if (leagueGamesForWeek == null)
                leagueGamesForWeek = new SparseArray<Game>();

            leagueGamesForWeek.put(game.id, game);
            maps.put(league_id, leagueGamesForWeek);

            gameLookupTable.put(game.id, game);
            gameLookupLeagueWeek.put(week, maps);
        }
    }

    /**
     * Populate the team lookup by the given teams.
     */
    public static void populate(Team... teams) {
        teamLookupTable.clear();
        for (Team team : teams) {
            teamLookupTable.put(team.id, team);
        }
    }

    /**
     * Populate the league lookup by the given leagues.
     */
    public static void populate(League... leagues) {
        leagueLookupTable.clear();
        for (League league : leagues) {
            leagueLookupTable.put(league.id, league);
        }
    }

    /**
     * Fetches all the games loaded
     *
     * @return the games in the lookup table.
     */
    public static Game[] games() {
        // Games come out in ascending game id order.
        List<Game> games = new ArrayList<Game>();
        for (int i = 0; i < gameLookupTable.size(); i++) {
            Game game = gameLookupTable.valueAt(i);
            games.add(game);
        }
        return games.toArray(new Game[games.size()]);
    }

    /**
     * Fetches localesCountries names.
     *
     * @return list of {@link String} names for localesCountries
     */
    public static String[] localesCountries() {
        // Requires populate(Locale...) to have run first. The names are built once per set and
        // reused on later calls.
        if (localeCountries == null) {
            String[] countries = new String[locale.length];
            for (int i = 0 ; i < countries.length ; i++) countries[i] = locale[i].name;
            localeCountries = countries;
        }
        return localeCountries;
    }

    /**
     * Fetch locale id for given country.
     *
     * @param country for id to fetch
     * @return the local id for the given country
     */
    public static int idForCountry(String country) {
        // Matches locales by the hash code of their name and returns -1 when none matches. Needs
        // populate(Locale...) to have run first and a non-null country.
        int toFind = country.hashCode();
        for (Locale l : locale) {
            if (l.name.hashCode() == toFind) return l.id;
        }
        return -1;
    }

    public static Product[] products;
}
