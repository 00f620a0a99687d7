/*
 * Read-only record of a forwarding destination. It has no setters or constructor, so its values
 * arrive only through field-level deserialization.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

/**
 * The unit an object was forwarded to.
 */
public class Destino implements Serializable {

	private static final long serialVersionUID = 1L;

	private String local;
	private String bairro;
	private String cidade;
	private String uf;

	public String getLocal() {
		return local;
	}
	public String getBairro() {
		return bairro;
	}
	public String getCidade() {
		return cidade;
	}
	public String getUf() {
		return uf;
	}
}
