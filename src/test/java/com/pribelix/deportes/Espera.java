/*
 * Helpers for Robolectric tests, in which the main looper only runs when a test drives it. hasta
 * polls a condition while running the looper, so work done on other threads can post back. pasan
 * moves the clock forward, siguiente turns a recorded activity start into a built activity, and
 * arranca and cargada chain these to reach the menu or a game that is ready to play.
 */
package com.pribelix.deportes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pribelix.deportes.views.MainActivity;
import com.pribelix.deportes.views.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helpers: the stub server, and running the main looper while the app's threads work.
 */
public class Espera {

	public static void hasta(BooleanSupplier condicion) {
		// Polls for up to 30 seconds; each round runs the main looper's due tasks and sleeps 20 ms
		// so background threads can progress, and a timeout fails the test with an AssertionError.
		long fin = System.currentTimeMillis() + 30000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the app's clock on, running what falls due. */
	public static void pasan(long ms) {
		// Delayed posts and timers that fall due within ms run now, in time order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the activity to start the given one, and builds it. */
	public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		hasta(() -> {
			// peek leaves the intent queued, so the wait can retry. If another activity was
			// started first, it stays at the head of the queue and this wait times out.
			Intent i = shadowOf(desde).peekNextStartedActivity();
			return i != null && clase.getName().equals(i.getComponent().getClassName());
		});
		// The consuming get builds the activity with the intent that was actually started, so the
		// new activity sees its extras.
		return Robolectric.buildActivity(clase, shadowOf(desde).getNextStartedActivity()).setup().get();
	}

	/** The stub server with its data files, fresh for each test. */
	public static void servidor() throws Exception {
		StubServer.start();
		// reset runs after start, so each test begins from the server's data files whether or not
		// the server was already running.
		StubServer.reset();
	}

	/** Starts the app as its launcher does and returns the main menu it opens. */
	public static MainActivity arranca() {
		return siguiente(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
	}

	/** Waits for the game to load its questions and show the first. */
	public static <T extends Activity> T cargada(T juego) {
		// The progress container turns GONE once loading ends; the extra second lets whatever the
		// game schedules next run.
		hasta(() -> juego.findViewById(R.id.contenedorProgreso).getVisibility() == android.view.View.GONE);
		pasan(1000);
		return juego;
	}

	public static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}
}
