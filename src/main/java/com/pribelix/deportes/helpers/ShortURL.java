/*
 * Asks a shortener service for a challenge link in the background, then opens a share chooser on
 * the UI thread. The shared text holds the decoded score, the app name and that link.
 * onPostExecute receives what doInBackground returned. The Activity is kept to launch the chooser,
 * and its application context is used to read string resources.
 */
package com.pribelix.deportes.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Base64;

import com.pribelix.deportes.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortURL extends AsyncTask<Void, Void, String> {

	/**
	 * The score as URL-encoded Base64 text. It is sent to the service as is and decoded only for
	 * the shared text.
	 */
	private String mPuntuacion;
	private String mRegId;
	private Activity mActivity;
	private Context mContext;

	public ShortURL(Activity act, String puntos, String reg) {
		this.mActivity = act;
		this.mContext = mActivity.getApplicationContext();
		this.mPuntuacion = puntos;
		this.mRegId = reg;
	}

	@Override
	protected String doInBackground(Void... params)  {

		String url = "http://shortener.example/vic/shorter.php?p=" + mPuntuacion+"&rId="+mRegId+"&app=quizdeportes";
		// If the request fails, or its reply is not the expected JSON, the shortener request URL
		// itself is what gets shared.
		String res=url;
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			// An IOException here or in execute leaves res holding the request URL.
			res = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
			JSONObject jsonResp = new JSONObject(res);
			// On success the reply's respuesta field is the code joined to the reto page path; for
			// example, a body {"respuesta":"abc"} yields .../reto/abc.
			res = jsonResp.getString("respuesta");
			res="http://www.trivia-games.example/reto/"+res;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// This reset is needed because res may already hold the raw reply body when JSON
			// parsing fails.
			res = url;
		}finally {
			// The client is released on the success path and on both caught failures.
			client.close();
		}
		
		return res;
	}
	
	@Override
	protected void onPostExecute(String url) {

		// This undoes the encoding in reverse order, URL-decoding first and then Base64-decoding
		// to get the readable score. The platform default charset turns the bytes back into text.
		String puntuacion = new String(Base64.decode(Uri.decode(mPuntuacion),Base64.DEFAULT));
        // The reto resource is a format string that takes, in order, the score, the app name and
        // the link.
        String shareBody=String.format(mContext.getString(R.string.reto),puntuacion,mContext.getString(R.string.app_name),url);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		// The chooser is started from the Activity rather than the application context, and its
		// title is the reta_amigo string.
		mActivity.startActivity(Intent.createChooser(sharingIntent, mContext.getString(R.string.reta_amigo)));
	}
}
