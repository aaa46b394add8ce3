/*
 * Integer result codes and fixed limits shared by the app's screens. The opcodes are compared by
 * value against the errorId handed to API error callbacks, as LoginActivity does when a password
 * reset fails with 36 (OPCODE_UNKNOWN_USER).
 */
package com.belsabex;

public class Constants {
	/**
	 * Each opcode is matched by its number alone, so two constants sharing a value could not be
	 * told apart, and renumbering one changes which branch a callback takes.
	 */
	public static final int OPCODE_MISSING_PARAMETERS = 1;
	public static final int OPCODE_INVALID_ACCESS_TOKEN = 2;
	public static final int OPCODE_INTERNAL_DB_ERROR = 3;
	/**
	 * Success sits in the same sequence as the failures rather than at zero, so zero is not a
	 * success code here.
	 */
	public static final int OPCODE_SUCCESS = 4;
	public static final int OPCODE_INVALID_JOIN_CODE = 5;
	public static final int OPCODE_ALREADY_JOINED = 6;
	public static final int OPCODE_LEADERBOARD_JOIN_SUCCESS = 7;
	public static final int OPCODE_NOT_IN_LEADERBOARD = 8;
	public static final int OPCODE_NO_RANKS_IN_LEADERBOARD = 9;
	public static final int OPCODE_NO_SOCIAL_REWARD_AVAIALBLE = 10;
	public static final int OPCODE_DEVICE_ALREADY_ASSOCIATED = 11;
	public static final int OPCODE_NOT_ASSOICATED = 12;
	public static final int OPCODE_INVALID_LEAGUE = 13;
	public static final int OPCODE_UNABLE_TO_FIND_GAME = 14;
	public static final int OPCODE_UNABLE_TO_FIND_TEAM  = 15;
	public static final int OPCODE_UNABLE_TO_FIND_LEAGUE = 16;
	public static final int OPCODE_DUPLICATE_PREDICTION_SUBMITTED = 17;
	public static final int OPCODE_INVALID_BOOST_PROVIDED = 18;
	public static final int OPCODE_NOT_ENOUGH_TOKENS = 19;
	public static final int OPCODE_INVALID_PREDICTION_TYPE = 20;
	public static final int OPCODE_PREDICTION_ALREADY_EXISTS = 21;
	public static final int OPCODE_DEADLINE_MISSED = 22;
	public static final int OPCODE_INVALID_PLAYER_SELECTED = 23;
	public static final int OPCODE_PLAYER_IN_WRONG_TEAM = 24;
	public static final int OPCODE_LEAGUE_ALREADY_UNLOCKED = 25;
	public static final int OPCODE_NOT_ENOUGH_TOKENS_TO_UNLOCK_LEAGUE = 26;
	public static final int OPCODE_USERNAME_NOT_AVAILABLE = 27;
	public static final int OPCODE_NO_SOCIAL_ACCOUNT_LINKED = 28;
	public static final int OPCODE_INVALID_CREDENTIALS = 29;
	public static final int OPCODE_INTERNAL_BCRYPT_ERROR = 30;
	public static final int OPCODE_USERNAME_ALREADY_EXISTS = 31;
	public static final int OPCODE_INVALID_COUNTRY = 32;
	public static final int OPCODE_EMPTY_LEADERBOARD = 33;
	public static final int OPCODE_NO_CUSTOM_LEAGUES = 34;
	public static final int OPCODE_PROFILE_ALREADY_SETUP = 35;
	public static final int OPCODE_UNKNOWN_USER = 36;
	public static final int OPCODE_APP_UPDATE_REQUIRED = 37;
	public static final int OPCODE_ACCOUNT_SUSPENDED = 38;
	public static final int OPCODE_INVALID_PREDICTION_AMENDING = 39;
	public static final int OPCODE_WRONG_ACCOUNT_FOR_PREDICTION = 40;
	public static final int OPCODE_EMAIL_ADDRESS_ALREADY_USED = 41;

	/**
	 * Values run on from 41 to 43 and 44; a new opcode must use an unused number to keep every
	 * code distinct.
	 */
	public static final int OPCODE_INVALID_LEAGUE_SELECTED_CUSTOM = 43;
	public static final int OPCODE_LEAGUE_NOT_UNLOCKED = 44;
	
	// 404 response code
	public static final int OPCODE_NO_ENDPOINT = 404;

	/**
	 * Held as a double, so any code comparing against it compares floating-point values; 1.0
	 * itself is exactly representable.
	 */
	public static final double APP_VERSION= 1.0;

	/**
	 * An int limit of 9 goals, kept here with the opcodes as a shared constant.
	 */
	public static final int MAX_PREDICTION_GOALS = 9;
}
