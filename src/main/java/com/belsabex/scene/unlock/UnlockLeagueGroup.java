package com.belsabex.scene.unlock;

import com.belsabex.api.model.League;

/** Represents a region and its leagues in the unlock list. */
public class UnlockLeagueGroup {
	/**
	 * The region is the group's header text, and its leagues are listed under it in array order.
	 */
	public String region;
	public int countryId;
	public League[] leagues;

	public UnlockLeagueGroup(final String region, final int countryId, final League[] leagues) {
		this.region = region;
		this.countryId = countryId;
		this.leagues = leagues;
	}
}
