package br.com.cyralin.srocorreios.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the routes of a directions reply: each route becomes the list of points, as "lat" and
 * "lng" texts, decoded from the encoded polylines of its steps.
 */
public class PathJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> rotas = new ArrayList<List<HashMap<String, String>>>();
		try {
			JSONArray jRotas = jObject.getJSONArray("routes");
			for (int i = 0; i < jRotas.length(); i++) {
				List<HashMap<String, String>> caminho = new ArrayList<HashMap<String, String>>();
				JSONArray jTrechos = jRotas.getJSONObject(i).getJSONArray("legs");
				for (int j = 0; j < jTrechos.length(); j++) {
					JSONArray jPassos = jTrechos.getJSONObject(j).getJSONArray("steps");
					for (int k = 0; k < jPassos.length(); k++) {
						String pontos = jPassos.getJSONObject(k).getJSONObject("polyline").getString("points");
						caminho.addAll(decodificaPolyline(pontos));
					}
				}
				rotas.add(caminho);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rotas;
	}

	/**
	 * Each coordinate is a difference from the previous point in 1e-5 degrees, sign folded into
	 * the lowest bit and written in 5-bit groups (plus 63), 0x20 marking that another group follows.
	 */
	private List<HashMap<String, String>> decodificaPolyline(String codificado) {
		List<HashMap<String, String>> pontos = new ArrayList<HashMap<String, String>>();
		int indice = 0, lat = 0, lng = 0;
		while (indice < codificado.length()) {
			int[] valor = new int[2];
			for (int c = 0; c < 2; c++) {
				int b, deslocamento = 0, resultado = 0;
				do {
					b = codificado.charAt(indice++) - 63;
					resultado |= (b & 0x1f) << deslocamento;
					deslocamento += 5;
				} while (b >= 0x20);
				valor[c] = ((resultado & 1) != 0) ? ~(resultado >> 1) : (resultado >> 1);
			}
			lat += valor[0];
			lng += valor[1];
			HashMap<String, String> ponto = new HashMap<String, String>();
			ponto.put("lat", Double.toString(lat / 1E5));
			ponto.put("lng", Double.toString(lng / 1E5));
			pontos.add(ponto);
		}
		return pontos;
	}
}
