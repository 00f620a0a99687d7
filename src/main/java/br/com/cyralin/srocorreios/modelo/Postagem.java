/*
 * Read-only posting details of an object, all kept as text as received. prazotratamento is the
 * only value with a setter, so it alone can be replaced after reading.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

/**
 * Posting data carried by the posting event (PO).
 */
public class Postagem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigoservico;
	private String cepdestino;
	private String datapostagem;
	/**
	 * ar and mp stay raw texts; nothing here turns them into flags.
	 */
	private String ar;
	private String mp;
	private String peso;
	private String prazotratamento;

	public String getCodigoservico() {
		return codigoservico;
	}
	public String getCepdestino() {
		return cepdestino;
	}
	public String getDatapostagem() {
		return datapostagem;
	}
	public String getAr() {
		return ar;
	}
	public String getMp() {
		return mp;
	}
	public String getPeso() {
		return peso;
	}
	public String getPrazotratamento() {
		return prazotratamento;
	}
	public void setPrazotratamento(String prazotratamento) {
		this.prazotratamento = prazotratamento;
	}
}
