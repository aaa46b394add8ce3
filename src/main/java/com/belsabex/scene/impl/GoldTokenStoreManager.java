/*
 * Builds the gold token store scene. On setup it keeps the context and root view, and if
 * BillingManager has no billing service yet, it shows an indeterminate progress dialog and binds
 * the in-app billing service from a background task. The connection callback hands the service
 * interface to BillingManager and cancels the dialog. update then fills in the profile's username
 * and formatted token count, tints the colour layer with the team colour, lists BillingManager's
 * products, and shows a cancel button only when the view's tag asks for it. refresh rewrites only
 * the token count, and cleanUp drops the context and view, so refresh relies on setup having run
 * and cleanUp not yet.
 */
package com.belsabex.scene.impl;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.billing.BillingManager;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.store.ProductListAdapter;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;

public class GoldTokenStoreManager extends SceneManager
{
	//Properties
	private Context context;
	private View masterView;
	
	/**
	 * 	Called when the scene is created
	 * @param applicationContext
	 * 		The context for this scene
	 * @param master
	 * 		The view for this scene
	 */
	@Override
	public void setup(Context applicationContext, View master)
	{
		// Both fields are read later by update and refresh; cleanUp sets them back to null.
		this.context = applicationContext;
		this.masterView = master;
		
		//Connect to in app billing service if we haven't yet already
		if (BillingManager.get().service() == null)
		{
			//Show a progress dialog
			final ProgressDialog dialog = ProgressDialogBuilder.create(context)
				.title(R.string.please_wait)
				.msg(R.string.contacting_google_play)
				.progress(-1)
				.onTop().get();
			
			// The dialog stays up until onServiceConnected cancels it, so it covers the wait for
			// the binding.
			dialog.show();
			
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						// On connect, the raw binder is wrapped as the billing interface and given
						// to BillingManager. On disconnect, null is passed, so the next setup sees
						// service() == null and binds again.
						ServiceConnection mServiceConn = new ServiceConnection() {
						   @Override
						   public void onServiceDisconnected(ComponentName name) 
						   {
							   BillingManager.get().setup(null);
						   }

						   @Override
						   public void onServiceConnected(ComponentName name, 
						      IBinder service) 
						   {
							   BillingManager.get().setup(IInAppBillingService.Stub.asInterface(service));
							   
							   new AsyncTask<Void, Void, Void>()
								{
									@Override
									protected Void doInBackground(Void... params)
									{
										try
										{
											dialog.cancel();
										}catch (Exception e)
										{
											e.printStackTrace();
										}
										
										return null;
									}
								}.execute();
						   }
						};

						Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
						// Setting the package makes the intent explicit, limiting the bind to the
						// service in that one package.
						serviceIntent.setPackage("com.android.vending");
						OverviewActivity.get().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
					}catch (Exception e)
					{
						e.printStackTrace();
					}
					
					return null;
				}
			}.execute();
		}
			
		// update runs straight away without waiting for the connection, so the product list shows
		// whatever BillingManager.products() holds at this moment.
		update();
	}
	
	/**
	 * Refresh the view
	 */
	private void update()
	{
		TypefaceManager.get().set(masterView, "agenda-light", 
				R.id.gold_token_store_header,
				R.id.gold_token_cancel_button);
		
		TypefaceManager.get().set(masterView, "agenda-bold", 
				R.id.gold_token_store_token_amount,
				R.id.gold_token_store_username); 

		// The username, token count, list and cancel views are all looked up under masterView,
		// which setup assigned just before this call.
		TextView username = (TextView) masterView.findViewById(R.id.gold_token_store_username);
		TextView points = (TextView) masterView.findViewById(R.id.gold_token_store_token_amount);
		ListView list = (ListView) masterView.findViewById(R.id.gold_token_store_content_list);
		Button cancel = (Button) masterView.findViewById(R.id.gold_token_cancel_button);
		
		username.setText(Persistant.profile.username);
		// The count is formatted with the default locale's grouping, so 12345 shows as "12,345" in
		// an English locale.
		points.setText(NumberFormat.getInstance().format(Persistant.profile.gold_tokens));
		
		LinearLayout colourLayer = (LinearLayout) masterView.findViewById(R.id.gold_store_colour_layer);
		colourLayer.setBackgroundColor(Persistant.team_colour);
		
		list.setAdapter(new ProductListAdapter(context, BillingManager.get().products()));
		
		// The tag is read as an Object[] whose first element, if it is a Boolean, decides whether
		// cancel shows. A null tag, an empty array or a non-Boolean first element leaves it
		// hidden; for example, a tag of {true} shows it.
		boolean showCancel = false;
		if (masterView.getTag() != null)
		{
			Object[] params = (Object[])masterView.getTag();
			if (params.length != 0)
			{
				if (params[0] instanceof Boolean)
					showCancel = ((Boolean) params[0]);
			}
		}
		
		cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
		
		if (cancel.getVisibility() == View.VISIBLE)
		{
			// The listener is attached only when the button is visible, and a tap asks
			// OverviewActivity to restore the cached scene.
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					OverviewActivity.get().restoreFromCache();
				}
			});
		}
	}

	/**
	 * 	Gives the scene a title, displayed in header
	 * @return
	 * 		The scene title
	 */
	@Override
	public String getSceneName()
	{
		return string(R.string.gold_token_title);
	}

	/**
	 * Called when leaving scene 
	 */
	@Override
	public void cleanUp()
	{
		this.masterView = null;
		this.context = null;
	}

	/**
	 * 	Refresh the view
	 */
	@Override
	public void refresh()
	{
		// Only the token count is redrawn; this needs masterView from setup and would fail after
		// cleanUp has cleared it.
		TextView points = (TextView) masterView.findViewById(R.id.gold_token_store_token_amount);
		points.setText(NumberFormat.getInstance().format(Persistant.profile.gold_tokens));
	}
}
