/*
 * Serializable wrapper around the receiver's name, which stays null unless deserialization sets
 * it.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

/**
 * Who received a delivered object.
 */
public class Recebedor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nome;

	public String getNome() {
		return nome;
	}
}
