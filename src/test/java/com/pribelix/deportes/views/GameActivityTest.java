/*
 * Robolectric tests of a game. Each test stores its own questions through Utils.loadFromJson, or
 * in the full game gets them from the stub server through the launcher. It then opens
 * GameActivity, answers through responde, and reads results from the current dialog, the saved
 * MyGameProgress and the main menu. The ".config" preferences steer the game, for example how many
 * questions make a level and how often the ad appears.
 */
package com.pribelix.deportes.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribelix.deportes.Espera;
import com.pribelix.deportes.R;
import com.pribelix.deportes.helpers.ObjectSerializer;
import com.pribelix.deportes.helpers.Utils;
import com.pribelix.deportes.model.MyGameProgress;
import com.pribelix.deportes.model.Nivel;
import com.pribelix.deportes.model.Pregunta;
import com.pribelix.deportes.model.Respuesta;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private final Context context = Espera.contexto();
	/**
	 * Milliseconds that responde sleeps before each answer; the too-fast test sets it to 0 to
	 * trigger that check.
	 */
	private int pausa = 600;

	@Before
	public void servidor() throws Exception {
		Espera.servidor();
		// loadFromJson starts image downloads through this ImageLoader singleton, which must be
		// initialised first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/** Stores questions given as "id|level|text|image|answer=ok|..." */
	private void guarda(String... preguntas) throws Exception {
		// Example: "10|1|¿Qué dos?||X=1|Y=1|Z=0" becomes question 10 on level 1 with no image and
		// text answers X and Y right and Z wrong. An answer ending in .png goes to respuesta_img
		// with empty text instead.
		StringBuilder json = new StringBuilder("{\"preguntas\":[");
		for (String p : preguntas) {
			String[] c = p.split("\\|");
			json.append("{\"id_pregunta\":").append(c[0]).append(",\"nivel\":").append(c[1])
					.append(",\"pregunta_txt\":\"").append(c[2]).append("\",\"pregunta_img\":\"").append(c[3])
					.append("\",\"tema\":\"t\",\"version_preguntas\":1,\"respuestas\":[");
			for (int i = 4; i < c.length; i++) {
				String[] r = c[i].split("=");
				boolean img = r[0].endsWith(".png");
				json.append(i > 4 ? "," : "").append("{\"respuesta_txt\":\"").append(img ? "" : r[0])
						.append("\",\"respuesta_img\":\"").append(img ? r[0] : "").append("\",\"respuesta_ok\":").append(r[1]).append("}");
			}
			json.append("]},");
		}
		// Each question ends with a comma; this drops the last one before the array is closed.
		json.setLength(json.length() - 1);
		// The base URL is prefixed to every non-empty image name, so image answers are later seen
		// with this prefix.
		Utils.loadFromJson(context, new JSONObject(json + "]}"), ImageLoader.getInstance(), "https://www.questions.example/api/img/");
	}

	private SharedPreferences config() {
		return context.getSharedPreferences(context.getPackageName() + ".config", 0);
	}

	private MyGameProgress progreso() throws Exception {
		// null when no progress has been saved.
		return (MyGameProgress) ObjectSerializer.deserialize(
				context.getSharedPreferences(context.getPackageName() + ".game", 0).getString("progreso", ""));
	}

	private static GameActivity juego() {
		return Espera.cargada(Robolectric.buildActivity(GameActivity.class).setup().get());
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ViewGroup filas(GameActivity g) {
		// The first child of the answer container holds one row per text answer; in each row,
		// child 1 is the answer's TextView.
		return (ViewGroup) ((ViewGroup) g.findViewById(R.id.contenedorRespuesta)).getChildAt(0);
	}

	private static String texto(Dialog d, int id) {
		return texto(d.getWindow().getDecorView(), id);
	}

	/** The text row with this answer. */
	private static View fila(GameActivity g, String respuesta) {
		for (int i = 0; i < filas(g).getChildCount(); i++) {
			ViewGroup fila = (ViewGroup) filas(g).getChildAt(i);
			if (((TextView) fila.getChildAt(1)).getText().toString().equals(respuesta)) {
				return fila;
			}
		}
		throw new AssertionError("no answer " + respuesta);
	}

	/** Answers the question shown, right or wrong, as a person would: not too fast. */
	private void responde(GameActivity g, boolean bien) throws Exception {
		Thread.sleep(pausa);
		// Keyed by text plus image: a text answer has an empty image and an image answer has empty
		// text, so the key is whichever is set and matches what the screen shows.
		Map<String, Integer> ok = new HashMap<String, Integer>();
		for (Nivel n : Utils.cargaPreguntas(context)) {
			for (Pregunta p : n.getPreguntasNivel().values()) {
				for (Respuesta r : p.getRespuestas()) {
					ok.put(r.getRespuesta_txt() + r.getRespuesta_img(), r.getRespuesta_ok());
				}
			}
		}
		GridView grid = (GridView) g.findViewById(R.id.grid);
		boolean enRejilla = grid.getVisibility() == View.VISIBLE;
		int n = enRejilla ? grid.getAdapter().getCount() : filas(g).getChildCount();
		int correctas = 0;
		String[] respuestas = new String[n];
		for (int i = 0; i < n; i++) {
			respuestas[i] = enRejilla ? ((Respuesta) grid.getAdapter().getItem(i)).getRespuesta_img()
					: ((TextView) ((ViewGroup) filas(g).getChildAt(i)).getChildAt(1)).getText().toString();
			// Summing respuesta_ok counts the right answers when each answer is 0 or 1.
			correctas += ok.get(respuestas[i]);
		}
		// A wrong try taps a wrong answer first; each question is judged after as many taps as it has right answers.
		int toques = 0;
		// Example with X=1, Y=1, Z=0 and bien false: pass 0 taps Z, pass 1 taps X, and toques
		// reaches correctas (2) before Y, so the question is judged with one wrong pick. With bien
		// true, pass 0 is skipped and only X and Y are tapped.
		for (int pasada = bien ? 1 : 0; pasada < 2 && toques < correctas; pasada++) {
			for (int i = 0; i < n && toques < correctas; i++) {
				if (ok.get(respuestas[i]) == pasada && (pasada == 1 || toques == 0)) {
					toques++;
					if (enRejilla) {
						// A grid item click needs a view, so one is built from the adapter for
						// position i.
						grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
					} else {
						filas(g).getChildAt(i).performClick();
					}
				}
			}
		}
		// Gives the game a second to judge the answer and move on.
		Espera.pasan(1000);
	}

	private static Dialog dialogo() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts, so a dismissed one reads as no dialog.
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void unaPartidaEntera() throws Exception {
		// The full game runs on the server's questions. The loop answers every question right,
		// counts each level-up dialog (one whose options are hidden) and continues from it, and
		// stops at the first dialog with options, which ends the game.
		MainActivity menu = Espera.arranca();
		menu.findViewById(R.id.eventoJugar).performClick();
		GameActivity g = Espera.cargada(Espera.siguiente(menu, GameActivity.class));
		int niveles = 0;
		while (true) {
			Dialog d = dialogo();
			if (d == null) {
				responde(g, true);
			} else if (d.findViewById(R.id.opciones).getVisibility() == View.GONE) {
				niveles++;
				assertEquals("+10", texto(d, R.id.segundosGanados));
				d.findViewById(R.id.botonSeguir).performClick();
				Espera.pasan(1500);
			} else {
				break;
			}
		}
		Dialog fin = dialogo();
		assertEquals(2, niveles);
		assertEquals("120", texto(fin, R.id.puntos));
		assertEquals("¡Eres una leyenda!", texto(fin, R.id.mensaje));
		// The fourth-last tracker hit carries the label of the last level reached.
		assertEquals("nivel_3", EasyTracker.getInstance(context).sent.get(EasyTracker.getInstance(context).sent.size() - 4).get("&el"));
		MyGameProgress p = progreso();
		assertEquals(1, p.getNum_partidas());
		assertEquals(120, p.getPuntuacion());

		// Going back to the start shows the new totals on the menu.
		fin.findViewById(R.id.inicio).performClick();
		MainActivity despues = Espera.siguiente(g, MainActivity.class);
		assertEquals("100% de aciertos", texto(despues.getWindow().getDecorView(), R.id.descripcion));
		assertEquals("120", texto(despues.getWindow().getDecorView(), R.id.record2));
	}

	private static int color(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static int segundos(GameActivity g) {
		// Keeps only the digits of the timer text.
		return Integer.parseInt(texto(g.getWindow().getDecorView(), R.id.time).replaceAll("\\D", ""));
	}

	private static void sigue() {
		dialogo().findViewById(R.id.botonSeguir).performClick();
		// After continuing, the clock moves 1.5 s, as after each level-up in the full game.
		Espera.pasan(1500);
	}

	@Test
	public void variasCorrectasPidenTantosToquesYUnToqueSeDeshace() throws Exception {
		// Question 10 has two right answers; question 11 is on level 2.
		guarda("10|1|¿Qué dos?||X=1|Y=1|Z=0", "11|2|¿Cuál?||W=0|V=1");
		GameActivity g = juego();
		View x = fila(g, "X");
		// Each tap toggles the selection (mark, unmark, mark again), checked through the
		// background colour.
		x.performClick();
		assertEquals(context.getResources().getColor(R.color.bg_pulsada), color(x));
		x.performClick();
		assertTrue(color(x) != context.getResources().getColor(R.color.bg_pulsada));
		x.performClick();
		// Only one of the two right answers is selected, so nothing is judged yet.
		assertEquals("0", texto(g.getWindow().getDecorView(), R.id.puntos));
		fila(g, "Y").performClick();
		// Selecting Y completes the two right answers and scores one point.
		assertEquals("1", texto(g.getWindow().getDecorView(), R.id.puntos));
		Espera.pasan(1000);
		sigue();
		// After a wrong answer on question 11, the dialog shown keeps the one point, and the
		// progress records one hit and one miss.
		responde(g, false);
		assertEquals("1", texto(dialogo(), R.id.puntos));
		MyGameProgress p = progreso();
		assertEquals(1, p.getAciertos());
		assertEquals(1, p.getFallos());
	}

	@Test
	public void cadaTipoMuestraSoloLoSuyoYSubirDeNivelDaSegundos() throws Exception {
		// Question 20 has only an image and image answers, 21 has only text, and 22 has text, an
		// image and text answers. One question per level makes each right answer a level-up.
		guarda("20|1||raqueta.png|balon.png=0|red.png=1|canasta.png=0|casco.png=0", "21|2|Solo texto||A=1|B=0", "22|3|Con foto|casco.png|C=1|D=0");
		config().edit().putInt("preguntas_sube_nivel", 1).commit();
		GameActivity g = juego();
		assertEquals(View.VISIBLE, g.findViewById(R.id.grid).getVisibility());
		// Four image answers make four grid cells; with empty question text, the text view is
		// hidden.
		assertEquals(4, ((GridView) g.findViewById(R.id.grid)).getChildCount());
		assertEquals(View.VISIBLE, g.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.text).getVisibility());
		int antes = segundos(g);
		responde(g, true);
		assertEquals("+10", texto(dialogo(), R.id.segundosGanados));
		assertEquals("Nivel 1", texto(dialogo(), R.id.descripcion));
		// The seconds named in the dialog equal the timer, which has grown by the level-up bonus.
		assertEquals("Quedan " + segundos(g) + " segundos", texto(dialogo(), R.id.quedan));
		assertTrue(segundos(g) > antes);

		sigue();
		assertEquals("Solo texto", texto(g.getWindow().getDecorView(), R.id.text));
		assertEquals(View.GONE, g.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.grid).getVisibility());
		// Text answers use rows instead of the grid, one row per answer.
		assertEquals(2, filas(g).getChildCount());
		responde(g, true);
		sigue();
		assertEquals(View.VISIBLE, g.findViewById(R.id.image).getVisibility());
		assertEquals("Con foto", texto(g.getWindow().getDecorView(), R.id.text));
	}

	@Test
	public void responderDemasiadoRapidoTerminaLaPartida() throws Exception {
		guarda("1|1|a||A=1|B=0", "2|1|b||C=1|D=0", "3|1|c||E=1|F=0", "4|1|d||G=1|H=0", "5|1|e||I=1|J=0", "6|1|f||K=1|L=0");
		pausa = 0;
		GameActivity g = juego();
		for (int i = 0; i < 5; i++) {
			responde(g, true);
		}
		// With no pause between them, five answers in a row end the game with this message.
		assertEquals("¿NO VAS UN POCO RÁPIDO?", texto(dialogo(), R.id.mensaje));

		g.onBackPressed();
		// Pressing back from that state returns to the main menu.
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinTiempoTerminaYCadaDosPartidasSaleElAnuncio() throws Exception {
		guarda("30|1|¿?||A=1|B=0");
		// One ad every second game: the end of the first game leaves the count alone, and the end
		// of the second raises it by one.
		config().edit().putInt("intervalo_publi", 2).commit();
		int antes = InterstitialAd.shown;
		GameActivity g = juego();
		// With the question left unanswered, 35 seconds of clock let the timer run out.
		Espera.pasan(35000);
		assertEquals("Fin del juego", texto(dialogo(), R.id.mensaje));
		assertEquals(antes, InterstitialAd.shown);
		dialogo().findViewById(R.id.reiniciar).performClick();
		Espera.cargada(Espera.siguiente(g, GameActivity.class));
		Espera.pasan(35000);
		assertEquals(antes + 1, InterstitialAd.shown);
		// Both games are counted in the saved progress.
		assertEquals(2, progreso().getNum_partidas());
	}

	@Test
	public void sinPreguntasVuelveAlArranque() {
		// Without stored questions, the game leaves for the splash screen and resets the stored
		// question version to 0.
		GameActivity g = Robolectric.buildActivity(GameActivity.class).setup().get();
		Espera.hasta(() -> shadowOf(g).peekNextStartedActivity() != null);
		assertEquals(SplashActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, config().getInt("version_actual_preguntas", -1));
	}
}
