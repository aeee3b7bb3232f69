/*
 * A serializable record of the player's totals. Callers set hits, misses and the game count
 * directly. The best score only ever rises, through guardarPuntuacion, and submitToGoogle sends it
 * to the Play Games leaderboard named by a string resource.
 */
package com.pribelix.deportes.model;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribelix.deportes.R;

import java.io.Serializable;

/**
 * The player's totals across games: hits, misses, best score and games played.
 */
public class MyGameProgress implements Serializable {

	/**
	 * A fixed id lets progress saved by one build be read by another, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 7891234535721460012L;

	private int aciertos;
	private int fallos;
	private int puntuacion;
	private int num_partidas;

	public int getAciertos() {
		return aciertos;
	}

	public void setAciertos(int aciertos) {
		this.aciertos = aciertos;
	}

	public int getFallos() {
		return fallos;
	}

	public void setFallos(int fallos) {
		this.fallos = fallos;
	}

	public int getPuntuacion() {
		return puntuacion;
	}

	public int getNum_partidas() {
		return num_partidas;
	}

	public void setNum_partidas(int num_partidas) {
		this.num_partidas = num_partidas;
	}

	/**
	 * Keeps the score only when it beats the record.
	 */
	public void guardarPuntuacion(int puntos) {
		// Equal or lower scores are ignored; a new instance starts at 0, so any positive score
		// becomes the record.
		if (puntos > puntuacion) {
			puntuacion = puntos;
		}
	}

	/**
	 * Submits the record to the game's leaderboard.
	 */
	public void submitToGoogle(Context context, GoogleApiClient client) {
		// While the client is disconnected nothing is sent and no error is raised; the record can
		// go up on a later call.
		if (client.isConnected()) {
			Games.Leaderboards.submitScore(client, context.getString(R.string.scoreboard), puntuacion);
		}
	}
}
