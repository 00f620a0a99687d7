/*
 * Serializable holder for one weekday string and three int counters, with plain getters and
 * setters. It does no calculation itself. The ints default to 0 and the string to null until set.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

public class TempoDecorrido implements Serializable {

	private static final long serialVersionUID = 1L;

	private String diaSemana;
	private int diasUteis;
	private int diasDecorrido;
	private int prazoEntrega;

	public String getDiaSemana() {
		return diaSemana;
	}
	public void setDiaSemana(String diaSemana) {
		this.diaSemana = diaSemana;
	}
	public int getDiasDecorrido() {
		return diasDecorrido;
	}
	public void setDiasDecorrido(int diasDecorrido) {
		this.diasDecorrido = diasDecorrido;
	}
	public int getPrazoEntrega() {
		return prazoEntrega;
	}
	public void setPrazoEntrega(int prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
	}
	public int getDiasUteis() {
		return diasUteis;
	}
	public void setDiasUteis(int diasUteis) {
		this.diasUteis = diasUteis;
	}
}
