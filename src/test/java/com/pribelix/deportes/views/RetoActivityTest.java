/*
 * Robolectric tests of the challenge flow. A shared link leads to RetoActivity, accepting the
 * challenge starts a GameActivity against the friend's score, and the result is shown in the final
 * dialog and also reported in a retos.php request. The first test walks the whole path: it stores
 * a progress with score 12 and opens the menu. It then takes the link from the share chooser's
 * text, reads the redirect the stub server returns for it, and builds RetoActivity from that
 * Location. The second test loads a single one-answer question and checks a win and a draw, and
 * the third checks that links without a usable payload start nothing. Server-side checks read
 * StubServer.log, so they wait on a condition over the log instead of expecting the request to be
 * there at once.
 */
package com.pribelix.deportes.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelix.deportes.Espera;
import com.pribelix.deportes.R;
import com.pribelix.deportes.helpers.ObjectSerializer;
import com.pribelix.deportes.helpers.Utils;
import com.pribelix.deportes.model.MyGameProgress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetoActivityTest {

	private final Context context = Espera.contexto();

	@Before
	public void servidor() throws Exception {
		Espera.servidor();
	}

	/**
	 * Casts the view found under v to TextView. A missing id gives a NullPointerException on
	 * getText, and a view of another type fails the cast.
	 */
	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The end-of-game message is read from R.id.mensaje in the most recently shown dialog. An
	 * earlier dialog would be missed if a later one had opened.
	 */
	private static String mensajeFinal() {
		return texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mensaje);
	}

	@Test
	public void elEnlaceCompartidoLlevaAUnaPartidaContraElAmigo() throws Exception {
		MyGameProgress p = new MyGameProgress();
		// The stored score of 12 has to survive the whole round trip (share text, shortener,
		// redirect, app link) and reappear as the score to beat.
		p.guardarPuntuacion(12);
		context.getSharedPreferences(context.getPackageName() + ".game", 0).edit()
				.putString("progreso", ObjectSerializer.serialize(p)).commit();
		MainActivity menu = Espera.arranca();
		// The share button is clicked only once a request with activar=1 has been logged.
		Espera.hasta(() -> StubServer.log.stream().anyMatch(s -> s.contains("activar=1")));
		menu.findViewById(R.id.eventoCompartir).performClick();
		Espera.hasta(() -> shadowOf(menu).peekNextStartedActivity() != null);
		// The started activity is a chooser: the send intent sits in its EXTRA_INTENT, and the
		// message is that intent's EXTRA_TEXT.
		String texto = ((Intent) shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT);
		HttpURLConnection c = (HttpURLConnection) new URL(texto.substring(texto.indexOf("http://"))).openConnection();
		c.setInstanceFollowRedirects(false);
		Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
		// The manifest has to route that URI to RetoActivity, or resolveActivity gives another
		// class or null.
		assertEquals(RetoActivity.class.getName(),
				context.getPackageManager().resolveActivity(enlace, 0).activityInfo.name);

		RetoActivity reto = Robolectric.buildActivity(RetoActivity.class, enlace).setup().get();
		assertEquals("12", texto(reto.getWindow().getDecorView(), R.id.puntuacionASuperar));
		reto.findViewById(R.id.botonAceptar).performClick();
		// Accepting opens GameActivity with the player labelled "yo", the friend labelled "amigo",
		// and the friend's 12 as the record.
		GameActivity g = Espera.cargada(Espera.siguiente(reto, GameActivity.class));
		View v = g.getWindow().getDecorView();
		assertEquals("yo", texto(v, R.id.textoPuntos));
		assertEquals("amigo", texto(v, R.id.textoRecord));
		assertEquals("12", texto(v, R.id.record));

		// With no answers given in 35 s the player ends on 0 against 12. The report therefore has
		// estado=1, puntos1=12 (the friend) and puntos2=0 (the player).
		Espera.pasan(35000);
		assertEquals("GANA TU AMIGO", mensajeFinal());
		// If no registration id is stored, regId is "", and the request must then carry an empty
		// rId.
		String regId = context.getSharedPreferences(context.getPackageName() + ".regid", 0).getString("registration_id", "");
		Espera.hasta(() -> StubServer.log.stream().anyMatch(s -> s.startsWith("/retos.php?app=quizdeportes&rId=" + regId + "&estado=1&")
				&& s.endsWith("&puntos1=12&puntos2=0")));
	}

	@Test
	public void ganarYEmpatarSeDicenYSeComunican() throws Exception {
		// A single question whose only answer is correct, so one tap earns exactly 1 point.
		Utils.loadFromJson(context, new JSONObject("{\"preguntas\":[{\"id_pregunta\":1,\"nivel\":1,\"pregunta_txt\":\"¿?\","
				+ "\"pregunta_img\":\"\",\"tema\":\"t\",\"version_preguntas\":1,\"respuestas\":[{\"respuesta_txt\":\"Sí\","
				+ "\"respuesta_img\":\"\",\"respuesta_ok\":1}]}]}"), null, "");
		// Each case is {friend's score, expected message, expected estado}. A friend's 0 against
		// the player's 1 is a win (estado 2), and 1 against 1 is a draw (estado 3).
		for (String[] caso : new String[][] { { "0", "¡HAS GANADO!", "2" }, { "1", "EMPATE", "3" } }) {
			// The friend's score travels as a String extra named puntuacion, and rId names the
			// friend in the report.
			GameActivity g = Espera.cargada(Robolectric.buildActivity(GameActivity.class, new Intent()
					.putExtra("reto", true).putExtra("puntuacion", caso[0]).putExtra("rId", "amigo")).setup().get());
			((ViewGroup) ((ViewGroup) g.findViewById(R.id.contenedorRespuesta)).getChildAt(0)).getChildAt(0).performClick();
			Espera.pasan(1000);
			assertEquals(caso[1], mensajeFinal());
			Espera.hasta(() -> StubServer.log.stream().anyMatch(s -> s.contains("rId=amigo&estado=" + caso[2] + "&")
					&& s.endsWith("&puntos1=" + caso[0] + "&puntos2=1")));
		}
	}

	@Test
	public void sinEnlaceValidoNoHayRetoYAtrasVaAlMenu() {
		// No link; a link without data, without rId, or whose score is not Base64
		RetoActivity reto = null;
		// The third link has a score but no rId. The fourth has an rId, but its p is not valid
		// Base64.
		for (Intent i : new Intent[] { new Intent(), new Intent(Intent.ACTION_VIEW),
				new Intent(Intent.ACTION_VIEW, Uri.parse("quizdeportes://reto?p=MTI=")),
				new Intent(Intent.ACTION_VIEW, Uri.parse("quizdeportes://reto?p=A&rId=YQ==")) }) {
			reto = Robolectric.buildActivity(RetoActivity.class, i).setup().get();
			assertEquals("", texto(reto.getWindow().getDecorView(), R.id.puntuacionASuperar));
			reto.findViewById(R.id.botonAceptar).performClick();
			// With no valid challenge, the accept button must not start any activity.
			assertNull(shadowOf(reto).getNextStartedActivity());
		}
		// Back is pressed on the last activity built in the loop, and it must start MainActivity.
		reto.onBackPressed();
		assertTrue(shadowOf(reto).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
	}
}
