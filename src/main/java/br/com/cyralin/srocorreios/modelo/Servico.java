package br.com.cyralin.srocorreios.modelo;

import com.google.gson.Gson;

/**
 * Reply of the price-and-deadline service; prazoEntrega is the deadline in business days.
 */
public class Servico {

	private String prazoEntrega;

	public static Servico toServico(String textoJson) {
		return new Gson().fromJson(textoJson, Servico.class);
	}

	public String getPrazoEntrega() {
		return prazoEntrega;
	}
}
