/*
 * Shows an incoming score challenge. It styles a fixed screen of labels with fonts loaded from
 * assets. When started by a VIEW link, it decodes the score and record id from the link's query
 * and shows the score to beat. It also wires the accept button to open GameActivity with both
 * values and a challenge flag. Launched any other way, or with an unusable link, the screen only
 * shows its labels and the accept button has no listener. Back, from the hardware key or the
 * on-screen arrow, leads to MainActivity and closes this screen.
 */
package com.pribelix.deportes.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelix.deportes.R;

import java.util.Locale;

public class RetoActivity extends Activity {
	/**
	 * Kept so the anonymous accept listener can build its Intent with this activity as the
	 * context.
	 */
	private Activity activity;
	
	/**
	 * These static typefaces are loaded again from assets on every onCreate, so each new instance
	 * overwrites them; fa is the icon font used for both the back arrow and the forward arrow.
	 */
	private static Typeface fa;
	private static Typeface tf1;
	private static Typeface tfLight;
	private static Typeface tfBold;
	private static Typeface tfTitulo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reto);
		activity = this;
		fa = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");
		tf1 = Typeface.createFromAsset(getAssets(), "fonts/NOVECENTOWIDE-BOOK_0-WEBFONT.ttf");
		tfLight = Typeface.createFromAsset(getAssets(), "fonts/campton_light.ttf");
		tfBold = Typeface.createFromAsset(getAssets(), "fonts/campton_bold.ttf");
		tfTitulo = Typeface.createFromAsset(getAssets(), "fonts/MEMPHIS-EXTRABOLD.ttf");
		
		TextView fa_back = (TextView) findViewById(R.id.fa_back);
		fa_back.setTypeface(fa);
		fa_back.setText(R.string.fa_back);
		fa_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		tvTitulo.setTypeface(tfTitulo);
		// Locale.US makes the upper-casing the same whatever the device language is, avoiding
		// locale rules such as the Turkish dotted and dotless i.
		tvTitulo.setText(getString(R.string.reto_titulo).toUpperCase(Locale.US));

		TextView tvDescripcion = (TextView) findViewById(R.id.tvDescripcion);
		tvDescripcion.setTypeface(tfLight);
		tvDescripcion.setText(R.string.reto_descripcion);
		
		TextView textoASuperar = (TextView) findViewById(R.id.textoASuperar);
		textoASuperar.setTypeface(tfLight);
		textoASuperar.setText(R.string.a_superar);
		
		TextView puntuacionASuperar = (TextView) findViewById(R.id.puntuacionASuperar);
		puntuacionASuperar.setTypeface(tfBold);
		
		TextView textoPuntos = (TextView) findViewById(R.id.textoPuntos);
		textoPuntos.setTypeface(tf1);
		textoPuntos.setText(R.string.ptos);
		
		TextView flecha = (TextView) findViewById(R.id.flecha);
		flecha.setTypeface(fa);
		flecha.setText(R.string.fa_flecha_derecha);
		
		TextView aceptarReto = (TextView) findViewById(R.id.aceptarReto);
		aceptarReto.setTypeface(tfTitulo);
		aceptarReto.setText(getString(R.string.aceptar_reto).toUpperCase(Locale.US));

		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			// Final so the accept listener below can capture the decoded values after the try
			// block.
			final String puntuacion;
			final String rId;
			try {
				Uri data = intent.getData();
				
				// Challenge link carries the score and record id Base64-encoded
				final String bPuntuacion = data.getQueryParameter("p");
				final String bReg = data.getQueryParameter("rId");
				
				// The decoded text is shown and passed on as a String, never parsed as a number.
				puntuacion = new String(Base64.decode(bPuntuacion, Base64.DEFAULT));
				rId = new String(Base64.decode(bReg, Base64.DEFAULT));
			} catch (Exception e) {
				// A link without data, without both values, or with values that are not Base64 is
				// treated like any other action.
				return;
			}
			puntuacionASuperar.setText(puntuacion);
			
			RelativeLayout botonAceptar = (RelativeLayout) findViewById(R.id.botonAceptar);
			botonAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both extras carry the decoded Strings as they are; finish removes this
					// screen so that Back from the game does not return to it.
					Intent intent = new Intent(activity, GameActivity.class);
					intent.putExtra("reto", true);
					intent.putExtra("puntuacion", puntuacion);
					intent.putExtra("rId", rId);
					startActivity(intent);
					finish();
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// Overrides the default Back so it always starts MainActivity and finishes, whatever
		// screen launched this one.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
