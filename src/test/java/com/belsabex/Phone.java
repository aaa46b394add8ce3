package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belsabex.api.Facade;
import com.belsabex.component.impl.NavigationMenu;
import com.belsabex.internal.Persistant;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.BillingStandIn;
import stubserver.GameServer;

/**
 * Plays the phone's part for the tests and the start example: the game server stand-in, the Play
 * Store's billing binding, and building each activity the app starts, as Android would.
 */
public class Phone {

    /**
     * Static, so one server serves every test in the JVM; tests reach it as Phone.server to seed
     * data or make answers fail.
     */
    public static final GameServer server = GameServer.start();

    static {
        // Set in the static initializer, so it is in place before this class builds any activity.
        System.setProperty("belsabex.api", server.url());
    }

    public final BillingStandIn billing;
    /**
     * The activity on top. build replaces it each time open or settle sees an app activity
     * started; it is null until open or launch runs.
     */
    public Activity current;

    /**
     * A phone with no state left from an earlier run: the server's data is fresh and the app's
     * process-wide tables are empty.
     */
    public Phone() {
        // The server and these tables are static and outlive a test, so every Phone clears them
        // first; a table left out here would carry one test's data into the next.
        server.reset();
        Persistant.clear();
        Facade.leagueLookupTable.clear();
        Facade.teamLookupTable.clear();
        Facade.gameLookupLeagueWeek.clear();
        Facade.lastActivePrediction.clear();
        Facade.customLeaderboardLookup.clear();
        Facade.competitionsLookupTable.clear();
        Facade.playerLookupTable.clear();
        Facade.playerTeamLookupTable.clear();
        Application app = RuntimeEnvironment.getApplication();
        billing = new BillingStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /** Starts the app from its launcher and follows it until it waits for the user. */
    public Phone launch() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    public Phone open(Intent intent) {
        current = build(intent);
        return settle();
    }

    /**
     * Lets the app work (its requests run on background threads) and builds each activity it starts,
     * until no background task runs and nothing moves for a while.
     */
    public Phone settle() {
        // The loop ends after 300 ms with no activity built and no AsyncTask active, or after 30 s
        // overall. It never fails on timeout; it simply returns with whatever screen is current.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 300) {
            idle();
            // Robolectric hands out the latest start first; build them in the order they were
            // started, so the last one started ends on top, as on a phone.
            List<Intent> started = new ArrayList<Intent>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                // Activities of other packages, and implicit intents with no component, are
                // drained but not built, so current stays on the app's screen.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals("com.belsabex")) {
                    // Each build restarts the quiet clock, since the new activity's setup may
                    // start more tasks.
                    current = build(next);
                    quietSince = System.currentTimeMillis();
                }
            }
            // THREAD_POOL_EXECUTOR is a ThreadPoolExecutor. Any active task means a request is
            // still running, so the phone is not yet quiet; tasks run on other executors are not
            // counted here.
            if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
        // One last drain, so callbacks posted by the last finished task have run before the caller
        // asserts.
        idle();
        return this;
    }

    /** Waits until the condition holds, letting the main thread run meanwhile. */
    public void waitFor(BooleanSupplier condition) {
        // The budget is 20 s. The condition is checked before each drain, so a condition that
        // already holds returns after a single idle.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            sleep(20);
        }
        idle();
    }

    public static void idle() {
        // Static, so helpers that hold no Phone can also drain the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends View> T view(int id) {
        // Generic so callers choose the type, as in phone.<ListView>view(id). A wrong type fails
        // with ClassCastException at the caller; a missing id gives null.
        return current.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    /**
     * Does not settle; the click that usually follows does.
     */
    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Clicks the view, e.g. one inside a list row, and settles. */
    public void tap(View view) {
        // Unlike click, which looks an id up in current, this takes any view, such as a list row
        // or a view inside a dialog.
        view.performClick();
        settle();
    }

    /** Starts the app from its launcher and logs in on its login screen; ends where the app goes. */
    public Phone logIn(String email, String password) {
        // launch settles through the splash screen, so the assertion checks where the splash
        // screen led.
        launch();
        assertOn(LoginActivity.class);
        type(R.id.usernameTextView, email);
        type(R.id.passwordView, password);
        click(R.id.loginButton);
        return this;
    }

    /** Fails unless the current screen is of this type. */
    public void assertOn(Class<? extends Activity> screen) {
        assertTrue("on " + current + ", not " + screen.getSimpleName(), screen.isInstance(current));
    }

    /** Opens the action bar's navigation menu and touches the item with this label (it acts on down). */
    public void menu(String label) {
        // The menu button is looked for only on the overview screen's action bar.
        assertOn(OverviewActivity.class);
        // the action bar's own button: the dashboard's week rows reuse its id
        current.getActionBar().getCustomView().findViewById(R.id.action_bar_menu_button).performClick();
        // The click opens a popup window; the cast takes it to be the app's NavigationMenu.
        ListView list = ((NavigationMenu) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()).getList();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter rather than read from the list, so items not
            // laid out on screen can still be found; the touch goes to that detached row.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) {
                // A bare ACTION_DOWN at 0,0 with no matching up, which is enough because the item
                // acts on down.
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Calls the server stand-in directly (' in json stands for "); fails unless it answers opcode 4. */
    public static JsonObject call(String method, String path, String json, String token) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
            http.setRequestMethod(method);
            if (token != null) {
                http.setRequestProperty("Access-Token", token);
            }
            if (json != null) {
                http.setRequestProperty("Content-Type", "application/json");
                http.setDoOutput(true);
                // Every single quote becomes a double quote, so callers can write {'a':1}. This
                // also means a literal single quote cannot appear inside a value.
                http.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an error status, which the catch turns into an
            // AssertionError. The body must parse as a JSON object.
            JsonObject reply = JsonParser.parseString(new String(http.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // The message carries the path and the whole reply, so a failure shows what the server
            // sent.
            assertEquals(path + " " + reply, 4, reply.get("opcode").getAsInt());
            return reply;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text that shows on the current screen, in layout order. */
    public List<String> texts() {
        // Starts from the decor view, so action bar texts are included. Dialogs have their own
        // windows and are left out.
        return texts(current.getWindow().getDecorView());
    }

    /** Every text that shows under the view, e.g. a dialog's decor view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too. A
        // visible view is kept even when it is clipped or off screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Buttons and edit texts are TextViews and so count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static Activity build(Intent intent) {
        try {
            // The class is read from the intent's explicit component; an intent without one would
            // throw here, which is why settle passes only intents with a component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the activity is shown
            // and its views are attached before it is returned.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than lost; the calling loops do not check it
            // and keep polling until their deadlines.
            Thread.currentThread().interrupt();
        }
    }
}
