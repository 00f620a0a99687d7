/*
 * Read-only record of a postal unit: its name, city, state and type as text, plus its street
 * address as a nested Endereco, which can be null.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

/**
 * The postal unit where an event happened.
 */
public class Unidade implements Serializable {

	private static final long serialVersionUID = 1L;

	private String local;
	private String cidade;
	private String uf;
	private String tipounidade;
	private Endereco endereco;

	public String getLocal() {
		return local;
	}
	public String getCidade() {
		return cidade;
	}
	public String getUf() {
		return uf;
	}
	public String getTipounidade() {
		return tipounidade;
	}
	public Endereco getEndereco() {
		return endereco;
	}
}
