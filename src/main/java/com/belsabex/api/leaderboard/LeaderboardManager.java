/*
 * A single shared registry of leaderboards, reached through the static get(). League boards are
 * grouped per league id in a LeagueLeaderboardManager, and custom boards are single Leaderboards
 * keyed by attribute. get(int) and custom return null until create or createCustom has run for
 * that key.
 */
package com.belsabex.api.leaderboard;

import android.util.SparseArray;

import com.belsabex.api.Facade;
import com.belsabex.api.model.CustomLeaderboard;

public class LeaderboardManager {

	private final static LeaderboardManager INSTANCE = new LeaderboardManager();

	private SparseArray<LeagueLeaderboardManager> leagueLeaderboards;
	private SparseArray<Leaderboard> customLeaderboards;
	
	public LeaderboardManager(){
		this.leagueLeaderboards = new SparseArray<LeagueLeaderboardManager>();
		this.customLeaderboards = new SparseArray<Leaderboard>();
	}
	
	public void create(int league){
		this.leagueLeaderboards.put(league, new LeagueLeaderboardManager(league));
	}
	
	/**
	 * Fills the caller's metadata in place with the custom board's rank_for as league, plus the
	 * attribute. It throws a RuntimeException when no custom board is found for the attribute. A
	 * repeat call replaces the stored board.
	 */
	public void createCustom(int attribute, LeaderboardMetadata data){
		CustomLeaderboard lb = Facade.customLeaderboardLookup.get(attribute);
		
		if(lb == null)
			throw new RuntimeException("Put em up fam! No customleaderboard for attribute " + attribute);
			
		data.league = lb.rank_for;
		data.attribute = attribute;
		
		customLeaderboards.put(attribute, new Leaderboard(data));
	}
	
	public LeagueLeaderboardManager get(int id){
		return this.leagueLeaderboards.get(id);
	}
	
	public Leaderboard custom(int attribute){
		return this.customLeaderboards.get(attribute);
	}

	public static LeaderboardManager get() {
		return INSTANCE;
	}
}
