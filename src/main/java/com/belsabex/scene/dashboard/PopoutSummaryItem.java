/*
 * Plain mutable pair of a display text and a rank number.
 */
package com.belsabex.scene.dashboard;

public class PopoutSummaryItem {

	public String text;
	public int rank;

	public PopoutSummaryItem(String text, int rank) {
		this.text = text;
		this.rank = rank;
	}

}
