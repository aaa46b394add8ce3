/*
 * Robolectric tests of the dashboard shown after login, run on a screen 2000dp tall so the week
 * list lays out every row and getChildAt can reach each one. They check the screen's texts in
 * order, the overlay tint taken from the shirt, expanding and recycling week rows, the quick
 * buttons, and how tokens are shown and credited. Phone drives the UI, Phone.call sends HTTP
 * requests directly, and Phone.billing adds store purchases.
 */
package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsabex.api.model.GameWeek;
import com.belsabex.scene.impl.CreateLeaderboardManager;
import com.belsabex.scene.impl.MakePredictionManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dashboard (first scene after login, menu Home). A tall screen shows every game-week row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DashboardTest {

    @Test
    public void showsProfileAndGameWeeks() {
        Phone phone = new Phone().logIn("other@example.com", "password2");
        // other: 85 points (55 + 20 seeded, 10 settled), 121 tokens, 3rd overall; a member of board 501
        assertEquals(Arrays.asList("other", "Games: 11", "Wins: 5", "85", "Points", "121", "Gold tokens", "3",
                "Ranking", "Premier", "3", "Make Predictions", "Create Leaderboard",
                "GAME WEEK 3", "No games", "0", "Premier rank", "3",
                "GAME WEEK 2", "1 game", "10", "Premier rank", "3",
                "GAME WEEK 1", "2 games", "0", "Premier rank", "2", "Football Fortune"), phone.texts());
        // The expected tint is recomputed from the badge the way ColourUtils.getLayerColour does
        // it, the centre pixel at alpha 128, so the overlay must carry exactly that colour.
        Bitmap shirt = ((BitmapDrawable) phone.<ImageView>view(R.id.teamBadge).getDrawable()).getBitmap();
        int centre = shirt.getPixel(shirt.getWidth() / 2, shirt.getHeight() / 2);
        assertEquals(Color.argb(128, Color.red(centre), Color.green(centre), Color.blue(centre)),
                ((ColorDrawable) phone.view(R.id.dashboard_colour_overlay).getBackground()).getColor());

        // The rows run from the newest week, so child 1 is game week 2.
        View week2 = row(phone, 1);
        phone.tap(week2.findViewById(R.id.expandLeagueButton));
        assertEquals(Arrays.asList("All", "3", "United Kingdom", "2", "Eastfield United", "1",
                "Friday Five-a-side", "2"), Phone.texts(week2.findViewById(R.id.dynamicRankLayout)));
    }

    @Test
    public void aRowReboundToAWeekWithoutALeagueRankShowsNoOldRank() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        ListView weeks = phone.view(R.id.dashboard_week_summary);
        ((GameWeek) weeks.getAdapter().getItem(2)).archive = new GameWeek.Archive[0]; // week 1, unranked
        // Passing row 0's view as convertView makes the adapter rebind a row that is already
        // filled, which must clear whatever rank text and right-hand drawable it held.
        View recycled = weeks.getAdapter().getView(2, row(phone, 0), weeks);
        TextView rank = recycled.findViewById(R.id.weekRank);
        assertEquals("", rank.getText().toString());
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable.
        assertNull(rank.getCompoundDrawables()[2]);
    }

    @Test
    public void quickButtonsAndWeekIconOpenTheirScenes() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        phone.tap(row(phone, 0).findViewById(R.id.dashboard_quick_button_make));
        assertTrue(scene(phone) instanceof MakePredictionManager);
        // Home is reopened between taps so that each button is looked up on the dashboard again.
        phone.menu("Home");
        phone.tap(row(phone, 0).findViewById(R.id.dashboard_quick_button_create));
        assertTrue(scene(phone) instanceof CreateLeaderboardManager);
        phone.menu("Home");
        phone.tap(row(phone, 1).findViewById(R.id.action_bar_menu_button));
        // The last text on screen is the scene title, and the week 2 figures show it opened on
        // that week.
        assertEquals("My Predictions", phone.texts().get(phone.texts().size() - 1));
        assertTrue(phone.texts().containsAll(Arrays.asList("GAME WEEK 2", "Total points", "38")));
    }

    @Test
    public void rookieRewardIsClaimedOnce() {
        Phone phone = new Phone();
        // fresh's team is set over HTTP (setup is another job); its 100 tokens gain the stand-in's 50 once
        String md5OfPassword6 = "21eb620458e8a1b66cea1ce90396274a";
        String token = Phone.call("POST", "authenticate", "{'email':'fresh@example.com','pass':'"
                + md5OfPassword6 + "'}", null).get("token").getAsString();
        // With the team set directly over HTTP, the login that follows skips setup and lands on
        // the dashboard.
        Phone.call("PUT", "profile/team", "{'league':8,'team':101}", token);
        phone.logIn("fresh@example.com", "password6");
        assertEquals("150", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
        phone.menu("Home");
        // Reopening Home still shows 150, so the reward was added only once; the server's profile
        // confirms the same total.
        assertEquals("150", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
        assertTrue(Phone.call("GET", "profile", null, token).toString().contains("\"gold_tokens\":150"));
    }

    @Test
    public void purchaseFoundAtStartRefreshesTheDashboard() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        // bought while the app was away; reopening it (logged in, weeks cached) credits the purchase
        phone.billing.addPurchase("gold_tokens_100");
        phone.launch();
        phone.assertOn(OverviewActivity.class);
        // demo's 254 tokens plus the 100 that "gold_tokens_100" carries as its third part give
        // 354.
        assertEquals("354", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
    }

    @Test
    public void tokensFrom10000AreShownInThousands() {
        Phone phone = new Phone();
        // Granting 12345 − 254 on top of demo's 254 makes exactly 12,345, which is shown in
        // thousands to one decimal as 12.3k.
        Phone.server.grantTokens("demo@example.com", 12345 - 254);
        phone.logIn("demo@example.com", "password1");
        assertEquals("12.3k", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
    }

    static Object scene(Phone phone) {
        // The scene is whichever manager OverviewActivity currently holds.
        return ((OverviewActivity) phone.current).getCurrentManager();
    }

    private static View row(Phone phone, int week) {
        // The index counts laid-out children, which match list positions only because the tall
        // screen shows every row.
        return phone.<ListView>view(R.id.dashboard_week_summary).getChildAt(week);
    }
}
