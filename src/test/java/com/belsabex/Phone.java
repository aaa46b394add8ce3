package com.belsabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsabex.api.Facade;
import com.belsabex.internal.Persistant;

import java.util.ArrayList;
import java.util.List;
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

    public static final GameServer server = GameServer.start();

    static {
        System.setProperty("belsabex.api", server.url());
    }

    public final BillingStandIn billing;
    public Activity current;

    /**
     * A phone with no state left from an earlier run: the server's data is fresh and the app's
     * process-wide tables are empty.
     */
    public Phone() {
        server.reset();
        Persistant.clear();
        Facade.leagueLookupTable.clear();
        Facade.teamLookupTable.clear();
        Facade.gameLookupLeagueWeek.clear();
        Facade.lastActivePrediction.clear();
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
     * until nothing moves for a while.
     */
    public Phone settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 700) {
            idle();
            // getNextStartedActivity hands out the latest start first: build them oldest first,
            // so that the one started last ends on screen.
            List<Intent> started = new ArrayList<Intent>();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, i);
            }
            for (Intent next : started) {
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals("com.belsabex")) {
                    current = build(next);
                    quietSince = System.currentTimeMillis();
                }
            }
            sleep(20);
        }
        idle();
        return this;
    }

    /** Waits until the condition holds, letting the main thread run meanwhile. */
    public void waitFor(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends View> T view(int id) {
        return current.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Every text that shows on the current screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
