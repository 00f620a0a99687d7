// Substituto, para os testes e o programa de início, do serviço externo de preço e prazo
// (GET http://webservice.cyralin.com.br/CalculaPrecoPrazoService/precoprazoservice/...), com dados/prazos.properties.
package substitutos;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Properties;

final class PrecoPrazo {
	private static final DateTimeFormatter POSTAGEM = DateTimeFormatter.ofPattern("ddMMuuuuHHmm").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/uuuu");

	private PrecoPrazo() {}

	/** resto: servico/cepOrigem/cepDestino/1/1/20/20/20/200/s/0/s/ddMMyyyyHHmm/ */
	static Servidores.Resposta responde(String resto) throws IOException {
		String[] partes = resto.split("/");
		String servico = partes[0];
		Properties prazos = Servidores.lerPropriedades("prazos.properties");
		try {
			String base = prazos.getProperty(servico + ".base");
			if (base == null || partes.length != 13 || !partes[1].matches("\\d{8}") || !partes[2].matches("\\d{8}")) {
				throw new IllegalArgumentException(resto);
			}
			LocalDate dia = LocalDateTime.parse(partes[12], POSTAGEM).toLocalDate();
			int prazo = Integer.parseInt(base.trim());
			if (partes[1].charAt(0) != partes[2].charAt(0)) {
				prazo += Integer.parseInt(prazos.getProperty(servico + ".outraRegiao", "0").trim());
			}
			// soma dias úteis, pulando sábados e domingos
			for (int falta = prazo; falta > 0; ) {
				dia = dia.plusDays(1);
				if (dia.getDayOfWeek() != DayOfWeek.SATURDAY && dia.getDayOfWeek() != DayOfWeek.SUNDAY) {
					falta--;
				}
			}
			return Servidores.ok(Servidores.monta("codigo", servico, "prazoEntrega", String.valueOf(prazo), "dataMaxEntrega", dia.format(DIA)));
		} catch (RuntimeException e) {
			return Servidores.ok(Servidores.monta("codigo", servico, "erro", "Serviço não atendido"));
		}
	}
}
