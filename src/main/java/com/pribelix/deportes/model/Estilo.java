/*
 * Bundles ten String values, named as colours, for styling a question. They are a question
 * background and text, par and impar background and text for abcd answers, a marked-answer
 * background and text, and two tipo3 backgrounds. The constructor sets all ten at once. Each value
 * has a plain getter and setter, so any of them can be replaced later. Nothing here parses or
 * checks the strings, and null is stored as given. The code that reads these values decides their
 * format.
 */
package com.pribelix.deportes.model;

public class Estilo {
	
	/**
	 * Background and text values for the question itself.
	 */
	private String color_fondo_pregunta;
	private String color_texto_pregunta;
	
	/**
	 * Answer values come in par and impar variants, backgrounds first and then text.
	 */
	private String color_fondo_respuesta_abcd_par;
	private String color_fondo_respuesta_abcd_impar;
	private String color_texto_respuesta_abcd_par;
	private String color_texto_respuesta_abcd_impar;
	
	/**
	 * Values for an answer in its marked state, kept apart from the par and impar ones.
	 */
	private String color_fondo_marcado_respuesta_abcd;
	private String color_texto_marcado_respuesta_abcd;
	
	/**
	 * The tipo3 layout gets only two backgrounds, arriba and abajo, and no text value.
	 */
	private String color_fondo_tipo3_arriba;
	private String color_fondo_tipo3_abajo;
	
	/**
	 * Arguments map by position to the fields in declaration order. All ten are Strings, so the
	 * compiler cannot catch two swapped arguments, and callers must keep this order.
	 */
	public Estilo(String color_fondo_pregunta, String color_texto_pregunta,
			String color_fondo_respuesta_abcd_par,
			String color_fondo_respuesta_abcd_impar,
			String color_texto_respuesta_abcd_par,
			String color_texto_respuesta_abcd_impar,
			String color_fondo_marcado_respuesta_abcd,
			String color_texto_marcado_respuesta_abcd,
			String color_fondo_tipo3_arriba, String color_fondo_tipo3_abajo) {
		// This is an explicit call to Object's constructor and adds nothing beyond the implicit
		// one.
		super();
		this.color_fondo_pregunta = color_fondo_pregunta;
		this.color_texto_pregunta = color_texto_pregunta;
		this.color_fondo_respuesta_abcd_par = color_fondo_respuesta_abcd_par;
		this.color_fondo_respuesta_abcd_impar = color_fondo_respuesta_abcd_impar;
		this.color_texto_respuesta_abcd_par = color_texto_respuesta_abcd_par;
		this.color_texto_respuesta_abcd_impar = color_texto_respuesta_abcd_impar;
		this.color_fondo_marcado_respuesta_abcd = color_fondo_marcado_respuesta_abcd;
		this.color_texto_marcado_respuesta_abcd = color_texto_marcado_respuesta_abcd;
		this.color_fondo_tipo3_arriba = color_fondo_tipo3_arriba;
		this.color_fondo_tipo3_abajo = color_fondo_tipo3_abajo;
	}
	
	
	public String getColor_fondo_pregunta() {
		return color_fondo_pregunta;
	}


	/**
	 * Setters change this object in place. A Pregunta that was given this Estilo through setEstilo
	 * holds the same reference and so sees the change.
	 */
	public void setColor_fondo_pregunta(String color_fondo_pregunta) {
		this.color_fondo_pregunta = color_fondo_pregunta;
	}


	public String getColor_texto_pregunta() {
		return color_texto_pregunta;
	}


	public void setColor_texto_pregunta(String color_texto_pregunta) {
		this.color_texto_pregunta = color_texto_pregunta;
	}


	public String getColor_fondo_respuesta_abcd_par() {
		return color_fondo_respuesta_abcd_par;
	}


	public void setColor_fondo_respuesta_abcd_par(
			String color_fondo_respuesta_abcd_par) {
		this.color_fondo_respuesta_abcd_par = color_fondo_respuesta_abcd_par;
	}


	public String getColor_fondo_respuesta_abcd_impar() {
		return color_fondo_respuesta_abcd_impar;
	}


	public void setColor_fondo_respuesta_abcd_impar(
			String color_fondo_respuesta_abcd_impar) {
		this.color_fondo_respuesta_abcd_impar = color_fondo_respuesta_abcd_impar;
	}


	public String getColor_texto_respuesta_abcd_par() {
		return color_texto_respuesta_abcd_par;
	}


	public void setColor_texto_respuesta_abcd_par(
			String color_texto_respuesta_abcd_par) {
		this.color_texto_respuesta_abcd_par = color_texto_respuesta_abcd_par;
	}


	public String getColor_texto_respuesta_abcd_impar() {
		return color_texto_respuesta_abcd_impar;
	}


	public void setColor_texto_respuesta_abcd_impar(
			String color_texto_respuesta_abcd_impar) {
		this.color_texto_respuesta_abcd_impar = color_texto_respuesta_abcd_impar;
	}


	public String getColor_fondo_marcado_respuesta_abcd() {
		return color_fondo_marcado_respuesta_abcd;
	}


	public void setColor_fondo_marcado_respuesta_abcd(
			String color_fondo_marcado_respuesta_abcd) {
		this.color_fondo_marcado_respuesta_abcd = color_fondo_marcado_respuesta_abcd;
	}


	public String getColor_texto_marcado_respuesta_abcd() {
		return color_texto_marcado_respuesta_abcd;
	}


	public void setColor_texto_marcado_respuesta_abcd(
			String color_texto_marcado_respuesta_abcd) {
		this.color_texto_marcado_respuesta_abcd = color_texto_marcado_respuesta_abcd;
	}


	public String getColor_fondo_tipo3_arriba() {
		return color_fondo_tipo3_arriba;
	}


	public void setColor_fondo_tipo3_arriba(String color_fondo_tipo3_arriba) {
		this.color_fondo_tipo3_arriba = color_fondo_tipo3_arriba;
	}


	public String getColor_fondo_tipo3_abajo() {
		return color_fondo_tipo3_abajo;
	}


	public void setColor_fondo_tipo3_abajo(String color_fondo_tipo3_abajo) {
		this.color_fondo_tipo3_abajo = color_fondo_tipo3_abajo;
	}

}
