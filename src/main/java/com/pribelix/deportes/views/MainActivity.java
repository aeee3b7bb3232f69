/*
 * Runs the main menu screen. It loads saved progress, shows the hit rate and best score with an
 * animated bar, and wires the play, ranking and challenge buttons. It also signs in to Play Games
 * and Google+, may show a timed interstitial ad, and registers the device for GCM push.
 * Preferences are split by suffix: ".game" holds progress, autoLogin and the last ad time,
 * ".config" holds the ad settings, and ".regid" holds the push registration. onCreate must run
 * first, because it fills the statics that the callbacks and background tasks read.
 */
package com.pribelix.deportes.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.pribelix.deportes.R;
import com.pribelix.deportes.helpers.CircleTransform;
import com.pribelix.deportes.helpers.ExpandAnimation;
import com.pribelix.deportes.helpers.ObjectSerializer;
import com.pribelix.deportes.helpers.ShortURL;
import com.pribelix.deportes.model.MyGameProgress;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

public class MainActivity extends FragmentActivity implements
		android.view.View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code given to BaseGameUtils for the sign-in resolution; onActivityResult matches it
	 * to tell that result apart from the others.
	 */
	private static int RC_SIGN_IN = 9001;
	private static long tiempo_publi;
	private static String codigo_publi_1;
	/**
	 * Set in onCreate and read by the background tasks and callbacks; these statics always point
	 * at the most recently created instance.
	 */
	private static Context context;
	private static Typeface tfLight;
	private static Typeface tf1;
	private static Typeface tfBold;
	private static Activity activity;
	private static Typeface fa;
	private InterstitialAd interstitial;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * mResolvingConnectionFailure blocks a second resolution while one is under way.
	 * mAutoStartSignInFlow turns automatic resolution off after a failure until a connection
	 * succeeds. autoLogin mirrors the persisted flag and decides whether onStart connects at all.
	 */
	private boolean mResolvingConnectionFailure = false;
	private boolean mAutoStartSignInFlow = true;
	private boolean autoLogin = true;
	private ImageView imagen;
	private TextView nombre;
	private static final int PROFILE_PIC_SIZE = 250;
	private static GoogleCloudMessaging gcm;
	/**
	 * regid comes from preferences or from a new registration and is later put into the challenge
	 * link. oldreg keeps the previously stored id during registration, so firstAlert can choose
	 * between activating and replacing.
	 */
	private static String regid = "", oldreg;
	private static MyGameProgress mGameProgress;
	private SharedPreferences gamePrefs;
	private SharedPreferences configPrefs;
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		activity = this;
		context = getApplicationContext();

		tfLight = Typeface
				.createFromAsset(getAssets(), "fonts/campton_light.ttf");
		tf1 = Typeface.createFromAsset(getAssets(),
				"fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");
		tfBold = Typeface.createFromAsset(getAssets(), "fonts/campton_bold.ttf");
		fa = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");

		// *******************Login**********************
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addApi(Plus.API).addScope(Games.SCOPE_GAMES)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		gamePrefs = getSharedPreferences(getPackageName() + ".game",
				Context.MODE_PRIVATE);

		edit = gamePrefs.edit();

		try {
			// Progress is stored as a serialized string. The default is a freshly serialized empty
			// MyGameProgress, so a first run yields empty progress. Any failure in either
			// direction falls back to a new object.
			mGameProgress = (MyGameProgress) ObjectSerializer
					.deserialize(gamePrefs.getString("progreso",
							ObjectSerializer
									.serialize(new MyGameProgress())));
		} catch (Exception e) {
			mGameProgress = new MyGameProgress();
		}

		// Defaults to true, so the first launch connects without asking.
		autoLogin = gamePrefs.getBoolean("autoLogin", true);
		// ****************AdMob**************************
		configPrefs = getSharedPreferences(getPackageName() + ".config",
				Context.MODE_PRIVATE);
		tiempo_publi = configPrefs.getLong("tiempo_publi", -1);
		codigo_publi_1 = configPrefs.getString("codigo_publi_1", "");

		long ultimaPubli = gamePrefs.getLong("ultimaPubli", -1);
		long timeNow = System.currentTimeMillis();
		long diferencia;

		boolean show = false;

		// A tiempo_publi of -1 (unset) never shows an ad, and a missing ultimaPubli always shows
		// one. Otherwise the elapsed milliseconds must exceed tiempo_publi. For example, with last
		// 1000, now 5000 and tiempo_publi 3000, the difference of 4000 wins, so the ad shows and
		// 5000 is stored.
		if (tiempo_publi > -1) {

			if (ultimaPubli == -1) {
				show = true;
				edit.putLong("ultimaPubli", timeNow);
				edit.commit();
			} else {
				diferencia = timeNow - ultimaPubli;
				if (diferencia > tiempo_publi) {
					show = true;
					edit.putLong("ultimaPubli", timeNow);
					edit.commit();
				} else {
					show = false;
				}

			}
		}

		if (show) {
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(codigo_publi_1);

			// Create ad request.
			AdRequest adRequestI = new AdRequest.Builder().addTestDevice(
					AdRequest.DEVICE_ID_EMULATOR).build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequestI);
			// The ad is shown as soon as it finishes loading rather than at a later point in the
			// flow.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}
			});
		}

		// ****************GUI**************************
		TextView jugar = (TextView) findViewById(R.id.jugar);
		jugar.setTypeface(tf1);
		jugar.setText(R.string.nueva_partida);

		TextView ranking = (TextView) findViewById(R.id.ranking);
		ranking.setTypeface(tf1);
		ranking.setText(R.string.ranking);

		TextView compartir = (TextView) findViewById(R.id.compartir);
		compartir.setTypeface(tf1);
		compartir.setText(R.string.reta_amigo);

		RelativeLayout eventoCompartir = (RelativeLayout) findViewById(R.id.eventoCompartir);
		eventoCompartir.setOnClickListener(this);

		RelativeLayout eventoJugar = (RelativeLayout) findViewById(R.id.eventoJugar);
		eventoJugar.setOnClickListener(this);

		RelativeLayout eventoRanking = (RelativeLayout) findViewById(R.id.eventoRanking);
		eventoRanking.setOnClickListener(this);

		// ***************Usuario****************
		imagen = (ImageView) findViewById(R.id.fotoPerfil);
		nombre = (TextView) findViewById(R.id.nombre);
		nombre.setTypeface(tfBold);
		nombre.setText(R.string.anonimo);

		TextView fa_jugar = (TextView) findViewById(R.id.fa_jugar);
		fa_jugar.setTypeface(fa);
		fa_jugar.setText(R.string.fa_play);

		TextView fa_share = (TextView) findViewById(R.id.fa_compartir);
		fa_share.setTypeface(fa);
		fa_share.setText(R.string.fa_retar);

		// With 3 hits and 1 miss: total 4, porcAciertos 75.0, porcFallos 25.0, text "75%". With 2
		// of 3 hits, 66.67 becomes 6666/100 = 66 by integer division, so the text shows "66%". No
		// games gives 0% and a full misses bar.
		int total = mGameProgress.getAciertos() + mGameProgress.getFallos();
		float porcAciertos = total == 0 ? 0 : ((float) mGameProgress.getAciertos() / (float) total) * 100;
		float porcFallos = 100 - porcAciertos;

		String printAciertos = (int) (porcAciertos * 100) / 100 + "%";

		TextView descripcion = (TextView) findViewById(R.id.descripcion);
		descripcion.setTypeface(tfLight);
		descripcion.setText(String.format(getString(R.string.x_de_aciertos),
				printAciertos));

		TextView record1 = (TextView) findViewById(R.id.record1);
		record1.setTypeface(tf1);
		record1.setText(R.string.record);

		TextView record2 = (TextView) findViewById(R.id.record2);
		record2.setTypeface(tfBold);
		record2.setText(mGameProgress.getPuntuacion() + "");

		TextView record3 = (TextView) findViewById(R.id.record3);
		record3.setTypeface(tf1);
		record3.setText(R.string.ptos);

		// Zero height with a weight means the weights set the bar sizes. The misses bar takes
		// porcFallos at once, while the hits bar starts at weight 0 and ExpandAnimation grows it
		// to porcAciertos over one second.
		LinearLayout.LayoutParams fallosParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, porcFallos);
		FrameLayout frameFallos = (FrameLayout) findViewById(R.id.fallos);
		frameFallos.setLayoutParams(fallosParams);

		LinearLayout.LayoutParams aciertosParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);

		FrameLayout frameAciertos = (FrameLayout) findViewById(R.id.aciertos);
		frameAciertos.setLayoutParams(aciertosParams);

		// Grow the hits bar up to its percentage
		Animation a = new ExpandAnimation(0, porcAciertos, frameAciertos);
		a.setDuration(1000);
		frameAciertos.startAnimation(a);

		// *******************PUSH**************************
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			if (regid.isEmpty()) {
				registerInBackground();
			} else {
				actualizarConexion(regid);

			}
		}
	}

	// *******************Login**********************
	private void getProfileInformation() {
		try {

			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				String personName = currentPerson.getDisplayName();
				String personPhotoUrl = currentPerson.getImage().getUrl();

				nombre.setText(personName);
				// Drops the last two characters of the photo URL and appends the size, so "abc50"
				// becomes "abc250".
				personPhotoUrl = personPhotoUrl.substring(0,
						personPhotoUrl.length() - 2)
						+ PROFILE_PIC_SIZE;
				Picasso.with(context).load(personPhotoUrl)
						.transform(new CircleTransform()).into(imagen);

			} else {
				Toast.makeText(getApplicationContext(),
						"Person information is null", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			// Any failure is only logged, and the name and picture keep their current values.
			e.printStackTrace();
			Log.e("error", e.toString());
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// Does nothing while a resolution is running or after automatic sign-in was turned off, so
		// repeated failures don't stack dialogs.
		if (mResolvingConnectionFailure || !mAutoStartSignInFlow) {
			// already resolving
			return;
		}

		mAutoStartSignInFlow = false;
		mResolvingConnectionFailure = true;
		// Persists that auto-login failed, so the next onStart won't connect on its own.
		edit.putBoolean("autoLogin", false);
		edit.commit();
		if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
				connectionResult, RC_SIGN_IN,
				getString(R.string.error_conexion))) {

			// A false result means no resolution is running, so the flag is cleared to let a later
			// failure try again.
			mResolvingConnectionFailure = false;
		}

	}

	@Override
	public void onConnectionSuspended(int i) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Pushes the saved progress to Play Games before loading the profile. autoLogin is set
		// back to true so the next start connects again.
		mGameProgress.submitToGoogle(context, mGoogleApiClient);
		getProfileInformation();

		mAutoStartSignInFlow = true;
		edit.putBoolean("autoLogin", true);
		edit.commit();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.eventoJugar:
			Intent gameIntent = new Intent(this, GameActivity.class);
			startActivity(gameIntent);
			// Finishing the menu means GameActivity replaces it on the back stack.
			finish();
			break;
		case R.id.eventoRanking:
			if (mGoogleApiClient != null) {
				if (mGoogleApiClient.isConnected()) {
					startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
							mGoogleApiClient, getString(R.string.scoreboard)),
							1005);

				} else {
					// When not connected, a tap only starts connecting; the user must tap again
					// once connected to see the leaderboard.
					mGoogleApiClient.connect();
				}
			}

			break;
		case R.id.eventoCompartir:
			try {
				String ptos = mGameProgress.getPuntuacion() + "";
				// Score and regid are each Base64-encoded and then URL-encoded. Base64.DEFAULT
				// ends with a newline, so score 120 becomes "MTIw\n" and then "MTIw%0A". Any
				// failure leaves the tap with no effect.
				ptos = URLEncoder.encode(new String(Base64.encode(
						ptos.getBytes("UTF-8"), Base64.DEFAULT)), "UTF-8");
				String rId = URLEncoder.encode(new String(Base64.encode(
						regid.getBytes("UTF-8"), Base64.DEFAULT)), "UTF-8");

				new ShortURL(activity, ptos, rId).execute();
			} catch (Exception e) {

			}
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Connects only when autoLogin is set, so a user whose sign-in failed or was cancelled
		// isn't prompted on every start.
		if (autoLogin)
			mGoogleApiClient.connect();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// A successful sign-in reconnects and restores auto-login. A failure or cancel turns
		// auto-login off, both in memory and in preferences, and shows an error.
		if (requestCode == RC_SIGN_IN) {
			mResolvingConnectionFailure = false;
			if (resultCode == RESULT_OK) {
				mGoogleApiClient.connect();
				edit.putBoolean("autoLogin", true);
				edit.commit();
			} else {
				// Bring up an error dialog to alert the user that sign-in
				// failed.
				mAutoStartSignInFlow = false;
				edit.putBoolean("autoLogin", false);
				edit.commit();
				BaseGameUtils.showActivityResultError(this, requestCode,
						resultCode, R.string.error_conexion);
			}
		}
		// Checked for any request code: a result of 10001 disconnects and resets the panel to the
		// anonymous name and default picture.
		if (resultCode == 10001) {

			mGoogleApiClient.disconnect();
			nombre.setText("Anónimo");
			Picasso.with(context).load(R.drawable.defaultprofile).into(imagen);
		}

	}

	// *******************AdMob**************************
	private void displayInterstitial() {
		// Guards against showing an ad whose load has not completed.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	// *******************PUSH************************
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// Returns "" when no id is stored or when the stored version code differs from the
		// installed one. The Integer.MIN_VALUE default forces a mismatch when no version was
		// saved.
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("Quiz Deportes", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion",
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("Quiz Deportes", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(context.getPackageName() + ".regid",
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Reads this package's own versionCode; the lookup failing is turned into an unchecked
		// exception.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// Runs on an AsyncTask thread. It saves the old id, registers, then reports to the backend
		// and stores the new id, in that order. If registration throws IOException nothing is
		// stored, so the next onCreate tries again. The backend call inside runs synchronously on
		// this same thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);

					}
					oldreg = getGCMPreferences(context).getString(
							"registration_id", "");
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered";

					sendRegistrationIdToBackend(regid);
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					// If there is an error, don't just keep trying to register.
					// Require the user to click a button again, or perform
					// exponential back-off.
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i("Quiz Deportes", msg + "\n");
			}
		}.execute(null, null, null);
	}

	private void actualizarConexion(final String regid) {
		// Sends a GET marking this registration as connected. Errors are ignored and the client is
		// always closed.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AndroidHttpClient client = AndroidHttpClient
						.newInstance("Android");
				try {

					String url = "http://www.backend.example/auto/recogeDatos.php?regID="
							+ regid + "&AppName=quizdeportes&conexion=1";
					HttpGet request = new HttpGet(url);
					client.execute(request);
				} catch (Exception e) {
				} finally {
					client.close();
				}
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Sends the registration ID to the server over HTTP, so it can use
	 * GCM/HTTP or CCS to send messages to the app.
	 */
	private void sendRegistrationIdToBackend(String regId) {
		firstAlert(regId);
	}

	/**
	 * Activates a new registration or replaces the previous one on the server
	 * and stores whether it succeeded.
	 * */
	private void firstAlert(String regId) {
		String url;
		// With no previous id the request activates the new one; otherwise it asks to replace
		// oldreg with the new id.
		if (oldreg.isEmpty()) {
			url = "http://www.backend.example/auto/recogeDatos.php?regID=" + regId
					+ "&AppName=quizdeportes&activar=1&typeText=importantes";
		} else {
			url = "http://www.backend.example/auto/recogeDatos.php?regID=" + regId
					+ "&AppName=quizdeportes&actualizar=1&oldId=" + oldreg;
		}

		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		try {

			HttpGet request = new HttpGet(url);
			// Only a thrown exception counts as failure, so any HTTP response stores "importantes"
			// as true.
			client.execute(request);

			SharedPreferences prefs = getGCMPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("importantes", true);
			editor.commit();

		} catch (Exception e) {

			// This runs on the background thread, so the toast is posted to the UI thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Error de conexión con el servidor",
							Toast.LENGTH_LONG).show();
				}
			});

			
			Log.e("Quiz Deportes", "ERROR DE CONEXIÓN: " + e.toString());

			SharedPreferences prefs = getGCMPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("importantes", false);
			editor.commit();
		} finally {
			client.close();
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// A recoverable problem shows the Play Services dialog, while an unsupported device closes
		// the activity. Both return false, so GCM setup is skipped.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						9000).show();
			} else {
				Log.i("Quiz Deportes", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Saving the version code lets getRegistrationId discard this id after an app update.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("Quiz Deportes", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}
}
