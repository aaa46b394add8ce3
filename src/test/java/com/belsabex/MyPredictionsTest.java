/*
 * Drives My Predictions: reading settled weeks, restoring lookup tables after a new process,
 * amending an open prediction with its booster, buying tokens from inside the booster dialog, and
 * failure handling. Log-in, making and submitting predictions, score pickers and the booster
 * dialog come from PredictionsTest. Screens are opened by calling setViewLayout on the
 * OverviewActivity and then settle. openRow taps a list row and returns its MyPredictionDialog,
 * while pickWeek and amendFirstOfWeek3 work the week selector and the amend flow. Failures are
 * injected with Phone.server.fail before the action they hit.
 */
package com.belsabex;

import static com.belsabex.PredictionsTest.openGame;
import static com.belsabex.PredictionsTest.pickScore;
import static com.belsabex.PredictionsTest.tap;
import static com.belsabex.PredictionsTest.text;
import static com.belsabex.PredictionsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsabex.api.Facade;
import com.belsabex.api.model.Player;
import com.belsabex.api.model.TokenBoost;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.component.MyPredictionDialog;
import com.belsabex.component.PredictionDialog;
import com.belsabex.component.UseBoosterDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My predictions (J12), as demo, whose weeks 1 and 2 are settled. */
@RunWith(RobolectricTestRunner.class)
public class MyPredictionsTest {

    @Test
    public void aSettledWeekShowsPointsFinalScoresAndScorers() {
        Phone phone = PredictionsTest.login(new Phone());
        ((OverviewActivity) phone.current).setViewLayout(R.layout.my_predictions_layout); // menu
        phone.settle();
        assertEquals("GAME WEEK 2", label(phone, R.id.my_prediction_week_selector)); // the last week predicted
        // The week total of 38 is the two rows' points added: 10 + 28.
        assertEquals("38", label(phone, R.id.my_prediction_total));

        MyPredictionDialog dialog = openRow(phone, 0); // EFU v WVA: away win, 0-2 with an own goal
        assertEquals("0", text(dialog, R.id.my_pred_popup_final_home_score));
        assertEquals("2", text(dialog, R.id.my_pred_popup_final_away_score));
        // An own goal is listed with the O.G prefix before the scorer's name.
        assertTrue(texts(dialog).contains("O.G J. Irwin"));
        assertEquals("10", text(dialog, R.id.my_pred_popup_points));
        tap(phone, dialog, R.id.my_pred_popup_close_button);

        dialog = openRow(phone, 1); // NBR v KPC: 2-0 predicted with scorers and x2, 2-1 played
        assertEquals("2", text(dialog, R.id.my_pred_popup_home_score));
        assertEquals("0", text(dialog, R.id.my_pred_popup_away_score));
        assertEquals("2", text(dialog, R.id.my_pred_popup_final_home_score));
        assertEquals("1", text(dialog, R.id.my_pred_popup_final_away_score));
        List<String> shown = texts(dialog);
        assertTrue(shown.toString(), shown.containsAll(List.of("D. Irwin", "J. Baker", "D. Reid")));
        assertEquals("28", text(dialog, R.id.my_pred_popup_points)); // (10 + D. Irwin 1 of 1 x2 x2) x2
        assertEquals("2", text(dialog, R.id.my_pred_popup_tokens));
        assertEquals("2x", text(dialog, R.id.my_pred_popup_booster_amount));
        // A settled game cannot be amended, so its amend button is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.my_pred_amend_button).getVisibility());
    }

