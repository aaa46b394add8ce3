/*
 * Runs app startup: it sets up analytics and monetization, reads an optional notification payload
 * from the launch intent, registers for GCM push when Play Services is present, loads fonts and
 * binds the in-app billing service. Once billing connects, moveOn drives a counter-based chain
 * that fetches boosts, products, locales, leagues, sorted leagues, teams and competitions in that
 * order. Each step's callback advances to the next, and the chain ends in login. login sends
 * stored credentials to authenticate, or opens LoginActivity when no login type is stored. With
 * the login extra set, billing is not bound and the chain never starts. A static instance exposes
 * the running activity through get().
 */
package com.belsabex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Product;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.EndpointManager;
import com.belsabex.api.v2.callback.AuthenticationCallback;
import com.belsabex.api.v2.callback.BoostsCallback;
import com.belsabex.api.v2.callback.CompetitionsCallback;
import com.belsabex.api.v2.callback.LeaguesCallback;
import com.belsabex.api.v2.callback.LocalesCallback;
import com.belsabex.api.v2.callback.ProductsCallback;
import com.belsabex.api.v2.callback.SortedLeaguesCallback;
import com.belsabex.api.v2.callback.TeamsCallback;
import com.belsabex.billing.BillingManager;
import com.belsabex.billing.GooglePlayProduct;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.SocialManager;
import com.belsabex.util.TypefaceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.nativex.monetization.MonetizationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class SplashScreenActivity extends Activity {
	
	/**
	 * Request code passed with the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Stored with the registration id, so a change of version code makes getRegistrationId discard
	 * the id.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String EXTRA_MESSAGE = "message";
	
	GoogleCloudMessaging gcm;
	String regid;
	private TextView loadingText;
	
	/**
	 * Set in onCreate, start and login. get() returns it, and returns null before the first
	 * onCreate.
	 */
	private static SplashScreenActivity instance;
	
	/**
	 * Hands the bound billing service to BillingManager, or null once the service disconnects.
	 * Connecting starts the request chain on a background task with the first moveOn call.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       BillingManager.get().setup(null);
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       BillingManager.get().setup(IInAppBillingService.Stub.asInterface(service));
	       new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					try {
						moveOn();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// the startup requests run one after another on this task, so one that failed stops them before login
					if (progress < 8) {
						Toast.makeText(SplashScreenActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}.execute();
	   }
	};
	
	/**
	 * Step counter for moveOn: values 1 to 7 pick a fetch, 8 logs in, and later values do nothing.
	 */
	private int progress = 0;
	/**
	 * Shared completion callback for the startup fetches. finished advances the chain, while error
	 * and exception are empty, so a failed step never calls moveOn and progress stays below 8.
	 */
	private final APICallback callback = new APICallback() {
		
		@Override
		public void finished(String repsonse) {
			try {
				moveOn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void error(int code, boolean noConnection) {
			
		}
		
		@Override
		public void exception(Exception e) {
			
		}
	};
	
	/**
	 * Increments first, then dispatches on the new value, so each call runs exactly one step. For
	 * example, the third call sets progress to 3 and fetches locales.
	 */
	private void moveOn() throws Exception {
		progress++;
		
		if (progress == 1) {
			fetchBoosts();
		}else if (progress == 2) {
			fetchProducts();
		}else if (progress == 3) {
			fetchLocales();
		}else if (progress == 4) {
			fetchLeagues();	
		}else if (progress == 5) {
			fetchSorted();
		}else if (progress == 6) {
			fetchTeams();
		}else if (progress == 7) {
			fetchCompetitions();
		}else if (progress == 8) {
			login();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.overridePendingTransition(R.anim.abc_fade_in, R.anim.hold);
		// Null when the intent has no extras. The login flag below then defaults to false.
		Bundle parent=this.getIntent().getExtras();
		
		if (!MonetizationManager.isInitialized())
			MonetizationManager.createSession(this,"YOUR_NATIVEX_APP_ID",null );
		
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.init(this, this.getString(R.string.flurry_api_key));
		FlurryAgent.onStartSession(this);
		
		// A notification extra, if present, is parsed from JSON into PushNotification and kept in
		// Persistant.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			String payload = parent.getString("notification", null);
			if (payload != null) {
				Persistant.notification = new Gson().fromJson(payload, PushNotification.class);
			}
		}
		
		boolean login = parent == null ? false : parent.getBoolean("login", false);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		
		instance = this;
		
		this.loadingText = (TextView) this.findViewById(R.id.splash_activity_text);
		
		// GCM is set up only when Play Services is available. A stored id valid for this app
		// version is reused; otherwise a new one is requested in the background.
		if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(getApplicationContext());
 
            if (regid.isEmpty()) {
            	registerInBackground();
            } else {
            	Persistant.gcmId = regid;
            }
        }
		
		final boolean loggedIn = login;
		// Fonts load off the UI thread, and only when the login extra is not set. onPostExecute
		// then applies agenda-light to the loading text on the UI thread before calling start.
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (!loggedIn) {
						TypefaceManager.get().init(SplashScreenActivity.this);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				SplashScreenActivity.this.loadingText.setTypeface(TypefaceManager.get().get("agenda-light"));
				SplashScreenActivity.this.start(loggedIn);
			}
		}.execute();
	}
	
	/**
	 * Without the login flag, binds the billing service from a background task. If bindService
	 * returns false the task is cancelled, and onCancelled runs instead of onPostExecute, showing
	 * a toast and finishing the activity. With the flag, only the static instance is set.
	 */
	private void start(boolean login) {
		if (!login) {
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Intent serviceIntent = new Intent ("com.android.vending.billing.InAppBillingService.BIND");
						serviceIntent.setPackage("com.android.vending");
						if (!SplashScreenActivity.this.bindService(serviceIntent, SplashScreenActivity.this.mServiceConn, Context.BIND_AUTO_CREATE)) {
							cancel(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					
				}
				
				@Override
				protected void onCancelled() {
					Toast.makeText(SplashScreenActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
					finish();
				}
			}.execute();
		}else{
			instance = this;
		}
	}
	
	/**
	 * Login type -1 means nothing is stored, so the activity finishes and opens LoginActivity.
	 * Type 0 sends the stored email and the MD5 hex digest of the stored password. Any other type
	 * sends the stored username as uid, with the type as social_type. AuthenticationCallback
	 * handles the response.
	 */
	private void login() {
		int type = this.getLoginType();
		if (type == -1) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			this.finish();
			this.startActivity(loginIntent);
		}else{
			SocialManager.get().setupAdapters(this);
			
			Map<String, Object> parameters = new HashMap<String, Object>();
			if (type == 0) { // normal login
				parameters.put("email", this.getUsername());
				parameters.put("pass", Hashing.md5().hashBytes(this.getPassword().getBytes()).toString());
			}else{ //social login
				parameters.put("uid", this.getUsername());
				parameters.put("social_type", type);
			}
			
			try {
				instance = this;
				RequestManager.get("authenticate")
					.post(parameters)
					.async()
					.callback(new AuthenticationCallback(null, this))
					.execute();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static SplashScreenActivity get() {
		return instance;
	}
	
	/**
	 * Registers with GCM off the UI thread and stores the id together with the current app
	 * version. Failures are only printed, and Persistant.gcmId is then not assigned here.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String msg = "";
                
				try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(SENDER_ID);

                    Persistant.gcmId = regid;

                    // Persist the regID - no need to register again.
                    storeRegistrationId(getApplicationContext(), regid);
                } catch (Exception ex) {
                	ex.printStackTrace();
                }
                return msg;
			}
            
			@Override
			protected void onPostExecute(String msg) {
            	
            }
        }.execute(null, null, null);
	}
	
	// Return true if user has credentials stored for social or normal login
	private boolean hasLoginCredentials(Context context) {
		SharedPreferences preferences = getPreferences(context);
		
		String username = preferences.getString("stored_username", "");
		String password = preferences.getString("stored_password", "");
		
		return !username.isEmpty() && !password.isEmpty();
	}
	
	private String getUsername() {
		return this.getPreferences(this.getApplicationContext()).getString("stored_username", "");
	}
	private String getPassword() {
		return this.getPreferences(this.getApplicationContext()).getString("stored_password", "");
	}
	/**
	 * The -1 default marks that no login is stored; login() checks for it.
	 */
	private int getLoginType() {
		return this.getPreferences(this.getApplicationContext()).getInt("stored_login_type", -1);
	}
	
	/**
	 * Logs the current registration ID.
	 */
	private void processRegistrationBackend() {
		Log.i("ff-2015", "regid= " + this.regid);
	}
	
	/**
	 * Returns an empty id when none is stored or when it was stored under another version code.
	 * The Integer.MIN_VALUE default makes a missing stored version count as a mismatch.
	 */
	private String getRegistrationId(Context context) {
		SharedPreferences preferences = getPreferences(context);
		String registrationId = preferences.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
	        return "";
	    }
		int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
		return registrationId;
	}

	/**
	 * commit writes synchronously, and the caller here is the background registration task.
	 */
	private void storeRegistrationId(Context context, String regId) {
		SharedPreferences preferences = getPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
	/**
	 * The context argument is not used. All values live in one private file named after this
	 * class, so credentials, login type and GCM data share it.
	 */
	private SharedPreferences getPreferences(Context context) {
		return this.getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	private void fetchBoosts() throws Exception {
		updateText(R.string.fetching_boosts);
		EndpointManager manager = RequestManager.get("boosts");
		manager.get().callback(new BoostsCallback()).callback(this.callback).execute();
	}
	/**
	 * ProductsCallback is attached first. The second callback reads Facade.products and asks the
	 * billing service for details of every google_play_ref, using billing API version 3 and inapp
	 * items. On RESPONSE_CODE 0 it parses each JSON detail string into GooglePlayProduct and
	 * passes the array to BillingManager. this.callback is attached last to advance the chain.
	 */
	private void fetchProducts() throws Exception {
		updateText(R.string.fetching_products);
		EndpointManager manager = RequestManager.get("tokens");
		manager.get().callback(new ProductsCallback()).callback(new APICallback() {
			
			@Override
			public void finished(String response) {
				ArrayList<String> skuList = new ArrayList<String> ();
				for (Product product : Facade.products) {
					skuList.add(product.google_play_ref);
				}
				
				// grab google play product details
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				
				Bundle skuDetails;
				try {
					// Uses the service set in onServiceConnected, which is also where the chain
					// starts.
					skuDetails = BillingManager.get().service().getSkuDetails(3, getPackageName(), "inapp", querySkus);
					
					int response2 = skuDetails.getInt("RESPONSE_CODE");
					if (response2 == 0) {
						Gson gson = new Gson();
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						
						List<GooglePlayProduct> products = new ArrayList<GooglePlayProduct>();
						for (String thisResponse : responseList) {
							products.add(gson.fromJson(thisResponse, GooglePlayProduct.class));
						}
						
						GooglePlayProduct[] prodArray = products.toArray(new GooglePlayProduct[products.size()]);
						BillingManager.get().populate(prodArray);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void exception(Exception e) {
				
			}
			
			@Override
			public void error(int opcode, boolean fatal) {
				
			}
		}).callback(this.callback).execute();
	}
	private void fetchLeagues() throws Exception {
		updateText(R.string.fetching_leagues);
		EndpointManager manager = RequestManager.get("leagues");
		manager.get().callback(new LeaguesCallback()).callback(this.callback).execute();
	}
	private void fetchLocales() throws Exception {
		updateText(R.string.fetching_countries);
		EndpointManager manager = RequestManager.get("user-countries");
		manager.get().callback(new LocalesCallback()).callback(this.callback).execute();
	}
	/**
	 * This step sets no loading text, so the leagues message stays on screen.
	 */
	private void fetchSorted() throws Exception {
		EndpointManager manager = RequestManager.get("leagues/sorted-country");
		manager.get().callback(new SortedLeaguesCallback()).callback(this.callback).execute();
	}
	private void fetchTeams() throws Exception {
		updateText(R.string.fetching_teams);
		EndpointManager manager = RequestManager.get("teams");
		manager.get().callback(new TeamsCallback()).callback(this.callback).execute();
	}
	private void fetchCompetitions() throws Exception {
		updateText(R.string.fetching_competitions);
		EndpointManager manager = RequestManager.get("competitions");
		manager.get().callback(new CompetitionsCallback()).callback(this.callback).execute();
	}
	
	
	/**
	 * Posts to the view's queue, so it can be called from the background task that runs the chain.
	 */
	public void updateText(final int res) {
		this.loadingText.post(new Runnable() {
			
			@Override
			public void run() {
				SplashScreenActivity.this.loadingText.setText(res);
			}
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    // A recoverable problem shows Play's resolution dialog; any other problem finishes the
	    // activity. Either way the false result skips GCM setup.
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	        	finish();
	        }
	        return false;
	    }
	    return true;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // The activity's own package should always resolve, so a failure is rethrown
	        // unchecked.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try{
			// unbindService throws when the connection was never bound, for example when started
			// with the login flag, so the exception is caught and printed.
			this.unbindService(mServiceConn);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		System.out.println("hey");
		
	}
}
