/*
 * Hosts every in-app scene in one activity: each layout id maps to a SceneManager, and
 * setViewLayout inflates that layout, hands it to its manager and swaps it in. cacheAndShow and
 * restoreFromCache let one scene sit on top of another and then bring the first back. At start it
 * reads unconsumed Google Play purchases, consumes each one, verifies it with the server and then
 * reloads the profile so the scenes can refresh. The state it works with is the static INSTANCE,
 * the current and cached scene, and the shared Persistant and Facade statics, which
 * onSaveInstanceState writes to the bundle as JSON and onRestoreInstanceState rebuilds. The action
 * bar must be configured before any scene is shown.
 */
package com.belsabex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Competition;
import com.belsabex.api.model.CustomLeaderboard;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.League;
import com.belsabex.api.model.Locale;
import com.belsabex.api.model.Player;
import com.belsabex.api.model.SortedLeagues;
import com.belsabex.api.model.Team;
import com.belsabex.api.model.TokenBoost;
import com.belsabex.api.model.UserProfile;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.ProfileCallback;
import com.belsabex.billing.BillingManager;
import com.belsabex.billing.GooglePlayProduct;
import com.belsabex.billing.UnconsumedProduct;
import com.belsabex.component.PredictionDialog;
import com.belsabex.component.ThemedDialog;
import com.belsabex.component.UseBoosterDialog;
import com.belsabex.component.impl.NavigationMenu;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.SocialManager;
import com.belsabex.internal.UIDTokenPair;
import com.belsabex.scene.CachedScene;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.impl.ComplicatedPredictionManager;
import com.belsabex.scene.impl.CreateLeaderboardManager;
import com.belsabex.scene.impl.DashboardManager;
import com.belsabex.scene.impl.FixturesResultsManager;
import com.belsabex.scene.impl.GoldTokenStoreManager;
import com.belsabex.scene.impl.InfoSettingsManager;
import com.belsabex.scene.impl.JoinLeaderboardSceneManager;
import com.belsabex.scene.impl.LeaderboardSceneManager;
import com.belsabex.scene.impl.MakePredictionManager;
import com.belsabex.scene.impl.MyPredictionsManager;
import com.belsabex.scene.impl.UnlockLeagueSceneManager;
import com.belsabex.util.SparseArrayTypeAdapter;
import com.belsabex.util.TypefaceManager;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.ClientProtocolException;
import org.brickred.socialauth.Profile;

public class OverviewActivity extends FragmentActivity
{
	/**
	 * Holds the opcode of the last failed purchase verification, which showProcessingError appends
	 * to its message.
	 */
	public int opcode;
	
	/**
	 * Set in onCreate and returned by get(), so other code can reach the live activity without a
	 * reference to it.
	 */
	private static OverviewActivity INSTANCE;
	/**
	 * Keyed by layout resource id; filled once by configureManagers, and both setViewLayout and
	 * cacheAndShow look scenes up here.
	 */
	private final SparseArray<SceneManager> managers = new SparseArray<>();
	/**
	 * Non-null only while a scene shown by cacheAndShow covers another; it holds the covered view
	 * and manager until restoreFromCache.
	 */
	private CachedScene cached;
	private SceneManager currentManager;
	private NavigationMenu menu;
	/**
	 * The view most recently passed to setContentView, used as the anchor of the processing error
	 * dialog and returned by current().
	 */
	private View currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Facade.config();
		// Initialised before configureActionBar, which fetches the "agenda-light" typeface from
		// this manager.
		TypefaceManager.get().init(OverviewActivity.this);
		
		// Override parent animation
		overridePendingTransition(R.anim.abc_fade_in, R.anim.hold);
		
