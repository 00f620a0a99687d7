// Substituto, para os testes e o programa de início, do serviço externo de mensagens da nuvem
// (POST https://webservice.rastro.example/service/rest/rastro/CloudMessages); guarda os aparelhos em memória.
package substitutos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

final class MensagensNuvem {
	private static final Map<String, List<String>> APARELHOS = new ConcurrentHashMap<>();

	private MensagensNuvem() {}

	static Servidores.Resposta responde(String corpo) {
		Document xml = Servidores.lerXml(corpo);
		String id = xml == null ? null : Servidores.texto(xml, "idDeviceCloud");
		if (id == null || id.isEmpty()) {
			return Servidores.erro(400, "Falta idDeviceCloud");
		}
		List<String> codigos = new ArrayList<>();
		NodeList nos = xml.getElementsByTagName("listaObjetos");
		for (int i = 0; i < nos.getLength(); i++) {
			String codigo = nos.item(i).getTextContent().trim();
			if (!codigo.isEmpty()) {
				codigos.add(codigo);
			}
		}
		APARELHOS.put(id, List.copyOf(codigos)); // substitui a lista anterior do mesmo aparelho
		return Servidores.ok(Servidores.monta("idDeviceCloud", id, "quantidade", String.valueOf(codigos.size())));
	}

	static Map<String, List<String>> dispositivos() {
		return Map.copyOf(APARELHOS);
	}
}
