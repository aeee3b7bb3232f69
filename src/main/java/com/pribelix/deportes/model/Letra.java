/*
 * Models one letter by its indice and character, together with posicion_que_ocupa and
 * orden_de_pulsacion. The constructor sets those two fields to -1, and callers assign them later
 * through the setters. It implements Serializable, so default Java serialization can save or pass
 * it.
 */
package com.pribelix.deportes.model;

import java.io.Serializable;

public class Letra  implements Serializable{

	private static final long serialVersionUID = 7891234535720354154L;
	
	private int indice;
	private int posicion_que_ocupa;
	private char letra;
	private int orden_de_pulsacion;
	
	public Letra(int indice, char letra) {
		super();
		this.indice = indice;
		this.letra = letra;
		// Starting at -1 lets a caller tell "not yet assigned" apart from a real value of 0.
		this.posicion_que_ocupa = -1;
		this.orden_de_pulsacion = -1;
	}

	public int getIndice() {
		return indice;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}

	public int getPosicion_que_ocupa() {
		return posicion_que_ocupa;
	}
	
	public void setPosicion_que_ocupa(int posicion_que_ocupa) {
		this.posicion_que_ocupa = posicion_que_ocupa;
	}

	public char getLetra() {
		return letra;
	}

	public void setLetra(char letra) {
		this.letra = letra;
	}

	public int getOrden_de_pulsacion() {
		return orden_de_pulsacion;
	}

	public void setOrden_de_pulsacion(int orden_de_pulsacion) {
		this.orden_de_pulsacion = orden_de_pulsacion;
	}
	
		
}
