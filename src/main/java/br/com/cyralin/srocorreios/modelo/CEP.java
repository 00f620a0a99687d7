package br.com.cyralin.srocorreios.modelo;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Address of a CEP, read from the CEP service's reply.
 */
public class CEP implements Serializable {

	private static final long serialVersionUID = 1L;

	private String endereco;
	private String bairro;
	private String local;
	private String uf;

	/**
	 * Returns null for any text that is not the reply of a known CEP (an unknown CEP, a deadline
	 * reply, an empty or broken text), so callers tell the replies apart by that null.
	 */
	public static CEP toCEP(String textoJson) {
		try {
			JSONObject jsonObject = new JSONObject(textoJson);
			if (jsonObject.isNull("cep")) {
				return null;
			}
			return new Gson().fromJson(textoJson, CEP.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getEndereco() {
		return endereco;
	}
	public String getBairro() {
		return bairro;
	}
	public String getLocal() {
		return local;
	}
	public String getUf() {
		return uf;
	}
}
