/*
 * Robolectric tests of custom leaderboards, driven through Phone from the Leaderboards scene. They
 * cover creating a board with a name, invites and a "rank for" league, and joining one by code or
 * from the competition list. Failures are armed with Phone.server.fail before the click that
 * triggers the request. Each test then checks the toasts, the dialog state or which form is still
 * on screen. The helpers find rows by id inside the invite list, the rank-for pager and the
 * competitions list, and pickType comes from LeaderboardsTest.
 */
package com.belsabex;

import static com.belsabex.LeaderboardsTest.pickType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a custom leaderboard and joining one by code, from the Leaderboards screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomLeaderboardTest {

    @Test
    public void createsABoardThatRanksForTheChosenLeague() {
        Phone phone = onLeaderboards("other@example.com", "password2"); // leagues Premier, Liga Costa
        phone.click(R.id.leader_create_button);
        // The padded name comes back as "Sunday League" in the message and the label, so the
        // surrounding spaces are trimmed.
        phone.type(R.id.leaderboard_create_name_field, "  Sunday League  ");
        invite(phone, "ann@example.com");
        rankFor(phone, 2); // Everything, Premier, Liga Costa
        phone.click(R.id.leaderboard_create_create_button);

        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.questionLabel1))
                .getText().toString();
        // The join code is not fixed by the test, so only its shape is checked: six capital
        // letters or digits.
        assertTrue(message, message.matches("Your leaderboard Sunday League has been created\\. "
                + "Friends can join it with the code [A-Z0-9]{6}\\."));
        pickType(phone, "Sunday League"); // other alone, on Liga Costa points
        // The type label shows the board's name in upper case.
        assertEquals("SUNDAY LEAGUE", label(phone));
        // Selecting the board moves the league pager to page 1, the league the board ranks for.
        assertEquals(1, phone.<ViewPager>view(R.id.leagueViewPager).getCurrentItem()); // Liga Costa
        assertEquals("20 pts", onlyRowPoints(phone));

        // a second board, made without touching the pager, ranks for all leagues (65 + 20)
        phone.click(R.id.leader_create_button);
        phone.type(R.id.leaderboard_create_name_field, "Everyone");
        phone.click(R.id.leaderboard_create_create_button);
        pickType(phone, "Everyone");
        // The new board still has only other as a member, so onlyRowPoints finds a single row.
        assertEquals("85 pts", onlyRowPoints(phone));
    }

    @Test
    public void createRefusesBadNamesAndInvites() {
        Phone phone = onLeaderboards("demo@example.com", "password1");
        phone.click(R.id.leader_create_button);
        // A name of spaces only counts as empty and is refused with the same message used for an
        // over-long name.
        phone.type(R.id.leaderboard_create_name_field, "   ");
        phone.click(R.id.leaderboard_create_create_button);
        assertEquals("Please enter a name of up to 40 characters", ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.view(R.id.leaderboard_create_create_button)); // still on the form

        invite(phone, "ann@example");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        invite(phone, "ann@example.com");
        invite(phone, "ann@example.com");
        assertEquals("You have already entered that email address", ShadowToast.getTextOfLatestToast());
        // The duplicate added no row, so the list holds two children.
        assertEquals(2, phone.<LinearLayout>view(R.id.leaderboard_create_email_list).getChildCount());
    }

    @Test
    public void createWithNoAnswerClosesItsProgressDialog() {
        Phone phone = onLeaderboards("demo@example.com", "password1");
        phone.click(R.id.leader_create_button);
        phone.type(R.id.leaderboard_create_name_field, "Sunday League");
        // Code 0 means the request gets no answer.
        Phone.server.fail("custom-leaderboard/create", 0);
        phone.click(R.id.leaderboard_create_create_button);
        // The progress dialog must be dismissed even though no reply came.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(phone.view(R.id.leaderboard_create_create_button)); // still on the form
    }

    @Test
    public void joinsABoardByItsCodeAndACompetitionFromTheList() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        AccountsTest.logOut(phone); // the next log-in fetches the competitions again
        phone.logIn("demo@example.com", "password1");
        phone.menu("Leaderboards");
        phone.click(R.id.leader_join_button);
        // The code is typed in capitals; the other test shows that "friday" reaches the same
        // board.
        phone.type(R.id.join_leaderboard_field, "FRIDAY");
        phone.click(R.id.join_leaderboard_join);
        assertEquals("You have successfully joined 'Friday Five-a-side'!", ShadowToast.getTextOfLatestToast());
        pickType(phone, "Friday Five-a-side");
        assertEquals("FRIDAY FIVE-A-SIDE", label(phone));
        // The Friday board lists four members.
        assertEquals(4, phone.<ListView>view(R.id.leaderboard_list).getAdapter().getCount());

        phone.click(R.id.leader_join_button);
        // The competition is listed once, not twice, even though the second login fetched the
        // competitions again.
        assertEquals(1, Collections.frequency(phone.texts(), "Open Challenge"));
        phone.tap(competition(phone, "Open Challenge"));
        assertEquals("You have successfully joined 'Open Challenge'!", ShadowToast.getTextOfLatestToast());
        pickType(phone, "Open Challenge");
        assertEquals(2, phone.<ListView>view(R.id.leaderboard_list).getAdapter().getCount());
        phone.click(R.id.leader_join_button);
        // Once joined, the competition's status label reads "Open" instead of "Join".
        assertEquals("Open", ((TextView) competition(phone, "Open Challenge")).getText().toString());
    }

    @Test
    public void joinRefusesWrongCodesJoinedBoardsAndLockedLeagues() {
        Phone phone = onLeaderboards("demo@example.com", "password1");
        phone.click(R.id.leader_join_button);
        // "NOSUCH" matches no board.
        join(phone, "NOSUCH");
        assertEquals("Invalid join code", ShadowToast.getTextOfLatestToast());
        phone.tap(competition(phone, "Liga Costa Cup")); // ranks for a league demo has not unlocked
        assertEquals("You need to unlock this league before joining", ShadowToast.getTextOfLatestToast());
        // A successful join leaves the join form, so the form is reopened before the second
        // attempt.
        join(phone, "FRIDAY");
        phone.click(R.id.leader_join_button);
        // The lower-case code matches the board just joined and is refused as already joined.
        join(phone, "friday");
        assertEquals("You have already joined this leaderboard", ShadowToast.getTextOfLatestToast());
        // A refused join keeps the join form open.
        assertNotNull(phone.view(R.id.join_leaderboard_field));
    }

    @Test
    public void aCreateThatFailsOnTheWayClosesItsDialogAndSaysSo() {
        Phone phone = onLeaderboards("demo@example.com", "password1");
        Phone.server.fail("custom-leaderboard/data", 0); // the network fails after the board is made
        phone.click(R.id.leader_create_button);
        phone.type(R.id.leaderboard_create_name_field, "Sunday League");
        phone.click(R.id.leaderboard_create_create_button);
        // The create dialog closes and the generic message is shown, even though the board itself
        // was made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UNKNOWN_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJoinThatGetsNoAnswerClosesItsDialogAndSaysSo() {
        Phone phone = onLeaderboards("demo@example.com", "password1");
        phone.click(R.id.leader_join_button);
        Phone.server.fail("custom-leaderboard/join", 0); // the network fails
        join(phone, "FRIDAY");
        // Exactly one toast appears, so the failure is reported once and not twice.
        assertFailureShown(1);
    }

    /**
     * This text is compared literally with the toast shown.
     */
    private static final String UNKNOWN_ERROR = "An unknown error occurred. Please try again.";

    private static void assertFailureShown(int toasts) {
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // shownToastCount counts every toast shown in the test so far, so the caller passes the
        // total it expects.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(UNKNOWN_ERROR, ShadowToast.getTextOfLatestToast());
    }

    private static Phone onLeaderboards(String email, String password) {
        Phone phone = new Phone().logIn(email, password);
        phone.menu("Leaderboards");
        return phone;
    }

    private static String label(Phone phone) {
        return phone.<TextView>view(R.id.leader_view_type_label).getText().toString();
    }

    private static String onlyRowPoints(Phone phone) {
        ListView list = phone.view(R.id.leaderboard_list);
        // Exactly one row is required first, so the points read belong to the only member;
        // getChildAt needs that row laid out.
        assertEquals(1, list.getAdapter().getCount());
        return ((TextView) list.getChildAt(0).findViewById(R.id.leaderboard_points)).getText().toString();
    }

    /** Types the address into the last invite row and presses its add button. */
    private static void invite(Phone phone, String email) {
        LinearLayout rows = phone.view(R.id.leaderboard_create_email_list);
        // Using the last child means repeated calls follow the list as it grows.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((TextView) row.findViewById(R.id.leaderboard_create_name_field)).setText(email);
        phone.tap(row.findViewById(R.id.leaderboard_create_email_action_button));
    }

    /** Moves the "rank for" pager on with its right arrow. */
    private static void rankFor(Phone phone, int steps) {
        ViewPager pager = phone.view(R.id.leaderboard_ranking_for_pager);
        for (int i = 0; i < steps; i++) {
            // The arrow is looked up in the pager's child 0 before each tap, and each tap moves on
            // one league.
            phone.tap(pager.getChildAt(0).findViewById(R.id.league_swiper_right_view));
        }
    }

    private static void join(Phone phone, String code) {
        phone.type(R.id.join_leaderboard_field, code);
        phone.click(R.id.join_leaderboard_join);
    }

    /** The status label ("Join" or "Open") of the listed competition with this name. */
    private static View competition(Phone phone, String name) {
        // The name must match exactly; when nothing matches, the AssertionError names the missing
        // competition.
        LinearLayout list = phone.view(R.id.join_leaderboard_comps);
        for (int i = 0; i < list.getChildCount(); i++) {
            View entry = list.getChildAt(i);
            if (((TextView) entry.findViewById(R.id.comp_name)).getText().toString().equals(name)) {
                return entry.findViewById(R.id.comp_open_status);
            }
        }
        throw new AssertionError("no competition " + name);
    }
}
