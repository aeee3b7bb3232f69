/*
 * Robolectric tests of the main menu. The totals it shows come from the MyGameProgress saved under
 * "progreso" in the ".game" preferences, and sign-in state and the autoLogin flag follow the Play
 * Games callbacks. Sharing, the ranking and the ad are checked through started intents, the stub
 * server and the ad counter.
 */
package com.pribelix.deportes.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pribelix.deportes.Espera;
import com.pribelix.deportes.R;
import com.pribelix.deportes.helpers.ObjectSerializer;
import com.pribelix.deportes.model.MyGameProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = Espera.contexto();

	@Before
	public void servidor() throws Exception {
		Espera.servidor();
	}

	@After
	public void sinJugador() {
		// Clears the signed-in person so the next test starts signed out.
		Plus.PeopleApi.setCurrentPerson(null);
	}

	private SharedPreferences prefs(String nombre) {
		return context.getSharedPreferences(context.getPackageName() + nombre, 0);
	}

	private MainActivity menuCon(int aciertos, int fallos, int record) throws Exception {
		MyGameProgress p = new MyGameProgress();
		p.setAciertos(aciertos);
		p.setFallos(fallos);
		// There is no setter for the record; starting from 0, any positive score beats it, so this
		// sets it.
		p.guardarPuntuacion(record);
		prefs(".game").edit().putString("progreso", ObjectSerializer.serialize(p)).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String texto(MainActivity m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	public void elMenuMuestraElProgresoYJugarAbreLaPartida() throws Exception {
		MainActivity m = menuCon(7, 3, 12);
		// 7 hits out of 10 answers gives 70%.
		assertEquals("70% de aciertos", texto(m, R.id.descripcion));
		assertEquals("12", texto(m, R.id.record2));
		m.findViewById(R.id.eventoJugar).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinProgresoMuestraCero() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved progress, both views show zero.
		assertEquals("0% de aciertos", texto(m, R.id.descripcion));
		assertEquals("0", texto(m, R.id.record2));
	}

	@Test
	public void alEntrarMuestraElJugadorYSubeElRecord() throws Exception {
		Games.Leaderboards.scores.clear();
		// With a person returned by the People API, the menu signs in on start.
		Plus.PeopleApi.setCurrentPerson(new Person("Ana", "https://www.questions.example/api/img/balon.png?sz=50"));
		MainActivity m = menuCon(1, 0, 12);
		Espera.pasan(100);
		assertEquals("Ana", texto(m, R.id.nombre));
		// The record is submitted under the leaderboard id from R.string.scoreboard.
		assertEquals(12L, (long) Games.Leaderboards.scores.get(context.getString(R.string.scoreboard)));
		assertTrue(prefs(".game").getBoolean("autoLogin", false));

		// This request code and result code sign the player out, and the name falls back to the
		// anonymous label.
		m.onActivityResult(1005, 10001, null);
		assertEquals("Anónimo", texto(m, R.id.nombre));
	}

	@Test
	public void siFallaElAccesoNoVuelveAEntrarSolo() throws Exception {
		MainActivity m = menuCon(0, 0, 0);
		// A failed connection turns autoLogin off, and a cancelled result from the sign-in request
		// leaves it off.
		m.onConnectionFailed(new ConnectionResult(4));
		assertFalse(prefs(".game").getBoolean("autoLogin", true));
		m.onActivityResult(9001, 0, null);
		assertFalse(prefs(".game").getBoolean("autoLogin", true));
	}

	@Test
	public void rankingAbreLaClasificacionSoloConectado() throws Exception {
		MainActivity m = menuCon(0, 0, 0);
		// After onStop, a ranking tap starts nothing; once the clock moves on, the same tap opens
		// the leaderboard with the scoreboard id.
		m.onStop();
		m.findViewById(R.id.eventoRanking).performClick();
		assertEquals(null, shadowOf(m).getNextStartedActivityForResult());
		Espera.pasan(100);
		m.findViewById(R.id.eventoRanking).performClick();
		Intent i = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(context.getString(R.string.scoreboard), i.getStringExtra("leaderboardId"));
	}

	@Test
	public void retarCompartePuntuacionYEnlaceQueLlevaAlReto() throws Exception {
		MainActivity m = menuCon(1, 0, 12);
		m.findViewById(R.id.eventoCompartir).performClick();
		Espera.hasta(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(m).getNextStartedActivity();
		// The chooser wraps the share intent, whose text starts with the record.
		String texto = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(texto, texto.startsWith("¡He hecho 12 puntos en Quiz Deportes!"));
		String enlace = texto.substring(texto.indexOf("http://www.trivia-games.example/reto/"));
		HttpURLConnection c = (HttpURLConnection) new URL(enlace).openConnection();
		// The redirect is read but not followed, so its Location can be checked: its p parameter
		// decodes from Base64 to the record.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		Uri app = Uri.parse(c.getHeaderField("Location"));
		assertEquals("12", new String(Base64.decode(app.getQueryParameter("p"), 0)));
	}

	@Test
	public void elAnuncioSaleUnaVezPorPeriodo() throws Exception {
		// A 600000 ms period is ten minutes; within it, a second menu shows no second ad.
		prefs(".config").edit().putLong("tiempo_publi", 600000).commit();
		int antes = InterstitialAd.shown;
		menuCon(0, 0, 0);
		Espera.pasan(100);
		assertEquals(antes + 1, InterstitialAd.shown);
		menuCon(0, 0, 0);
		Espera.pasan(100);
		assertEquals(antes + 1, InterstitialAd.shown);
	}
}
