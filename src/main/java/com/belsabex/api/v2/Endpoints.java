/*
 * Relative API paths, appended to RequestManager.BASE_URL by EndpointManager; GET paths may hold
 * String.format placeholders filled by get(args), while POST paths are used unformatted by post
 * and put.
 */
package com.belsabex.api.v2;

/**
 * Endpoints - Provides a list of endpoints
 *  which the system should use.
 */
public class Endpoints
{
    /**
     * GET
     */
    public static final String TIME_UNTIL = "game-week/until/%d";
    /**
     * Takes one integer argument; passing a non-integer for %d makes String.format throw
     * IllegalFormatConversionException.
     */
    public static final String ACTIVE_GAMEWEEK = "game-week/active/%d";
    public static final String FETCH_LEAGUES = "leagues";
    public static final String FETCH_SORTED_LEAGUES = "leagues/sorted-country";
    public static final String FETCH_TEAMS = "teams";
    public static final String FETCH_TEAM_PLAYERS = "players/team/%d";
    public static final String FETCH_PREDICTIONS = "predictions";
    public static final String FETCH_PROFILE = "profile";
    public static final String FETCH_BOOSTS = "boosts";
    public static final String FETCH_COMPETITIONS = "competitions";
    public static final String FETCH_PRODUCTS = "tokens";
    public static final String FETCH_LOCALES = "user-countries";
    /**
     * Takes an integer then a string, in that order, e.g. get(3, "x") gives games/optimized/3/x.
     */
    public static final String FETCH_GAMES_WEEKLY_OPTIMISED = "games/optimized/%d/%s";
    public static final String FETCH_LEAGUE_GAMES = "games/%d";
    /**
     * Two integers; FETCH_LEAGUE_GAMES is the same path with only the first.
     */
    public static final String FETCH_LEAGUE_GAMES_WEEK = "games/%d/%d";
    public static final String FETCH_GAMEWEEKS = "game-weeks";
    public static final String CALCULATE_POTENTIAL_SCORE = "score/calculate";
    /**
     * Four integer arguments in path order; passing fewer makes String.format throw
     * MissingFormatArgumentException.
     */
    public static final String FETCH_LEADERBOARD_DATA = "leaderboard/%d/%d/%d/%d";
    public static final String FETCH_LEADERBOARD_METADATA = "leaderboard/max-pages/%d/%d/%d";
    /**
     * Same three integer arguments as FETCH_LEADERBOARD_METADATA, under an optimized prefix.
     */
    public static final String FETCH_LEADERBOARD_METADATA_NEW = "leaderboard/optimized/max-pages/%d/%d/%d";
    public static final String FETCH_CUSTOM_LEADERBOARD = "custom-leaderboard/data/%d";
    public static final String FETCH_ORGED_PREDICTIONS = "predictions/%d/%d";
    public static final String FETCH_JOINED_CUSTOM_LEADERBOARD = "custom-leaderboards";
    public static final String FETCH_GOALS = "goals/%d";
    /**
     * Has no placeholders, so get() with no arguments sends the path unchanged.
     */
    public static final String FETCH_MASS_PLAYERS = "player/lookup";

    public static final String FETCH_ACTIVE_PREDICTION_WEEK = "prediction/last/%d";

    /**
     * POST
     */
    public static final String AMEND_PREDICTION = "prediction/amend";
    /**
     * POST paths carry no placeholders because EndpointManager.post and put build the URL without
     * String.format.
     */
    public static final String SUBMIT_PREDICTIONS = "prediction";
    public static final String VALIDATE_RECEIPT = "billing/google/verify";
    public static final String REGISTER_USER = "user";
    public static final String SETUP_PROFILE = "profile/team";
    public static final String JOIN_LEAGUE = "profile/league";
    public static final String RESET_PASSWORD = "profile/reset";
    public static final String AUTHENTICATE = "authenticate";
    public static final String GCM_REGISTER = "gcm/register";
    public static final String CREATE_CUSTOM_LEADERBOARD = "custom-leaderboard/create";
    public static final String JOIN_CUSTOM_LEADERBOARD = "custom-leaderboard/join";
    public static final String CLAIM_ROOKIE_REWARD = "rookie-reward";
}
