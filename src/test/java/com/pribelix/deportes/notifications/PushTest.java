/*
 * Robolectric tests of push registration and notifications. Starting MainActivity registers with
 * GCM, keeps the id and the app version in the ".regid" preferences, and reports to the stub
 * server; the tests poll that server's request log. GcmIntentService is driven by calling
 * onHandleIntent directly, and its notification is read back from the NotificationManager shadow
 * by its id.
 */
package com.pribelix.deportes.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pribelix.deportes.Espera;
import com.pribelix.deportes.views.MainActivity;
import com.pribelix.deportes.views.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context context = Espera.contexto();
	/**
	 * The same preferences file the app writes the registration to.
	 */
	private final SharedPreferences regid = context.getSharedPreferences(context.getPackageName() + ".regid", 0);

	@Before
	public void servidor() throws Exception {
		Espera.servidor();
	}

	private void avisado(String consulta) {
		// Matches the exact path and query, so the order of the parameters matters.
		Espera.hasta(() -> StubServer.log.contains("/auto/recogeDatos.php?" + consulta));
	}

	private Notification notificacion() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	private Intent destino(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void seRegistraYRecibeUnMensaje() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Registration completes off the main thread, so the test polls until the id is stored.
		Espera.hasta(() -> regid.contains("registration_id"));
		String id = regid.getString("registration_id", "");
		assertEquals(1, regid.getInt("appVersion", 0));
		avisado("regID=" + id + "&AppName=quizdeportes&activar=1&typeText=importantes");

		// The broadcast reaches GcmBroadcastReceiver, which starts the service; pasan lets the
		// broadcast be delivered.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("titulo", "Nuevo reto").putExtra("mensaje", "Te han retado"));
		Espera.pasan(10);
		Intent recibido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service start is only recorded, so the test builds the service and handles the
		// intent itself.
		Robolectric.buildService(GcmIntentService.class, recibido).create().get().onHandleIntent(recibido);
		Notification n = notificacion();
		assertEquals("Nuevo reto", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Te han retado", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(), destino(n).getComponent().getClassName());
	}

	@Test
	public void conIdGuardadoSoloAvisaDeLaConexionYSiCambiaLaVersionLoRenueva() {
		// A stored id with version 1 counts as current, so the app only reports the connection.
		// Storing version 0 below makes the app register again and send the new id together with
		// the old one.
		regid.edit().putString("registration_id", "viejo").putInt("appVersion", 1).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		avisado("regID=viejo&AppName=quizdeportes&conexion=1");

		regid.edit().putInt("appVersion", 0).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Espera.hasta(() -> !regid.getString("registration_id", "").equals("viejo"));
		avisado("regID=" + regid.getString("registration_id", "") + "&AppName=quizdeportes&actualizar=1&oldId=viejo");
		assertTrue(regid.getBoolean("importantes", false));
	}

	@Test
	public void sinServidorAnotaElError() throws Exception {
		// With the server down, reporting the registration fails and importantes is stored as
		// false; finally restarts the server for later tests.
		StubServer.stop();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			Espera.hasta(() -> regid.contains("importantes"));
			assertFalse(regid.getBoolean("importantes", true));
		} finally {
			StubServer.start();
		}
	}

	private Notification notifica(String tipo, String... extras) {
		Intent i = new Intent().putExtra("message_type", tipo);
		// Extras come as key, value pairs, so their count must be even.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		Robolectric.buildService(GcmIntentService.class, i).create().get().onHandleIntent(i);
		return notificacion();
	}

	@Test
	public void lasNotificacionesSegunSusDatos() {
		// A descarga destination with an object id opens the store page for that package; with no
		// titulo, the default title is used.
		Notification n = notifica("send_error", "mensaje", "Nueva app", "destino", "descarga", "id_objeto", "com.pribelix.otra");
		assertEquals("market://details?id=com.pribelix.otra", destino(n).getDataString());
		assertEquals("Quiz Deportes", n.extras.getString(Notification.EXTRA_TITLE));
		// An empty mensaje shows "Error" and opens the splash screen.
		n = notifica("deleted_messages", "titulo", "Hola", "mensaje", "");
		assertEquals("Error", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(), destino(n).getComponent().getClassName());
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// cancelAll clears the earlier notification, so null here shows that a message with no
		// mensaje posts nothing.
		assertEquals(null, notifica("send_error", "titulo", "Sin mensaje"));
	}
}
