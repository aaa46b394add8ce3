/*
 * Holds one leaderboard's metadata and a sparse map of loaded entries, and fetches pages of 25
 * entries on demand. request turns a list position into a 1-based page number and returns at once
 * if that page is the one last asked for. Otherwise it builds the path from parameters, registers
 * a LeaderboardPageCallback and a callback that refreshes the list adapter, then executes the
 * request.
 */
package com.belsabex.api.leaderboard;

import android.util.SparseArray;

import com.belsabex.OverviewActivity;
import com.belsabex.api.RequestManager;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.LeaderboardPageCallback;
import com.belsabex.scene.leaderboard.LeaderboardListAdapter;

import org.apache.http.client.ClientProtocolException;

public class Leaderboard {

	public final LeaderboardMetadata metadata;
	public SparseArray<LeaderboardEntry> entries;
	
	/**
	 * Starts at -1 so the first request always goes out, and holds the last page asked for.
	 * Nothing here clears it, so asking for that same page again is skipped.
	 */
	public int currentPageRequest;
	
	public Leaderboard(LeaderboardMetadata metadata){
		this.entries = new SparseArray<LeaderboardEntry>();
		this.currentPageRequest = -1;
		this.metadata = metadata;
	}
	
	public boolean hasPage(int position) {
		return entries.get(position) != null;
	}

	public void request(int position, LeaderboardListAdapter adapter) {
		
		// Integer division groups positions in 25s: positions 0 to 24 give page 1 and position 25
		// gives page 2.
		final int page = (position / 25)+ 1;//Pages start at 1 not 0

		if(page == currentPageRequest)//Dont create request if already waiting
			return;
		
		currentPageRequest = page;
		
		HttpRequest request = RequestManager.get("leaderboard/%d/%d/%d/%d").get(this.parameters(page));
		request.callback(new LeaderboardPageCallback(this)).async();
		request.callback(new APICallback() {
			@Override
			public void finished(String data) {
				
				// The adapter refresh is posted to the current view instead of being called
				// directly from the callback.
				OverviewActivity.get().current().post(new Runnable(){
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}});
			}

			@Override
			public void error(int opcode, boolean fatal) {}

			@Override
			public void exception(Exception e) {}});
		
		try {
			request.execute();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order fills the four %d slots of the request path: league, page, type ordinal,
	 * attribute.
	 */
	public Object[] parameters(int page) {
		return new Object[]{ metadata.league, page, metadata.type.ordinal(), metadata.attribute };
	}
}
