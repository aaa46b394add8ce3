// Stand-in for the Play Store's in-app billing service (host side, for tests): register it with
// Robolectric's ShadowApplication as the binder for "com.android.vending.billing.InAppBillingService.BIND".
// It sells nothing: SKU details come from the ids, purchases exist only when a test adds them with
// addPurchase, and a buy intent never completes a purchase.
package stubserver;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingStandIn extends IInAppBillingService.Stub {

    /** Action of the intent inside BUY_INTENT; nothing handles it, so no purchase completes. */
    public static final String ACTION_BUY = "stubserver.BillingStandIn.BUY";

    private static final int RESULT_OK = 0;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private int orders;

    /** Uses the running application (under Robolectric, the test application) for buy intents. */
    public BillingStandIn() {
        this(null);
    }

    public BillingStandIn(Context context) {
        this.context = context;
    }

    // ---- test hooks ----

    /** Adds an owned, unconsumed purchase of this SKU; returns its purchase token. */
    public String addPurchase(String sku) {
        return addPurchase(sku, "");
    }

    /** As addPurchase(sku), with the developer payload the purchase carries. */
    public synchronized String addPurchase(String sku, String developerPayload) {
        Purchase p = new Purchase();
        p.orderId = "stand-in-order." + (++orders);
        p.productId = sku;
        p.purchaseTime = System.currentTimeMillis();
        p.developerPayload = developerPayload;
        p.purchaseToken = "stand-in-token." + UUID.randomUUID();
        purchases.add(p);
        return p.purchaseToken;
    }

    /** SKUs of the purchases still owned (not yet consumed). */
    public synchronized List<String> ownedSkus() {
        List<String> skus = new ArrayList<String>();
        for (Purchase p : purchases) {
            skus.add(p.productId);
        }
        return skus;
    }

    // ---- IInAppBillingService ----

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers 0 for every API version, package and type, unlike Google Play's billing service,
        // which answers an error code for a version or type it does not support.
        return RESULT_OK;
    }

    /** Each asked SKU, described from its id: the 3rd "_" part is the token count, a cent each. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            long tokens = tokens(sku);
            // Prices are made from the id, not from prices set for the products as Play does. For
            // example, "gold_tokens_500" costs 500 cents, "$5.00", and an id without a numeric
            // third part costs 99 cents.
            long cents = tokens > 0 ? tokens : 99;
            details.add(json(new Object[] {
                    "productId", sku,
                    "type", type == null ? "inapp" : type,
                    "price", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100),
                    "price_amount_micros", cents * 10000,
                    "price_currency_code", "USD",
                    "title", tokens > 0 ? tokens + " Gold Tokens" : sku,
                    "description", tokens > 0 ? tokens + " gold tokens" : sku }));
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * A BUY_INTENT the app can start, but whose intent nothing answers, so the purchase never
     * completes and the app stays unpaid (a test may send back RESULT_CANCELED for request 1001).
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException {
        Context c = context != null ? context : ActivityThread.currentApplication();
        if (c == null) {
            throw new RemoteException("BillingStandIn has no context for a buy intent");
        }
        Intent buy = new Intent(ACTION_BUY)
                .putExtra("productId", sku)
                .putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        PendingIntent pending = PendingIntent.getActivity(c, sku == null ? 0 : sku.hashCode(), buy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", pending);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // Type and continuation token are ignored: every stored purchase comes back in one page.
        // Play keeps "inapp" apart from "subs" and may page its results with a continuation token.
        for (Purchase p : purchases) {
            items.add(p.productId);
            data.add(json(new Object[] {
                    "orderId", p.orderId,
                    "packageName", packageName,
                    "productId", p.productId,
                    "purchaseTime", p.purchaseTime,
                    "purchaseState", 0,
                    "developerPayload", p.developerPayload,
                    "purchaseToken", p.purchaseToken }));
            // Each signature is empty, whereas Play signs every purchase data string with the
            // app's key.
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    /** Removes the purchase with this token: 0, or 8 (item not owned) for an unknown token. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).purchaseToken.equals(purchaseToken)) {
                purchases.remove(i);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    // ---- helpers ----

    private static long tokens(String sku) {
        String[] parts = sku == null ? new String[0] : sku.split("_");
        try {
            return parts.length > 2 ? Long.parseLong(parts[2]) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String json(Object[] keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    private static final class Purchase {
        String orderId;
        String productId;
        long purchaseTime;
        String developerPayload;
        String purchaseToken;
    }
}
