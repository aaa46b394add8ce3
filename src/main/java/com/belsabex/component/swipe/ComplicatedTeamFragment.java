package com.belsabex.component.swipe;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.model.Team;
import com.belsabex.util.ColourUtils;
import com.belsabex.util.TypefaceManager;

/**
 * This {@link android.support.v4.app.Fragment} is used by a {@link android.support.v4.view.ViewPager}
 * to show one of the two teams, with arrows to switch between them
 */
public class ComplicatedTeamFragment extends Fragment {

    /** The team for this fragment */
    private final Team team;
    /** The Index of the {@link android.support.v4.view.ViewPager} this fragment is displayed in */
    private final int index;

    /**
     * Constructs a new {@link android.support.v4.app.Fragment} with a given {@link com.belsabex.api.model.Team}
     * inside a {@link android.support.v4.view.ViewPager}
     *
     * @param index is the index of the {@link android.support.v4.view.ViewPager} the fragment is displayed in
     * @param team the Team to construct the fragment for
     */
    public ComplicatedTeamFragment(int index, Team team) {
        this.team = team;
        this.index = index;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is cast to ViewPager so the arrows can change pages. This fragment must be
        // added directly to a pager.
        final ViewPager pager = (ViewPager) container;
        View view = inflater.inflate(R.layout.comp_pred_slider_view, container, false);
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.comp_pred_slider_background);
        final TextView tv = (TextView) view.findViewById(R.id.comp_pred_slider_team_name);

        TypefaceManager.get().set(view, "agenda-bold", R.id.comp_pred_slider_team_name);

        // The front shirt drawable must be a BitmapDrawable. Its bitmap is sampled to derive the
        // colour of the overlay layer.
        Drawable shirt = team.shirtFront(getActivity().getApplicationContext());
        Bitmap shirtBitmap = ((BitmapDrawable) shirt).getBitmap();

        RelativeLayout layer = (RelativeLayout) view.findViewById(R.id.comp_pred_colour_layer);
        int colourLayer = ColourUtils.getLayerColour(shirtBitmap);

        layer.setBackgroundColor(colourLayer);
        tv.setText(team.name);

        View leftArrow = view.findViewById(R.id.comp_pred_left_arrow);
        View rightArrow = view.findViewById(R.id.comp_pred_right_arrow);

        // The pager holds two pages. Page 0 hides its left arrow and page 1 hides its right, so
        // each page shows only the arrow pointing at the other.
        leftArrow.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        rightArrow.setVisibility(index == 1 ? View.GONE : View.VISIBLE);

        // Only the visible arrow gets a listener, and it smooth-scrolls to the other page.
        if (index == 0) {
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(1, true);
                }
            });
        } else if (index == 1) {
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(0, true);
                }
            });
        }

        return view;
    }
}
