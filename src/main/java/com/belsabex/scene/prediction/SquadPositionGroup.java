/*
 * Holds one squad section for the adapter: a position label, the multiplier shown in its header,
 * and its players as given.
 */
package com.belsabex.scene.prediction;

import com.belsabex.api.model.Player;

import java.util.List;

public class SquadPositionGroup {

	private final List<Player> players;
	public String position;
	public int multiplier;

	public SquadPositionGroup(final String position, final int multiplier, final List<Player> players) {
		this.players = players;
		this.position = position;
		this.multiplier = multiplier;
	}

	public List<Player> players() {
		return players;
	}

}
