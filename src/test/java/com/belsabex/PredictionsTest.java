package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belsabex.api.Facade;
import com.belsabex.api.model.Game;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.component.PredictionDialog;
import com.belsabex.component.UseBoosterDialog;
import com.belsabex.scene.impl.ComplicatedPredictionManager;
import com.belsabex.scene.impl.GoldTokenStoreManager;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Make predictions (J8), score and scorer predictions (J9, J10) and boosters (J11), as demo (254 tokens). */
@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {

    /**
     * The demo account. grantTokens changes its balance on the server relative to the balance it
     * starts with.
     */
    private static final String DEMO = "demo@example.com";

    @Test
    public void predictsAResultAndSubmitsIt() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0); // NBR v WVA, game 831
        tap(phone, dialog, R.id.pred_dyn_team_name); // home win
        // The points shown for a correct result alone; the score and booster tests build on this
        // 10.
        assertEquals("10", text(dialog, R.id.prediction_middle_points));
        tap(phone, dialog, R.id.prediction_popup_confirm_button);
        assertFalse(dialog.isShowing());
        // Confirming in the dialog only queues the prediction: the row shows a cancel button and
        // the potential points, and nothing is sent yet.
        assertEquals(View.VISIBLE, row(phone, 0).findViewById(R.id.prediction_first_dyn_cancel_but).getVisibility());
        assertEquals("10", ((TextView) row(phone, 0).findViewById(R.id.pre_prediction_submitted_potential)).getText().toString());

        // After submit the held prediction is read back by game id, with the type asserted as the
        // one the home-win pick produced.
        submit(phone);
        SubmittedPrediction held = PredictionManager.get().getSubmitted(831);
        assertEquals(1, held.prediction_type);
        assertEquals(10, held.potential_points);
        // A submitted game is locked: no cancel button, the vs label no longer opens the dialog,
        // and the submit button hides because nothing is left queued.
        assertEquals(View.GONE, row(phone, 0).findViewById(R.id.prediction_first_dyn_cancel_but).getVisibility());
        assertFalse(row(phone, 0).findViewById(R.id.pre_prediction_vs_label).hasOnClickListeners());
        assertEquals(View.GONE, phone.view(R.id.prediction_first_confirm_button).getVisibility());
    }

    @Test
    public void submitShowsWhyTheServerRefused() {
        Phone phone = makePredictions(new Phone());
        predictHomeWinWithX2(phone, 0);

        // Taking 250 leaves 4 tokens, below the 10 that the x2 booster costs. The app allowed the
        // booster when it was picked, so only the server's refusal at submit catches it.
        Phone.server.grantTokens(DEMO, -250); // spent elsewhere meanwhile
        submit(phone);
        assertEquals(string(R.string.not_enough_tokens_predictions), ShadowToast.getTextOfLatestToast());

        Phone.server.grantTokens(DEMO, 250);
        // The tokens come back first, so this second refusal is for the deadline alone, and the
        // prediction stays unsubmitted.
        Phone.server.kickOff(831, System.currentTimeMillis() - 60_000); // kicked off meanwhile
        submit(phone);
        assertEquals(string(R.string.deadline_missed), ShadowToast.getTextOfLatestToast());
        assertNull(PredictionManager.get().getSubmitted(831));
    }

    @Test
    public void scoresAndScorersOfBothSidesMakeTheScore() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0);
        // Picks 1 for home; away shows 0, and the points add the exact-score bonus to the result.
        pickScore(phone, dialog, R.id.prediction_middle_home_slider, 1);
        assertEquals("1", text(dialog, R.id.prediction_middle_home_score));
        assertEquals("0", text(dialog, R.id.prediction_middle_away_score));
        assertEquals("30", text(dialog, R.id.prediction_middle_points)); // result 10 + exact score 20

        // Adding a scorer closes the dialog and switches the overview to the scorer screen; the
        // dialog returns when that screen is confirmed.
        tap(phone, dialog, R.id.pred_dyn_add_scorer_button);
        assertTrue(OverviewActivity.get().getCurrentManager() instanceof ComplicatedPredictionManager);
        assertFalse(dialog.isShowing());
        addGoals(phone, "D. Irwin", 2); // NBR forward, x2
        // Confirming the player page returns to the squad list, and the ViewPager then swipes to
        // the away squad.
        phone.click(R.id.comp_pred_confirm_but); // back to the squad list
        ((ViewPager) phone.view(R.id.comp_swiper)).setCurrentItem(1); // swipe to WVA
        phone.settle();
        addGoals(phone, "H. Frost", 1); // WVA midfielder, x3
        // Two confirms: the first leaves the player page, the second closes the scorer screen and
        // brings the dialog back.
        phone.click(R.id.comp_pred_confirm_but);
        phone.click(R.id.comp_pred_confirm_but);

        assertTrue(dialog.isShowing());
        // The scorers now set the score: 2 home goals and 1 away goal give 2 to 1, replacing the 1
        // to 0 picked earlier.
        assertEquals("2", text(dialog, R.id.prediction_middle_home_score));
        assertEquals("1", text(dialog, R.id.prediction_middle_away_score));
        assertTrue(texts(dialog).contains("D. Irwin"));
        assertEquals("44", text(dialog, R.id.prediction_middle_points)); // 30 + 2x2x2 + 2x1x3
    }

    @Test
    public void aFailedHomeSquadRequestClosesTheLoadingAndSaysSo() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0);
        Phone.server.fail("players/team/101", 0); // NBR's squad: no answer
        tap(phone, dialog, R.id.pred_dyn_add_scorer_button);
        // The latest dialog is the loading one shown for the squad request, not the prediction
        // dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        assertEquals(string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aFailedAwaySquadRequestClosesTheLoadingAndSaysSo() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0);
        Phone.server.fail("players/team/104", 5); // WVA's squad: refused
        tap(phone, dialog, R.id.pred_dyn_add_scorer_button);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The home squad arrived before the away request failed; a second tap must still not open
        // a scorer screen with only one side.
        tap(phone, dialog, R.id.pred_dyn_add_scorer_button); // NBR's squad alone opens no scorer screen
        assertTrue(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void squadNamesAreScaledOnceOnADenseScreen() {
        // xhdpi gives density 2, so a text size applied twice would show as 22 px instead of 11.
        Phone phone = makePredictions(new Phone());
        tap(phone, openGame(phone, 0), R.id.pred_dyn_add_scorer_button);
        // Finds the label by its text anywhere on the visible screen; get fails the test if the
        // player is missing.
        TextView name = labels(phone.current.getWindow().getDecorView()).stream()
                .filter(v -> v.getText().toString().equals("D. Irwin")).findFirst().get();
        assertEquals(11f, name.getTextSize(), 0.01f); // 5.5sp at density 2, not 22
    }

    @Test
    public void aSideCannotScoreMoreThanNine() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0);
        tap(phone, dialog, R.id.pred_dyn_add_scorer_button);
        // Ten taps on plus stop at 9 goals for this side.
        addGoals(phone, "D. Irwin", 10);
        assertEquals("9", ((TextView) phone.view(R.id.comp_players_tab_player_score)).getText().toString());
        phone.click(R.id.comp_pred_confirm_but);
        // A second home player added while the side already has 9 goals brings up a refusal
        // dialog, and the new player's count stays at 0.
        addGoals(phone, "J. Baker", 1);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.max_score_exceeded_title), text(refusal, R.id.dialogTitle));
        assertEquals("0", ((TextView) phone.view(R.id.comp_players_tab_player_score)).getText().toString());
    }

    @Test
    public void boosterMultipliesThePointsAndCostsTokens() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0);
        tap(phone, dialog, R.id.pred_dyn_team_name);
        UseBoosterDialog boosters = openBoosters(phone, dialog);
        // The popup starts from the demo's full 254 tokens.
        assertEquals("254", text(boosters, R.id.booster_popup_token_count));
        tap(phone, boosters, R.id.booster_popup_5x);
        tap(phone, boosters, R.id.booster_popup_confirm_button);
        // x5 turns the 10-point result into 50.
        assertEquals("50", text(dialog, R.id.prediction_middle_points));
        assertEquals("x5 Booster", text(dialog, R.id.prediction_middle_booster_amount));
        tap(phone, dialog, R.id.prediction_popup_confirm_button);

        // The first game's x5 cost 25 tokens, so the second game's popup shows 254 minus 25, which
        // is 229.
        dialog = openGame(phone, 1);
        tap(phone, dialog, R.id.pred_dyn_team_name);
        boosters = openBoosters(phone, dialog);
        assertEquals("229", text(boosters, R.id.booster_popup_token_count));
        // Confirming without a choice takes x2 and doubles 10 to 20.
        tap(phone, boosters, R.id.booster_popup_confirm_button); // x2
        assertEquals("20", text(dialog, R.id.prediction_middle_points));
        // Once a booster is set, the booster button removes it. Points fall back to 10, and the
        // count reads 229 again, so the removed x2 was not charged.
        tap(phone, dialog, R.id.prediction_popup_booster_button); // remove booster
        assertEquals("10", text(dialog, R.id.prediction_middle_points));
        assertEquals("229", text(openBoosters(phone, dialog), R.id.booster_popup_token_count));
    }

    @Test
    public void anUnaffordableBoosterOffersTheTokenStore() {
        Phone phone = new Phone();
        Phone.server.grantTokens(DEMO, -230); // 24 tokens: x2 (10) yes, x5 (25) no
        // The balance is cut before login, so the app starts with 24 tokens.
        makePredictions(phone);
        PredictionDialog dialog = openGame(phone, 0);
        UseBoosterDialog boosters = openBoosters(phone, dialog);
        // With the affordable x2 preselected the button reads Confirm; choosing x5, which costs
        // more than 24, turns it into Buy tokens.
        assertEquals(string(R.string.confirm), text(boosters, R.id.booster_popup_confirm_button));
        tap(phone, boosters, R.id.booster_popup_5x);
        assertEquals(string(R.string.buy_tokens), text(boosters, R.id.booster_popup_confirm_button));

        // Buy tokens switches the overview to the token store and hides both dialogs; cancelling
        // the store shows them again.
        tap(phone, boosters, R.id.booster_popup_confirm_button);
        assertTrue(OverviewActivity.get().getCurrentManager() instanceof GoldTokenStoreManager);
        assertFalse(dialog.isShowing() || boosters.isShowing());
        phone.click(R.id.gold_token_cancel_button);
        assertTrue(dialog.isShowing() && boosters.isShowing());
    }

    @Test
    public void aBoosterBecomesUsableWhenTokensArriveWhileInTheStore() {
        Phone phone = new Phone();
        Phone.server.grantTokens(DEMO, -230); // 24 tokens
        makePredictions(phone);
        PredictionDialog dialog = openGame(phone, 0);
        UseBoosterDialog boosters = openBoosters(phone, dialog);
        tap(phone, boosters, R.id.booster_popup_5x);
        // Buying 100 tokens in the store raises the balance to 124, so on return x5 is affordable
        // and the button reads Confirm again.
        buyTokensFromTheBoosters(phone, boosters);
        assertEquals(string(R.string.confirm), text(boosters, R.id.booster_popup_confirm_button));
        tap(phone, boosters, R.id.booster_popup_confirm_button);
        assertEquals("x5 Booster", text(dialog, R.id.prediction_middle_booster_amount));
    }

    @Test
    public void theAwaySideFetchesTheHomeSquadWhenOnlyItsOwnIsHeld() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0); // NBR v WVA
        tap(phone, dialog, R.id.pred_dyn_add_scorer_button);
        phone.click(R.id.comp_pred_confirm_but);
        Facade.playerTeamLookupTable.remove(101); // as when WVA's squad came from another week's game
        // The dialog holds one add-scorer button per side; skip(1) takes the second in layout
        // order as the away side's.
        phone.tap(labels(dialog.getWindow().getDecorView()).stream()
                .filter(v -> v.getId() == R.id.pred_dyn_add_scorer_button).skip(1).findFirst().get()); // WVA's side
        assertTrue(OverviewActivity.get().getCurrentManager() instanceof ComplicatedPredictionManager);
        // Opening from the away side must fetch the missing home squad too, so team 101 is back in
        // the table.
        assertNotNull(Facade.playerTeamLookupTable.get(101));
    }

    @Test
    public void cancellingANewPredictionGivesItsBoosterTokensBack() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0);
        tap(phone, dialog, R.id.pred_dyn_team_name);
        tap(phone, openBoosters(phone, dialog), R.id.booster_popup_confirm_button); // x2, 10 tokens
        // Cancelling the unconfirmed prediction must refund its 10 tokens, so reopening the same
        // game shows 254 again.
        tap(phone, dialog, R.id.prediction_popup_cancel_button);
        assertEquals("254", text(openBoosters(phone, openGame(phone, 0)), R.id.booster_popup_token_count));
    }

    @Test
    public void cancellingAHeldPredictionGivesItsBoosterTokensBack() {
        Phone phone = makePredictions(new Phone());
        predictHomeWinWithX2(phone, 0);
        // This prediction was confirmed and queued; its row's cancel button must refund the
        // booster all the same.
        phone.tap(row(phone, 0).findViewById(R.id.prediction_first_dyn_cancel_but));
        assertEquals("254", text(openBoosters(phone, openGame(phone, 0)), R.id.booster_popup_token_count));
    }

    @Test
    public void aRowReboundToALockedGameOpensNoDialog() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0);
        tap(phone, dialog, R.id.pred_dyn_team_name);
        tap(phone, dialog, R.id.prediction_popup_confirm_button); // held locally
        ListView games = phone.view(R.id.make_prediction_dynamic_games);
        // Passing row 0 as convertView makes the adapter rebind that same view to the last game.
        // performClick returning false shows that no click listener is left on it.
        View recycled = games.getAdapter().getView(games.getCount() - 1, row(phone, 0), games); // next week's
        assertFalse(recycled.findViewById(R.id.pre_prediction_score_vs_layout).performClick());
    }

    @Test
    public void aNoonKickOffSortsAfterAMorningOne() {
        Phone phone = new Phone();
        // Kick-offs two days ahead at 08:00 and 12:30 UTC. The list must put 831 first, so the
        // order has to follow the full time of day.
        long day = LocalDate.now(ZoneOffset.UTC).plusDays(2).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        Phone.server.kickOff(831, day + 8 * 3_600_000L);
        Phone.server.kickOff(832, day + 12 * 3_600_000L + 30 * 60_000L);
        makePredictions(phone);
        ListView games = phone.view(R.id.make_prediction_dynamic_games);
        assertEquals(831, ((Game) games.getAdapter().getItem(0)).id);
        assertEquals(832, ((Game) games.getAdapter().getItem(1)).id);
    }

    @Test
    public void aScorerAddedAfterSwitchingSidesIsOfTheNewSide() {
        Phone phone = makePredictions(new Phone());
        PredictionDialog dialog = openGame(phone, 0); // NBR v WVA
        tap(phone, dialog, R.id.pred_dyn_add_scorer_button);
        ((ViewPager) phone.view(R.id.comp_swiper)).setCurrentItem(1); // swipe to WVA
        phone.settle();
        // The first player of the away squad; the assertion takes its name from
        // playerTeamLookupTable for team 104 rather than from a fixed string.
        phone.click(R.id.comp_pred_players_but); // WVA's first player
        phone.click(R.id.comp_players_tab_plus_but);
        phone.click(R.id.comp_pred_confirm_but);
        phone.click(R.id.comp_pred_confirm_but);
        assertEquals("1", text(dialog, R.id.prediction_middle_away_score));
        assertTrue(texts(dialog).contains(Facade.playerTeamLookupTable.get(104).valueAt(0).displayName()));
    }

    @Test
    public void aSubmitThatFailsOnTheWayClosesItsDialogAndSaysSo() {
        Phone phone = makePredictions(new Phone());
        predictHomeWinWithX2(phone, 0);
        // The profile refresh fails after the predictions were taken, so the loading dialog closes
        // and the submit button hides, just as after a success.
        Phone.server.fail("profile", 1); // the last step, a refresh after the predictions are taken
        submit(phone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, phone.view(R.id.prediction_first_confirm_button).getVisibility());

        predictHomeWinWithX2(phone, 1);
        // This time the prediction request itself fails, so an error toast shows and the submit
        // button stays for another try.
        Phone.server.fail("prediction", 0); // the network fails
        submit(phone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, phone.view(R.id.prediction_first_confirm_button).getVisibility());
    }

    @Test
    public void aNextWeekNotCachedLeavesTheWeeksGames() {
        Phone phone = login(new Phone());
        // The removal happens after login, so the screen opens without next week's games cached
        // and must still list the current week's 2.
        Facade.gameLookupLeagueWeek.remove(4); // as when the profile's game week moved on meanwhile
        phone.menu("Make Predictions");
        assertEquals(2, phone.<ListView>view(R.id.make_prediction_dynamic_games).getAdapter().getCount());
    }

    @Test
    public void aFailedFetchOfAWeeksGamesClosesItsDialogAndSaysSo() {
        Phone phone = new Phone().logIn("other@example.com", "password2"); // leagues Premier, Liga Costa
        // Week 5 in both leagues forces a fetch when the screen opens, and the server refuses it.
        Facade.leagueLookupTable.get(8).active_week = 5; // not a week fetched at log-in
        Facade.leagueLookupTable.get(12).active_week = 5;
        Phone.server.fail("games/", 1); // the server refuses
        phone.menu("Make Predictions");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one toast for the refused fetch, and the no-content view shows in place of the
        // list.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, phone.view(R.id.make_prediction_no_content).getVisibility());
        Phone.server.fail("games/", 0); // the network fails
        // Moving to the second league fetches its week, which now gets no answer; the loading
        // dialog closes and a second toast appears.
        phone.tap(phone.view(R.id.league_swiper_right_view)); // Liga Costa
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as demo and opens Make predictions from the menu. */
    static Phone makePredictions(Phone phone) {
        login(phone);
        phone.menu("Make Predictions");
        return phone;
    }

    static Phone login(Phone phone) {
        // Asserting the overview makes a failed login stop here, rather than at a later lookup.
        phone.logIn(DEMO, "password1").assertOn(OverviewActivity.class);
        return phone;
    }

    static View row(Phone phone, int i) {
        // getChildAt counts only rows attached to the list, so i is a position among the rows on
        // screen.
        return phone.<ListView>view(R.id.make_prediction_dynamic_games).getChildAt(i);
    }

    static PredictionDialog openGame(Phone phone, int i) {
        // The latest dialog is taken as the game's; any other dialog opened in between would break
        // the cast.
        phone.tap(row(phone, i).findViewById(R.id.pre_prediction_vs_label));
        return (PredictionDialog) ShadowDialog.getLatestDialog();
    }

    static UseBoosterDialog openBoosters(Phone phone, PredictionDialog dialog) {
        tap(phone, dialog, R.id.prediction_popup_booster_button);
        return (UseBoosterDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the row's game, predicts a home win with the x2 booster (10 tokens) and confirms it. */
    static void predictHomeWinWithX2(Phone phone, int i) {
        PredictionDialog dialog = openGame(phone, i);
        tap(phone, dialog, R.id.pred_dyn_team_name);
        tap(phone, openBoosters(phone, dialog), R.id.booster_popup_confirm_button);
        tap(phone, dialog, R.id.prediction_popup_confirm_button);
    }

    /** Taps the booster popup's Buy tokens, buys 100 in the Play Store and leaves the store again. */
    static void buyTokensFromTheBoosters(Phone phone, UseBoosterDialog boosters) {
        tap(phone, boosters, R.id.booster_popup_confirm_button);
        phone.billing.addPurchase("gold_tokens_100");
        String bought = phone.billing.getPurchases(3, "com.belsabex", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
        ((OverviewActivity) phone.current).onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", bought));
        phone.settle();
        phone.click(R.id.gold_token_cancel_button);
    }

    static void pickScore(Phone phone, Dialog dialog, int side, int score) {
        phone.tap(dialog.findViewById(side));
        // score + 1 skips item 0, so item k + 1 picks the score k.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(score + 1); // 0: "remove prediction"
        phone.settle();
    }

    /** On the scorer screen's squad list: picks the player and taps + that often. */
    static void addGoals(Phone phone, String player, int goals) {
        // Searches the whole visible screen, so the player must be on an attached page; the thrown
        // message lists every text on the screen.
        phone.tap(labels(phone.current.getWindow().getDecorView()).stream()
                .filter(v -> v.getText().toString().equals(player)).findFirst()
                .orElseThrow(() -> new AssertionError(player + " not in " + phone.texts())));
        // Each plus is its own click and settle, so every goal is counted before the next tap.
        for (int i = 0; i < goals; i++) phone.click(R.id.comp_players_tab_plus_but);
    }

    /** Confirms the queued predictions and answers yes. */
    static void submit(Phone phone) {
        phone.click(R.id.prediction_first_confirm_button);
        // Presses yes in the confirmation dialog; tap then settles while the requests run.
        phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
    }

    static void tap(Phone phone, Dialog dialog, int id) {
        phone.tap(dialog.findViewById(id));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static List<String> texts(Dialog dialog) {
        return Phone.texts(dialog.getWindow().getDecorView());
    }

    /** The visible text views under a view. */
    static List<TextView> labels(View view) {
        List<TextView> all = new ArrayList<>();
        // Unlike Phone.texts, this keeps the views themselves, empty ones included, so tests can
        // tap them or read their size.
        if (view.getVisibility() != View.VISIBLE) return all;
        if (view instanceof TextView) all.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.addAll(labels(((ViewGroup) view).getChildAt(i)));
        return all;
    }
}
