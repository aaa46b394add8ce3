/*
 * Drives the Fixtures & Results screen through Phone as a logged-in user and compares the texts
 * under the tabs with expected lists. Each test starts from open(), which logs in and opens the
 * menu entry. pickWeek works the week picker dialog, and shown reads the week label and game rows.
 * Expected dates and kick-off times come from kickOff, which counts from midnight UTC today and
 * converts to the system zone, so the assertions hold on any day and in any zone.
 */
package com.belsabex;

import static com.belsabex.Phone.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fixtures & results (menu), as other@example.com (leagues Premier and Liga Costa) sees them. The
 * stand-in's games kick off at a day and hour offset from the start of today (UTC).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FixturesResultsTest {

    @Test
    public void fixturesListTheWeeksComingGamesByDay() {
        Phone phone = open();
        // Fixtures are grouped by day: each day heading is followed by the home code, VS, the
        // local kick-off time and the away code. Week 3 is the week shown on opening.
        assertEquals(asList("GAME WEEK 3", day(2), "NBR", "VS", time(2, 15), "WVA",
                day(3), "EFU", "VS", time(3, 17), "KPC"), shown(phone));
        pickWeek(phone, "Game Week 4");
        assertEquals(asList("GAME WEEK 4", day(9), "EFU", "VS", time(9, 15), "NBR",
                day(10), "WVA", "VS", time(10, 17), "KPC"), shown(phone));
        pickWeek(phone, "Game Week 5");
        // A week without games shows a single message instead of rows.
        assertEquals(asList("GAME WEEK 5", "There are no games for this game week."), shown(phone));
    }

    @Test
    public void resultsShowTheScoreBuiltFromGoalsAndTheScorers() {
        Phone phone = open();
        // Switching to results keeps week 3, which has no played games yet.
        phone.tap(phone.view(R.id.fix_result_result_button));
        assertEquals(asList("GAME WEEK 3", "There are no games for this game week."), shown(phone));
        pickWeek(phone, "Game Week 2");
        // game 822: Westvale's M. Baker scores and Eastfield's J. Irwin puts one in his own net
        assertEquals(asList("GAME WEEK 2", day(-6), "NBR", "2 - 1", "KPC", "D. Irwin", "2", "D. Reid", "1",
                day(-5), "EFU", "0 - 2", "WVA", "O.G J. Irwin", "1", "M. Baker", "1"), shown(phone));
        phone.tap(phone.view(R.id.league_swiper_right_view));
        // The right swiper moves to the second league and keeps week 2. A result row is home,
        // score and away, then a name and goal count for each scorer. A 0 - 0 game has no scorer
        // lines after it.
        assertEquals(asList("GAME WEEK 2", day(-6), "RAR", "3 - 0", "APU", "B. Mason", "1", "H. Frost", "1",
                "C. Jones", "1", day(-5), "DSI", "0 - 0", "CDO"), shown(phone));
    }

    @Test
    public void aSecondVisitShowsEachLeagueOnceStartingFromTheFirst() {
        Phone phone = open();
        // Leaving while on the second league and coming back must rebuild the pager with each
        // league once and land on the first.
        phone.tap(phone.view(R.id.league_swiper_right_view));
        phone.menu("Home");
        phone.menu("Fixtures & Results");
        ViewPager pager = phone.view(R.id.ayyy);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(asList("PREMIER", "View fixtures and results"), texts(pager.getChildAt(pager.getCurrentItem())));
        assertEquals(asList("GAME WEEK 3", day(2), "NBR", "VS", time(2, 15), "WVA",
                day(3), "EFU", "VS", time(3, 17), "KPC"), shown(phone));
    }

    @Test
    public void aFailedFetchClosesItsDialogAndSaysSo() {
        Phone phone = open();
        Phone.server.fail("games/", 1); // the server refuses
        pickWeek(phone, "Game Week 5"); // fixtures of a week not fetched yet
        // The progress dialog must close even when the server answers with an error, and exactly
        // one toast reports it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        Phone.server.fail("games/", 0); // the network fails
        // Results of another unfetched week force a second request, so the toast count goes to 2.
        phone.tap(phone.view(R.id.fix_result_result_button));
        pickWeek(phone, "Game Week 1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("An unknown error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static Phone open() {
        Phone phone = new Phone().logIn("other@example.com", "password2");
        phone.menu("Fixtures & Results");
        return phone;
    }

    /** Taps the week button and picks the week from its list. */
    private static void pickWeek(Phone phone, String week) {
        phone.tap(phone.view(R.id.booster_popup_currently));
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<CharSequence> weeks = Arrays.asList(picker.getItems());
        // The label must match an item exactly, because indexOf gives -1 for anything not in the
        // list.
        picker.clickOnItem(weeks.indexOf(week));
        // Callers read the screen straight after, so settle runs before returning.
        phone.settle();
    }

    /** The week button and the games below the tabs. */
    private static List<String> shown(Phone phone) {
        return texts(phone.view(R.id.fix_dynamic_view));
    }

    /**
     * Adds day days and hour hours to midnight UTC today, then moves the instant to the system
     * zone. For example, kickOff(2, 15) is 15:00 UTC two days on, which can fall on another local
     * date.
     */
    private static ZonedDateTime kickOff(int day, int hour) {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).plusDays(day).plusHours(hour)
                .withZoneSameInstant(ZoneId.systemDefault());
    }

    /** The app keys game days by their day of the year and shows that day in the current year. */
    private static String day(int day) {
        // The day of the year is taken at 15:00 UTC that day and set into this year. Early in
        // January, day(-6) therefore gives a late-December date of this year rather than last
        // year.
        return LocalDate.now().withDayOfYear(kickOff(day, 15).getDayOfYear())
                .format(DateTimeFormatter.ofPattern("EEEE d MMMM")).toUpperCase();
    }

    private static String time(int day, int hour) {
        // hh:mm a gives a 12-hour clock, so 15:00 local reads 03:00 PM.
        return kickOff(day, hour).format(DateTimeFormatter.ofPattern("hh:mm a")).toUpperCase();
    }
}
