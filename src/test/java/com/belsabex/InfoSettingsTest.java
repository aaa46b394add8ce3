/*
 * Drives the Info & Settings screen as a logged-in user: the info links, the per-league display
 * boxes, the join code of a board the user owns, and social sign-in. settings() logs in and opens
 * the screen for each test, and box() finds a league's checkbox by the label on its row. The
 * social adapter is given a profile inside the test that needs one and is reset after every test,
 * so no session reaches the next test.
 */
package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Info & settings (menu), as "other": leagues 8 and 12, owner of the board with code FRIDAY. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InfoSettingsTest {

    @After
    public void signOut() {
        // Runs after every test, so a profile signed in by one test does not leak into the others.
        SocialAuthAdapter.reset();
    }

    @Test
    public void eachInfoLinkOpensItsPage() {
        Phone phone = settings();
        for (int button : new int[] {R.id.info_rules_button, R.id.info_help_button, R.id.info_privacy_button,
                R.id.info_terms_button, R.id.info_tutorial_button}) {
            phone.view(button).performClick();
            // getNextStartedActivity takes the oldest started intent off the queue, so each click
            // is checked against the intent it started.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // Only that the data is a web address is checked, not which one.
            assertTrue(page.getDataString().startsWith("http"));
        }
    }

    @Test
    public void displayBoxesHideAndShowLeaguesButKeepOneShown() {
        Phone phone = settings();
        // Unticking one league hides it from Make Predictions while the other stays.
        box(phone, "LIGA COSTA").performClick();
        phone.menu("Make Predictions");
        assertFalse(phone.texts().contains("LIGA COSTA"));
        assertTrue(phone.texts().contains("PREMIER"));

        phone.menu("Info & Settings");
        CheckBox premier = box(phone, "PREMIER");
        // Unticking the last shown league is refused: the box stays ticked and a toast gives the
        // reason.
        premier.performClick();
        assertTrue(premier.isChecked());
        assertEquals(phone.current.getString(R.string.at_least_one_league), ShadowToast.getTextOfLatestToast());

        // Ticking the hidden league again brings both leagues back.
        box(phone, "LIGA COSTA").performClick();
        phone.menu("Make Predictions");
        assertTrue(phone.texts().containsAll(List.of("PREMIER", "LIGA COSTA")));
    }

    @Test
    public void anOwnBoardsJoinCodeCopiesToTheClipboard() {
        Phone phone = settings();
        assertTrue(phone.texts().containsAll(List.of("Friday Five-a-side", "FRIDAY")));
        // The code is copied as the first item of the primary clip.
        phone.view(R.id.join_code_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) phone.current.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FRIDAY", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void facebookAndTwitterConnectAndDisconnect() {
        // A profile is supplied before the screen opens, so the clicks below find a signed-in
        // account.
        SocialAuthAdapter.signInAs(new Profile());
        Phone phone = settings();
        for (int[] ids : new int[][] {{R.id.info_facebook_associate, R.id.info_facebook},
                {R.id.info_twitter_associate, R.id.info_twitter}}) {
            TextView label = phone.view(ids[1]);
            assertTrue(label.getText().toString().startsWith("Sign in"));
            // Each click on the associate control flips that network's label between Sign in and
            // Sign out.
            phone.click(ids[0]);
            assertTrue(label.getText().toString().startsWith("Sign out"));
            phone.click(ids[0]);
            assertTrue(label.getText().toString().startsWith("Sign in"));
        }
    }

    private static Phone settings() {
        Phone phone = new Phone().logIn("other@example.com", "password2");
        phone.menu("Info & Settings");
        return phone;
    }

    /**
     * Scans the settings rows for one whose display-name label equals the league text exactly, in
     * the upper case shown, and returns that row's checkbox. The test fails if no row matches.
     */
    private static CheckBox box(Phone phone, String league) {
        ViewGroup rows = phone.view(R.id.info_league_settings_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (league.equals(((TextView) row.findViewById(R.id.info_displayname_label)).getText().toString())) {
                return row.findViewById(R.id.info_display_league);
            }
        }
        throw new AssertionError("no display box for " + league);
    }
}
