/*
 * Shows a modal dialog where the user picks one of three token boosts for a prediction, then
 * either applies it or goes to the gold token store. Each size button calls setState, which looks
 * up the boost's cost and name, stores it in the boost field and rebinds the confirm button
 * through updateUseButton. The confirm button switches between the USE_BOOSTER and BUY_TOKENS
 * listeners depending on whether the cost exceeds the balance that profile() reads from the
 * current scene manager. refresh() re-reads that balance when the dialog is needed again after a
 * purchase.
 */
package com.belsabex.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.TokenBoost;
import com.belsabex.api.model.UserProfile;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.impl.MakePredictionManager;
import com.belsabex.scene.impl.MyPredictionsManager;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;

public class UseBoosterDialog extends Dialog {
  private PredictionDialog dialog;

  /**
   * The ordinal of each constant, plus one, is the key into the boost lookup table, so the order
   * of the constants matters.
   */
  private enum BoosterState {
    x2, x5, x10
  }
  private BoosterState state;

  private Button[] buttons;

  private TokenBoost boost;

  /**
   * The constructor reads the balance, so the current scene must be one that profile() accepts;
   * any other scene makes construction throw.
   */
  public UseBoosterDialog(Context context, PredictionDialog dialog) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog = dialog;
    View view = getLayoutInflater().inflate(R.layout.prediction_use_booster, null);

    setContentView(view);
    // Touching outside and the back key cannot close the dialog, so only the cancel button or a
    // confirm action closes or hides it.
    setCanceledOnTouchOutside(false);
    setCancelable(false);

    TypefaceManager.get().set(view, "agenda-bold", R.id.booster_cost_label, R.id.booster_popup_token_count);
    TypefaceManager.get().set(view, "agenda-med", R.id.booster_popup_currently, R.id.booster_popup_selected_booster);

    TextView useABoost = (TextView) findViewById(R.id.booster_popup_useabooster_label);
    useABoost.setTypeface(TypefaceManager.get().get("agenda-med"));

    TextView desc = (TextView) findViewById(R.id.booster_popup_boosters_desc);
    desc.setTypeface(TypefaceManager.get().get("agenda-med"));

    TypefaceManager.get().set(view, "agenda-bold", R.id.booster_popup_2x, R.id.booster_popup_5x, R.id.booster_popup_10x);

    Button cancel = (Button) findViewById(R.id.booster_popup_cancel_button);
    Button confirm = (Button) findViewById(R.id.booster_popup_confirm_button);

    confirm.setTypeface(TypefaceManager.get().get("agenda-light"));
    cancel.setTypeface(TypefaceManager.get().get("agenda-light"));

    cancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        FlurryAgent.logEvent("Add booster canceled");
        dismiss();
      }
    });

    Button x2 = (Button) findViewById(R.id.booster_popup_2x);
    Button x5 = (Button) findViewById(R.id.booster_popup_5x);
    Button x10 = (Button) findViewById(R.id.booster_popup_10x);

    buttons = new Button[] { x2, x5, x10 };

    x2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setState(BoosterState.x2);
        FlurryAgent.logEvent("Add x2 booster pressed");
      }
    });

    x5.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setState(BoosterState.x5);
        FlurryAgent.logEvent("Add x5 booster pressed");
      }
    });

    x10.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setState(BoosterState.x10);
        FlurryAgent.logEvent("Add x10 booster pressed");
      }
    });

    // Set a default here
    setState(BoosterState.x2);

    // The balance is formatted with the default locale's grouping, e.g. 12345 shows as 12,345 in
    // an English locale.
    TextView currentTokens = (TextView) findViewById(R.id.booster_popup_token_count);

    currentTokens.setText(NumberFormat.getInstance().format(profile().gold_tokens));
  }

  private void setState(BoosterState state) {
    // Tapping the already selected button again does no work; the first call from the constructor
    // always runs because state starts as null.
    if (this.state != state) {
      this.state = state;

      Button x2 = (Button) findViewById(R.id.booster_popup_2x);
      Button x5 = (Button) findViewById(R.id.booster_popup_5x);
      Button x10 = (Button) findViewById(R.id.booster_popup_10x);

      // The selected button gets a white background and the other two get the separator grey.
      setButton(x2, state == BoosterState.x2);
      setButton(x5, state == BoosterState.x5);
      setButton(x10, state == BoosterState.x10);

      TextView selectedBoosterLabel = (TextView) findViewById(R.id.booster_popup_selected_booster);
      TextView boosterCost = (TextView) findViewById(R.id.booster_cost_label);
      // Keys start at 1: x2 (ordinal 0) reads key 1, x5 reads key 2 and x10 reads key 3.
      TokenBoost boost = Facade.tokenBoostLookupTable.get(state.ordinal() + 1);

      boosterCost.setText(Integer.toString(boost.point_cost));
      selectedBoosterLabel.setText(String.format(getContext().getString(R.string.x_boosters_cost), boost.name));

      // The confirm listeners and updateUseButton read this field, so it has to be set before
      // updateUseButton runs.
      this.boost = boost;
      updateUseButton();
    }
  }

  private void setButton(Button button, boolean inverted) {
    Resources res = getContext().getResources();
    button.setBackgroundColor(res.getColor(inverted ? R.color.white : R.color.seperator_grey));
  }

  private final View.OnClickListener USE_BOOSTER = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The balance is checked again at tap time, so a boost that has become unaffordable does
      // nothing here.
      if (boost.point_cost > profile().gold_tokens) {
        System.out.println("something bad fucked up");
        return;
      }

      // The dialog closes before the boost is handed to the prediction dialog.
      dismiss();
      FlurryAgent.logEvent(boost.name + " used");
      dialog.setBooster(boost, true);
    }
  };

  private final View.OnClickListener BUY_TOKENS = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The dialogs are hidden rather than dismissed, so they still exist after the token store
      // opens; the prediction dialog, its parent dialog when there is one, and this dialog are
      // passed to cacheDialog.
      hide();
      dialog.hide();
      OverviewActivity.get().cacheAndShow(R.layout.gold_token_store, -1, true);
      if (dialog.getMyPredictionDialog() == null) {
        OverviewActivity.get().cacheDialog(dialog, UseBoosterDialog.this);
      } else {
        dialog.getMyPredictionDialog().hide();
        OverviewActivity.get().cacheDialog(dialog.getMyPredictionDialog(), dialog, UseBoosterDialog.this);
      }
    }
  };

  /**
   * Returns the profile held by whichever of the two prediction scene managers is current. Any
   * other scene throws a RuntimeException, which reaches the constructor, refresh and both balance
   * checks.
   */
  private UserProfile profile() {
    UserProfile profile;

    SceneManager curMan = OverviewActivity.get().getCurrentManager();

    if (curMan instanceof MakePredictionManager) {
      MakePredictionManager makePredictions = (MakePredictionManager) curMan;
      profile = makePredictions.getProfile();
    } else if (curMan instanceof MyPredictionsManager) {
      MyPredictionsManager manager = (MyPredictionsManager) curMan;
      profile = manager.getProfile();
    } else {
      throw new RuntimeException("Internal Error: Current Scene isn't MakePredictions!");
    }

    return profile;
  }

  /**
   * Updates the token count text, and the confirm button's listener and text for the selected
   * boost, as the balance may have changed since setState.
   */
  public void refresh() {
    TextView currentTokens = (TextView) findViewById(R.id.booster_popup_token_count);
    
    currentTokens.setText(NumberFormat.getInstance().format(profile().gold_tokens));
    updateUseButton();
  }

  /**
   * Chooses the confirm button's listener and text for the selected boost and the balance. Equal
   * cost and balance counts as affordable: a cost of 50 with 50 tokens gives Confirm.
   */
  private void updateUseButton() {
    Button useButton = (Button) findViewById(R.id.booster_popup_confirm_button);
    useButton.setOnClickListener(boost.point_cost > profile().gold_tokens ? BUY_TOKENS : USE_BOOSTER);
    useButton.setText(boost.point_cost > profile().gold_tokens ? R.string.buy_tokens : R.string.confirm);
  }
}
