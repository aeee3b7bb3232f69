/*
 * Sends one HTTP GET on a background thread that carries a registration id, a state code, two
 * scores and the device language as query parameters. The reply is never read, an IOException is
 * swallowed, and the task always yields null, so a caller gets nothing back to act on.
 */
package com.pribelix.deportes.helpers;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

public class SendNotif extends AsyncTask<Void, Void, String> {

	private String mRegId;
    private int mEstado;
    private int puntos1,puntos2;
    
	public SendNotif(String reg,int estado,int puntos1,int puntos2) {
		this.mRegId=reg;
        this.mEstado=estado;
		this.puntos1=puntos1;
        this.puntos2=puntos2;
	}

	@Override
	protected String doInBackground(Void... params)  {

        // Locale.getLanguage gives the bare language code of the device's default locale, such as
        // "es", with no country part.
        String lang = Locale.getDefault().getLanguage();

        // The five values are joined into the query exactly as they are, in the order rId, estado,
        // lang, puntos1, puntos2.
        String url="http://www.trivia-games.example/retos.php?app=quizdeportes&rId=" + mRegId+"&estado="+mEstado+"&lang="+lang+"&puntos1="+puntos1+"&puntos2="+puntos2;
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet request = new HttpGet(url);
		try {
			client.execute(request);
		} catch (IOException e) {

		}
		// This runs after the catch, so the client is released whether execute succeeded or threw
		// an IOException.
		client.close();

		return null;
	}

}
