/*
 * Opens the Unlock Leagues scene from the menu after logging in and works on league entries that
 * it finds by their shown name. One test pays for an affordable league. It expects the cost to
 * leave the balance, the entry's cost label to hide and the league to appear in three other
 * scenes. Another expects a league beyond the balance to lead to the gold token store. The last
 * lowers the balance on the server only and expects the unlock to be refused, with nothing changed
 * on screen. The h2000dp qualifier gives a screen 2000dp high, since search only finds entries
 * that exist as child views.
 */
package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsabex.scene.impl.GoldTokenStoreManager;

import java.util.List;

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
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        phone.menu("Unlock Leagues");
        List<String> texts = phone.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("United Kingdom", "PREMIER", "Unlocked",
                "SECOND DIV", "50", "Spain", "LIGA COSTA", "100", "United States", "MAJOR CUP", "300")));
        // The balance as the screen shows it, read before any unlock, so later checks compare
        // against it.
        int tokens = tokens(phone);

        tapLeague(phone, "SECOND DIV");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Confirm", ((TextView) dialog.findViewById(R.id.unlock_confirm_button)).getText().toString());
        phone.tap(dialog.findViewById(R.id.unlock_confirm_button));
        // Confirming SECOND DIV must take exactly its listed cost, for example 254 shown before
        // gives 204 after.
        assertEquals(tokens - 50, tokens(phone));
        assertEquals(View.GONE, entry(phone, "SECOND DIV").findViewById(R.id.unlock_league_cost).getVisibility());

        // Each scene's menu title comes from the string resource, so the same resource names the
        // menu entry and the failure message.
        for (int scene : new int[] {R.string.menu_predictions_make, R.string.menu_results, R.string.menu_leaderboards}) {
            phone.menu(phone.current.getString(scene));
            assertTrue(phone.current.getString(scene) + phone.texts(), phone.texts().contains("SECOND DIV"));
        }
    }

    @Test
    public void aLeagueBeyondTheTokensOffersTheTokenStore() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        phone.menu("Unlock Leagues");
        tapLeague(phone, "MAJOR CUP");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Buy tokens", ((TextView) dialog.findViewById(R.id.unlock_confirm_button)).getText().toString());
        phone.tap(dialog.findViewById(R.id.unlock_confirm_button));
        // The "Buy tokens" button leaves the unlock dialog and makes the token store the
        // Overview's current manager.
        assertTrue(((OverviewActivity) phone.current).getCurrentManager() instanceof GoldTokenStoreManager);
    }

    @Test
    public void aShortfallOnlyTheServerSeesLeavesTheLeagueLocked() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        phone.menu("Unlock Leagues");
        int tokens = tokens(phone);
        // Taking the shown amount off the server's count leaves the server at zero, if both
        // agreed, while the screen still shows the old balance.
        Phone.server.grantTokens("demo@example.com", -tokens); // spent elsewhere since the screen loaded
        tapLeague(phone, "SECOND DIV");
        Dialog dialog = ShadowDialog.getLatestDialog();
        phone.tap(dialog.findViewById(R.id.unlock_confirm_button));
        // A refused unlock must still close the dialog, but the balance and the visible cost label
        // stay as they were.
        assertFalse(dialog.isShowing());
        assertEquals(tokens, tokens(phone));
        assertEquals(View.VISIBLE, entry(phone, "SECOND DIV").findViewById(R.id.unlock_league_cost).getVisibility());
    }

    private static void tapLeague(Phone phone, String name) {
        phone.tap(entry(phone, name).findViewById(R.id.unlock_league_join_view));
    }

    /**
     * Fails the test at once when no entry carries the name, so the callers never get null.
     */
    private static View entry(Phone phone, String name) {
        View found = search(phone.view(R.id.unlock_leagues_list), name);
        if (found == null) fail("no league " + name);
        return found;
    }

    /**
     * A depth-first walk in child order that returns the first unlock_league_background whose name
     * label equals the name exactly. It does not look inside an entry whose name differs.
     */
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
        // parseInt accepts only plain digits, so a balance shown with grouping such as "1,200"
        // would throw here.
        return Integer.parseInt(phone.<TextView>view(R.id.unlock_gold_tokens).getText().toString());
    }
}
