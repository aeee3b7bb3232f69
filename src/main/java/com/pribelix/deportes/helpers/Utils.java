/*
 * Static helpers. All questions are kept as one serialized TreeMap from level number to Nivel,
 * under the key "niveles" in a private preferences file named after the package. loadFromJson
 * reads that map, merges a server reply into it and writes it back, and cargaPreguntas reads it in
 * level order. While the questions are built, each image name in the reply is joined to a base URL
 * and a download is started. The rest covers connectivity, splitting, shuffling and view ids.
 */
package com.pribelix.deportes.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelix.deportes.model.Nivel;
import com.pribelix.deportes.model.Pregunta;
import com.pribelix.deportes.model.Respuesta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: connectivity, the stored questions, and small array and view-id utilities.
 */
public class Utils {

	/**
	 * Shared by all callers; the atomic increment keeps ids unique across threads.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}

	private static SharedPreferences getPreguntasPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + ".preguntas", Context.MODE_PRIVATE);
	}

	/**
	 * The stored levels keyed by level number, or an empty map when nothing is stored.
	 */
	@SuppressWarnings("unchecked")
	private static TreeMap<Integer, Nivel> nivelesGuardados(Context context) {
		try {
			// An empty string deserializes to null, and corrupt or incompatible data throws; both
			// cases fall through to an empty map, so stored questions that can't be read are
			// dropped.
			TreeMap<Integer, Nivel> niveles = (TreeMap<Integer, Nivel>) ObjectSerializer
					.deserialize(getPreguntasPreferences(context).getString("niveles", ""));
			if (niveles != null) {
				return niveles;
			}
		} catch (Exception e) {
		}
		return new TreeMap<Integer, Nivel>();
	}

	/**
	 * The stored levels in level order; empty when no questions are stored.
	 */
	public static ArrayList<Nivel> cargaPreguntas(Context context) {
		return new ArrayList<Nivel>(nivelesGuardados(context).values());
	}

	/**
	 * Builds the questions in the reply, pre-loads their images and stores them together with the
	 * ones already stored. A question replaces the stored one with the same id.
	 */
	public static void loadFromJson(Context context, JSONObject json, ImageLoader imageLoader,
			String urlArchivos) throws JSONException {
		TreeMap<Integer, Nivel> niveles = nivelesGuardados(context);
		JSONArray preguntas = json.getJSONArray("preguntas");
		for (int i = 0; i < preguntas.length(); i++) {
			JSONObject jp = preguntas.getJSONObject(i);
			JSONArray jrs = jp.getJSONArray("respuestas");
			ArrayList<Respuesta> respuestas = new ArrayList<Respuesta>();
			for (int j = 0; j < jrs.length(); j++) {
				JSONObject jr = jrs.getJSONObject(j);
				respuestas.add(new Respuesta(jr.getString("respuesta_txt"),
						urlArchivo(jr.getString("respuesta_img"), imageLoader, urlArchivos),
						jr.getInt("respuesta_ok")));
			}
			Pregunta p = new Pregunta(jp.getInt("id_pregunta"), jp.getString("pregunta_txt"),
					urlArchivo(jp.getString("pregunta_img"), imageLoader, urlArchivos), respuestas,
					jp.getString("tema"), jp.getInt("version_preguntas"));
			// Removing through values() writes through to each level's map, so a question that has
			// moved to another level leaves its old level. Which entries match depends on
			// Pregunta's equals.
			for (Nivel n : niveles.values()) {
				n.getPreguntasNivel().values().remove(p);
			}
			int nivel = jp.getInt("nivel");
			if (!niveles.containsKey(nivel)) {
				niveles.put(nivel, new Nivel(new HashMap<Integer, Pregunta>()));
			}
			// Inside a level, questions are keyed by id, so a later question with the same id in
			// the same reply overwrites the earlier one.
			niveles.get(nivel).getPreguntasNivel().put(p.getId_pregunta(), p);
		}
		try {
			// Nothing is written until the whole reply has been read, so a JSONException partway
			// through leaves the stored questions as they were.
			getPreguntasPreferences(context).edit()
					.putString("niveles", ObjectSerializer.serialize(niveles)).commit();
		} catch (Exception e) {
			// Storage failures are rethrown as JSONException, so callers handle a single exception
			// type.
			throw new JSONException("Could not store the questions: " + e);
		}
	}

	/**
	 * Joins a file name to the files' URL and pre-loads it; an empty name stays empty.
	 */
	private static String urlArchivo(String nombre, ImageLoader imageLoader, String urlArchivos) {
		if (nombre.equals("")) {
			return nombre;
		}
		String url = urlArchivos + nombre;
		// The download starts with no listener; nothing here waits for it or checks how it ends.
		imageLoader.loadImage(url, null);
		return url;
	}

	/**
	 * Splits a "a|b|c" list into its entries.
	 */
	public static ArrayList<String> splitPipe(String texto) {
		// split takes a regex, so the pipe has to be escaped; trailing empty entries are dropped,
		// so "a||b|" gives [a, "", b].
		return new ArrayList<String>(Arrays.asList(texto.split("\\|")));
	}

	public static void shuffleArray(Integer[] array) {
		// Arrays.asList is backed by the array, so shuffling the list reorders the array itself.
		Collections.shuffle(Arrays.asList(array));
	}

	/**
	 * A view id for views built in code; aapt's ids start far above these.
	 */
	public static int generateViewId() {
		return sNextGeneratedId.getAndIncrement();
	}
}