    @Test
    public void boostersAndScorersOutliveTheProcessWhenTheScreenIsRestored() {
        Phone phone = PredictionsTest.login(new Phone());
        ((OverviewActivity) phone.current).setViewLayout(R.layout.my_predictions_layout); // menu
        phone.settle();
        openRow(phone, 1); // NBR v KPC, with its scorers
        // Player count before the tables are wiped, compared after the restore.
        int players = Facade.playerLookupTable.size();
        Bundle saved = new Bundle();
        ((OverviewActivity) phone.current).onSaveInstanceState(saved);
        Facade.tokenBoostLookupTable = new SparseArray<TokenBoost>(); // a new process starts empty
        Facade.playerLookupTable = new SparseArray<Player>();
        // A new activity built from the saved bundle must refill both tables; booster id 1 maps to
        // the x2 booster.
        Robolectric.buildActivity(OverviewActivity.class).setup(saved);
        assertEquals("x2 Booster", Facade.tokenBoostLookupTable.get(1).name);
        assertEquals(players, Facade.playerLookupTable.size());
    }

    @Test
    public void anOpenPredictionIsAmendedFromItsDashboardWeekKeepingItsBooster() {
        Phone phone = PredictionsTest.makePredictions(new Phone());
        PredictionsTest.predictHomeWinWithX2(phone, 1); // EFU v KPC, game 832: 10 of 254 tokens
        PredictionDialog dialog = openGame(phone, 1); // still pending
        assertEquals("x2 Booster", text(dialog, R.id.prediction_middle_booster_amount));
        // The x2 booster doubles the pending home win's potential to 20.
        assertEquals("20", text(dialog, R.id.prediction_middle_points));
        tap(phone, dialog, R.id.prediction_popup_cancel_button);
        // The prediction is submitted before the amend flow, so week 3 has a held prediction to
        // amend.
        PredictionsTest.submit(phone);

        ((OverviewActivity) phone.current).setViewLayout(R.layout.activity_dashboard); // menu: Home
        phone.settle();
        ListView weeks = phone.view(R.id.dashboard_week_summary);
        phone.tap(weeks.getChildAt(0).findViewById(R.id.action_bar_menu_button)); // week 3's icon
        // The week icon opens My Predictions at week 3, not at the last week predicted.
        assertEquals("GAME WEEK 3", label(phone, R.id.my_prediction_week_selector));

        MyPredictionDialog mine = openRow(phone, 0);
        assertEquals("20", text(mine, R.id.my_pred_popup_points));
        // Amending opens a PredictionDialog prefilled from the held prediction, booster included.
        tap(phone, mine, R.id.my_pred_amend_button);
        PredictionDialog amend = (PredictionDialog) ShadowDialog.getLatestDialog();
        assertEquals("x2 Booster", text(amend, R.id.prediction_middle_booster_amount));
        pickScore(phone, amend, R.id.prediction_middle_home_slider, 1);
        pickScore(phone, amend, R.id.prediction_middle_away_slider, 1);
        // A 1 - 1 score recalculates the potential to 60 with the x2 booster kept.
        assertEquals("60", text(amend, R.id.prediction_middle_points));
        tap(phone, amend, R.id.prediction_popup_confirm_button);

        assertFalse(amend.isShowing() || mine.isShowing());
        SubmittedPrediction held = PredictionManager.get().getSubmitted(832); // as fetched again
        assertEquals(-1, held.prediction_type);
        assertEquals(1, held.home_score);
        assertEquals(1, held.away_score);
        // Booster id 1 is the x2 booster, as the restore test maps it.
        assertEquals(1, held.booster_id);
        assertEquals(60, held.potential_points);
        View row = phone.<ListView>view(R.id.my_prediction_list_view).getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.my_pred_dyn_home_score)).getText().toString());
        assertEquals("60", ((TextView) row.findViewById(R.id.my_pred_points)).getText().toString());
        phone.menu("Home");
        // 254 - 10 = 244: the first stake is the only charge, and the amend takes no more tokens.
        assertEquals("244", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
    }

    @Test
    public void aBoosterBecomesUsableWhenTokensArriveWhileInTheStore() {
        Phone phone = new Phone();
        Phone.server.grantTokens("demo@example.com", -230); // 24 tokens
        PredictionsTest.makePredictions(phone);
        PredictionDialog dialog = openGame(phone, 0);
        tap(phone, dialog, R.id.pred_dyn_team_name);
        // The prediction is confirmed without a booster, so one can be added when amending.
        tap(phone, dialog, R.id.prediction_popup_confirm_button);
        PredictionsTest.submit(phone);
        PredictionDialog amend = amendFirstOfWeek3(phone);
        UseBoosterDialog boosters = PredictionsTest.openBoosters(phone, amend);
        // The x5 booster is chosen with only 24 tokens held. Buying tokens from inside the booster
        // dialog must then turn its button into Confirm.
        tap(phone, boosters, R.id.booster_popup_5x);
        PredictionsTest.buyTokensFromTheBoosters(phone, boosters);
        assertEquals(PredictionsTest.string(R.string.confirm), text(boosters, R.id.booster_popup_confirm_button));
        tap(phone, boosters, R.id.booster_popup_confirm_button);
        // Confirming sets the x5 booster on the open amend dialog.
        assertEquals("x5 Booster", text(amend, R.id.prediction_middle_booster_amount));
    }

    @Test
    public void aFailedAmendClosesItsProgressAndSaysSo() {
        Phone phone = PredictionsTest.makePredictions(new Phone());
        PredictionsTest.predictHomeWinWithX2(phone, 1);
        PredictionsTest.submit(phone);
        PredictionDialog amend = amendFirstOfWeek3(phone);
        Phone.server.fail("prediction/amend", 0); // no answer
        tap(phone, amend, R.id.prediction_popup_confirm_button);
        // With no answer to the amend, only the progress dialog closes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertEquals(PredictionsTest.string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // The amend dialog stays open after the failure.
        assertTrue(amend.isShowing());
    }

    @Test
    public void aFailedFetchClosesItsDialogSaysSoAndShowsTheWeekPicked() {
        Phone phone = PredictionsTest.login(new Phone());
        Phone.server.fail("prediction/last/", 0); // the network fails
        // Both the latest-week fetch and the per-week fetch fail; the screen still opens and shows
        // exactly one toast.
        Phone.server.fail("predictions/", 1); // the server refuses
        ((OverviewActivity) phone.current).setViewLayout(R.layout.my_predictions_layout); // menu
        phone.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        pickWeek(phone, 1); // week 2, fetched at log-in
        assertEquals("38", label(phone, R.id.my_prediction_total));
        pickWeek(phone, 0); // week 3, not fetched yet
        assertEquals("GAME WEEK 3", label(phone, R.id.my_prediction_week_selector));
        assertEquals("0", label(phone, R.id.my_prediction_total));
        // The refused fetch leaves week 3 with a zero total and the empty view, and a second
        // toast.
        assertEquals(View.VISIBLE, phone.view(R.id.my_predictions_no_content_view).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("An unknown error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens week 3 in My Predictions, as its dashboard icon does, and amends its first row. */
    private static PredictionDialog amendFirstOfWeek3(Phone phone) {
        ((OverviewActivity) phone.current).setViewLayout(R.layout.my_predictions_layout, 3);
        phone.settle();
        // The amend button sits on the row's MyPredictionDialog, and the PredictionDialog it opens
        // becomes the latest dialog.
        tap(phone, openRow(phone, 0), R.id.my_pred_amend_button);
        return (PredictionDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks from the week selector's list, newest week first. */
    private static void pickWeek(Phone phone, int i) {
        phone.click(R.id.my_prediction_week_selector);
        // Index 0 is the newest week, so with weeks 3, 2 and 1 listed, index 1 is week 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        phone.settle();
    }

    private static MyPredictionDialog openRow(Phone phone, int i) {
        // Rows are tapped by visible child index. The dialog's type is asserted so that any other
        // dialog fails with its description.
        phone.tap(phone.<ListView>view(R.id.my_prediction_list_view).getChildAt(i));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof MyPredictionDialog);
        return (MyPredictionDialog) shown;
    }

    private static String label(Phone phone, int id) {
        return phone.<TextView>view(id).getText().toString();
    }
}
