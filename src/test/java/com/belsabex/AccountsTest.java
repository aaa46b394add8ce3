/*
 * Robolectric tests that drive the app through the Phone helper. Each test launches or logs in,
 * clicks views by id, and checks the activity reached, the toasts, the dialogs and the
 * "SplashScreenActivity" shared preferences. Server outcomes are steered with Phone.server.fail,
 * given a path and a code, where 0 marks a dropped network. Social sign-in is scripted through
 * SocialAuthAdapter before the login screen is used. Static state such as Phone.server,
 * ShadowToast and Persistant spans screens within a test, so the order of calls matters.
 */
package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsabex.api.Facade;
import com.belsabex.internal.Persistant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.util.BirthDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, first-time setup, Facebook/Twitter sign-in and log out, each from the screen a user starts it on. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void registersAndLogsIn() {
        Phone phone = start();
        phone.click(R.id.create_account_button);
        phone.assertOn(RegistrationActivity.class);
        // Both password fields get "secret7", so they match and only the server's checks are left
        // to pass.
        fillRegistration(phone, "newbie", "newbie@example.com", "secret7", "secret7");
        pickBirthDate(phone, 1990);
        phone.click(R.id.register_terms_conditions);
        phone.click(R.id.register_confirm_button);
        phone.assertOn(SetupActivity.class); // logged in; a new account's profile is not set up
        // The stored username is the email address, not the display name "newbie".
        assertEquals("newbie@example.com", prefs().getString("stored_username", null));
    }

    @Test
    public void registrationShowsEachCheck() {
        Phone phone = start();
        phone.click(R.id.create_account_button);
        phone.assertOn(RegistrationActivity.class);
        // With nothing filled in, the terms check is the first one reported, ahead of any
        // empty-field check.
        expectToast(phone, R.string.accept_t_and_c, () -> phone.click(R.id.register_confirm_button));

        phone.click(R.id.register_terms_conditions);
        // The passwords differ on purpose, but the missing birth date is reported first, so empty
        // fields are checked before the passwords are compared.
        fillRegistration(phone, "newbie", "newbie@example.com", "secret7", "secret8");
        expectToast(phone, R.string.empty_fields, () -> phone.click(R.id.register_confirm_button)); // no birth date

        // A birth on 17 May twelve years before the current year makes the user 11 or 12,
        // depending on whether that date has passed yet; the app answers with a dialog instead of
        // filling the field.
        pickBirthDate(phone, Calendar.getInstance().get(Calendar.YEAR) - 12);
        Dialog tooYoung = ShadowDialog.getLatestDialog();
        assertEquals(phone.current.getString(R.string.invalid_dob_msg),
                ((TextView) tooYoung.findViewById(R.id.questionLabel1)).getText().toString());
        phone.tap(tooYoung.findViewById(R.id.cancelButton)); // "OK" opens the picker again
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // The refused date is not kept: the birth-date field stays empty.
        assertEquals("", phone.<TextView>view(R.id.register_date_of_birth).getText().toString());

        pickBirthDate(phone, 1990);
        expectToast(phone, R.string.passwords_no_match, () -> phone.click(R.id.register_confirm_button));

        phone.type(R.id.register_password_verify, "secret7");
        phone.type(R.id.register_display_field, "demo");
        // The display name "demo" is already taken, so the error comes back in the server's own
        // words and is matched literally.
        expectToast(phone, "Display name already, try another", () -> phone.click(R.id.register_confirm_button));

        phone.type(R.id.register_display_field, "newbie");
        phone.type(R.id.register_email_field, "demo@example.com");
        // The email check is reached only after the display name passes, so the name is first
        // changed to a free one.
        expectToast(phone, "That email address is already registered to another account.",
                () -> phone.click(R.id.register_confirm_button));
        // After every refusal the user stays on the registration form.
        assertTrue(phone.current instanceof RegistrationActivity);
    }

    @Test
    public void registrationThatCannotReachTheServerSaysSo() {
        Phone phone = start();
        phone.click(R.id.create_account_button);
        fillRegistration(phone, "newbie", "newbie@example.com", "secret7", "secret7");
        pickBirthDate(phone, 1990);
        phone.click(R.id.register_terms_conditions);
        // The failure is armed only now, so every earlier step runs against a working server.
        Phone.server.fail("user", 0); // the network drops
        expectToast(phone, "something bad happened", () -> phone.click(R.id.register_confirm_button));
        // Besides the toast, the latest dialog must no longer be showing once the request has
        // failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setupPicksLeagueThenTeam() {
        Phone phone = new Phone().logIn("fresh@example.com", "password6");
        phone.assertOn(SetupActivity.class);
        // Before any tile is tapped, the confirm button is GONE.
        assertEquals(View.GONE, phone.view(R.id.confirmSetupButton).getVisibility());
        // League tag 9 and team tag 106 are the tile tags that chooseTeam looks up by
        // findViewWithTag.
        chooseTeam(phone, 9, 106);
        phone.assertOn(OverviewActivity.class);
        phone.click(R.id.leagueButton); // the dashboard's league-rank dropdown
        // The message argument prints the popup rows if the team is missing from them.
        assertTrue(popupTexts().toString(), popupTexts().contains("Ashford Wanderers"));
    }

    @Test
    public void setupOtherTeamSendsItsName() {
        Phone phone = new Phone().logIn("fresh@example.com", "password6");
        phone.assertOn(SetupActivity.class);
        // League 8 with team tag 10184 brings up an alert with a text field for the team's name,
        // instead of finishing at once.
        chooseTeam(phone, 8, 10184);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Sunday Strollers");
        phone.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        phone.assertOn(OverviewActivity.class);
        // The typed name reaches the static profile kept in Persistant.
        assertEquals("Sunday Strollers", Persistant.profile.team.name);
    }

    @Test
    public void setupThatFailsSaysSoAndCanBeConfirmedAgain() {
        Phone phone = new Phone().logIn("fresh@example.com", "password6");
        phone.assertOn(SetupActivity.class);
        Phone.server.fail("profile/team", 15); // the server refuses the team
        // The refusal comes from chooseTeam's final confirm, which sends the team.
        expectToast(phone, R.string.unknown_error, () -> chooseTeam(phone, 9, 106));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Phone.server.fail("profile/team", 0); // the network drops
        // Setup stays on the team page, so confirm can be pressed again, and the second failure
        // must dismiss its dialog too.
        expectToast(phone, R.string.unknown_error, () -> phone.click(R.id.confirmSetupButton));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        phone.assertOn(SetupActivity.class);
    }

    @Test
    public void setupThatCannotFetchTheTeamsSaysSoAndShowsTheLeaguesAgain() {
        Phone phone = new Phone().logIn("fresh@example.com", "password6");
        phone.assertOn(SetupActivity.class);
        // Only the teams fetch is failed, and it is armed after login, so the league tiles
        // themselves still load.
        Phone.server.fail("teams/", 0); // the network drops
        tapTagged(phone, 9);
        // Confirming the tapped league is what requests the teams, so the failure surfaces on this
        // click.
        expectToast(phone, R.string.unknown_error, () -> phone.click(R.id.confirmSetupButton));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The league tile tagged 9 is findable again, which shows the screen returned to the
        // league list.
        assertTrue(root(phone).findViewWithTag(9) != null);
    }

    @Test
    public void facebookSignInOfAKnownAccountLandsOnTheDashboard() {
        // Resetting first keeps any sign-in scripted by an earlier test out of this one.
        SocialAuthAdapter.reset();
        SocialAuthAdapter.signInAs(Provider.FACEBOOK, profile("2002", "Olive Other", "other@example.com"));
        Phone phone = start();
        phone.click(R.id.sign_in_with_facebook);
        phone.assertOn(OverviewActivity.class);
        // The dashboard shows the known account's name "other", not "olive", which profile() would
        // derive from the full name.
        assertTrue(phone.texts().contains("other"));
        // The login type is stored as 2 after this sign-in; log out later sets it to -1.
        assertEquals(2, prefs().getInt("stored_login_type", -1));

        phone.launch(); // the next start signs in with the stored social id
        phone.assertOn(OverviewActivity.class);
    }

    @Test
    public void twitterSignInOfANewIdRegistersThenSignsIn() {
        SocialAuthAdapter.reset();
        SocialAuthAdapter.signInAs(Provider.TWITTER, profile("7777", "Tom Tweeter", "tom@example.com"));
        Phone phone = start();
        phone.click(R.id.sign_in_with_twitter);
        phone.assertOn(RegistrationActivity.class);
        // The form is prefilled from the social profile: the full name split into first and last
        // name, and the birth date written day-month-year.
        assertEquals("Tom", phone.<TextView>view(R.id.register_first_name).getText().toString());
        assertEquals("Tweeter", phone.<TextView>view(R.id.register_last_name).getText().toString());
        assertEquals("tom@example.com", phone.<TextView>view(R.id.register_email_field).getText().toString());
        assertEquals("17-5-1990", phone.<TextView>view(R.id.register_date_of_birth).getText().toString());
        phone.type(R.id.register_display_field, "tweeter");
        phone.type(R.id.register_password, "secret9");
        phone.type(R.id.register_password_verify, "secret9");
        phone.click(R.id.register_terms_conditions);
        phone.click(R.id.register_confirm_button);
        phone.assertOn(SetupActivity.class);
        // League 8 with team 101 finishes directly, with no name prompt, unlike team 10184.
        chooseTeam(phone, 8, 101);
        phone.assertOn(OverviewActivity.class);
        logOut(phone);

        // Signing in with the same social id now finds the registered account and goes straight to
        // the dashboard, showing the display name typed at registration.
        phone.click(R.id.sign_in_with_twitter);
        phone.assertOn(OverviewActivity.class);
        assertTrue(phone.texts().contains("tweeter"));
    }

    @Test
    public void logOutForgetsTheAccount() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        phone.assertOn(OverviewActivity.class);
        logOut(phone);
        // The defaults 0 and null differ from the expected -1 and "", so these checks prove that
        // log out wrote the values rather than removing the keys.
        assertEquals(-1, prefs().getInt("stored_login_type", 0));
        assertEquals("", prefs().getString("stored_username", null));

        phone.logIn("other@example.com", "password2");
        phone.assertOn(OverviewActivity.class);
        phone.menu("My Predictions"); // opens on week 2, where demo predicted both games, other one
        List<String> texts = phone.texts();
        // other's week shows KPC but not WVA, so demo's predictions did not carry over into the
        // new session.
        assertTrue(texts.toString(), texts.contains("KPC"));
        assertFalse(texts.toString(), texts.contains("WVA"));

        logOut(phone); // other's own board is not demo's
        phone.logIn("demo@example.com", "password1");
        phone.assertOn(OverviewActivity.class);
        // Board 501 is one of other's boards; after switching back to demo, the static lookup in
        // Facade must not still hold it.
        assertNull(Facade.customLeaderboardLookup.get(501));
    }

    /** A fresh install started from the launcher, on its login screen. */
    private static Phone start() {
        // Every test that starts here begins on LoginActivity; the assertion fails early if a
        // stored login skipped it.
        Phone phone = new Phone().launch();
        phone.assertOn(LoginActivity.class);
        return phone;
    }

    /**
     * The first and last names are fixed, while the password and its confirmation are separate
     * parameters so a test can make them differ.
     */
    private static void fillRegistration(Phone phone, String display, String email, String pass, String verify) {
        phone.type(R.id.register_display_field, display);
        phone.type(R.id.register_first_name, "Nina");
        phone.type(R.id.register_last_name, "Newman");
        phone.type(R.id.register_email_field, email);
        phone.type(R.id.register_password, pass);
        phone.type(R.id.register_password_verify, verify);
    }

    /** Opens the date-of-birth picker, sets 17 May of the year and confirms, as the user would. */
    private static void pickBirthDate(Phone phone, int year) {
        phone.click(R.id.register_date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months are 0-based, so 4 is May.
        picker.updateDate(year, 4, 17);
        phone.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void expectToast(Phone phone, int text, Runnable action) {
        // The resource is resolved through the current activity, so the text compared is exactly
        // what the app would show.
        expectToast(phone, phone.current.getString(text), action);
    }

    private static void expectToast(Phone phone, String text, Runnable action) {
        // Resetting first stops a toast from an earlier step from satisfying this check.
        ShadowToast.reset();
        action.run();
        try {
            // waitFor polls for actions that finish asynchronously; if it gives up with an
            // AssertionError, assertEquals repeats the check so the failure reports the expected
            // and actual texts.
            phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError timedOut) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps the league tile, confirms, taps the team tile and confirms, on SetupActivity. */
    private static void chooseTeam(Phone phone, int league, int team) {
        tapTagged(phone, league);
        phone.click(R.id.confirmSetupButton);
        // Team tiles appear only after the league confirm's request returns, so the helper waits
        // for the team's tag before tapping.
        phone.waitFor(() -> root(phone).findViewWithTag(team) != null);
        tapTagged(phone, team);
        phone.click(R.id.confirmSetupButton);
    }

    private static void tapTagged(Phone phone, int tag) {
        // findViewWithTag compares tags with equals, so the boxed int must equal the Integer tag
        // the tile carries.
        phone.tap(root(phone).findViewWithTag(tag));
    }

    private static View root(Phone phone) {
        // Searching from the decor view covers the whole window, not just the content area.
        return phone.current.getWindow().getDecorView();
    }

    /**
     * Package-private so that CustomLeaderboardTest can reuse it; it confirms in the dialog and
     * requires that the login screen follows.
     */
    static void logOut(Phone phone) {
        phone.menu("Log Out");
        phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        phone.assertOn(LoginActivity.class);
    }

    /** Texts of the rows of the popup list on screen. */
    private static List<String> popupTexts() {
        // The latest popup window recorded by the application shadow is the dropdown opened last.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built from the adapter rather than taken from the ListView's children, so
            // rows scrolled out of view are counted too.
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.league_men_comp_label)).getText().toString());
        }
        return texts;
    }

    private static Profile profile(String id, String fullName, String email) {
        Profile p = new Profile();
        p.setValidatedId(id);
        p.setFullName(fullName);
        p.setEmail(email);
        // The display name is the first word of the full name in lower case, so "Olive Other"
        // gives "olive".
        p.setDisplayName(fullName.split(" ")[0].toLowerCase());
        BirthDate dob = new BirthDate();
        dob.setDay(17);
        // This month is 1-based, unlike the picker's 4, and shows up in the form as "17-5-1990".
        dob.setMonth(5);
        dob.setYear(1990);
        p.setDob(dob);
        return p;
    }

    private static SharedPreferences prefs() {
        // This is the same preferences file that holds stored_username and stored_login_type,
        // named after the splash activity.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SplashScreenActivity", Context.MODE_PRIVATE);
    }
}
