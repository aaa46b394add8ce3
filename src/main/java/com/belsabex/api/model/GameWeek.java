/*
 * One game week's results, with a rank archive for each leaderboard.
 */
package com.belsabex.api.model;

import com.belsabex.R;

public class GameWeek {

	public int uid;
	public Archive[] archive;
	public int games_played;
	public int points_gained;
	public int week_id;

	public static class Archive {

		public int type;
		public int league;
		public int attribute;
		public int arrow_type;
		public int rank;
		
		/**
		 * arrow_type 2 gives the down icon, 1 the up icon, and any other value the unchanged icon.
		 */
		public int getArrowIcon(){
			if(arrow_type == 2)
				return R.drawable.rank_down_icon;
			else if(arrow_type == 1)
				return R.drawable.rank_up_icon;
			
			return R.drawable.rank_same_icon;
		}
	}
}