		// Must run before setViewLayout, because setViewLayout writes to the custom title bar and
		// calls menu.updateActive, and menu is only created here.
		configureActionBar();
		configureManagers();
		// launch the first scene
		INSTANCE = this;
		// INSTANCE is assigned just before this, so get() already returns this activity while the
		// dashboard manager runs its setup.
		setViewLayout(R.layout.activity_dashboard);
		SocialManager.get().configureHandler();
		// Shows any notification left in Persistant by an earlier entry point, once.
		handlePushNotification();
		
		(new AsyncTask<Void, Void, Bundle>(){

			// The purchases query runs off the UI thread; any exception leaves the bundle null,
			// and then nothing is processed.
			@Override
			protected Bundle doInBackground(Void... unused)
			{
				Bundle bundle = null;
				try
				{
					bundle = BillingManager.get().purchases();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return bundle;
			}
			
			@Override
			protected void onPostExecute(Bundle bundle)
			{
				List<UnconsumedProduct> unconsumed = new ArrayList<UnconsumedProduct>();
				// A null bundle, or a response code other than 0, leaves the list empty, so
				// handlePurchases is not called.
				if(bundle != null)
				{
					int response = bundle.getInt("RESPONSE_CODE");
					if(response == 0)
					{
						ArrayList<String> products = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				        ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				        
				        Gson gson = new Gson();
				        UnconsumedProduct product;
				        // Purchase data and signatures are paired by index, so entry i of the
				        // signature list must belong to entry i of the data list.
				        for(int i = 0; i < products.size(); ++i)
				        {
				        	product = gson.fromJson(products.get(i), UnconsumedProduct.class);
				        	product.signature = signatures.get(i);
				        	unconsumed.add(product);
				        }
					}
				}
				// Only starts the consume and verify pass when at least one unconsumed purchase
				// was found.
				if(unconsumed.size() > 0)
				{
					handlePurchases(unconsumed);
				}
			}
		}).execute();
		
		try
		{
			// Wrapped in a try so that a failing registration request cannot stop the activity
			// from starting.
			registerGCM();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void handlePushNotification()
	{
		if(Persistant.notification != null)
		{
			PushNotification notification = Persistant.notification;
			ThemedDialog dialog = new ThemedDialog(OverviewActivity.this, null, "Notification", new String[] { notification.message }, "OK");
			dialog.show();
		}
		
		// Cleared even when no dialog was shown, so the same notification is never shown again on
		// a later onCreate.
		Persistant.notification = null;
	}
	
	/**
	 * Shared by the startup purchase check and onActivityResult: each product is consumed with
	 * Google Play first, and only a consume response of 0 leads to the server verify request. A
	 * progress dialog stays on screen until the background pass ends, and then either the error
	 * dialog or a profile refresh follows.
	 */
	private void handlePurchases(final List<UnconsumedProduct> purchases)
	{
		final ProgressDialogBuilder builder = ProgressDialogBuilder.create(OverviewActivity.this);
		builder.title("Please Wait...").msg("Processing purchases...").onTop().progress(-1).show();
		// completed starts true and only a verify error or exception sets it false, always
		// together with paymentError. So a pass with no failures refreshes the profile, and any
		// failure shows the error dialog instead.
		final AtomicBoolean completed = new AtomicBoolean(true);
		final AtomicBoolean paymentError = new AtomicBoolean(false);
		(new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... unused)
			{
				for(UnconsumedProduct product : purchases)
				{
					// Once a verify callback has reported an error, the remaining products are not
					// consumed or sent. For example, with two products whose first verify fails,
					// the second is skipped.
					if(paymentError.get()) break;
					
					final Map<String, Object> requestParam = new HashMap<String, Object>();
					requestParam.put("token", product.purchaseToken);
					requestParam.put("product", product.productId);
					// The whole product object is sent as well, next to its token and id.
					requestParam.put("request", product);
					try
					{
						int response = BillingManager.get().consume(product);
						if(response == 0)
						{
							RequestManager.get("billing/google/verify")
							.post(requestParam)
							.callback(new APICallback(){

								@Override
								public void finished(String response)
								{
									
								}

								@Override
								public void error(int opcode, boolean fatal)
								{
									// Stores the failing opcode on the activity so
									// showProcessingError can show it after the background pass
									// ends.
									OverviewActivity.this.opcode = opcode;
									completed.set(false);
									paymentError.set(true);
								}

								@Override
								public void exception(Exception e)
								{
									e.printStackTrace();
									completed.set(false);
									paymentError.set(true);
								}
								
							})
							.execute();
						}
					}
					catch(ClientProtocolException e)
					{
						// A failed consume or request is only logged: the loop goes on to the next
						// product and neither flag changes, so the profile is still refreshed
						// afterwards.
						e.printStackTrace();
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
						
					}
				 }
				return null;
			}
			
			@Override
			protected void onPostExecute(Void unused)
			{
				// Runs on the UI thread, after every product has been handled or after the loop
				// stopped on an error.
				builder.get().dismiss();
				if(paymentError.get())
				{
					showProcessingError();
				}
				else if(completed.get())
				{
					refreshProfile();
				}
				
				// reset
				completed.set(true);
				paymentError.set(false);
			}
			
		}).execute();
	}
	
