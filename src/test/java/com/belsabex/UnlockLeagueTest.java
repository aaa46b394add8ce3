package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsabex.component.impl.NavigationMenu;
import com.belsabex.scene.impl.GoldTokenStoreManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Unlocking a league from the menu's tournaments screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UnlockLeagueTest {

    @Test
    public void unlocksAnAffordableLeagueIntoEveryPager() {
        Phone phone = loggedIn("demo@example.com", "password1");
        openFromMenu(phone, R.string.menu_torn);
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("United Kingdom", "PREMIER", "Unlocked",
                "SECOND DIV", "50", "Spain", "LIGA COSTA", "100", "United States", "MAJOR CUP", "300")));
        int tokens = tokens(phone);

        tapLeague(phone, "SECOND DIV");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Confirm", ((TextView) dialog.findViewById(R.id.unlock_confirm_button)).getText().toString());
        dialog.findViewById(R.id.unlock_confirm_button).performClick();
        until(phone, () -> tokens(phone) == tokens - 50);
        assertEquals(View.GONE, entry(phone, "SECOND DIV").findViewById(R.id.unlock_league_cost).getVisibility());

        for (int scene : new int[] {R.string.menu_predictions_make, R.string.menu_results, R.string.menu_leaderboards}) {
            openFromMenu(phone, scene);
            assertTrue(phone.current.getString(scene) + phone.texts(), phone.texts().contains("SECOND DIV"));
        }
    }

    @Test
    public void aLeagueBeyondTheTokensOffersTheTokenStore() {
        Phone phone = loggedIn("demo@example.com", "password1");
        openFromMenu(phone, R.string.menu_torn);
        tapLeague(phone, "MAJOR CUP");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Buy tokens", ((TextView) dialog.findViewById(R.id.unlock_confirm_button)).getText().toString());
        dialog.findViewById(R.id.unlock_confirm_button).performClick();
        phone.settle();
        assertTrue(((OverviewActivity) phone.current).getCurrentManager() instanceof GoldTokenStoreManager);
    }

    @Test
    public void aShortfallOnlyTheServerSeesLeavesTheLeagueLocked() {
        Phone phone = loggedIn("demo@example.com", "password1");
        openFromMenu(phone, R.string.menu_torn);
        int tokens = tokens(phone);
        Phone.server.grantTokens("demo@example.com", -tokens); // spent elsewhere since the screen loaded
        tapLeague(phone, "SECOND DIV");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.unlock_confirm_button).performClick();
        phone.settle();
        assertFalse(dialog.isShowing());
        assertEquals(tokens, tokens(phone));
        assertEquals(View.VISIBLE, entry(phone, "SECOND DIV").findViewById(R.id.unlock_league_cost).getVisibility());
    }

    // ---- shared steps (used by the other tests of this issue too) ----

    static Phone loggedIn(String email, String password) {
        return loggedIn(new Phone(), email, password);
    }

    static Phone loggedIn(Phone phone, String email, String password) {
        phone.launch();
        until(phone, () -> phone.current instanceof LoginActivity);
        phone.type(R.id.usernameTextView, email);
        phone.type(R.id.passwordView, password);
        phone.click(R.id.loginButton);
        until(phone, () -> phone.current instanceof OverviewActivity);
        return phone;
    }

    /** Settles until the condition holds (the app's chains may pause longer than one settle). */
    static void until(Phone phone, BooleanSupplier condition) {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            phone.settle();
        }
        assertTrue("never happened", condition.getAsBoolean());
    }

    /** Touches the item with this label in the Overview's navigation menu. */
    static void openFromMenu(Phone phone, int label) {
        NavigationMenu menu;
        try {
            Field field = OverviewActivity.class.getDeclaredField("menu");
            field.setAccessible(true);
            menu = (NavigationMenu) field.get(phone.current);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getItem(i).getText().equals(phone.current.getString(label))) {
                View item = menu.getView(i, null, null);
                item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                phone.settle();
                return;
            }
        }
        fail("no menu item " + phone.current.getString(label));
    }

    private static void tapLeague(Phone phone, String name) {
        entry(phone, name).findViewById(R.id.unlock_league_join_view).performClick();
        phone.settle();
    }

    private static View entry(Phone phone, String name) {
        View found = search(phone.view(R.id.unlock_leagues_list), name);
        if (found == null) fail("no league " + name);
        return found;
    }

    private static View search(View view, String name) {
        if (view.getId() == R.id.unlock_league_background) {
            TextView label = view.findViewById(R.id.unlock_league_entry_league_name);
            return name.equals(label.getText().toString()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int tokens(Phone phone) {
        return Integer.parseInt(phone.<TextView>view(R.id.unlock_gold_tokens).getText().toString());
    }
}
