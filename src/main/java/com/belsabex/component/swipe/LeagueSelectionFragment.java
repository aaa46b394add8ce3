package com.belsabex.component.swipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.util.TypefaceManager;

import java.util.Locale;

/**
 * This is the {@link android.support.v4.app.Fragment} that shows one league page in the league selection
 * {@link android.support.v4.view.ViewPager}
 */
public class LeagueSelectionFragment extends Fragment {
    /** The Unlocked League which this fragment is for */
    private UnlockedLeague league;
    /** The {@link android.support.v4.view.ViewPager} to which this {@link android.support.v4.app.Fragment} is bound */
    private ViewPager pager;
    /** The string to be displayed on the fragment */
    private String bottomString;
    /**
     * The end index of this fragment in the associated {@link android.support.v4.view.ViewPager}
     */
    private int size;

    /**
     * Constructs an empty {@link android.support.v4.app.Fragment}
     */
    public LeagueSelectionFragment(){
    }

    /**
     * Constructs a valid {@link android.support.v4.app.Fragment} from an {@link com.belsabex.component.swipe.UnlockedLeague}
     * and a {@link android.support.v4.view.ViewPager}
     * @param league the league shown on this page
     * @param pager the pager this page belongs to
     * @param bottomString the label shown at the bottom of the page
     * @param size the number of pages in the pager
     */
    public LeagueSelectionFragment(UnlockedLeague league, ViewPager pager, String bottomString, int size){
        this.league = league;
        this.pager = pager;
        this.bottomString = bottomString;
        // Stored as the last valid index, not the page count. With 4 pages, size becomes 3, and
        // the page whose index is 3 hides its right arrow.
        this.size = size - 1;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the pager adds the returned view itself.
        final View view = inflater.inflate(R.layout.league_swiper_layout, container, false);

        final View leftArrow = view.findViewById(R.id.league_swiper_left_view);
        leftArrow.setBackgroundResource(R.drawable.arrow_left);

        final View rightArrow = view.findViewById(R.id.league_swiper_right_view);
        rightArrow.setBackgroundResource(R.drawable.arrow_right);

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows step from the pager's current item rather than from this page's own
                // index.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });

        // The first page hides the left arrow. Any other page shows it and hides the right arrow
        // only when it is the last page.
        if (league.getIndex() != 0){
            leftArrow.setVisibility(View.VISIBLE);

            if (league.getIndex() == size){
                rightArrow.setVisibility(View.GONE);
            }
        } else {
            leftArrow.setVisibility(View.GONE);
        }

        // With a single page, size is 0 and the right arrow is hidden regardless of the index.
        if (size == 0){
            rightArrow.setVisibility(View.GONE);
        }

        TypefaceManager.get().set(view, "agenda-med", R.id.league_swiper_league_name);
        TypefaceManager.get().set(view, "agenda-bold", R.id.league_swiper_select_label);

        view.setBackgroundResource(league.getHeader());

        TextView leagueName = (TextView) view.findViewById(R.id.league_swiper_league_name);
        TextView selectLabel = (TextView) view.findViewById(R.id.league_swiper_select_label);

        // League id -1 is never looked up. It shows the "everything" label instead of a league
        // name.
        if (league.getLeague() != -1){
            // The name is upper-cased using the device's default locale.
            leagueName.setText(Facade.leagueLookupTable.get(league.getLeague())
                    .friendly_name.toUpperCase(Locale.getDefault()));
        } else {
            leagueName.setText(R.string.everything);
        }

        selectLabel.setText(bottomString);

        return view;
    }

    /**
     * Retrieves the index for this {@link android.support.v4.app.Fragment}
     * @return the index for this {@link android.support.v4.app.Fragment}
     */
    public int getIndex() {
        // This is the league's index in the pager, not its league id.
        return league.getIndex();
    }
}