	/**
	 * Reloads the user profile after purchases. The request is asynchronous, and the progress
	 * dialog is dismissed on success, on error and on exception alike.
	 */
	private void refreshProfile()
	{
		final ProgressDialogBuilder builder = ProgressDialogBuilder.create(this);
		builder.title("Please Wait...").msg("Refreshing Profile...").onTop().progress(-1).show();
		final ProgressDialog dialog = builder.get();
		try
		{
			// ProfileCallback is registered first and this anonymous callback second; on success
			// the anonymous one refreshes the visible scene.
			RequestManager.get("profile")
			.get()
			.callback(new ProfileCallback(false, false, this, null))
			.callback(new APICallback(){

				@Override
				public void finished(String response)
				{
					getCurrentManager().refresh();
					// A scene cached behind the store picks up the tokens bought as well.
					if(cached != null) cached.getManager().refresh();
					dialog.dismiss();
				}

				@Override
				public void error(int opcode, boolean fatal)
				{
					dialog.dismiss();
				}

				@Override
				public void exception(Exception e)
				{
					dialog.dismiss();
				}
				
			})
			.async()
			.execute();
		}
		catch(ClientProtocolException e)
		{
			e.printStackTrace();
			
		}
	}
	
	/**
	 * The message is the localized failure text plus " #" and the stored opcode; for example,
	 * opcode 42 ends it with " #42".
	 */
	private void showProcessingError()
	{
		ThemedDialog dialog = new ThemedDialog(OverviewActivity.this, currentView,
				getResources().getString(R.string.transaction_error),
				new String[]{getResources().getString(R.string.failed_to_process_order) + " #" +opcode},
				getResources().getString(R.string.ok));
		dialog.show();
	}
	
	/**
	 * Each layout id can be shown only if it is registered here; setViewLayout and cacheAndShow
	 * throw for any other id. Each manager is created once and reused every time its scene is
	 * shown again.
	 */
	private void configureManagers()
	{
		managers.put(R.layout.leaderboard, new LeaderboardSceneManager());
		managers.put(R.layout.activity_dashboard, new DashboardManager());
		managers.put(R.layout.gold_token_store, new GoldTokenStoreManager());
		managers.put(R.layout.predicition_first, new MakePredictionManager());
		managers.put(R.layout.complicated_prediction_screen, new ComplicatedPredictionManager());
		managers.put(R.layout.fixtures_and_results, new FixturesResultsManager());
		managers.put(R.layout.my_predictions_layout, new MyPredictionsManager());
		managers.put(R.layout.join_leaderboard, new JoinLeaderboardSceneManager());
		managers.put(R.layout.leaderboard_create, new CreateLeaderboardManager());
		managers.put(R.layout.unlock_leagues, new UnlockLeagueSceneManager());
		managers.put(R.layout.info_settings, new InfoSettingsManager());
	}

