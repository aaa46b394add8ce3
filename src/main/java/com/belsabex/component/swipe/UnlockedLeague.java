package com.belsabex.component.swipe;

import android.content.Context;

import com.belsabex.OverviewActivity;
import com.belsabex.api.Facade;
import com.belsabex.util.IdGrabber;

/**
 * One page of the league selection pager. It holds a league id, its position in the pager, and a
 * header image resource resolved once at construction.
 */
public class UnlockedLeague {

    /** The id of the unlocked league */
    private final int league;
    /** The index of the unlocked league */
    private final int index;
    /** The {@link android.content.Context} for this particular unlocked league */
    private final Context context;
    /** The Header image resource id for this league */
    private int header;

    /**
     * Constructs a new {@link UnlockedLeague} for a given league, index, & context
     * @param context is the {@link android.content.Context} for the new {@link UnlockedLeague}
     * @param league is the id of the new {@link UnlockedLeague}
     * @param index is the index of the new {@link UnlockedLeague}
     */
    public UnlockedLeague(Context context, int league, int index){
        this.league = league;
        this.index = index;
        this.context = context;

        // Id -1 has no image lookup of its own and borrows the image of the entry keyed 8.
        if (this.league == -1){
            header = IdGrabber.getImageId(this.context, Facade.leagueLookupTable.get(8).image);
        } else {
            header = IdGrabber.getImageId(this.context, Facade.leagueLookupTable.get(league).image);
        }

        // A zero id falls back to the image of the entry keyed 8, the same one used for id -1.
        if (header == 0){
            // Somehow the image is missing
            header = IdGrabber.getImageId(this.context,
                    Facade.leagueLookupTable.get(8).image);
        }

    }

    /**
     * This constructor allows {@link UnlockedLeague} objects to be created without needing to specify a context
     * NOTE: Use this with caution, as the context is derived from the {@link com.belsabex.OverviewActivity}
     * instance, not the current fragment
     * @param league is the id of the new {@link UnlockedLeague}
     * @param index is the index of the new {@link UnlockedLeague}
     */
    public UnlockedLeague(int league, int index){
        this(OverviewActivity.get(), league, index);
    }

    /**
     * Gets the id of the {@link UnlockedLeague}
     * @return the id of the {@link UnlockedLeague}
     */
    public int getLeague() {
        return league;

    }

    /**
     * Gets the index of the {@link UnlockedLeague}
     * @return the index of the {@link UnlockedLeague}
     */
    public int getIndex() {
        return index;
    }

    /**
     * This is a drawable resource id. It is set only in the constructor and never recomputed.
     */
    public int getHeader() {
        return header;
    }
}
