/*
 * Runs a timed sports quiz screen. onCreate reads tuning values and saved progress from
 * preferences, and initGame loads the question levels off the main thread before showing the first
 * question. newGame draws each question and its answers; taps add to numPulsadas until as many
 * answers are chosen as there are correct ones, and then siguiente scores the question, saves
 * progress and moves on or calls finNivel. A self-reposting Runnable on the static handler removes
 * 100 ms from tiempo per tick, and the cancelado flag stops it. finNivel shows either a dialog
 * between levels, whose continue button restarts the timer, or the end-of-game dialog with results
 * and restart or share options.
 */
package com.pribelix.deportes.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.circularprogressbar.CircularProgressBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pribelix.deportes.R;
import com.pribelix.deportes.adapters.GridRespuestas;
import com.pribelix.deportes.helpers.Animations;
import com.pribelix.deportes.helpers.ExpandAnimation;
import com.pribelix.deportes.helpers.ObjectSerializer;
import com.pribelix.deportes.helpers.SendNotif;
import com.pribelix.deportes.helpers.ShortURL;
import com.pribelix.deportes.helpers.Utils;
import com.pribelix.deportes.model.MyGameProgress;
import com.pribelix.deportes.model.Nivel;
import com.pribelix.deportes.model.Pregunta;
import com.pribelix.deportes.model.Respuesta;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class GameActivity extends Activity {

	/**
	 * niveles is filled by initGame, and preguntas is the current level's question map, keyed by
	 * the Integer values copied into claves.
	 */
	private static ArrayList<Nivel> niveles;
	private static HashMap<Integer, Pregunta> preguntas;
	/**
	 * Position in claves of the current question; finNivel resets it to 0 when a new level starts.
	 */
	private int index = 0;
	private Integer[] claves;
	/**
	 * Number of answers selected for the current question; crearRespuesta resets it for each new
	 * question.
	 */
	private AtomicInteger numPulsadas = new AtomicInteger(0);
	private int puntosTotal = 0;
	private int aciertos_nivel = 0;
	/**
	 * Zero-based level, used as the index into niveles, arrayPuntos and the level text lists.
	 */
	private int nivel = 0;
	/**
	 * Remaining time in milliseconds. The 30 s start shows as 300 on barraProgreso, because
	 * actualizarTiempo sets tiempo / 100.
	 */
	private int tiempo = 30 * 1000;
	private int aciertos = 0;
	private int fallos = 0;
	/**
	 * These statics are refilled from the config preferences on each onCreate, using the defaults
	 * written there.
	 */
	private static int segundos_ganados_nivel;
	private static int preguntas_sube_nivel;
	private static int intervalo_publi;
	private static String codigo_publi_2;
	private TextView tvPuntos;
	private ProgressBar barraProgreso;
	private TextView time;
	private TextView plus;
	/**
	 * Runs the timer ticks; cancelarTemporizador removes pending ticks from it.
	 */
	private static Handler handler = new Handler();
	/**
	 * While true, answer taps are ignored; it is set at game end, and by onPause or back unless a
	 * level dialog is showing.
	 */
	private boolean es_fin = false;
	/**
	 * True while the between-levels dialog is up, so that leaving the screen then does not set
	 * es_fin.
	 */
	private boolean esta_pausado = false;
	private SharedPreferences configPrefs;
	private Editor configEdit;
	private static String puntos_nivel;
	private static String nombres_niveles;
	private static String descripcion_niveles;
	private static String texto_fin;
	private static String descripcion_fin;
	private static ArrayList<Integer> arrayPuntos;
	private static ArrayList<String> array_nombres_niveles;
	private static ArrayList<String> array_descripciones_niveles;
	private static ArrayList<String> array_textos_fin;
	private static ArrayList<String> array_descripciones_fin;
	private SharedPreferences gamePrefs;
	private Editor gameEdit;
	private static MyGameProgress mGameProgress;
	private InterstitialAd interstitial;
	private Context context;
	private Vibrator vib;
	/**
	 * When true, timerTick does nothing and setTimer posts nothing.
	 */
	private boolean cancelado = false;
	/**
	 * Ring of the last five answer durations in ms, written at tiradas % 5 and used by the speed
	 * check in siguiente.
	 */
	private long[] tiempos = new long[5];
	private int tiradas = 0;
	/**
	 * Time from which the next answer's duration is measured; it is set after text answers finish
	 * appearing and after each answer.
	 */
	private long tiempo_ultima_tirada;
	/**
	 * Opponent's score from the intent in a challenge, otherwise null; finNivel parses it to
	 * decide the challenge result.
	 */
	private static String aSuperar;
	private Activity activity;
	private static String regid;
	private static String rId;
	private static boolean reto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		activity = GameActivity.this;
		context = getApplicationContext();
		// Challenge extras: reto switches the end message to the win, lose or tie text, and rId,
		// when present, makes finNivel send the result through SendNotif.
		reto = getIntent().getBooleanExtra("reto", false);
		aSuperar = getIntent().getStringExtra("puntuacion");
		rId = getIntent().getStringExtra("rId");
		configPrefs = getSharedPreferences(getPackageName() + ".config",
				MODE_PRIVATE);
		configEdit = configPrefs.edit();
		segundos_ganados_nivel = configPrefs.getInt("segundos_ganados_nivel",
				10);
		preguntas_sube_nivel = configPrefs.getInt("preguntas_sube_nivel", 10);
		// A default of -1 means no interstitial, since onCreate only creates one when this is
		// above 0.
		intervalo_publi = configPrefs.getInt("intervalo_publi", -1);
		codigo_publi_2 = configPrefs.getString("codigo_publi_2", "");
		puntos_nivel = configPrefs.getString("puntos_nivel",
				"1,2,3,4,5,6,7,8,9,10");
		nombres_niveles = configPrefs.getString("nombres_niveles",
				"Nivel 1|Nivel 2|Nivel 3|Nivel 4|Nivel 5|Nivel 6|Nivel 7|Nivel 8|Nivel 9|Nivel 10");
		descripcion_niveles = configPrefs.getString("descripcion_nivel",
				"Hasta ahora facil|Vamos complicandolo|¡A por ellos!|¡Seguimos!|¡Seguimos!|¡Seguimos!|¡Seguimos!|¡Seguimos!|¡Seguimos!|¡Seguimos!");
		texto_fin = configPrefs
				.getString(
						"texto_fin",
						"Fin del juego|Fin del juego|Fin del juego|Fin del juego|Fin del juego|Fin del juego|Fin del juego|Fin del juego|Fin del juego|Fin del juego");
		descripcion_fin = configPrefs
				.getString(
						"descripcion_fin",
						"¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!|¡Intenta superarte!");
		arrayPuntos = new ArrayList<Integer>();
		array_nombres_niveles = new ArrayList<String>();
		array_descripciones_niveles = new ArrayList<String>();
		array_textos_fin = new ArrayList<String>();
		array_descripciones_fin = new ArrayList<String>();
		// Point values per level; entries that fail to parse are skipped, so "1,x,3" gives [1, 3]
		// and the list can be shorter than the level count.
		String[] splitted = puntos_nivel.split(",");
		for (int i = 0; i < splitted.length; i++) {
			try {
				int pts = Integer.parseInt(splitted[i]);
				arrayPuntos.add(pts);
			} catch (Exception e) {
			}
		}
		array_nombres_niveles = Utils.splitPipe(nombres_niveles);
		array_descripciones_niveles = Utils.splitPipe(descripcion_niveles);
		array_textos_fin = Utils.splitPipe(texto_fin);
		array_descripciones_fin = Utils.splitPipe(descripcion_fin);
		gamePrefs = getSharedPreferences(getPackageName() + ".game",
				MODE_PRIVATE);
		gameEdit = gamePrefs.edit();
		regid = getRegistrationId(context);
		// Progress is stored as a serialized MyGameProgress under "progreso"; when it is absent
		// the serialized default is decoded, and any failure falls back to a fresh object.
		try {
			mGameProgress = (MyGameProgress) ObjectSerializer
					.deserialize(gamePrefs.getString("progreso",
							ObjectSerializer.serialize(new MyGameProgress())));
		} catch (Exception e) {
			mGameProgress = new MyGameProgress();
		}
		// The ad loads only when the game about to start is a multiple of the interval, for
		// example interval 3 with 5 games played gives (5+1) % 3 == 0, so displayInterstitial can
		// show it at game end.
		if (intervalo_publi > 0
				&& (mGameProgress.getNum_partidas() + 1) % intervalo_publi == 0) {
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(codigo_publi_2);
			AdRequest adRequestI = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			interstitial.loadAd(adRequestI);
		}
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		fa = Typeface.createFromAsset(getAssets(),
				"fonts/Linearicons.ttf");
		tf1 = Typeface.createFromAsset(getAssets(),
				"fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");
		tfBold = Typeface.createFromAsset(getAssets(),
				"fonts/campton_bold.ttf");
		tfTitulo = Typeface.createFromAsset(getAssets(),
				"fonts/MEMPHIS-EXTRABOLD.ttf");
		tfLight = Typeface.createFromAsset(getAssets(),
				"fonts/campton_light.ttf");
		// Pixel size of 5 dp, used to build the 50 dp letter circles and their margins in
		// crearRespuesta.
		dp5 = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		TextView fa_back = (TextView) findViewById(R.id.fa_back);
		fa_back.setText(R.string.fa_back);
		fa_back.setTypeface(fa);
		fa_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvPuntos = (TextView) findViewById(R.id.puntos);
		TextView textoPuntos = (TextView) findViewById(R.id.textoPuntos);
		tvPuntos.setTypeface(tf1);
		textoPuntos.setTypeface(tf1);
		tvPuntos.setText(puntosTotal + "");
		TextView record = (TextView) findViewById(R.id.record);
		TextView textoRecord = (TextView) findViewById(R.id.textoRecord);
		record.setTypeface(tf1);
		textoRecord.setTypeface(tf1);
		// In a challenge the two score labels read as mine against my friend's, and the right-hand
		// value shows the opponent's score instead of the stored best.
		if (aSuperar != null) {
			textoPuntos.setText(R.string.yo);
			textoRecord.setText(R.string.amigo);
			record.setText(aSuperar);
		} else {
			textoPuntos.setText(R.string.ptos);
			textoRecord.setText(R.string.max);
			record.setText(mGameProgress.getPuntuacion() + "");
		}
		time = (TextView) findViewById(R.id.time);
		text = (TextView) findViewById(R.id.text);
		time.setTypeface(tf1);
		plus = (TextView) findViewById(R.id.plus);
		plus.setTypeface(tfBold);
		barraProgreso = (ProgressBar) findViewById(R.id.barraProgreso);
		// Shows the starting 30 seconds while the questions are still loading.
		actualizarTiempo();
		TextView textoProgreso = (TextView) findViewById(R.id.textoProgreso);
		textoProgreso.setTypeface(tf1);
		textoProgreso.setText(R.string.cargando);
		initGame();
	}

	private void initGame() {
		// Loads all levels, takes the current level's questions and shuffles their keys in the
		// background, then builds the first question on the UI thread in onPostExecute.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					niveles = Utils.cargaPreguntas(context);
					preguntas = niveles.get(nivel).getPreguntasNivel();
					claves = preguntas.keySet().toArray(
							new Integer[preguntas.size()]);
					Utils.shuffleArray(claves);
				} catch (IndexOutOfBoundsException e) {
					Log.e("Quiz Deportes", Log.getStackTraceString(e));
					SharedPreferences prefs = getSharedPreferences(
							getPackageName() + ".config", MODE_PRIVATE);
					Editor edit = prefs.edit();
					edit.putInt("version_actual_preguntas", 0);
					edit.commit();
					Intent intent = new Intent(context, SplashActivity.class);
					startActivity(intent);
					finish();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Loading failed and doInBackground has already gone back to SplashActivity.
				if (claves == null) {
					return;
				}
				// Hides the loading panel before the first question is drawn.
				RelativeLayout contenedorProgreso = (RelativeLayout) findViewById(R.id.contenedorProgreso);
				contenedorProgreso.setVisibility(View.GONE);
				try {
					// A level with no questions gets the same recovery as a failed load: a toast,
					// the stored question version reset to 0, and a return to SplashActivity.
					if (claves.length > 0) {
						newGame(preguntas.get(claves[index]), true);
					} else {
						Toast.makeText(context, "No hay preguntas cargadas",
								Toast.LENGTH_SHORT).show();
						SharedPreferences prefs = getSharedPreferences(
								getPackageName() + ".config", MODE_PRIVATE);
						Editor edit = prefs.edit();
						edit.putInt("version_actual_preguntas", 0);
						edit.commit();
						Intent intent = new Intent(context, SplashActivity.class);
						startActivity(intent);
						finish();
					}
					// The countdown starts one second after the first question is shown, through
					// setTimer.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							setTimer();
						}
					}, 1000);
				} catch (Exception e) {
					Log.e("Quiz Deportes", Log.getStackTraceString(e));
					SharedPreferences prefs = getSharedPreferences(
							getPackageName() + ".config", MODE_PRIVATE);
					Editor edit = prefs.edit();
					edit.putInt("version_actual_preguntas", 0);
					edit.commit();
					Intent intent = new Intent(context, SplashActivity.class);
					startActivity(intent);
					finish();
				}
				super.onPostExecute(aVoid);
			}
		}.execute();
	}

	/**
	 * Each run calls timerTick and then posts itself again 100 ms later, which makes one tick
	 * every tenth of a second.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			timerTick();
			handler.postDelayed(this, 100);
		}
	};
	/**
	 * Shared fonts and dp size, loaded in onCreate and reused by every question and dialog.
	 */
	private static Typeface fa;
	private static Typeface tf1;
	private static Typeface tfBold;
	private static Typeface tfTitulo;
	private static Typeface tfLight;
	private TextView text;
	private static int dp5;

	/**
	 * Hides the image, text and grid, then picks the question layout. An empty image gives 2 (text
	 * only), an image with no text gives 1, and an image with text gives 3. The answer layout
	 * depends on the first answer: an image gives a grid, none gives text rows.
	 */
	private void newGame(Pregunta p, boolean first) {
		int tipo = 1;
		findViewById(R.id.image).setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		findViewById(R.id.grid).setVisibility(View.GONE);
		if (p.getPregunta_img().equals("")) {
			tipo = 2;
		} else if (!p.getPregunta_txt().equals("")) {
			tipo = 3;
		}
		switch (tipo) {
		case 1:
			crearPregunta1(p);
			break;
		case 2:
			crearPregunta2(p, first);
			break;
		case 3:
			crearPregunta3(p);
			break;
		default:
			break;
		}
		// Uses the first answer to decide the answer style, so every question needs at least one
		// answer.
		Respuesta r = p.getRespuestas().get(0);
		int resp = 1;
		if (r.getRespuesta_img().equals("")) {
			resp = 2;
		}
		crearRespuesta(resp, p);

	}

	private void crearPregunta1(Pregunta p) {
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setVisibility(View.VISIBLE);
		Picasso.with(context).load(p.getPregunta_img()).into(image);
	}

	/**
	 * Shows a text question in the fontawesome font, sliding in from the right. The first question
	 * gets its text at once; later questions keep the old text for 200 ms, the length of the
	 * slide, before the new text replaces it.
	 */
	private void crearPregunta2(Pregunta p, final boolean first) {
		final Typeface tfPreg = Typeface.createFromAsset(getAssets(),
				"fonts/fontawesome-webfont.ttf");
		text.setVisibility(View.VISIBLE);
		text.setAnimation(Animations.inFromRightAnimation(200));
		final String finalText = p.getPregunta_txt();
		if (first) {
			text.setText(finalText);
		}
		text.setTypeface(tfPreg);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!first) {
					text.setText(finalText);
				}
			}
		}, 200);
	}

	/**
	 * Image question with a text hint below it, drawn in tf1 rather than the icon font that
	 * crearPregunta2 uses.
	 */
	private void crearPregunta3(Pregunta p) {
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setVisibility(View.VISIBLE);
		Picasso.with(context).load(p.getPregunta_img()).into(image);
		TextView hint = (TextView) findViewById(R.id.text);
		hint.setVisibility(View.VISIBLE);
		hint.setText(p.getPregunta_txt());
		hint.setTypeface(tf1);
	}

	/**
	 * Builds the answer area: text rows when tipo is 2, otherwise an image grid through
	 * GridRespuestas. Both styles wait until contOkF answers are selected and then judge them with
	 * comprobarRespuestas.
	 */
	private void crearRespuesta(int tipo, final Pregunta p) {
		numPulsadas.set(0);
		LinearLayout contenedorRespuesta = (LinearLayout) findViewById(R.id.contenedorRespuesta);
		contenedorRespuesta.removeAllViews();
		final ArrayList<Respuesta> respuestasArray = p.getRespuestas();
		// Answers are shuffled only when there are more than two, so a two-answer question keeps
		// its stored order.
		if (respuestasArray.size() > 2) {
			Collections.shuffle(respuestasArray);
		}
		// A question is judged once as many answers are selected as are marked correct, so two
		// correct answers need two taps.
		int contOk = 0;
		for (int i = 0; i < respuestasArray.size(); i++) {
			Respuesta r = respuestasArray.get(i);
			if (r.getRespuesta_ok() == 1) {
				contOk++;
			}
		}
		final int contOkF = contOk;
		// Text answers are stacked vertically in ll1, and each row takes an equal share of the
		// height.
		if (tipo == 2) {
			LinearLayout ll1 = new LinearLayout(context);
			LinearLayout.LayoutParams lpll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ll1.setLayoutParams(lpll);
			ll1.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lpcont;
			// Four text answers take the layout's weight of 1. Two or three shrink the answer area,
			// using weights 0.5 and 0.75.
			((LinearLayout.LayoutParams) contenedorRespuesta.getLayoutParams()).weight = 1.0f;
			if (respuestasArray.size() == 2) {
				lpcont = (LinearLayout.LayoutParams) contenedorRespuesta
						.getLayoutParams();
				lpcont.weight = 0.5f;
			}
			if (respuestasArray.size() == 3) {
				lpcont = (LinearLayout.LayoutParams) contenedorRespuesta
						.getLayoutParams();
				lpcont.weight = 0.75f;
			}
			// Labels and colored circles are taken by row position i, which gives four slots.
			String[] letras = { "A", "B", "C", "D" };
			int[] circulos = { R.drawable.circle_a, R.drawable.circle_b,
					R.drawable.circle_c, R.drawable.circle_d };
			for (int i = 0; i < respuestasArray.size(); i++) {
				final int index = i;
				final Respuesta r = respuestasArray.get(index);
				String respuesta = r.getRespuesta_txt();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				final RelativeLayout rl = new RelativeLayout(context);
				rl.setVisibility(View.INVISIBLE);
				// Rows alternate grey and white, and deselecting a row puts back the color for its
				// position.
				if (i % 2 == 0) {
					rl.setBackgroundColor(Color.parseColor("#ecf0f1"));
				} else {
					rl.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				RelativeLayout.LayoutParams letralp = new RelativeLayout.LayoutParams(
						10 * dp5, 10 * dp5);
				letralp.setMargins(3 * dp5, 0, 3 * dp5, 0);
				letralp.addRule(RelativeLayout.CENTER_VERTICAL);
				TextView letra = new TextView(context);
				letra.setId(Utils.generateViewId());
				letra.setBackgroundResource(circulos[i]);
				letra.setTextColor(Color.parseColor("#ffffff"));
				letra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				letra.setTypeface(tfLight);
				letra.setText(letras[i]);
				letra.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tvlp.addRule(RelativeLayout.RIGHT_OF, letra.getId());
				tvlp.addRule(RelativeLayout.CENTER_VERTICAL);
				TextView tv = new TextView(context);
				tv.setText(respuesta);
				tv.setLayoutParams(lp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setTypeface(tfLight);
				tv.setTextColor(Color.parseColor("#444444"));
				rl.addView(letra, letralp);
				rl.addView(tv, tvlp);
				// Rows appear one after another, row i at (i+1)*100 ms, so four rows show at 100
				// to 400 ms and slide in from alternating sides.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						rl.setVisibility(View.VISIBLE);
						if (index % 2 == 0) {
							rl.setAnimation(Animations.inFromLeftAnimation(200));
						} else {
							rl.setAnimation(Animations.inFromRightAnimation(200));
						}
					}
				}, (i + 1) * 100);
				// getAndIncrement compares the count before adding one. With two correct answers,
				// the first tap passes 2 > 0 and leaves the count at 1 and the row highlighted.
				// The second tap passes 2 > 1, reaches 2 and judges the question, coloring only
				// that last row as a hit or a miss.
				rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!es_fin) {
							if (r.isPulsada() == false) {
								if (contOkF > numPulsadas.getAndIncrement()) {
									r.setPulsada(true);
									respuestasArray.set(index, r);
									if (contOkF == numPulsadas.get()) {
										if (comprobarRespuestas(respuestasArray)) {
											rl.setBackgroundColor(getResources()
													.getColor(
															R.color.bg_acierto));
											siguiente(1);
										} else {
											rl.setBackgroundColor(getResources()
													.getColor(R.color.bg_fallo));
											siguiente(0);
										}
									} else {
										rl.setBackgroundColor(getResources()
												.getColor(R.color.bg_pulsada));
									}
								}
							} else if (contOkF > numPulsadas.get()) {
								// Tapping a selected row of a question not yet judged deselects
								// it, gives back one selection and restores its stripe color.
								numPulsadas.decrementAndGet();
								r.setPulsada(false);
								respuestasArray.set(index, r);
								if (index % 2 == 0) {
									rl.setBackgroundColor(Color
											.parseColor("#ecf0f1"));
								} else {
									rl.setBackgroundColor(Color
											.parseColor("#ffffff"));
								}
							}
						}
					}
				});
				ll1.addView(rl, lp);
			}
			// Timing for the speed check starts when the last row has finished sliding in: 4
			// answers give 4*100 + 200 = 600 ms.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					tiempo_ultima_tirada = System.currentTimeMillis();
				}
			}, respuestasArray.size() * 100 + 200);
			contenedorRespuesta.addView(ll1);
		} else {
			// Image answers get a larger share of the screen, weight 2, and are shown in the
			// layout's grid.
			LinearLayout.LayoutParams lpcont = (LinearLayout.LayoutParams) contenedorRespuesta
					.getLayoutParams();
			lpcont.weight = 2.0f;
			final GridView grid = (GridView) findViewById(R.id.grid);
			grid.setVisibility(View.VISIBLE);
			final GridRespuestas adapter = new GridRespuestas(context,
					R.layout.itemgrid_respuesta, respuestasArray);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Respuesta r = respuestasArray.get(position);
					if (!es_fin) {
						if (r.isPulsada() == false) {
							// This handler checks the count first and then adds one with
							// addAndGet, so it gets the same outcome as the row handler's
							// getAndIncrement.
							if (contOkF > numPulsadas.get()) {
								respuestasArray.get(position).setPulsada(true);
								adapter.notifyDataSetChanged();
								if (contOkF == numPulsadas.addAndGet(1)) {
									if (comprobarRespuestas(respuestasArray)) {
										view.setBackgroundColor(getResources()
												.getColor(R.color.bg_acierto));
										siguiente(1);
									} else {
										view.setBackgroundColor(getResources()
												.getColor(R.color.bg_fallo));
										siguiente(0);
									}
								} else {
									view.setBackgroundColor(getResources()
											.getColor(R.color.bg_pulsada));
								}
							}
						} else if (contOkF > numPulsadas.get()) {
							// Deselecting a grid item of a question not yet judged resets it to
							// white, whatever its position.
							numPulsadas.decrementAndGet();
							respuestasArray.get(position).setPulsada(false);
							view.setBackgroundColor(Color.parseColor("#ffffff"));
						}
					}
				}
			});
		}
	}

	/**
	 * Returns false as soon as a selected answer is wrong. Because exactly contOkF answers are
	 * selected, no wrong pick means every correct one was chosen: with correct {A, C}, picking {A,
	 * B} fails on B.
	 */
	private boolean comprobarRespuestas(ArrayList<Respuesta> respuestas) {
		for (int i = 0; i < respuestas.size(); i++) {
			Respuesta r = respuestas.get(i);
			if (r.isPulsada() && r.getRespuesta_ok() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * ok is 1 for a correct question and 0 for a wrong one. This records the answer time, scores
	 * or counts the miss, saves progress, and then goes up a level or to the next question.
	 */
	private void siguiente(int ok) {
		index++;
		tiradas++;
		long temp = System.currentTimeMillis();
		// The first answer goes to slot 1 and the fifth to slot 0, so all five slots are filled
		// when tiradas reaches 5.
		tiempos[tiradas % 5] = temp - tiempo_ultima_tirada;
		tiempo_ultima_tirada = temp;
		// Ends the game when the last five answers average under half a second
		if (tiradas >= 5) {
			long suma = 0;
			for (int i = 0; i < tiempos.length; i++) {
				suma += tiempos[i];
			}
			// Integer average: durations 400, 450, 500, 300 and 600 sum to 2250, and 2250 / 5 =
			// 450, which is below 500 and ends the game with a warning message.
			if ((suma / 5) < 500) {
				finNivel(true, "¿No vas un poco rápido?");
				return;
			}
		}
		if (ok == 1) {
			aciertos_nivel++;
			aciertos++;
			int puntosNivel;
			// When the list has no entry for this level, the previous entry is used; with 10
			// values, nivel 10 scores arrayPuntos.get(9).
			try {
				puntosNivel = arrayPuntos.get(nivel);
			} catch (IndexOutOfBoundsException e) {
				puntosNivel = arrayPuntos.get(nivel - 1);
			}
			puntosTotal += puntosNivel;
			tvPuntos.setText(puntosTotal + "");
			mGameProgress.setAciertos(mGameProgress.getAciertos() + 1);
			mGameProgress.guardarPuntuacion(puntosTotal);
		} else {
			// Wrong answers vibrate only with more than 3 s left, apart from the countdown buzzes
			// that timerTick gives at the last seconds.
			if (tiempo > 3000) {
				vib.vibrate(100);
			}
			fallos++;
			mGameProgress.setFallos(mGameProgress.getFallos() + 1);
		}
		// Progress is saved after every answer; a failure to serialize or commit is ignored.
		try {
			gameEdit.putString("progreso",
					ObjectSerializer.serialize(mGameProgress));
			gameEdit.commit();
		} catch (Exception e) {
		}
		// Level up every preguntas_sube_nivel correct answers in the level (10 by default); the
		// modulo throws ArithmeticException if that value is 0. When a further level exists, the
		// timer stops and finNivel shows the level dialog. On the last level the bonus time is
		// added in place and play goes on with the counter reset.
		if (aciertos_nivel % preguntas_sube_nivel == 0 && aciertos_nivel > 0) {
			if (niveles.size() > nivel + 1) {
				cancelarTemporizador();
				tiempo += (segundos_ganados_nivel * 1000);
				actualizarTiempo();
				finNivel(false, "");
			} else {
				tiempo += (segundos_ganados_nivel * 1000);
				actualizarTiempo();
				animateTime();
				aciertos_nivel = 0;
				siguientePregunta();
			}
		} else {
			siguientePregunta();
		}
	}

	/**
	 * Slides the current text out, and after 200 ms draws the next question. When the level's keys
	 * run out, it moves to the next level or ends the game on the last one.
	 */
	private void siguientePregunta() {
		text.setAnimation(Animations.outToLeftAnimation(200));
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (index < claves.length) {
					newGame(preguntas.get(claves[index]), false);
				} else {
					// Resetting tiradas restarts the five-answer speed check for the next level.
					tiradas = 0;
					if ((niveles.size() > nivel + 1)) {
						cancelarTemporizador();
						finNivel(false, "");
					} else {
						finNivel(true, "");
					}
				}
			}
		}, 200);
	}

	/**
	 * finJuego true ends the game: it stops the timer, blocks taps, counts the game, saves, may
	 * show the interstitial and sends four analytics events. false advances nivel and loads and
	 * shuffles that level's keys, then both cases build the shared results dialog.
	 */
	private void finNivel(boolean finJuego, String mensaje) {
		if (finJuego) {
			cancelarTemporizador();
			es_fin = true;
			mGameProgress.setNum_partidas(mGameProgress.getNum_partidas() + 1);
			try {
				gameEdit.putString("progreso",
						ObjectSerializer.serialize(mGameProgress));
				gameEdit.commit();
			} catch (Exception e) {
			}
			displayInterstitial();
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder.createEvent("niveles",
					"nivel_alcanzado", "nivel_" + (nivel + 1), null).build());
			easyTracker.send(MapBuilder.createEvent("niveles", "aciertos",
					aciertos + "_aciertos", null).build());
			easyTracker.send(MapBuilder.createEvent("niveles", "fallos", fallos
					+ "_fallos", null).build());
			easyTracker.send(MapBuilder.createEvent("niveles",
					"preguntas_respondidas", ((aciertos + fallos) + "_preguntas"), null)
					.build());
		} else {
			// esta_pausado keeps onPause and back from setting es_fin while the level dialog is
			// up, so play can continue afterwards.
			esta_pausado = true;
			nivel++;
			index = 0;
			aciertos_nivel = 0;
			preguntas = niveles.get(nivel).getPreguntasNivel();
			claves = preguntas.keySet().toArray(new Integer[preguntas.size()]);
			Utils.shuffleArray(claves);
		}
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_pause);
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = d.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		if (!finJuego) {
			TextView tvMensaje = (TextView) d.findViewById(R.id.mensaje);
			tvMensaje.setTypeface(tfTitulo);
			if (!mensaje.equals("")) {
				tvMensaje.setText(mensaje.toUpperCase(Locale.US));
			} else {
				tvMensaje.setText(getString(R.string.felicidades)
						.toUpperCase(Locale.US));
				AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
				animation1.setDuration(500);
				animation1.setStartOffset(250);
				animation1.setRepeatCount(Animation.INFINITE);
				tvMensaje.startAnimation(animation1);
				TextView descripcion = (TextView) d
						.findViewById(R.id.descripcion);
				// nivel was already advanced above, so nivel - 1 names the level just finished:
				// after the first level, nivel is 1 and the name at index 0 is shown.
				descripcion.setText(array_nombres_niveles.get(nivel - 1));
				descripcion.setTypeface(tfLight);
			}
		} else {
			TextView tvMensaje = (TextView) d.findViewById(R.id.mensaje);
			TextView descripcion = (TextView) d.findViewById(R.id.descripcion);
			tvMensaje.setTypeface(tfTitulo);
			tvMensaje.setTextColor(getResources().getColor(
					R.color.texto_terminado));
			boolean error = false;
			String msg = "";
			// Integer.parseInt throws NumberFormatException for a null or non-numeric aSuperar,
			// which sets error and falls back to the normal end texts. estado 1 means the opponent
			// scored more, 2 the player did, 3 a tie.
			try {
				int suya = Integer.parseInt(aSuperar);
				int estado;
				if (suya > puntosTotal) {
					msg = getString(R.string.gana_el);
					estado = 1;
				} else if (suya < puntosTotal) {
					msg = getString(R.string.gano_yo);
					estado = 2;
				} else {
					msg = getString(R.string.empate);
					estado = 3;
				}
				if (rId != null) {
					int puntos1 = 0;
					int puntos2 = puntosTotal;
					try {
						puntos1 = Integer.parseInt(aSuperar);
					} catch (Exception e) {
					}
					new SendNotif(rId, estado, puntos1, puntos2).execute();
				}
			} catch (Exception e) {
				error = true;
			}
			// Message order: the challenge result when reto is set and the score parsed, then an
			// explicit message such as the speed warning, and otherwise the end texts for the
			// level reached.
			if (!error && reto) {
				tvMensaje.setText(msg.toUpperCase(Locale.US));
				descripcion.setVisibility(View.GONE);
			} else if (!mensaje.equals("")) {
				tvMensaje.setText(mensaje.toUpperCase(Locale.US));
				descripcion.setVisibility(View.GONE);
			} else {
				tvMensaje.setText(array_textos_fin.get(nivel));
				descripcion.setText(array_descripciones_fin.get(nivel));
				descripcion.setTypeface(tfLight);
			}
		}
		CircularProgressBar pAciertos = (CircularProgressBar) d
				.findViewById(R.id.progresoAciertos);
		CircularProgressBar pFallos = (CircularProgressBar) d
				.findViewById(R.id.progresoFallos);
		pAciertos.setTf(tf1);
		pFallos.setTf(tf1);
		pAciertos.setTitle(aciertos + "");
		pAciertos.setSubTitle(getString(R.string.aciertos));
		pFallos.setTitle(fallos + "");
		pFallos.setSubTitle(getString(R.string.fallos));
		// For example 7 hits and 3 misses give 70 and 30. With no answers, 0f / 0 is NaN and casts
		// to 0.
		int total = aciertos + fallos;
		int aciertosP = (int) (((float) aciertos / total) * 100);
		int fallosP = (int) (((float) fallos / total) * 100);
		pFallos.animateProgressTo(0, fallosP, null);
		pAciertos.animateProgressTo(0, aciertosP, null);
		// Level progress in the dialog: nivel 3 of 10 configured point values gives weightSi 30.
		// The hits frame grows from 0 to 30 through ExpandAnimation, while the misses frame takes
		// 70.
		int totalNiveles = arrayPuntos.size();
		int weightSi = (int) (((float) nivel / totalNiveles) * 100);
		int weightNo = 100 - weightSi;
		LinearLayout.LayoutParams fallosParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, weightNo);
		FrameLayout frameFallos = (FrameLayout) d.findViewById(R.id.fallos);
		frameFallos.setLayoutParams(fallosParams);
		LinearLayout.LayoutParams aciertosParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
		FrameLayout frameAciertos = (FrameLayout) d.findViewById(R.id.aciertos);
		frameAciertos.setLayoutParams(aciertosParams);
		Animation a = new ExpandAnimation(0, weightSi, frameAciertos);
		a.setDuration(1000);
		frameAciertos.startAnimation(a);
		TextView puntos = (TextView) d.findViewById(R.id.puntos);
		TextView textoPuntos = (TextView) d.findViewById(R.id.textoPuntos);
		puntos.setTypeface(tfBold);
		textoPuntos.setTypeface(tf1);
		textoPuntos.setText(getString(R.string.ptos));
		puntos.setText(puntosTotal + "");
		RelativeLayout estadisticas = (RelativeLayout) d
				.findViewById(R.id.estadisticas);
		LinearLayout opciones = (LinearLayout) d.findViewById(R.id.opciones);
		// The level dialog hides the end options and shows the seconds gained; the end dialog
		// hides those stats and shows the menu and restart icons.
		if (!finJuego) {
			opciones.setVisibility(View.GONE);
			TextView textoSegundos = (TextView) d.findViewById(R.id.textoSegundos);
			TextView segundosGanados = (TextView) d.findViewById(R.id.segundosGanados);
			textoSegundos.setTypeface(tf1);
			segundosGanados.setTypeface(tf1);
			textoSegundos.setText(R.string.segundos);
			segundosGanados.setText("+" + segundos_ganados_nivel);
		} else {
			estadisticas.setVisibility(View.GONE);
			TextView inicio = (TextView) d.findViewById(R.id.inicio);
			TextView reiniciar = (TextView) d.findViewById(R.id.reiniciar);
			inicio.setTypeface(fa);
			reiniciar.setTypeface(fa);
			inicio.setText(R.string.fa_menu);
			reiniciar.setText(R.string.fa_reiniciar);
		}
		RelativeLayout botonSeguir = (RelativeLayout) d.findViewById(R.id.botonSeguir);
		TextView flecha = (TextView) d.findViewById(R.id.flecha);
		TextView seguir = (TextView) d.findViewById(R.id.seguir);
		TextView quedan = (TextView) d.findViewById(R.id.quedan);
		flecha.setTypeface(fa);
		seguir.setTypeface(tfTitulo);
		quedan.setTypeface(tf1);
		flecha.setText(R.string.fa_flecha_derecha);
		if (!finJuego) {
			seguir.setText(getString(R.string.seguir)
					.toUpperCase(Locale.US));
			quedan.setText(String.format(getString(R.string.quedan), (tiempo/1000)+""));
			// Continue clears cancelado before setTimer runs, because setTimer posts nothing while
			// cancelado is set. siguientePregunta then shows question 0 of the new level, and the
			// clock restarts a second later.
			botonSeguir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelado = false;
					esta_pausado = false;
					d.dismiss();
					siguientePregunta();
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							setTimer();
						}
					}, 1000);
				}
			});
		} else {
			quedan.setVisibility(View.GONE);
			seguir.setText((getString(R.string.reta_amigo).toUpperCase(Locale.US)));
			TextView inicio = (TextView) d.findViewById(R.id.inicio);
			inicio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					d.dismiss();
					onBackPressed();
				}
			});
			TextView reiniciar = (TextView) d.findViewById(R.id.reiniciar);
			// Restart stops the timer and opens a new GameActivity, so onCreate reloads everything
			// and scores start again from zero.
			reiniciar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelarTemporizador();
					d.dismiss();
					Intent intent = new Intent(context, GameActivity.class);
					startActivity(intent);
					finish();
				}
			});
			// Sharing Base64-encodes the score and the registration id, URL-encodes both and hands
			// them to ShortURL; any exception is silently dropped.
			botonSeguir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String ptos = puntosTotal + "";
						ptos = URLEncoder.encode(new String(Base64.encode(
								ptos.getBytes("UTF-8"), Base64.DEFAULT)),
								"UTF-8");
						String rId = URLEncoder.encode(new String(Base64.encode(
								regid.getBytes("UTF-8"), Base64.DEFAULT)),
								"UTF-8");
						new ShortURL(activity, ptos, rId).execute();
					} catch (Exception e) {
					}
				}
			});
		}
		d.show();
	}

	/**
	 * Sets the flag that makes timerTick and setTimer do nothing and removes any tick waiting on
	 * the handler.
	 */
	private void cancelarTemporizador() {
		cancelado = true;
		handler.removeCallbacks(runnable);
	}

	/**
	 * Pops a "+N seconds" badge on plus with the scale_up animation, and clears it 500 ms after
	 * the animation ends.
	 */
	private void animateTime() {
		try {
			Animation a = AnimationUtils.loadAnimation(this, R.anim.scale_up);
			a.reset();
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					plus.setBackgroundResource(R.drawable.circle_white_green_stroke);
					plus.setText("+" + segundos_ganados_nivel);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							plus.setBackgroundResource(0);
							plus.setText("");
						}
					}, 500);
				}
			});
			plus.clearAnimation();
			plus.startAnimation(a);
		} catch (Exception e) {
			Log.e("Quiz Deportes", Log.getStackTraceString(e));
		}
	}

	/**
	 * For example tiempo 12500 shows " 12"" and sets the bar to 125.
	 */
	private void actualizarTiempo() {
		time.setText(" " + (tiempo / 1000) + "\"");
		barraProgreso.setProgress(tiempo / 100);
	}

	/**
	 * Each tick takes 100 ms away. Since tiempo starts at 30000 and bonuses are whole seconds, it
	 * stays a multiple of 100 and reaches exactly 0, which ends the game. The buzz fires at 3000,
	 * 2000, 1000 and 0.
	 */
	private void timerTick() {
		if (!cancelado) {
			tiempo -= 100;
			if (tiempo <= 3000 && tiempo % 1000 == 0) {
				vib.vibrate(50);
			}
			actualizarTiempo();
			if (tiempo == 0) {
				finNivel(true, "");
			}
		} else {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Posts the first tick 100 ms later unless the timer has been cancelled.
	 */
	private void setTimer() {
		if (!cancelado) {
			handler.postDelayed(runnable, 100);
		}
	}

	/**
	 * Leaving mid-question stops the clock and blocks further taps; during the level dialog es_fin
	 * stays false, so its continue button can resume play.
	 */
	@Override
	protected void onPause() {
		if (!esta_pausado) {
			es_fin = true;
		}
		cancelarTemporizador();
		super.onPause();
	}

	/**
	 * Only calls the superclass; the clock restarts solely through setTimer from initGame or the
	 * level dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * onStart and onStop pair the EasyTracker activity start and stop calls for screen tracking.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/**
	 * Stops the timer and returns to MainActivity, finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		if (!esta_pausado) {
			es_fin = true;
		}
		cancelarTemporizador();
		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the ad only if onCreate created one for this game and it has finished loading;
	 * otherwise nothing happens.
	 */
	private void displayInterstitial() {
		if (interstitial != null) {
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
		}
	}
	
	/**
	 * Reads the stored id from the ".regid" preferences. It returns "" when none is stored, or
	 * when the stored appVersion differs from the current versionCode; an absent version defaults
	 * to Integer.MIN_VALUE and so counts as different.
	 */
	private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("Quiz Deportes", "Registration not found.");
            registrationId = "";
        } else {
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i("Quiz Deportes", "App version changed.");
                registrationId = "";
            }
        }
        return registrationId;
    }
    
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(context.getPackageName() + ".regid", MODE_PRIVATE);
    }
    
    /**
     * Returns this package's versionCode, and wraps a NameNotFoundException in a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
