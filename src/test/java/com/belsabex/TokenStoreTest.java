package com.belsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.belsabex.component.ThemedDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gold token store (menu) and the handling of Play purchases at the Overview's start. */
@RunWith(RobolectricTestRunner.class)
public class TokenStoreTest {

    @Test
    public void listsTheProductsAndATapAsksForABuyIntentThatStaysUnpaid() {
        Phone phone = new Phone().logIn("demo@example.com", "password1");
        phone.menu("Gold Token Store");
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of(
                "100", "$1.00", "500", "$5.00", "1,200", "$12.00")));
        String before = tokens(phone, R.id.gold_token_store_token_amount);

        ListView products = phone.view(R.id.gold_token_store_content_list);
        // getChildAt(1) is the second row the list has laid out as a child view, not an adapter
        // position.
        phone.tap(products.getChildAt(1).findViewById(R.id.gold_token_store_play_button));
        assertNotNull(shadowOf(phone.current).getLastIntentSenderRequest());
        assertEquals(1001, shadowOf(phone.current).getLastIntentSenderRequest().requestCode);
        // The buy intent is never answered, so the balance must read exactly as it did before the
        // tap.
        assertEquals(before, tokens(phone, R.id.gold_token_store_token_amount));
        assertTrue(phone.billing.ownedSkus().isEmpty());
    }

    @Test
    public void anOwnedPurchaseIsConsumedVerifiedAndCredited() {
        Phone phone = new Phone();
        // Added before logIn, so the purchase is already owned when the Overview starts and runs
        // its check.
        phone.billing.addPurchase("gold_tokens_500");
        phone.logIn("demo@example.com", "password1");
        // An empty list means the app consumed the purchase.
        assertTrue(phone.billing.ownedSkus().isEmpty());
        // 250 seeded + 4 from settled predictions + the 500 bought
        assertEquals("754", tokens(phone, R.id.dash_gold_tokens_value));
    }

    @Test
    public void aPurchaseTheServerRefusesShowsTheOrderError() {
        Phone phone = new Phone();
        phone.billing.addPurchase("gold_tokens_7");
        phone.logIn("demo@example.com", "password1");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThemedDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.questionLabel1);
        assertEquals("Failed to process your order. Error #1", message.getText().toString());
        // The refused SKU adds nothing: 254 is the previous test's 754 without the 500 bought.
        assertEquals("254", tokens(phone, R.id.dash_gold_tokens_value));
    }

    private static String tokens(Phone phone, int id) {
        return phone.<TextView>view(id).getText().toString();
    }
}
