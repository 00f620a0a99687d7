/*
 * Serializable result of a validation: a pass flag, an error code and an error description. Until
 * set, these default to false, 0 and null.
 */
package br.com.cyralin.srocorreios.modelo;

import java.io.Serializable;

public class Validacoes implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean validado;
	private int codigoERRO;
	private String descricaoERRO;

	public int getCodigoERRO() {
		return codigoERRO;
	}

	public void setCodigoERRO(int codigoERRO) {
		this.codigoERRO = codigoERRO;
	}

	public String getDescricaoERRO() {
		return descricaoERRO;
	}

	public void setDescricaoERRO(String descricaoERRO) {
		this.descricaoERRO = descricaoERRO;
	}

	public boolean isValidado() {
		return validado;
	}

	public void setValidado(boolean validado) {
		this.validado = validado;
	}
}
