/*
 * Turns a leaderboard size reply, its entry and page counts, into LeaderboardMetadata and
 * registers it. League leaderboards go to the given LeagueLeaderboardManager under their type;
 * custom ones go to the shared LeaderboardManager keyed by the custom leaderboard's id. The
 * constructor used decides the path, since manager is null only in the custom constructor.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.leaderboard.LeaderboardManager;
import com.belsabex.api.leaderboard.LeaderboardMetadata;
import com.belsabex.api.leaderboard.LeaderboardType;
import com.belsabex.api.leaderboard.LeagueLeaderboardManager;
import com.belsabex.api.model.CustomLeaderboard;
import com.belsabex.api.response.LeaderboardDataResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.internal.Persistant;

public class LeaderboardDataCallback extends APICallback {

	private final int league;
	private final LeaderboardType type;
	private final LeagueLeaderboardManager manager;
	/**
	 * Set only by the custom constructor and read only when manager is null.
	 */
	private CustomLeaderboard leaderboard;

	public LeaderboardDataCallback(int league, LeaderboardType type, LeagueLeaderboardManager manager) {
		this.league = league;
		this.type = type;
		this.manager = manager;
	}

	public LeaderboardDataCallback(CustomLeaderboard leaderboard) {
		// -1 marks that no league applies to a custom leaderboard.
		this.league = -1;
		this.type = LeaderboardType.CUSTOM;
		this.manager = null;
		this.leaderboard = leaderboard;
	}

	@Override
	public void finished(final String json) {
		final LeaderboardDataResponse response = gson.fromJson(json, LeaderboardDataResponse.class);

		LeaderboardMetadata metadata = new LeaderboardMetadata();

		// sort out the leaderboard attributes
		if (type == LeaderboardType.OVERALL) {
			metadata.attribute = -1;
		} else if (type == LeaderboardType.TEAM) {
			metadata.attribute = Persistant.profile.team.id;
		} else if (type == LeaderboardType.COUNTRY) {
			metadata.attribute = Persistant.profile.country_id;
		}

		metadata.entries = response.count;
		metadata.pages = response.pages;
		metadata.league = league;
		metadata.type = type;

		if (manager != null) {
			manager.setup(type, metadata);
		} else {
			metadata.attribute = leaderboard.leaderboard_id;
			LeaderboardManager.get().createCustom(metadata.attribute, metadata);
		}
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
		ex.printStackTrace();
	}

}
