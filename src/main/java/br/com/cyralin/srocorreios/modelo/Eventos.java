/*
 * Read-only record of one tracking event. It holds its texts plus the nested unit, destinations,
 * receiver and posting data, and every nested type is Serializable, so the whole event can be
 * serialized as one graph.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;
import java.util.List;

/**
 * One event of a tracked object: data dd/MM/yyyy, hora HH:mm and criacao ddMMyyyyHHmmss.
 */
public class Eventos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipo;
	private String status;
	private String data;
	private String hora;
	/**
	 * criacao has eight date digits and then six time digits. Because the day comes first, its
	 * text order is not chronological across months or years.
	 */
	private String criacao;
	private String descricao;
	private String detalhe;
	private String latitude;
	private String longitude;
	private Unidade unidade;
	/**
	 * The JSON key is destino, but the getter is getListDestino; the field stays null unless the
	 * data fills it.
	 */
	private List<Destino> destino;
	private Recebedor recebedor;
	private Postagem postagem;

	public String getTipo() {
		return tipo;
	}
	public String getStatus() {
		return status;
	}
	public String getData() {
		return data;
	}
	public String getHora() {
		return hora;
	}
	public String getCriacao() {
		return criacao;
	}
	public String getDescricao() {
		return descricao;
	}
	public String getDetalhe() {
		return detalhe;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public Unidade getUnidade() {
		return unidade;
	}
	public List<Destino> getListDestino() {
		return destino;
	}
	public Recebedor getRecebedor() {
		return recebedor;
	}
	public Postagem getPostagem() {
		return postagem;
	}
}
