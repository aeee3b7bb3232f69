/*
 * Startup screen that decides whether to fetch settings and questions or go straight to
 * MainActivity. Online, it requests a global config JSON for the device language and stages every
 * setting on the shared preferences editor. It then compares the stored question version with the
 * server's, and an older store triggers a second request for questions, whose success commits the
 * settings and opens MainActivity. Offline, it opens MainActivity only if locally stored questions
 * exist; otherwise it shows an error and stays. The Volley queue, image loader and editor created
 * in onCreate are shared by both request callbacks.
 */
package com.pribelix.deportes.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribelix.deportes.R;
import com.pribelix.deportes.helpers.Utils;
import com.pribelix.deportes.model.Nivel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private static final String TAG_REQUEST_CONFIG = "config";
	private static final String TAG_REQUEST = "req";
	
	private Activity activity;
	private Context context;
	
	/**
	 * The static queue and loader are replaced on each onCreate; the loader is initialised there
	 * before it is handed to Utils.loadFromJson.
	 */
	private static RequestQueue queue;
	private static ImageLoader imageLoader;
	private SharedPreferences prefs;
	/**
	 * One editor is shared by both callbacks: loadConfig stages values on it, and nothing reaches
	 * storage until a later commit.
	 */
	private SharedPreferences.Editor edit;
	private TextView textoEstado;
	
	private static Typeface tf1;
	
	private JsonObjectRequest jsObjRequest;
	private JsonObjectRequest jsObjRequestConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		activity = this;
		context = getApplicationContext();
		queue = Volley.newRequestQueue(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		prefs = getSharedPreferences(this.getPackageName() + ".config", Context.MODE_PRIVATE);
		edit = prefs.edit();
		
		tf1 = Typeface.createFromAsset(getAssets(), "fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");
		textoEstado = (TextView) findViewById(R.id.textoEstado);
		textoEstado.setTypeface(tf1);
		
		if(Utils.isOnline(context)) {
			loadConfig();
		} else {
			ArrayList<Nivel> n = Utils.cargaPreguntas(context);
			// An empty list means no questions are stored locally, so the user is left on the
			// splash screen after the error toast.
			if (n.size() == 0) {
				Toast.makeText(context, "ERROR", Toast.LENGTH_SHORT).show();
			} else {
				goMain();
			}
		}
	}
	
	private void loadConfig() {
		textoEstado.setText(R.string.cargando_configuracion);
		
		// The language code is sent as the lang parameter, so the config response can differ with
		// the device language.
		String lang = Locale.getDefault().getLanguage();
		jsObjRequestConfig = new JsonObjectRequest(Request.Method.GET, "https://questions.example/api/jsonPreguntas.php?app=quizdeportes&global&lang=" + lang, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					JSONObject js = json.getJSONObject(TAG_REQUEST_CONFIG);
					String puntos_nivel = js.getString("puntos_nivel");
					int segundos_ganados_nivel = js.getInt("segundos_ganados_nivel");
					int preguntas_sube_nivel = js.getInt("preguntas_sube_nivel");
					int version_actual_preguntas = js.getInt("version_actual_preguntas");
					// Read with getInt and widened to long, so the server value must fit in an
					// int; it is stored with putLong.
					long tiempo_publi = js.getInt("tiempo_publi");
					String codigo_publi_1 = js.getString("codigo_publi_1");
					int intervalo_publi = js.getInt("intervalo_publi");
					String codigo_publi_2 = js.getString("codigo_publi_2");
					String nombres_niveles = js.getString("niveles");
					String descripcion_nivel = js.getString("descripcion_nivel");
					String texto_fin = js.getString("texto_fin");
					String descripcion_fin = js.getString("descripcion_fin");
					
					// Download the questions when the stored version is older than the server's
					int vActual = prefs.getInt("version_actual_preguntas", -1); 
					if (vActual < version_actual_preguntas) {
						// Connectivity is checked again because it may have dropped since
						// onCreate. Offline, local questions open MainActivity at once without
						// committing the staged settings, so the next online start compares the
						// same versions again.
						if (Utils.isOnline(context)) {
							textoEstado.setText(R.string.descargando_preguntas);
							loadPreguntas("https://questions.example/api/jsonPreguntas.php?app=quizdeportes&version_preguntas_movil=" + vActual, "https://www.questions.example/api/img/");
						} else {
							ArrayList<Nivel> n = Utils.cargaPreguntas(context);
							if (n.size() == 0) {
								Toast.makeText(context, "ERROR", Toast.LENGTH_SHORT).show();
							} else {
								goMain();
								return;
							}
						}
					}
					
					// These puts also run while the question download is still in flight, or after
					// the offline error toast; in those cases the values wait uncommitted in the
					// editor.
					edit.putString("puntos_nivel", puntos_nivel);
					edit.putInt("segundos_ganados_nivel", segundos_ganados_nivel);
					edit.putInt("preguntas_sube_nivel", preguntas_sube_nivel);
					edit.putInt("version_actual_preguntas", version_actual_preguntas);
					edit.putLong("tiempo_publi", tiempo_publi);
					edit.putString("codigo_publi_1", codigo_publi_1);
					edit.putInt("intervalo_publi", intervalo_publi);
					edit.putString("codigo_publi_2", codigo_publi_2);
					edit.putString("nombres_niveles", nombres_niveles);
					edit.putString("descripcion_nivel", descripcion_nivel);
					edit.putString("texto_fin", texto_fin);
					edit.putString("descripcion_fin", descripcion_fin);
					
					// commit() writes synchronously, so MainActivity sees the new values as soon
					// as it starts. While the questions download, loadPreguntas commits once they
					// are stored and opens it instead, so a failed download keeps the old version.
					if (vActual >= version_actual_preguntas) {
						edit.commit();
						goMain();
					}
				} catch (JSONException e) {
					// A missing or mistyped key in the config lands here, leaving the user on the
					// splash screen with a connection error and nothing committed.
					Log.e("Quiz Deportes", Log.getStackTraceString(e));
					Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e("Quiz Deportes", Log.getStackTraceString(e));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(getString(R.string.app_name), "Load data error: " + error.toString());
				Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
			}
		});
		jsObjRequestConfig.setTag(TAG_REQUEST_CONFIG);
		queue.add(jsObjRequestConfig);
	}
	
	/**
	 * urlArchivos is a base address passed through unchanged to Utils.loadFromJson together with
	 * the image loader.
	 */
	private void loadPreguntas(String urlPreguntas, final String urlArchivos) {
		jsObjRequest = new JsonObjectRequest(Request.Method.GET, urlPreguntas, null, new Response.Listener<JSONObject>() { 
			@Override
			public void onResponse(JSONObject json) {
				try {
					Utils.loadFromJson(context, json, imageLoader, urlArchivos);
					// Runs only after loadFromJson returns without throwing, so MainActivity
					// starts with the downloaded questions and the settings committed together.
					edit.commit();
					goMain();
				} catch (JSONException e) {
					Log.e("Quiz Deportes", Log.getStackTraceString(e));
					Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e("Quiz Deportes", Log.getStackTraceString(e));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(getString(R.string.app_name), "Load data error: " + error.toString());
				Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_SHORT).show();
			}
		});
		jsObjRequest.setTag(TAG_REQUEST);
		queue.add(jsObjRequest);
	}
	
	private void goMain() {
		Intent intent = new Intent(activity, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Facebook app-event logging is activated here and deactivated in onPause, bracketing the
		// time this screen is in the foreground.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
