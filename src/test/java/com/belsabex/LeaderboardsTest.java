/*
 * Drives the Leaderboards screen after adding extra players through direct server calls, so the
 * boards are long enough to scroll and to page. onLeaderboards registers those players before
 * logging in and then opens the screen. pickType switches boards through the popup menu, and
 * assertBoard and row read the list's visible children. Positions passed to row are adapter
 * positions offset by the first visible position, so only rows on screen can be read.
 */
package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Leaderboards (menu), as other@example.com (league 8, United Kingdom, Eastfield United, owner of
 * the custom board "Friday Five-a-side"), with 30 point-less players added to the same country and
 * team so that every board is longer than the screen and the overall one longer than a page.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

    /**
     * Number of extra players, all without points. Board sizes below are the seeded entries plus
     * this, for example 5 + 30 = 35 overall.
     */
    private static final int ADDED = 30;

    @Test
    public void boardsListTheLeagueFromYourPositionAndSwitchByType() {
        Phone phone = onLeaderboards();
        // overall: ann, demo, other, bobby, cleo, then the added players
        assertBoard(phone, "ALL", 5 + ADDED, 2);
        // Rank texts carry an ordinal suffix; adapter position 3 is the fourth entry.
        assertEquals("4th", row(phone, 3, R.id.leaderboard_rank));
        assertEquals("bobby", row(phone, 3, R.id.leaderboard_display_name));

        pickType(phone, "United Kingdom"); // demo, other, bobby, the added players
        assertBoard(phone, "UNITED KINGDOM", 3 + ADDED, 1);
        assertEquals("bobby", row(phone, 2, R.id.leaderboard_display_name));

        pickType(phone, "Eastfield United"); // other, the added players
        // On this 31-entry board the user is first, so the list opens at position 0.
        assertBoard(phone, "EASTFIELD UNITED", 1 + ADDED, 0);

        pickType(phone, "Friday Five-a-side"); // ann, other, bobby on league 8 points
        // The custom board holds no added players, so its three entries fit on screen.
        assertBoard(phone, "FRIDAY FIVE-A-SIDE", 3, 1);
        assertEquals("annie", row(phone, 0, R.id.leaderboard_display_name));
    }

    @Test
    public void topAndYourPositionMoveTheListAndTopStaysAcrossBoards() {
        Phone phone = onLeaderboards();
        TextView toggle = phone.view(R.id.leaderboard_rank_button);
        ListView list = phone.view(R.id.leaderboard_list);
        // The list opens at the user's row, so the toggle first offers the top of the board.
        assertEquals("View top 5", toggle.getText().toString());

        phone.click(R.id.leaderboard_rank_button);
        assertEquals("View your position", toggle.getText().toString());
        // View top scrolls to position 0 and flips the toggle to offer the user's position.
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("1st", row(phone, 0, R.id.leaderboard_rank));

        pickType(phone, "United Kingdom");
        // Top mode survives a board switch: the new board also opens at position 0.
        assertEquals(0, list.getFirstVisiblePosition());

        phone.click(R.id.leaderboard_rank_button);
        assertEquals("View top 5", toggle.getText().toString());
        // Going back to the user's position on United Kingdom puts the user's row, position 1,
        // first on screen.
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void scrollingToTheNextPageLoadsIt() {
        Phone phone = onLeaderboards();
        ListView list = phone.view(R.id.leaderboard_list);
        // Last adapter position of the overall board: 5 + 30 - 1 = 34.
        int last = 5 + ADDED - 1;
        // Scrolls half a screen at a time until the last row is visible. The cap of 40 steps stops
        // the loop if rows never appear, and the asserts then fail.
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < last; i++) {
            list.scrollListBy(list.getHeight() / 2);
            phone.settle();
        }
        // The test expects the added players after the seeded ones, so position 34 ranks 35th and
        // holds p29.
        assertEquals("35th", row(phone, last, R.id.leaderboard_rank));
        assertEquals("p" + (ADDED - 1), row(phone, last, R.id.leaderboard_display_name));
    }

    @Test
    public void aFailedFetchClosesItsDialogAndSaysSo() {
        Phone phone = new Phone().logIn("other@example.com", "password2");
        Phone.server.fail("leaderboard/", 1);
        phone.menu("Leaderboards");
        // The refused leaderboard request must still close the progress dialog and end with the
        // generic error toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("An unknown error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** Checks the board's label and length, that it opens at the user's row and marks only it. */
    private static void assertBoard(Phone phone, String label, int entries, int ownRow) {
        ListView list = phone.view(R.id.leaderboard_list);
        assertEquals(label, phone.<TextView>view(R.id.leader_view_type_label).getText().toString());
        assertEquals(entries, list.getAdapter().getCount());
        // The first visible position is checked only when the board is longer than the visible
        // rows; a board that fits cannot scroll to the user's row.
        if (entries > list.getChildCount()) {
            assertEquals(ownRow, list.getFirstVisiblePosition());
        }
        assertEquals("other", row(phone, ownRow, R.id.leaderboard_display_name));
        int marked = phone.current.getColor(R.color.leaderboard_your_rank);
        // Every visible row is checked, so the highlight colour must be on the user's row and on
        // no other.
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            // Row backgrounds are cast to ColorDrawable, so any other drawable fails the test with
            // a cast error.
            int colour = ((ColorDrawable) list.getChildAt(i - list.getFirstVisiblePosition()).getBackground())
                    .getColor();
            if (i == ownRow) {
                assertEquals(marked, colour);
            } else {
                assertNotEquals(marked, colour);
            }
        }
    }

    private static String row(Phone phone, int position, int field) {
        ListView list = phone.view(R.id.leaderboard_list);
        // getChildAt takes an index among visible children, so the adapter position is offset by
        // the first visible one. An off-screen position gives null and fails the test.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(field)).getText().toString();
    }

    static Phone onLeaderboards() {
        Phone phone = new Phone();
        // Players are added before logging in, so every board the app fetches already includes
        // them.
        for (int i = 0; i < ADDED; i++) {
            addPlayer("p" + i, 1, 8, 102);
        }
        phone.logIn("other@example.com", "password2");
        phone.menu("Leaderboards");
        return phone;
    }

    /** Opens the board type menu and picks the row with this label. */
    static void pickType(Phone phone, String label) {
        phone.click(R.id.leader_view_type_label);
        phone.tap(popupRow(label));
    }

    private static View popupRow(String label) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            TextView text = row.findViewById(R.id.navigation_menu_comp_text);
            if (text.getText().toString().equals(label)) {
                return row;
            }
        }
        // fail throws, so the null return is never reached.
        fail("no menu row " + label);
        return null;
    }

    /** Registers a player straight at the server stand-in and sets up its league and team. */
    private static void addPlayer(String name, int country, int league, int team) {
        String email = name + "@example.com";
        // Each player registers with its name as user name and last name, an email built from that
        // name, and the password x.
        Phone.call("POST", "user", "{'user':'" + name + "','pass':'x','email':'" + email + "','first':'P',"
                + "'last':'" + name + "','country':" + country + "}", null);
        // Logging in as the new player yields the token the profile call needs.
        String token = Phone.call("POST", "authenticate", "{'email':'" + email + "','pass':'x'}", null)
                .get("token").getAsString();
        // Sets the league and team under that player's own token.
        Phone.call("PUT", "profile/team", "{'league':" + league + ",'team':" + team + "}", token);
    }
}
