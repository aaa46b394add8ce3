/*
 * Holds a name and a code as two final strings, set once by the constructor.
 */
package com.belsabex.scene.info;

public class LeaderboardJoinInfo {
	public final String name;
	public final String code;
	
	public LeaderboardJoinInfo(String name, String code) {
		this.name = name;
		this.code = code;
	}
}
