// Substituto, para os testes e o programa de início, dos serviços web de fora usados pelo app:
// um só servidor HTTP local, posto como proxy http da JVM, que despacha por host e caminho.
package substitutos;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class Servidores {
	static final String PASTA = "stubs/servidores/dados/";
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static HttpServer servidor;

	// Resposta de um serviço: status HTTP e corpo JSON
	record Resposta(int status, JsonElement dados) {}

	private Servidores() {}

	/** Sobe o servidor (só na primeira vez), aponta o proxy http da JVM para ele e devolve a porta. */
	public static synchronized int iniciar() {
		if (servidor == null) {
			try {
				HttpServer novo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				novo.createContext("/", Servidores::atende);
				novo.setExecutor(Executors.newFixedThreadPool(4, tarefa -> {
					Thread linha = new Thread(tarefa, "substitutos");
					linha.setDaemon(true);
					return linha;
				}));
				// o despachante do HttpServer herda "daemon" de quem chama start(): assim a JVM pode terminar
				Thread partida = new Thread(novo::start);
				partida.setDaemon(true);
				partida.start();
				partida.join();
				servidor = novo;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
		int porta = servidor.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(porta));
		return porta;
	}

	/** Aparelhos registrados nas mensagens da nuvem, com seus códigos (cópia só de leitura). */
	public static Map<String, List<String>> dispositivos() {
		return MensagensNuvem.dispositivos();
	}

	// Despacha por método, host e caminho
	private static void atende(HttpExchange troca) throws IOException {
		Resposta resposta;
		try {
			URI uri = troca.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : troca.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String caminho = uri.getPath() == null ? "" : uri.getPath();
			String pedido = troca.getRequestMethod() + " " + host + caminho;
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String cyralin = "webservice.cyralin.com.br";
			if (pedido.equals("POST " + cyralin + "/service/rest/rastro/rastroMobile")) {
				resposta = Rastro.responde(corpo);
			} else if (pedido.startsWith("GET " + cyralin + "/DNECWService/rest/cep/")) {
				resposta = Ceps.responde(depois(caminho, "/cep/"));
			} else if (pedido.startsWith("GET " + cyralin + "/CalculaPrecoPrazoService/precoprazoservice/")) {
				resposta = PrecoPrazo.responde(depois(caminho, "/precoprazoservice/"));
			} else if (pedido.equals("POST webservice.rastro.example/service/rest/rastro/CloudMessages")) {
				resposta = MensagensNuvem.responde(corpo);
			} else if (pedido.equals("GET maps.googleapis.com/maps/api/directions/json")) {
				resposta = Direcoes.responde(uri.getRawQuery());
			} else {
				resposta = erro(404, "Não encontrado: " + pedido);
			}
		} catch (Exception e) {
			resposta = erro(500, e.toString());
		}
		byte[] bytes = GSON.toJson(resposta.dados()).getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		troca.sendResponseHeaders(resposta.status(), bytes.length);
		troca.getResponseBody().write(bytes);
		troca.close();
	}

	private static String depois(String caminho, String marca) {
		return caminho.substring(caminho.indexOf(marca) + marca.length());
	}

	static Resposta ok(JsonElement dados) {
		return new Resposta(200, dados);
	}

	static Resposta erro(int status, String mensagem) {
		return new Resposta(status, monta("erro", mensagem));
	}

	/** Objeto JSON com os pares chave, valor na ordem dada. */
	static JsonObject monta(Object... pares) {
		JsonObject dados = new JsonObject();
		for (int i = 0; i < pares.length; i += 2) {
			dados.add((String) pares[i], pares[i + 1] instanceof JsonElement elemento ? elemento : GSON.toJsonTree(pares[i + 1]));
		}
		return dados;
	}

	// Arquivos de dados, lidos a cada pedido
	static JsonElement lerJson(String arquivo) throws IOException {
		try (Reader leitor = Files.newBufferedReader(Path.of(PASTA + arquivo), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(leitor);
		}
	}

	static Properties lerPropriedades(String arquivo) throws IOException {
		Properties propriedades = new Properties();
		try (Reader leitor = Files.newBufferedReader(Path.of(PASTA + arquivo), StandardCharsets.UTF_8)) {
			propriedades.load(leitor);
		}
		return propriedades;
	}

	/** XML do corpo, ou null se não der para ler. */
	static Document lerXml(String corpo) {
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			try {
				fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// implementação sem esse recurso
			}
			DocumentBuilder leitor = fabrica.newDocumentBuilder();
			leitor.setErrorHandler(new DefaultHandler()); // sem mensagens no stderr
			return leitor.parse(new InputSource(new StringReader(corpo)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Texto aparado do primeiro elemento com esse nome, ou null. */
	static String texto(Document xml, String elemento) {
		Node no = xml.getElementsByTagName(elemento).item(0);
		return no == null ? null : no.getTextContent().trim();
	}
}
