package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyFieldsAskForBoth() {
        Phone phone = new Phone().launch();
        assertTrue(phone.current instanceof LoginActivity);
        assertNotNull(phone.<TextView>view(R.id.usernameTextView));
        assertNotNull(phone.<TextView>view(R.id.passwordView));
        phone.click(R.id.loginButton);
        assertEquals("Please fill out both fields", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInToTheDashboard() {
        Phone phone = new Phone().launch();
        phone.type(R.id.usernameTextView, "demo@example.com");
        phone.type(R.id.passwordView, "password1");
        phone.click(R.id.loginButton);
        System.out.println(phone.current + " " + phone.texts());
        assertTrue(phone.current instanceof OverviewActivity);
    }
}
