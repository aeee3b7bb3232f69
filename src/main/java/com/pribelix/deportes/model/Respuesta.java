/*
 * Holds one answer option: text, an image reference, an int respuesta_ok and a pulsada flag. It is
 * Serializable so it can travel inside the answer list of a Pregunta.
 */
package com.pribelix.deportes.model;

import java.io.Serializable;

public class Respuesta implements Serializable {
		
	private static final long serialVersionUID = 7891234535721025546L;

	private String respuesta_txt;
	private String respuesta_img;
	/**
	 * Stored as an int rather than a boolean, so any value is accepted. The code that reads it
	 * decides what each value means.
	 */
	private int respuesta_ok;

	/**
	 * The constructor does not set this field, so it starts as Java's default false until
	 * setPulsada changes it.
	 */
	private boolean pulsada;
	
	public Respuesta(String respuesta_txt, String respuesta_img,
		int respuesta_ok) {
			super();
			this.respuesta_txt = respuesta_txt;
			this.respuesta_img = respuesta_img;
			this.respuesta_ok = respuesta_ok;
		}

	public String getRespuesta_txt() {
		return respuesta_txt;
	}

	public void setRespuesta_txt(String respuesta_txt) {
		this.respuesta_txt = respuesta_txt;
	}

	public String getRespuesta_img() {
		return respuesta_img;
	}

	public void setRespuesta_img(String respuesta_img) {
		this.respuesta_img = respuesta_img;
	}

	public int getRespuesta_ok() {
		return respuesta_ok;
	}

	public void setRespuesta_ok(int respuesta_ok) {
		this.respuesta_ok = respuesta_ok;
	}

	public boolean isPulsada() {
		return pulsada;
	}

	public void setPulsada(boolean pulsada) {
		this.pulsada = pulsada;
	}
	
}