	/**
	 * Sends the stored GCM id as device_id in an asynchronous POST; any exception goes back to
	 * onCreate, which catches it.
	 */
	private void registerGCM() throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device_id", Persistant.gcmId);
		HttpRequest request = RequestManager.get("gcm/register").post(params).async();
		request.execute();
	}

	/**
	 * Replaces the standard action bar with the custom title bar view, sets its title font, and
	 * wires the menu button to the NavigationMenu popup.
	 */
	private void configureActionBar()
	{
		final ActionBar bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.titlebar_view);
		TextView titlebar = (TextView) bar.getCustomView().findViewById(R.id.action_bar_title_label);
		titlebar.setTypeface(TypefaceManager.get().get("agenda-light"));
		titlebar.setTextSize(20f);
		
		ImageButton menuButton = (ImageButton) bar.getCustomView().findViewById(R.id.action_bar_menu_button);
		menu = new NavigationMenu(this);
		// Tells the menu it has been dismissed, which is what recentlyDismissed checks on the next
		// tap.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss()
			{
				menu.dismissed();
			}
			
		});
		
		menuButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Right after a dismissal, the tap only logs an event and does not reopen the
				// popup. Otherwise the popup opens at x 0 and y = 1.55 times the bar height; for
				// example, a 56 px bar gives 86, since the int cast drops the .8.
				if(!menu.recentlyDismissed())
				{
					FlurryAgent.logEvent("Menu Button pressed");
					menu.showAtLocation(v,
							Gravity.NO_GRAVITY,
							0,
							(int) (bar.getHeight() * 1.55));
				}
				else
				{
					FlurryAgent.logEvent("Menu button pressed to dismiss");
				}
			}
			
		});
	}

	/**
	 * Replaces the whole screen with a new scene. The previous manager is cleaned up first, then
	 * the new one is set up on the freshly inflated view before it becomes the content view.
	 */
	public void setViewLayout(int layout, Object... args)
	{
		SceneManager manager = managers.get(layout);
		// An unregistered layout id fails fast, before the current scene is torn down.
		if(manager == null) throw new RuntimeException("No SceneManager for " + layout);
		if(currentManager != null) currentManager.cleanUp();
		currentManager = manager;
		setTitleBarText(manager.getSceneName());
		FlurryAgent.logEvent(manager.getClass().getSimpleName() + " opened");
		FlurryAgent.onPageView();
		View view = getLayoutInflater().inflate(layout, null);
		// The extra arguments are attached as the view's tag, because setup receives only the
		// activity and the view.
		view.setTag(args);
		manager.setup(this, view);
		// Keeps the navigation menu's active entry in step with the scene being shown.
		menu.updateActive(layout);
		setContentView(view);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pull_in_from_left));
		currentView = view;
	}
	
	/**
	 * Shows a scene on top of the current one without cleaning up the current manager, so
	 * restoreFromCache can bring it back unchanged. anim is an animation resource id, and -1
	 * selects the default pull-in animation. While the cache exists, the menu button is disabled
	 * and its icon is switched.
	 */
	public void cacheAndShow(int layout, int anim, Object... args)
	{
		// Only one level of covering is supported; a second call before restoreFromCache throws.
		if(cached != null)
		{
			throw new RuntimeException("Trying to cache on top of a cache!");
		}
		SceneManager manager = managers.get(layout);
		if(manager == null) throw new RuntimeException("No SceneManager for " + layout);
		// The covered view and manager are kept as they are, so their state and listeners survive
		// until they are restored.
		cached = new CachedScene(currentView, currentManager);
		currentManager = manager;
		
		setTitleBarText(manager.getSceneName());
		FlurryAgent.logEvent(manager.getClass().getSimpleName() + " opened");
		View view = getLayoutInflater().inflate(layout, null);
		view.setTag(args);
		manager.setup(this, view);
		if(anim != -1)
		{
			view.startAnimation(AnimationUtils.loadAnimation(this, anim));
		}
		else
		{
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pull_in_from_left));
		}
		setContentView(view);
		currentView = view;
		
		// Disable interface elements that shouldn't be used.
		getActionBar().getCustomView().findViewById(R.id.action_bar_menu_button).setEnabled(false);
		((ImageButton)getActionBar().getCustomView().findViewById(R.id.action_bar_menu_button)).setImageResource(R.drawable.open_menu_icon_black);
	}
	
	/**
	 * Cleans up the covering scene's manager and puts back the cached view and manager without
	 * running setup again. It then re-shows any dialogs cached with them, re-enables the menu
	 * button and clears the cache, so a new cacheAndShow is allowed.
	 */
	public void restoreFromCache()
	{
		if(cached == null)
		{
			throw new RuntimeException("Trying to restore scene from null cache!");
		}
		
		if(currentManager != null) currentManager.cleanUp();
		CachedScene cache = cached;
		SceneManager manager = cache.getManager();
		currentManager = manager;
		View view = cache.getView();
		setTitleBarText(manager.getSceneName());
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
		setContentView(view);
		// Dialogs stored through cacheDialog are shown again, and prediction and booster dialogs
		// also refresh their contents.
		if(cache.getDialogs() != null)
		{
			for(Dialog dialog : cache.getDialogs())
			{
				dialog.show();
				// isAssignableFrom also matches subclasses of these dialog types.
				if(PredictionDialog.class.isAssignableFrom(dialog.getClass()))
				{
					PredictionDialog prediction = (PredictionDialog)dialog;
					prediction.refresh(true);
				} 
				else if(UseBoosterDialog.class.isAssignableFrom(dialog.getClass()))
				{
					UseBoosterDialog boosters = (UseBoosterDialog)dialog;
					boosters.refresh();
				}
			} 
		}
		
		// Enable interface elements.
		getActionBar().getCustomView().findViewById(R.id.action_bar_menu_button).setEnabled(true);
		((ImageButton)getActionBar().getCustomView().findViewById(R.id.action_bar_menu_button)).setImageResource(R.drawable.open_menu_icon_white);
		
		currentView = view;
		// Clearing the cache is what lets cacheAndShow be called again and makes doesCacheExist
		// return false.
		cached = null;
	}
	
	/**
	 * Attaches dialogs to the current cache so restoreFromCache can re-show them. It needs an
	 * existing cache and can be called only once per cache, so all dialogs must be passed in a
	 * single call.
	 */
	public void cacheDialog(Dialog... dialog)
	{
		if(cached == null)
		{
			throw new RuntimeException("Trying to cache a dialog when no cache exists!");
		}
		
		if(cached.getDialogs() != null)
		{
			throw new RuntimeException("Dialogs already exists in cache!");
		}
		
		cached.setDialogs(dialog);
	}
	
	public boolean doesCacheExist()
	{
		return cached != null;
	}
	
	public SceneManager getManager(int layout)
	{
		return managers.get(layout);
	}
	
	public void setTitleBarText(String text)
	{
		ActionBar bar = getActionBar();
		TextView titlebar = (TextView) bar.getCustomView().findViewById(R.id.action_bar_title_label);
		titlebar.setText(text);
	}
	
	/**
	 * Returns whichever instance last ran onCreate, or null before any has.
	 */
	public static OverviewActivity get()
	{
		return INSTANCE;
	}

	public SceneManager getCurrentManager()
	{
		return currentManager;
	}

	/**
	 * The back key does nothing, so only the menu and scene code can change scenes.
	 */
	@Override
	public void onBackPressed()
	{
		// disable backpress button
	}
	
	/**
	 * Ends the analytics session that onResume starts.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		BillingManager.get().setup(null);
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * The analytics agent is initialised and a session started on every resume, and the typefaces
	 * are initialised again.
	 */
	@Override
	public void onResume()
	{
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.init(this, getString(R.string.flurry_api_key));
		FlurryAgent.onStartSession(this);
		TypefaceManager.get().init(this);
		super.onResume();
	}
	
	/**
	 * Writes the shared static state to the bundle as JSON strings. Each key here must match the
	 * key read in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Gson gson = new Gson();
		outState.putString("gcm_id", Persistant.gcmId);
		outState.putString("profile", gson.toJson(Persistant.profile()));
		outState.putString("token_pair", gson.toJson(Persistant.tokenPair));
		outState.putString("competitionsLookupTable", gson.toJson(Facade.competitionsLookupTable));
		outState.putString("customLeaderboardLookup", gson.toJson(Facade.customLeaderboardLookup));
		String jsonGames = gson.toJson(Facade.games());
		outState.putString("games", jsonGames);
		outState.putString("sortedLeagues", gson.toJson(Facade.sortedLeaguesTable));
		outState.putString("leagueLookupTable", gson.toJson(Facade.leagueLookupTable));
		outState.putString("localeLookupTable", gson.toJson(Facade.localeLookupTable));
		outState.putString("teamLookupTable", gson.toJson(Facade.teamLookupTable));
		outState.putString("customLeaderboardLookup", gson.toJson(Facade.customLeaderboardLookup));
		outState.putString("playerLookupTable", gson.toJson(Facade.playerLookupTable));
		outState.putString("tokenBoostLookupTable", gson.toJson(Facade.tokenBoostLookupTable));
		outState.putString("socialProfile", gson.toJson(Persistant.socialProfile));
		SubmittedPrediction[] predictions = PredictionManager.get().submittedArray();
		GamePrediction[] gamePredictions = PredictionManager.get().array();
		outState.putString("submittedPredictions", gson.toJson(predictions));
		outState.putString("readyToSubmit", gson.toJson(gamePredictions));
		outState.putString("products", gson.toJson(BillingManager.get().products()));
	}
	
	/**
	 * Rebuilds the static state written by onSaveInstanceState. Gson is given a
	 * SparseArrayTypeAdapter for each SparseArray type, and the pending predictions are re-queued
	 * one by one.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		// Build types
		Type leagueType = new TypeToken<SparseArray<League>>(){}.getType();
		Type localeType = new TypeToken<SparseArray<Locale>>(){}.getType();
		Type teamType = new TypeToken<SparseArray<Team>>(){}.getType();
		Type customType = new TypeToken<SparseArray<CustomLeaderboard>>(){}.getType();
		Type tokenType = new TypeToken<SparseArray<TokenBoost>>(){}.getType();
		Type gameType = new TypeToken<SparseArray<Game>>(){}.getType();
		Type playerType = new TypeToken<SparseArray<Player>>(){}.getType();
		Type playerTeamType = new TypeToken<SparseArray<SparseArray<Player>>>(){}.getType();
		
		// The sorted leagues table is a Map, so it is read without a custom adapter.
		Type sortedLeagueType = new TypeToken<Map<Integer, SortedLeagues>>(){}.getType();
		
		// Build Gson
		Gson gson = new GsonBuilder()
            .registerTypeAdapter(leagueType, new SparseArrayTypeAdapter<League>(League.class))
            .registerTypeAdapter(localeType, new SparseArrayTypeAdapter<Locale>(Locale.class))
            .registerTypeAdapter(teamType, new SparseArrayTypeAdapter<Team>(Team.class))
            .registerTypeAdapter(gameType, new SparseArrayTypeAdapter<Game>(Game.class))
            .registerTypeAdapter(tokenType, new SparseArrayTypeAdapter<TokenBoost>(TokenBoost.class))
            .registerTypeAdapter(playerType, new SparseArrayTypeAdapter<Player>(Player.class))
            .registerTypeAdapter(playerTeamType, new SparseArrayTypeAdapter<SparseArray>(SparseArray.class))
            .registerTypeAdapter(customType, new SparseArrayTypeAdapter<CustomLeaderboard>(CustomLeaderboard.class))
            .create();
		
		// Deserialize data.
		Persistant.gcmId = inState.getString("gcm_id");
		Persistant.profile = gson.fromJson(inState.getString("profile"), UserProfile.class);
		Persistant.tokenPair = gson.fromJson(inState.getString("token_pair"), UIDTokenPair.class);
		Persistant.socialProfile = gson.fromJson(inState.getString("socialProfile"), Profile.class);
		// Predictions that were ready but not yet sent go back through submitReadyToSend; the
		// submitted ones are restored in a single put.
		GamePrediction[] predictions = gson.fromJson(inState.getString("readyToSubmit"), GamePrediction[].class);
		for(GamePrediction prediction : predictions)
		{
			PredictionManager.get().submitReadyToSend(prediction);
		}
		PredictionManager.get().put(gson.fromJson(inState.getString("submittedPredictions"), SubmittedPrediction[].class));
		Facade.sortedLeaguesTable = gson.fromJson(inState.getString("sortedLeagues"), sortedLeagueType);
		Facade.competitionsLookupTable = gson.fromJson(inState.getString("competitionsLookupTable"), new TypeToken<ArrayList<Competition>>(){}.getType());
		Facade.leagueLookupTable = gson.fromJson(inState.getString("leagueLookupTable"), leagueType);
		Facade.localeLookupTable = gson.fromJson(inState.getString("localeLookupTable"), localeType);
		Facade.teamLookupTable = gson.fromJson(inState.getString("teamLookupTable"), teamType);
		Facade.customLeaderboardLookup = gson.fromJson(inState.getString("customLeaderboardLookup"), customType);
		Facade.tokenBoostLookupTable = gson.fromJson(inState.getString("tokenBoostLookupTable"), tokenType);
		Facade.playerLookupTable = gson.fromJson(inState.getString("playerLookupTable"), playerType);
		// Games were saved from Facade.games() and are handed back through populate rather than
		// assigned to a table.
		Facade.populate(gson.fromJson(inState.getString("games"), Game[].class));
		BillingManager.get().populate(gson.fromJson(inState.getString("products"), GooglePlayProduct[].class));
	}
	
	/**
	 * Handles the result of request code 1001. On RESULT_OK, the returned purchase JSON is parsed,
	 * its signature attached, and the single purchase sent through handlePurchases. Other result
	 * codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 1001)
		{
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			// successful purchase
			if(resultCode == Activity.RESULT_OK)
			{
				UnconsumedProduct up = new Gson().fromJson(purchase, UnconsumedProduct.class);
				up.signature = signature;
				handlePurchases(Lists.newArrayList(up));
			}
		}
	}

	/**
	 * Both stored values must be non-empty; a missing key reads as "", so absent credentials count
	 * as none.
	 */
	public boolean hasLoginCredentials(final Context context)
	{
		SharedPreferences prefs = getPreferences(context);
		String username = prefs.getString("stored_username", "");
		String password = prefs.getString("stored_password", "");
		return !username.isEmpty() && !password.isEmpty();
	}

	public String getUsername()
	{
		SharedPreferences prefs = getPreferences(this.getApplicationContext());
		return prefs.getString("stored_username", "");
	}
	
	public String getPassword()
	{
		SharedPreferences prefs = getPreferences(this.getApplicationContext());
		return prefs.getString("stored_password", "");
	}
	
	/**
	 * Always opens the private preferences file named after SplashScreenActivity, so these values
	 * are shared with that activity.
	 */
	private SharedPreferences getPreferences(final Context context)
	{
		return getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the view currently on screen, which during a cached overlay is the covering scene's
	 * view.
	 */
	public View current()
	{
		return currentView;
	}
	
}
