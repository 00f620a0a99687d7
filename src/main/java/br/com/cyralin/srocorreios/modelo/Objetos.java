package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;
import java.util.List;

/**
 * A tracked object of a tracking reply; Gson fills the fields from the JSON keys of the same name.
 */
public class Objetos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numero;
	private String sigla;
	private String nome;
	private String categoria;
	private List<Eventos> evento;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getSigla() {
		return sigla;
	}
	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCategoria() {
		return categoria;
	}
	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	public List<Eventos> getListEventos() {
		return evento;
	}
}
