/*
 * Holds the overall, country and team leaderboards of one league. Each stays null until setup is
 * called for that type, and setup ignores CUSTOM. metadata builds a triple of league id, type
 * ordinal and a filter value.
 */
package com.belsabex.api.leaderboard;

import com.belsabex.api.Facade;
import com.belsabex.api.model.League;
import com.belsabex.api.model.UserProfile;
import com.belsabex.internal.Persistant;

public class LeagueLeaderboardManager {

	private final int league_id;
	
	public Leaderboard overall;
	public Leaderboard country;
	public Leaderboard team;
	
	public LeagueLeaderboardManager(int id){
		this.league_id = id;
	}
	
	/**
	 * OVERALL uses -1 as the filter, COUNTRY the stored profile's country id and TEAM its team id.
	 * COUNTRY and TEAM need Persistant.profile to be set. CUSTOM or a null type gets a one-element
	 * placeholder array.
	 */
	public Object[] metadata(LeaderboardType type){
		
		UserProfile usr = Persistant.profile;
		
		if(type == LeaderboardType.OVERALL)
			return new Object[]{ league_id, type.ordinal(), -1 };
		else if(type == LeaderboardType.COUNTRY)
			return new Object[]{ league_id, type.ordinal(), usr.country_id };
		else if(type == LeaderboardType.TEAM)
			return new Object[]{ league_id, type.ordinal(), usr.team.id };
		
		return new Object[]{":|"};
	}

	public void setup(LeaderboardType type, LeaderboardMetadata metadata) {
		if(type == LeaderboardType.OVERALL)
			this.overall = new Leaderboard(metadata);
		else if(type == LeaderboardType.TEAM)
			this.team = new Leaderboard(metadata);
		else if(type == LeaderboardType.COUNTRY)
			this.country = new Leaderboard(metadata);
	}

	public League league() {
		return Facade.leagueLookupTable.get(this.league_id);
	}
}
