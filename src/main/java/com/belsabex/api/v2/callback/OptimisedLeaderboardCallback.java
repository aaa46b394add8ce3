/*
 * Reads one combined reply holding overall, country and team leaderboard sizes and registers
 * metadata for each of the three types. With a manager, each type is set up on it under the given
 * leaderboard number; without one, each is registered as a custom leaderboard keyed by that
 * number.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.leaderboard.LeaderboardManager;
import com.belsabex.api.leaderboard.LeaderboardMetadata;
import com.belsabex.api.leaderboard.LeaderboardType;
import com.belsabex.api.leaderboard.LeagueLeaderboardManager;
import com.belsabex.api.model.leaderboard.LeaderboardCombinedData;
import com.belsabex.api.model.leaderboard.LeaderboardOptimisedMetadata;
import com.belsabex.api.v2.APICallback;
import com.belsabex.internal.Persistant;

public class OptimisedLeaderboardCallback extends APICallback {

	private final LeagueLeaderboardManager manager;
	private final int leaderboard;

	public OptimisedLeaderboardCallback(int leaderboard, LeagueLeaderboardManager manager) {
		this.leaderboard = leaderboard;
		this.manager = manager;
	}

	@Override
	public void finished(final String json) {
		final LeaderboardCombinedData data = gson.fromJson(json, LeaderboardCombinedData.class);

		setup(LeaderboardType.OVERALL, data.overall);
		setup(LeaderboardType.COUNTRY, data.country);
		setup(LeaderboardType.TEAM, data.team);
	}

	/**
	 * Public so one type can be set up on its own. The attribute is -1 for OVERALL, the player's
	 * team id for TEAM and the player's country id for COUNTRY. For example, with leaderboard 5
	 * and a manager, the COUNTRY metadata gets league 5 and the player's country id. Without a
	 * manager the attribute becomes the leaderboard number, so all three types register under the
	 * same key.
	 */
	public void setup(LeaderboardType type, LeaderboardOptimisedMetadata data) {
		final LeaderboardMetadata metadata = new LeaderboardMetadata();

		// sort out the leaderboard attributes
		if (type == LeaderboardType.OVERALL) {
			metadata.attribute = -1;
		} else if (type == LeaderboardType.TEAM) {
			metadata.attribute = Persistant.profile.team.id;
		} else if (type == LeaderboardType.COUNTRY) {
			metadata.attribute = Persistant.profile.country_id;
		}

		metadata.entries = data.count;
		metadata.pages = data.pages;
		metadata.league = leaderboard;
		metadata.type = type;

		if (manager != null) {
			manager.setup(type, metadata);
		} else {
			metadata.attribute = leaderboard;
			LeaderboardManager.get().createCustom(metadata.attribute, metadata);
		}
	}

	@Override
	public void error(int opcode, boolean fatal) {
	}

	@Override
	public void exception(Exception ex) {
	}
}
