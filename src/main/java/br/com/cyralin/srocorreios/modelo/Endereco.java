/*
 * Read-only record of a unit's street address, with every field as text. Nothing here parses
 * latitude or longitude, so callers convert them.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

/**
 * The address of a postal unit; latitude and longitude may use a comma as decimal separator.
 */
public class Endereco implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cep;
	private String logradouro;
	private String complemento;
	private String numero;
	private String bairro;
	private String localidade;
	private String uf;
	/**
	 * Stored as a String so a value such as "-23,55" is kept as given; Double.parseDouble would
	 * reject it until the comma is swapped for a point.
	 */
	private String latitude;
	private String longitude;

	public String getCep() {
		return cep;
	}
	public String getLogradouro() {
		return logradouro;
	}
	public String getComplemento() {
		return complemento;
	}
	public String getNumero() {
		return numero;
	}
	public String getBairro() {
		return bairro;
	}
	public String getLocalidade() {
		return localidade;
	}
	public String getUf() {
		return uf;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
}
