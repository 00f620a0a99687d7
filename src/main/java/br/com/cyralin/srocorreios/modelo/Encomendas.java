/*
 * A serializable record of one tracked package, filled from the registration form and updated
 * after push refreshes. Its text fields are stored as given, with no validation.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

public class Encomendas implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long id;
	/**
	 * Tracking code, upper-cased when it comes from the registration form.
	 */
	private String itemcode;
	private String apelido;
	private String cep_destino;
	/**
	 * Delivery deadline as typed by the user, kept as a String.
	 */
	private String prazo;
	/**
	 * Time of the latest event, stored as "yyyy-MM-dd HH:mm:ss" by the push refresh.
	 */
	private String ultimo_status;
	private String data;
	private String hora;
	private boolean existe;
	private String situacao;
	/**
	 * Set to "S" once a push notification has been shown for the package.
	 */
	private String notificado;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getItemcode() {
		return itemcode;
	}
	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}
	public String getApelido() {
		return apelido;
	}
	public void setApelido(String apelido) {
		this.apelido = apelido;
	}
	public String getCep_destino() {
		return cep_destino;
	}
	public void setCep_destino(String cep_destino) {
		this.cep_destino = cep_destino;
	}
	public String getPrazo() {
		return prazo;
	}
	public void setPrazo(String prazo) {
		this.prazo = prazo;
	}
	public String getUltimo_status() {
		return ultimo_status;
	}
	public void setUltimo_status(String ultimo_status) {
		this.ultimo_status = ultimo_status;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public boolean isExiste() {
		return existe;
	}
	public void setExiste(boolean isExiste) {
		this.existe = isExiste;
	}
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	public String getNotificado() {
		return notificado;
	}
	public void setNotificado(String notificado) {
		this.notificado = notificado;
	}

}
