/*
 * Holds one quiz question: id_pregunta, text, an image reference, its Respuesta list, a tema and
 * version_preguntas, plus an Estilo assigned after construction. Equality uses id_pregunta alone,
 * so two questions with the same id are equal whatever their text, answers or style.
 */
package com.pribelix.deportes.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Pregunta implements Serializable {

	private static final long serialVersionUID = 7891234535721395642L;

	private int id_pregunta;
	private String pregunta_txt;
	private String pregunta_img;
	private ArrayList<Respuesta> respuestas;
	private String tema;
	
	private int version_preguntas;
	
	/**
	 * The constructor does not set this field, so it stays null until setEstilo is called.
	 */
	private Estilo estilo;

	public Pregunta(int id_pregunta, String pregunta_txt, String pregunta_img,
			ArrayList<Respuesta> respuestas, String tema, int version_preguntas) {
		super();
		this.id_pregunta = id_pregunta;
		this.pregunta_txt = pregunta_txt;
		this.pregunta_img = pregunta_img;
		// The answer list is stored by reference, not copied, so later changes the caller makes to
		// it show up here.
		this.respuestas = respuestas;
		this.tema = tema;
		this.version_preguntas = version_preguntas;
	}

	public int getVersion_preguntas() {
		return version_preguntas;
	}

	public void setVersion_preguntas(int version_preguntas) {
		this.version_preguntas = version_preguntas;
	}

	public int getId_pregunta() {
		return id_pregunta;
	}

	public void setId_pregunta(int id_pregunta) {
		this.id_pregunta = id_pregunta;
	}

	public String getPregunta_txt() {
		return pregunta_txt;
	}

	public void setPregunta_txt(String pregunta_txt) {
		this.pregunta_txt = pregunta_txt;
	}

	public String getPregunta_img() {
		return pregunta_img;
	}

	public void setPregunta_img(String pregunta_img) {
		this.pregunta_img = pregunta_img;
	}

	public ArrayList<Respuesta> getRespuestas() {
		return respuestas;
	}

	public void setRespuestas(ArrayList<Respuesta> respuestas) {
		this.respuestas = respuestas;
	}

	public String getTema() {
		return tema;
	}

	public void setTema(String tema) {
		this.tema = tema;
	}

	public Estilo getEstilo() {
		return estilo;
	}

	public void setEstilo(Estilo estilo) {
		this.estilo = estilo;
	}
	
	/**
	 * Only the ids are compared. For example, two objects with id 7 but different text are equal,
	 * so ArrayList.contains or indexOf would treat them as the same question.
	 */
	@Override
	public boolean equals(Object another) { 
	   return this.id_pregunta==((Pregunta)another).id_pregunta;
    }
}
