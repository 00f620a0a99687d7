// Substituto, para os testes e o programa de início, do serviço externo de rastreamento
// (POST http://webservice.cyralin.com.br/service/rest/rastro/rastroMobile), com os dados de dados/rastro.json.
package substitutos;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.w3c.dom.Document;

final class Rastro {
	private static final DateTimeFormatter CRIACAO = DateTimeFormatter.ofPattern("ddMMuuuuHHmmss").withResolverStyle(ResolverStyle.STRICT);

	private Rastro() {}

	static Servidores.Resposta responde(String corpo) throws IOException {
		Document xml = Servidores.lerXml(corpo);
		String objetos = xml == null ? null : Servidores.texto(xml, "objetos");
		if (objetos == null) {
			return Servidores.erro(400, "Pedido de rastreamento inválido");
		}
		boolean todos = "T".equalsIgnoreCase(Servidores.texto(xml, "resultado"));
		JsonObject base = Servidores.lerJson("rastro.json").getAsJsonObject();
		JsonObject unidades = base.getAsJsonObject("unidades");
		Map<String, JsonObject> porNumero = new HashMap<>();
		for (JsonElement objeto : base.getAsJsonArray("objetos")) {
			porNumero.put(objeto.getAsJsonObject().get("numero").getAsString(), objeto.getAsJsonObject());
		}
		// códigos de 13 caracteres, juntos
		String codigos = objetos.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
		JsonArray lista = new JsonArray();
		for (int i = 0; i < codigos.length(); i += 13) {
			String numero = codigos.substring(i, Math.min(i + 13, codigos.length()));
			lista.add(objeto(numero, porNumero.get(numero), unidades, todos));
		}
		return Servidores.ok(Servidores.monta("versao", "2.0", "quantidade", String.valueOf(lista.size()), "pesquisa", "Lista de Objetos",
			"resultado", todos ? "Todos os eventos" : "Último evento", "objeto", lista));
	}

	private static JsonObject objeto(String numero, JsonObject guardado, JsonObject unidades, boolean todos) {
		if (guardado == null) {
			return Servidores.monta("numero", numero, "categoria", "ERRO: Objeto não encontrado na base de dados dos Correios.");
		}
		List<JsonObject> eventos = new ArrayList<>();
		for (JsonElement evento : guardado.getAsJsonArray("evento")) {
			eventos.add(evento(evento.getAsJsonObject(), unidades));
		}
		// mais novo primeiro, comparando criacao como data
		eventos.sort(Comparator.comparing((JsonObject e) -> LocalDateTime.parse(e.get("criacao").getAsString(), CRIACAO)).reversed());
		JsonArray lista = new JsonArray();
		eventos.stream().limit(todos ? eventos.size() : 1).forEach(lista::add);
		return Servidores.monta("numero", numero, "sigla", guardado.get("sigla"), "nome", guardado.get("nome"),
			"categoria", guardado.get("categoria"), "evento", lista);
	}

	// Monta o evento de saída; unidade e destino vêm das unidades do arquivo
	private static JsonObject evento(JsonObject e, JsonObject unidades) {
		JsonObject saida = new JsonObject();
		for (String campo : List.of("tipo", "status", "data", "hora")) {
			saida.add(campo, e.get(campo));
		}
		saida.addProperty("criacao", e.get("data").getAsString().replace("/", "") + e.get("hora").getAsString().replace(":", "") + "00");
		saida.add("descricao", e.get("descricao"));
		saida.add("detalhe", e.has("detalhe") ? e.get("detalhe") : JsonNull.INSTANCE);
		for (String campo : List.of("latitude", "longitude")) {
			if (e.has(campo)) {
				saida.add(campo, e.get(campo));
			}
		}
		saida.add("unidade", unidades.get(e.get("unidade").getAsString()).deepCopy());
		if (e.has("destino")) {
			JsonObject u = unidades.getAsJsonObject(e.get("destino").getAsString());
			JsonArray destinos = new JsonArray();
			destinos.add(Servidores.monta("local", u.get("local"), "codigo", u.get("codigo"), "cidade", u.get("cidade"),
				"bairro", u.getAsJsonObject("endereco").get("bairro"), "uf", u.get("uf")));
			saida.add("destino", destinos);
		}
		if (e.has("recebedor")) {
			saida.add("recebedor", Servidores.monta("nome", e.get("recebedor")));
		}
		if (e.has("postagem")) {
			saida.add("postagem", e.get("postagem").deepCopy());
		}
		return saida;
	}
}
