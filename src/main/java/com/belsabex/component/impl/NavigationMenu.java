/*
 * Drop-down navigation menu listing nine fixed entries, each of which opens a screen layout,
 * except the last, which starts logout. getView builds each row once per position, tags it with
 * that position and sets this class as its touch listener. A finger press on a row calls onClick,
 * which dismisses the menu and then either refuses to navigate while OverviewActivity reports a
 * cache or switches the activity's layout. updateActive marks the entry for the current layout by
 * rewriting each MenuItem's colour ids, and getView applies them the next time rows are drawn.
 */
package com.belsabex.component.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsabex.LoginActivity;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.component.DropdownMenu;
import com.belsabex.component.ThemedDialog;
import com.belsabex.util.TypefaceManager;

public class NavigationMenu extends DropdownMenu<MenuItem> implements View.OnTouchListener {
  /**
   * Set to System.currentTimeMillis() on each menu tap that is allowed to proceed. It is static,
   * so every menu instance shares it.
   */
  public static long started = 0;
  public NavigationMenu(final Context context) {
    super(context, new MenuItem[] {
        new MenuItem(context.getString(R.string.menu_home), R.layout.activity_dashboard,
            R.drawable.football_fortune_logo_icon),
        new MenuItem(context.getString(R.string.menu_predictions_make), R.layout.predicition_first,
            R.drawable.make_predictions_icon),
        new MenuItem(context.getString(R.string.menu_predictions), R.layout.my_predictions_layout,
            R.drawable.my_predictions_icon),
        new MenuItem(context.getString(R.string.menu_results), R.layout.fixtures_and_results,
            R.drawable.fixtures_icon),
        new MenuItem(context.getString(R.string.menu_leaderboards), R.layout.leaderboard,
            R.drawable.leaderboard_icon),
        new MenuItem(context.getString(R.string.menu_torn), R.layout.unlock_leagues,
            R.drawable.tournament_icon),
        new MenuItem(context.getString(R.string.menu_token_store), R.layout.gold_token_store,
            R.drawable.gold_token_small),
        new MenuItem(context.getString(R.string.menu_settings), R.layout.info_settings,
            R.drawable.settings_icon),
        new MenuItem(context.getString(R.string.menu_logout), -1,
            R.drawable.logout_icon) },
        R.layout.navigation_menu_component, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.getList().setBackgroundColor(context.getResources().getColor(R.color.white));
  }

  @Override
  public void onClick(final View v) {
    // Dismissal is posted to the view's queue, so it runs after this handler returns, whether or
    // not the tap is refused.
    v.post(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    });   
    // While OverviewActivity reports a cache, the tap only shows a toast and does not change the
    // screen.
    if (OverviewActivity.get().doesCacheExist()) {
      Toast.makeText(this.getContext(), "Please finish what you're doing first!", Toast.LENGTH_SHORT).show();
    } else {
      started = System.currentTimeMillis();
      final int position = (Integer) v.getTag();
      final MenuItem item = getItem(position);
      // v may be the row or its label; findViewById also matches the view it is called on, so both
      // cases find the label.
      final TextView textView = (TextView) v.findViewById(R.id.navigation_menu_comp_text);
      // Logout is recognised by comparing the label text, ignoring case, with R.string.log_out,
      // not by position or layout id.
      if (textView.getText().toString().equalsIgnoreCase(getContext().getString(R.string.log_out))) {
        logout();
      } else if (item.getLayoutId() != -1) {
        OverviewActivity.get().setViewLayout(item.getLayoutId());
      }
    }
  }
  
  /**
   * Only colour ids change here; rows show them the next time getView runs. Every item whose
   * layout id equals the argument is marked active.
   */
  public void updateActive(final int layout) {
    final int count = getAdapter().getCount();
    for (int i = 0; i < count; i++) {
      final MenuItem item = getAdapter().getItem(i);
      final boolean active = (item.getLayoutId() == layout);
      
      item.setColourId((active ? R.color.ff_theme_dim : R.color.menu_background));
      item.setTextViewBackground((active ? R.color.menu_selected : R.color.menu_background));
    }
  }
  
  private void logout() {
    final ThemedDialog dialog = new ThemedDialog(getContext(), getContentView(),
        this.getContext().getString(R.string.logout),
        new String[]{getContext().getString(R.string.confirm_logout)},
        getContext().getString(R.string.no),
        getContext().getString(R.string.log_out));
    dialog.setCanceledOnTouchOutside(false);
    dialog.setListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Any view other than the cancel button counts as confirming logout.
        final boolean stay = v.getId() == R.id.cancelButton;
        if (!stay) {
          dialog.dismiss();
          final Intent login = new Intent(getContext(), LoginActivity.class);
          ((Activity) getContext()).finish();
          getContext().startActivity(login);
        }
      }

    });
    dialog.show();
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    final MenuItem item = getItem(position);
    // convertView is ignored. Each position keeps its own row in getViews(), inflated on first
    // request and reused afterwards.
    View view = getViews()[position];
    if (view == null) {
      getViews()[position] = getInflater().inflate(R.layout.navigation_menu_component, null);
      view = getViews()[position];
      final Button label = (Button) view.findViewById(R.id.navigation_menu_comp_text);
      final View icon = view.findViewById(R.id.navigation_menu_comp_icon);
      
      label.setText(item.getText());
      label.setTypeface(TypefaceManager.get().get("agenda-light"));
      
      if (item.getIcon() != -1) {
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(item.getIcon());
      } else {
        icon.setVisibility(View.GONE);
      }
      
      label.setOnTouchListener(this);
      view.setOnTouchListener(this);
      // onClick reads this position tag, set on both the label and the row, to find the MenuItem.
      label.setTag(position);
      view.setTag(position);
    }

    // Colours are applied again on every call, including for rows already built, so changes from
    // updateActive appear when the list redraws.
    final View layout = view.findViewById(R.id.navigation_content_layout);
    layout.setBackgroundColor(getContext().getResources().getColor(item.getTextViewBackground()));
    view.setBackgroundColor(getContext().getResources().getColor(item.getColourId()));
    
    return view;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    boolean handled = false;
    // Navigation fires on the finger press rather than on release. Only the down event returns
    // true, so it is consumed, and later events of the gesture return false.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      onClick(v);
      handled = true;
    }
    return handled;
  }

}
