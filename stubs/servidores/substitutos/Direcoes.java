// Substituto, para os testes e o programa de início, do serviço externo de rotas
// (GET https://maps.googleapis.com/maps/api/directions/json?origin=lat,lng&destination=lat,lng[&waypoints=optimize:true|lat,lng|...]),
// com dados/direcoes.properties.
package substitutos;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class Direcoes {
	private static final double RAIO_TERRA_M = 6371000;

	private Direcoes() {}

	static Servidores.Resposta responde(String consulta) throws IOException {
		List<double[]> pontos = pontos(consulta);
		if (pontos.size() < 2) {
			return Servidores.ok(Servidores.monta("status", "INVALID_REQUEST", "routes", new JsonArray()));
		}
		Properties conf = Servidores.lerPropriedades("direcoes.properties");
		int porTrecho = Math.max(2, Integer.parseInt(conf.getProperty("pontosPorTrecho", "5").trim()));
		double metrosPorSegundo = Double.parseDouble(conf.getProperty("velocidadeMediaKmH", "30").trim()) / 3.6;
		JsonArray pernas = new JsonArray();
		List<double[]> geral = new ArrayList<>();
		// uma perna por par de pontos seguidos, cada uma em L: primeiro na latitude, depois na longitude
		for (int k = 1; k < pontos.size(); k++) {
			double[] inicio = pontos.get(k - 1), fim = pontos.get(k), canto = {fim[0], inicio[1]};
			JsonArray passos = new JsonArray();
			long metros = 0, segundos = 0;
			for (double[][] trecho : new double[][][] {{inicio, canto}, {canto, fim}}) {
				List<double[]> linha = new ArrayList<>();
				for (int i = 0; i < porTrecho; i++) {
					double f = (double) i / (porTrecho - 1);
					linha.add(i == porTrecho - 1 ? trecho[1] : new double[] {
						trecho[0][0] + (trecho[1][0] - trecho[0][0]) * f, trecho[0][1] + (trecho[1][1] - trecho[0][1]) * f});
				}
				geral.addAll(geral.isEmpty() ? linha : linha.subList(1, porTrecho)); // sem repetir a ponta comum
				long m = Math.round(haversine(trecho[0], trecho[1])), s = Math.round(m / metrosPorSegundo);
				metros += m;
				segundos += s;
				// These steps carry no html_instructions or travel_mode, which real steps include.
				passos.add(Servidores.monta("polyline", Servidores.monta("points", codifica(linha)), "start_location", local(trecho[0]),
					"end_location", local(trecho[1]), "distance", medida(distancia(m), m), "duration", medida(duracao(s), s)));
			}
			pernas.add(Servidores.monta("distance", medida(distancia(metros), metros), "duration", medida(duracao(segundos), segundos),
				"start_location", local(inicio), "end_location", local(fim), "steps", passos));
		}
		double[] canto = {pontos.get(1)[0], pontos.get(0)[1]};
		JsonArray rotas = new JsonArray();
		// The summary names the corner point, where the real service names a road.
		rotas.add(Servidores.monta("summary", String.format(Locale.ROOT, "via %.5f,%.5f", canto[0], canto[1]), "legs", pernas,
			"overview_polyline", Servidores.monta("points", codifica(geral))));
		return Servidores.ok(Servidores.monta("status", "OK", "routes", rotas));
	}

	// Pontos do pedido: origin, os de waypoints (sem o "optimize:true") e destination, como o serviço
	// de verdade exige; vazio se faltar a origem ou o destino, ou se algum estiver mal escrito
	private static List<double[]> pontos(String consulta) {
		Map<String, String> parametros = new HashMap<>();
		List<double[]> pontos = new ArrayList<>();
		try {
			for (String par : consulta == null ? new String[0] : consulta.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
						URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
				}
			}
			if (!parametros.containsKey("origin") || !parametros.containsKey("destination")) {
				return pontos;
			}
			String todos = parametros.get("origin") + "|" + parametros.getOrDefault("waypoints", "") + "|" + parametros.get("destination");
			for (String ponto : todos.split("\\|")) {
				// optimize:true is dropped and waypoints keep their request order, while the real
				// service may reorder them and reports waypoint_order, which this answer lacks.
				if (!ponto.isBlank() && !ponto.startsWith("optimize:")) {
					String[] c = ponto.split(",");
					// Only lat,lng pairs are read, and any other text empties the list, while the
					// real service also accepts addresses.
					pontos.add(new double[] {Double.parseDouble(c[0].trim()), Double.parseDouble(c[1].trim())});
				}
			}
		} catch (RuntimeException e) {
			pontos.clear();
		}
		return pontos;
	}

	static double haversine(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * RAIO_TERRA_M * Math.asin(Math.sqrt(h));
	}

	/** Polilinha codificada (formato padrão, precisão 1e-5). */
	static String codifica(List<double[]> pontos) {
		StringBuilder texto = new StringBuilder();
		long latAnterior = 0, lngAnterior = 0;
		for (double[] p : pontos) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			numero(texto, lat - latAnterior);
			numero(texto, lng - lngAnterior);
			latAnterior = lat;
			lngAnterior = lng;
		}
		return texto.toString();
	}

	private static void numero(StringBuilder texto, long valor) {
		long v = valor < 0 ? ~(valor << 1) : valor << 1;
		while (v >= 0x20) {
			texto.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		texto.append((char) (v + 63));
	}

	private static JsonObject local(double[] p) {
		return Servidores.monta("lat", p[0], "lng", p[1]);
	}

	private static JsonObject medida(String texto, long valor) {
		return Servidores.monta("text", texto, "value", valor);
	}

	private static String distancia(long metros) {
		return metros < 1000 ? metros + " m" : String.format(Locale.forLanguageTag("pt-BR"), "%.1f km", metros / 1000.0);
	}

	private static String duracao(long segundos) {
		long minutos = Math.round(segundos / 60.0);
		// No language parameter is read, while the real service writes these texts in the
		// requested language, in English by default.
		return minutos < 60 ? minutos + " min" : minutos / 60 + " h " + minutos % 60 + " min";
	}
}
