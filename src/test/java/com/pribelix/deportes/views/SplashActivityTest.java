/*
 * Robolectric tests of SplashActivity's start-up downloads. It asks the stub server for the config
 * and for the questions newer than the stored version, stores both, and then opens MainActivity;
 * without network or with a bad reply it shows a toast and stays. descargas counts question
 * requests in StubServer.log, and pregunta finds a stored question by id. Together they let tests
 * compare what was asked for with what reached storage. Tests rewrite StubServer.config or
 * StubServer.preguntas to simulate a new server version or a broken reply. They cut the network
 * through Robolectric's ConnectivityManager shadow.
 */
package com.pribelix.deportes.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pribelix.deportes.Espera;
import com.pribelix.deportes.helpers.Utils;
import com.pribelix.deportes.model.Nivel;
import com.pribelix.deportes.model.Pregunta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Context context = Espera.contexto();

	@Before
	public void servidor() throws Exception {
		Espera.servidor();
	}

	private long descargas() {
		// Any logged request containing version_preguntas_movil counts, whatever version it asks
		// from and whether or not it succeeded.
		return StubServer.log.stream().filter(s -> s.contains("version_preguntas_movil")).count();
	}

	/**
	 * Reloads the levels from storage on each call and returns the question from the first level
	 * holding the id, or null if no level has it.
	 */
	private Pregunta pregunta(int id) {
		for (Nivel n : Utils.cargaPreguntas(context)) {
			if (n.getPreguntasNivel().containsKey(id)) {
				return n.getPreguntasNivel().get(id);
			}
		}
		return null;
	}

	@Test
	public void primerArranqueDescargaConfigYPreguntasYAbreElMenu() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Espera.siguiente(splash, MainActivity.class);
		// A first start asks from version -1, the same value used as the default when no version
		// is stored.
		assertTrue(StubServer.log.contains("/api/jsonPreguntas.php?app=quizdeportes&version_preguntas_movil=-1"));
		ArrayList<Nivel> niveles = Utils.cargaPreguntas(context);
		// These counts are those of the stub's data files: 3 levels, with 3 questions in the
		// first.
		assertEquals(3, niveles.size());
		assertEquals(3, niveles.get(0).getPreguntasNivel().size());
		assertEquals("https://www.questions.example/api/img/raqueta.png", pregunta(2).getPregunta_img());
		assertEquals("", pregunta(1).getPregunta_img());
		// Version 1 is stored only after the questions are saved; the -1 default would show that
		// it never was.
		assertEquals(1, context.getSharedPreferences(context.getPackageName() + ".config", 0)
				.getInt("version_actual_preguntas", -1));
		// The menu opens once, after the questions are stored
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void soloBajaLasPreguntasNuevasYReemplazaLasCambiadas() throws Exception {
		// The second start finds stored version 1 equal to the server's 1, so it makes no second
		// download and the count stays at 1.
		Espera.arranca();
		Espera.arranca();
		assertEquals(1, descargas());

		// The server moves to version 2, and only question 1 is marked version 2, with a changed
		// text.
		StubServer.config = StubServer.config.replace("\"version_actual_preguntas\": 1", "\"version_actual_preguntas\": 2");
		StubServer.preguntas = StubServer.preguntas
				.replace("{\"id_pregunta\": 1, \"nivel\": 1, \"tema\": \"fútbol\", \"version_preguntas\": 1,",
						"{\"id_pregunta\": 1, \"nivel\": 1, \"tema\": \"fútbol\", \"version_preguntas\": 2,")
				.replace("¿Cuántos jugadores", "¿Cuántos titulares");
		Espera.arranca();
		// Asking from version 1 returns only question 1, since only its version is greater than 1.
		assertTrue(StubServer.log.contains("/api/jsonPreguntas.php?app=quizdeportes&version_preguntas_movil=1"));
		assertTrue(pregunta(1).getPregunta_txt().startsWith("¿Cuántos titulares"));
		// The count stays 3, so the changed question replaced the old one instead of being added.
		assertEquals(3, Utils.cargaPreguntas(context).get(0).getPreguntasNivel().size());
	}

	private void sinRed() {
		// A null active network is what the app sees as being offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void laVersionNuevaSoloSeGuardaConSusPreguntas() {
		// The questions download fails: the version stays old
		String buenas = StubServer.preguntas;
		// A reply of "{}" has no preguntas array, so the stub server answers with an error status.
		// The app shows the first toast.
		StubServer.preguntas = "{}";
		Robolectric.buildActivity(SplashActivity.class).setup();
		Espera.hasta(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(-1, context.getSharedPreferences(context.getPackageName() + ".config", 0).getInt("version_actual_preguntas", -1));
		// The network goes once the config is asked for, and no questions are stored: an error, and nothing saved
		StubServer.preguntas = buenas;
		// The current network info is kept so that it can be restored later.
		NetworkInfo red = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only create() runs before the network is cut, so the rest of the start happens offline.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		sinRed();
		Espera.hasta(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Back online, the next start downloads the questions
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(red);
		Espera.arranca();
		// Two question requests in all: the failed first one and this one. The offline start never
		// reached the questions request.
		assertEquals(2, descargas());
		assertEquals(3, Utils.cargaPreguntas(context).size());
	}

	@Test
	public void sinRedConPreguntasGuardadasAbreElMenu() {
		Espera.arranca();
		sinRed();
		// The log is cleared so the check sees only the second, offline start.
		StubServer.log.clear();
		Espera.arranca();
		// With questions already stored and no network, no questions request is made at all.
		assertTrue(StubServer.log.stream().noneMatch(s -> s.startsWith("/api/jsonPreguntas")));
	}

	@Test
	public void sinRedNiPreguntasAvisaYSeQueda() {
		sinRed();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The toast is checked straight after setup with no wait, so it is expected to appear
		// during setup itself.
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void respuestaSinConfigAvisaDelErrorDeConexion() {
		// A config reply of "{}" lacks the expected fields. The toast then uses
		// R.string.error_conexion, not the offline "ERROR" text.
		StubServer.config = "{}";
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Espera.hasta(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(com.pribelix.deportes.R.string.error_conexion), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
