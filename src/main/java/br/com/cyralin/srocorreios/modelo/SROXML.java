/*
 * Holds a tracking query response and parses its JSON text. toSROXML reads the "objeto" array. For
 * each element it copies categoria and numero into an Objetos, and it requires the sigla and nome
 * fields unless the category starts with "ERRO". It also deserializes each element with Gson, for
 * logging. Any JSONException, including a missing field, is caught and logged.
 */
package br.com.cyralin.srocorreios.modelo;

import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SROXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pesquisa;
	private String versao;

	private String quantidade;

	private String resultado;

	/**
	 * The Gson-style field name "objeto" matches the JSON key; the accessors use the name
	 * listObjetos.
	 */
	private List<Objetos> objeto;

	public static SROXML toSROXML(String textoJsonObjeto) {
		Gson gson = new Gson();
		SROXML sroxml = null;
		try {
			JSONObject jsonObject = new JSONObject(textoJsonObjeto);
			JSONArray jArray = jsonObject.getJSONArray("objeto");
			Log.i("testando toSROXML: ", jArray.toString());

			if (jArray != null && jArray.length() > 0) {

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject jsonObjeto = jArray.getJSONObject(i);
					Objetos objetoJson = new Objetos();
					objetoJson.setCategoria(jsonObjeto.getString("categoria"));
					objetoJson.setNumero(jsonObjeto.getString("numero"));

					// Error entries may lack sigla and nome, so those are set empty instead of
					// being read.
					if (jsonObjeto.getString("categoria").startsWith("ERRO")) {
						objetoJson.setSigla("");
						objetoJson.setNome("");
					} else {
						// Lança JSONException se os campos não existirem
						jsonObjeto.getString("sigla");
						jsonObjeto.getString("nome");
					}
					
					Objetos objetoGson = gson.fromJson(jsonObjeto.toString(), Objetos.class);

					Log.i("testando objetoJson: ", objetoGson.getNumero() + " "
							+ objetoGson.getCategoria() + " "
							+ objetoGson.getSigla());

				}
			}

		} catch (JSONException e) {
			Log.e("Erro: ", "", e);
		}
		return sroxml;
	}

	public List<Objetos> getListObjetos() {
		return objeto;
	}

	public void setListObjetos(List<Objetos> listObjetos) {
		this.objeto = listObjetos;
	}

	public String getVersao() {
		return versao;
	}

	public String getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public String getPesquisa() {
		return pesquisa;
	}

	public void setPesquisa(String pesquisa) {
		this.pesquisa = pesquisa;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
}
