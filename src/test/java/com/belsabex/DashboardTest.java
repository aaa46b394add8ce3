package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsabex.component.impl.NavigationMenu;
import com.belsabex.scene.impl.CreateLeaderboardManager;
import com.belsabex.scene.impl.MakePredictionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dashboard (first scene after login, menu Home). A tall screen shows every game-week row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DashboardTest {

    @Test
    public void showsProfileAndGameWeeks() {
        Phone phone = logIn(new Phone(), "other@example.com", "password2");
        // other: 85 points (55 + 20 seeded, 10 settled), 121 tokens, 3rd overall; a member of board 501
        assertEquals(Arrays.asList("other", "Games: 11", "Wins: 5", "85", "Points", "121", "Gold tokens", "3",
                "Ranking", "Premier", "3", "Make Predictions", "Create Leaderboard",
                "GAME WEEK 3", "No games", "0", "Premier rank", "3",
                "GAME WEEK 2", "1 game", "10", "Premier rank", "3",
                "GAME WEEK 1", "2 games", "0", "Premier rank", "2", "Football Fortune"), phone.texts());
        Bitmap shirt = ((BitmapDrawable) phone.<ImageView>view(R.id.teamBadge).getDrawable()).getBitmap();
        int centre = shirt.getPixel(shirt.getWidth() / 2, shirt.getHeight() / 2);
        assertEquals(Color.argb(128, Color.red(centre), Color.green(centre), Color.blue(centre)),
                ((ColorDrawable) phone.view(R.id.dashboard_colour_overlay).getBackground()).getColor());

        View week2 = row(phone, 1);
        tap(phone, week2.findViewById(R.id.expandLeagueButton));
        assertEquals(Arrays.asList("All", "3", "United Kingdom", "2", "Eastfield United", "1",
                "Friday Five-a-side", "2"), texts(week2.findViewById(R.id.dynamicRankLayout)));
    }

    @Test
    public void quickButtonsAndWeekIconOpenTheirScenes() {
        Phone phone = logIn(new Phone(), "demo@example.com", "password1");
        tap(phone, row(phone, 0).findViewById(R.id.dashboard_quick_button_make));
        assertTrue(scene(phone) instanceof MakePredictionManager);
        menu(phone, "Home");
        tap(phone, row(phone, 0).findViewById(R.id.dashboard_quick_button_create));
        assertTrue(scene(phone) instanceof CreateLeaderboardManager);
        menu(phone, "Home");
        tap(phone, row(phone, 1).findViewById(R.id.action_bar_menu_button));
        assertEquals("My Predictions", phone.texts().get(phone.texts().size() - 1));
        assertTrue(phone.texts().containsAll(Arrays.asList("GAME WEEK 2", "Total points", "38")));
    }

    @Test
    public void rookieRewardIsClaimedOnce() throws IOException {
        Phone phone = new Phone();
        // fresh's team is set over HTTP (setup is another job); its 100 tokens gain the stand-in's 50 once
        String md5OfPassword6 = "218dd27aebeccecae69ad8408d9a36bf";
        String token = send("POST", "authenticate", "{\"email\":\"fresh@example.com\",\"pass\":\""
                + md5OfPassword6 + "\"}", null).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        send("PUT", "profile/team", "{\"league\":8,\"team\":101}", token);
        logIn(phone, "fresh@example.com", "password6");
        assertEquals("150", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
        menu(phone, "Home");
        assertEquals("150", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
        assertTrue(send("GET", "profile", null, token).contains("\"gold_tokens\":150"));
    }

    @Test
    public void purchaseFoundAtStartRefreshesTheDashboard() {
        Phone phone = logIn(new Phone(), "demo@example.com", "password1");
        // bought while the app was away; reopening it (logged in, weeks cached) credits the purchase
        phone.billing.addPurchase("gold_tokens_100");
        phone.launch();
        settleOn(phone, OverviewActivity.class);
        assertEquals("354", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
    }

    @Test
    public void tokensFrom10000AreShownInThousands() {
        Phone phone = new Phone();
        Phone.server.grantTokens("demo@example.com", 12345 - 254);
        logIn(phone, "demo@example.com", "password1");
        assertEquals("12.3k", phone.<TextView>view(R.id.dash_gold_tokens_value).getText().toString());
    }

    /** Launches the app and logs in through the login screen, ending on the dashboard. */
    static Phone logIn(Phone phone, String email, String password) {
        phone.launch();
        settleOn(phone, LoginActivity.class);
        phone.type(R.id.usernameTextView, email);
        phone.type(R.id.passwordView, password);
        phone.click(R.id.loginButton);
        settleOn(phone, OverviewActivity.class);
        return phone;
    }

    private static void settleOn(Phone phone, Class<?> screen) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!screen.isInstance(phone.current) && System.currentTimeMillis() < deadline) {
            phone.settle();
        }
        assertTrue(phone.current + " is not " + screen.getSimpleName(), screen.isInstance(phone.current));
    }

    /** Opens the action bar's navigation menu and touches the item with this label. */
    static void menu(Phone phone, String item) {
        phone.current.getActionBar().getCustomView().findViewById(R.id.action_bar_menu_button).performClick();
        NavigationMenu menu = (NavigationMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = menu.getList();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(item)) {
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
        phone.settle();
    }

    static void tap(Phone phone, View view) {
        view.performClick();
        phone.settle();
    }

    static Object scene(Phone phone) {
        return ((OverviewActivity) phone.current).getCurrentManager();
    }

    private static View row(Phone phone, int week) {
        return phone.<ListView>view(R.id.dashboard_week_summary).getChildAt(week);
    }

    /** The visible texts inside a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String send(String method, String path, String json, String token) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(Phone.server.url() + path).openConnection();
        http.setRequestMethod(method);
        if (token != null) {
            http.setRequestProperty("Access-Token", token);
        }
        if (json != null) {
            http.setRequestProperty("Content-Type", "application/json");
            http.setDoOutput(true);
            http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
