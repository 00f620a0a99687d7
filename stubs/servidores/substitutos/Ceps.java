// Substituto, para os testes e o programa de início, do serviço externo de CEP
// (GET http://webservice.cyralin.com.br/DNECWService/rest/cep/{cep}/), com os dados de dados/ceps.json.
package substitutos;

import com.google.gson.JsonElement;
import java.io.IOException;

final class Ceps {
	private Ceps() {}

	/** resto: o que vem depois de ".../cep/", por exemplo "70040010/". */
	static Servidores.Resposta responde(String resto) throws IOException {
		String cep = resto.replace("/", "");
		if (cep.matches("\\d{8}")) {
			for (JsonElement dados : Servidores.lerJson("ceps.json").getAsJsonArray()) {
				if (cep.equals(dados.getAsJsonObject().get("cep").getAsString())) {
					return Servidores.ok(dados);
				}
			}
		}
		return Servidores.erro(200, "CEP não encontrado");
	}
}
