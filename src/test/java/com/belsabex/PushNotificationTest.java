/*
 * Pushes one GCM message and follows it from the notification to the screen it opens, then checks
 * the device registration the server holds. The receive intent goes straight to
 * PushNotificationIntentService, which must post exactly one notification carrying the message
 * text. Opening the notification's saved intent on the Phone lands on LoginActivity. After logging
 * in, OverviewActivity must show the same text in a ThemedDialog. Last, the id
 * GoogleCloudMessaging gives must equal the device the server recorded for the account.
 */
package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belsabex.component.ThemedDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A GCM push message: its notification, the app it opens, and the device registration. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aPushMessageIsNotifiedAndShownAfterLogin() throws Exception {
        Phone phone = new Phone();
        Context app = RuntimeEnvironment.getApplication();
        // Both the notification text and the dialog text later in the test are checked against
        // this "message" extra.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Game week 4 is open!")
                .putExtra("t", "1").putExtra("x", "2").putExtra("z", "0").putExtra("s", "3");
        // Building the service and calling handleIntent runs the handler on the test thread, so
        // the notification is posted before the next line reads it.
        Robolectric.buildIntentService(PushNotificationIntentService.class, message).create().handleIntent();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Game week 4 is open!", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent returns the Intent inside the notification's PendingIntent, so this opens
        // what a tap on the notification would open.
        phone.open(shadowOf(posted.contentIntent).getSavedIntent());
        phone.assertOn(LoginActivity.class);
        phone.type(R.id.usernameTextView, "demo@example.com");
        phone.type(R.id.passwordView, "password1");
        phone.click(R.id.loginButton);
        phone.assertOn(OverviewActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThemedDialog);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.questionLabel1);
        assertEquals("Game week 4 is open!", shown.getText().toString());

        // The registration is asked for after login, so the assertion holds only if the app sent
        // this same id for the logged-in account.
        String registration = GoogleCloudMessaging.getInstance(app).register("sender");
        assertEquals(registration, Phone.server.deviceOf("demo@example.com"));
    }
}
