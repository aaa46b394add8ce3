/*
 * Parses one page of a leaderboard and stores each entry in the given leaderboard's entries under
 * its rank, so successive page replies fill one rank-keyed table. Errors and exceptions leave the
 * table as it was.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.leaderboard.Leaderboard;
import com.belsabex.api.leaderboard.LeaderboardEntry;
import com.belsabex.api.response.LeaderboardPageResponse;
import com.belsabex.api.v2.APICallback;

public class LeaderboardPageCallback extends APICallback {

	private final Leaderboard leaderboard;

	public LeaderboardPageCallback(Leaderboard leaderboard) {
		this.leaderboard = leaderboard;
	}

	@Override
	public void finished(final String json) {
		LeaderboardPageResponse response = gson.fromJson(json, LeaderboardPageResponse.class);
		LeaderboardEntry[] entries = response.ranks;

		for (final LeaderboardEntry entry : entries) {
			leaderboard.entries.put(entry.rank, entry);
		}
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
