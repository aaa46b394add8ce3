/*
 * Covers startup and sign-in through Phone: a fresh install stopping at the login screen,
 * credential checks, stored credentials reused at the next launch, password reset, and token
 * renewal. Failures are injected with Phone.server.fail before the step that calls the endpoint.
 * The tests then check which activity is current, whether it is finishing, and what the latest
 * toast says. Several tests finish the current activity and launch again to rerun startup on the
 * same phone.
 */
package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.belsabex.internal.Persistant;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Reads resources through the application, so expected texts follow the strings file.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fails unless the latest dialog is still showing, then returns every text in its window.
     */
    private static List<String> latestDialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return Phone.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void freshInstallStopsAtLoginWhichNeedsBothFields() {
        Phone phone = new Phone().launch();
        assertTrue(phone.current instanceof LoginActivity);
        assertNotNull(phone.<TextView>view(R.id.usernameTextView));
        assertNotNull(phone.<TextView>view(R.id.passwordView));
        // Both fields are empty, so the login is refused with a toast.
        phone.click(R.id.loginButton);
        assertEquals("Please fill out both fields", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startupThatCannotReachTheServerSaysSoAndCloses() {
        Phone phone = new Phone();
        Phone.server.fail("leagues", 0); // the network drops
        phone.launch();
        // With no answer to the leagues request, startup stays on the splash screen, finishes it
        // and shows the generic error.
        assertTrue(phone.current instanceof SplashScreenActivity);
        assertTrue(phone.current.isFinishing());
        assertEquals(string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInToTheDashboard() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        assertTrue(phone.current instanceof OverviewActivity);
        assertEquals("demo", phone.<TextView>view(R.id.username).getText().toString());
        // Tokens and points are compared with the profile held in Persistant after log-in, not
        // with fixed numbers.
        assertEquals(String.valueOf(Persistant.profile.gold_tokens),
                phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
        assertEquals(String.valueOf(Persistant.profile.points),
                phone.<TextView>view(R.id.dash_points_value).getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        Phone phone = new Phone().logIn("demo@example.com", "wrong");
        assertTrue(phone.current instanceof LoginActivity);
        assertEquals(string(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAnswerToLogInClosesTheDialogAndSaysSo() {
        Phone phone = new Phone();
        Phone.server.fail("authenticate", 0);
        phone.logIn("demo@example.com", "password1");
        assertTrue(phone.current instanceof LoginActivity);
        // The progress dialog is dismissed even when no answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedStepsAfterTheProfileDoNotStopTheLogIn() {
        Phone phone = new Phone().logIn("other@example.com", "password2"); // on a custom board
        // each failure adds to those before; "custom-leaderboards" answers an error, the others none
        for (String step : new String[] { "leaderboard/max-pages", "custom-leaderboard/data", "custom-leaderboards", "games/" }) {
            // Finishing the activity and launching again reruns startup with every failure set so
            // far.
            phone.current.finish();
            Phone.server.fail(step, step.equals("custom-leaderboards") ? 3 : 0);
            phone.launch(); // logs in with the stored credentials
            // The step name is the assertion message, so a failure names the step that stopped the
            // log-in.
            assertTrue(step, phone.current instanceof OverviewActivity);
        }
    }

    @Test
    public void aLogInThatCannotGetItsPredictionsOrProfileSaysSoAndCloses() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        String[] steps = { "predictions", "profile" };
        for (int i = 0; i < steps.length; i++) {
            phone.current.finish();
            Phone.server.fail(steps[i], 0); // no answer
            phone.launch(); // logs in with the stored credentials
            // Unlike the steps in the previous test, a failed predictions or profile fetch ends
            // startup and finishes the splash screen.
            assertTrue(steps[i], phone.current instanceof SplashScreenActivity && phone.current.isFinishing());
            // Each launch adds one toast, so the count equals the number of steps tried so far.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void storedCredentialsLogInAtTheNextStart() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        phone.current.finish();
        phone.launch();
        // The relaunch logs in with the stored credentials and lands on the dashboard without the
        // login screen.
        assertTrue(phone.current instanceof OverviewActivity);
        assertEquals("demo", Persistant.profile.username);

        phone.current.finish();
        Phone.server.fail("authenticate", 0); // the stored log-in gets no answer
        phone.launch();
        // When the stored log-in gets no answer, the generic error toast is shown.
        assertEquals(string(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordAnswersPerEmail() {
        Phone phone = new Phone().launch();
        phone.type(R.id.usernameTextView, "not an email");
        phone.click(R.id.forgotten_password_button);
        // An entry that is not an email is answered with the invalid-address dialog.
        assertTrue(latestDialogTexts().contains(string(R.string.invalid_email_address)));

        phone.type(R.id.usernameTextView, "demo@example.com");
        phone.click(R.id.forgotten_password_button);
        // The reset answer comes from a request, so the test waits for the dialog text instead of
        // asserting at once.
        phone.waitFor(() -> latestDialogTexts().contains(string(R.string.email_sent)));

        phone.type(R.id.usernameTextView, "nobody@example.com");
        phone.click(R.id.forgotten_password_button);
        phone.waitFor(() -> latestDialogTexts().contains(string(R.string.email_not_recognised)));
    }

    @Test
    public void expiredTokenIsRenewed() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        String stale = Persistant.tokenPair.token();
        // Makes the held token stale, so the next request has to renew it.
        Phone.server.expireTokens();
        ((OverviewActivity) phone.current).setViewLayout(R.layout.my_predictions_layout);
        Button week = phone.view(R.id.my_prediction_week_selector);
        // Once the week label has loaded, the fetch behind it has gone through.
        phone.waitFor(() -> week.getText().toString().startsWith("GAME WEEK")); // the layout says "Game Week"
        // The renewed token must differ from the stale one held before.
        assertNotEquals(stale, Persistant.tokenPair.token());
    }
}
