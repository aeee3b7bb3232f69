/*
 * Wraps the map of Integer keys to Pregunta for one Nivel. The map is stored and returned by
 * reference, so edits made through getPreguntasNivel change this Nivel's contents directly.
 * Serialization writes the map and every Pregunta in it.
 */
package com.pribelix.deportes.model;

import java.io.Serializable;
import java.util.HashMap;

public class Nivel implements Serializable {
	
	private static final long serialVersionUID = 7891234535721351682L;
	
	private HashMap<Integer, Pregunta> preguntasNivel;

	public Nivel(HashMap<Integer, Pregunta> preguntasNivel) {
		super();
		this.preguntasNivel = preguntasNivel;
	}

	public HashMap<Integer, Pregunta> getPreguntasNivel() {
		return preguntasNivel;
	}

	public void setPreguntasNivel(HashMap<Integer, Pregunta> preguntasNivel) {
		this.preguntasNivel = preguntasNivel;
	}
	


}
