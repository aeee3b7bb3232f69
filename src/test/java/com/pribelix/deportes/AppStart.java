/*
 * A Robolectric test that starts the stub server and opens the app through its splash screen. It
 * then prints every visible, non-empty text on the main menu in view-tree order.
 */
package com.pribelix.deportes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): brings up the stub server, launches the launcher activity and
 * prints what the main menu shows. Surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Espera.servidor();
		System.out.println("Main menu:");
		imprime(Espera.arranca().getWindow().getDecorView());
	}

	private static void imprime(View v) {
		// Buttons are TextViews too, so their labels print. isShown also checks ancestors, so text
		// inside hidden groups is skipped.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				imprime(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
