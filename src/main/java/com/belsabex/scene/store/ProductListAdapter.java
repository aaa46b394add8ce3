/*
 * Shows each purchasable token product as a row with its amount and price. Tapping the button, the
 * amount or the price starts a Google Play purchase. The billing request runs in a background
 * AsyncTask behind a progress dialog. When it returns a bundle, the dialog closes and the bundle's
 * pending buy intent is launched from the overview activity with request code 1001.
 */
package com.belsabex.scene.store;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.billing.BillingManager;
import com.belsabex.billing.GooglePlayProduct;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;

public class ProductListAdapter extends ArrayAdapter<GooglePlayProduct> {

	/**
	 * This flag is static and shared by every adapter instance; while it is true, a tap only shows
	 * a toast.
	 */
	private static boolean DISABLED = false;

	public ProductListAdapter(final Context context, final GooglePlayProduct[] resource) {
		super(context, 0, resource);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final GooglePlayProduct product = getItem(position);

		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			// Typefaces are set only when a row is first inflated, because recycled rows keep
			// them.
			convertView = inflater.inflate(R.layout.gold_token_store_entry, parent, false);
			TypefaceManager.get().set(convertView, "agenda-bold", R.id.gold_token_entry_amount);
			TypefaceManager.get().set(convertView, "agenda-med", R.id.gold_token_entry_price);
		}

		final TextView price = (TextView) convertView.findViewById(R.id.gold_token_entry_price);
		final TextView amount = (TextView) convertView.findViewById(R.id.gold_token_entry_amount);
		final View buy_this_button = (View) convertView.findViewById(R.id.gold_token_store_play_button);

		// The listener is rebuilt on every bind so that it captures this position's product. It
		// replaces any listener left from an earlier binding of a recycled row.
		final View.OnClickListener buy_listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!DISABLED) {
					FlurryAgent.logEvent("Gold tokens listing pressed to buy");
					final ProgressDialogBuilder builder = ProgressDialogBuilder.create(getContext());
					builder.title(R.string.please_wait_ec);
					builder.msg(R.string.contacting_google_play);
					builder.onTop().progress(-1).show();
					final ProgressDialog dialog = builder.get();
					new AsyncTask<Void, Void, Bundle>() {
						@Override
						protected Bundle doInBackground(final Void... params) {
							Bundle intent;
							try {
								// Any exception from the billing call becomes a null result, which
								// onPostExecute treats as nothing to launch.
								intent = BillingManager.get().purchase(product);
							} catch (final Exception e) {
								e.printStackTrace();
								intent = null;
							}
							return intent;
						}

						@Override
						protected void onPostExecute(final Bundle intent) {
							if (intent != null) {
								dialog.dismiss();
								final PendingIntent pendingIntent = (PendingIntent) intent.getParcelable("BUY_INTENT");
								try {
									// The empty Intent is the fill-in intent; the three zeros are
									// the flags mask, flag values and extra flags.
									OverviewActivity.get().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
											Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
								} catch (final IntentSender.SendIntentException e) {
									e.printStackTrace();
								}
							}
						}
					}.execute();
				} else {
					Toast.makeText(getContext(), R.string.token_store_disabled, Toast.LENGTH_SHORT).show();
				}
			}
		};

		buy_this_button.setOnClickListener(buy_listener);
		amount.setOnClickListener(buy_listener);
		price.setOnClickListener(buy_listener);

		// The amount is the third underscore-separated part of the product id, formatted with
		// locale grouping: an id like a_b_1500 shows 1,500. An id with fewer than three parts, or
		// a non-numeric third part, throws here.
		amount.setText(NumberFormat.getInstance().format(Integer.parseInt(product.productId.split("_")[2])));

		price.setText(product.price);
		return convertView;
	}

}
