/*
 * Runs WebService tracking queries against answers stored through ObjetosDAO and against the local
 * servers. The queries check when an answer is served from storage and when it comes from the
 * server, and the test also checks the CEP lookup. consulta builds one Encomendas per code, runs
 * the task, drains the pending work and returns the answer the callback captured.
 */
package br.com.cyralin.srocorreios.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.delegate.RetornoDelegateXML;
import br.com.cyralin.srocorreios.modelo.CEP;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.SROXML;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WebServiceTest extends TesteBase {

	/**
	 * This stored answer is marked by its category, so an assertion can tell it apart from the
	 * server's answer, which carries another category.
	 */
	private static final String GUARDADA = "{\"quantidade\":\"1\",\"objeto\":[{\"numero\":\"SS123456785BR\",\"categoria\":\"GUARDADA\"}]}";

	private SROXML resposta;

	@Test
	public void respostaGuardada() {
		ObjetosDAO dao = new ObjetosDAO(contexto);
		dao.insereTodos(GUARDADA);
		dao.insereUltimo("PN482156731BR", GUARDADA.replace("GUARDADA", "HISTORICO"));
		dao.close();

		// atualização com rede: sempre o servidor
		assertEquals("SEDEX A VISTA", consulta("U", 9, "SS123456785BR").getListObjetos().get(0).getCategoria());
		// outras situações: a resposta guardada, mesmo com rede
		dao.insereTodos(GUARDADA);
		assertEquals("GUARDADA", consulta("U", 0, "SS123456785BR").getListObjetos().get(0).getCategoria());

		semRede();
		// "T": o histórico guardado do próprio objeto
		assertEquals("HISTORICO", consulta("T", 9, "PN482156731BR").getListObjetos().get(0).getCategoria());
		// guardada com menos objetos que os pedidos: vai ao servidor e guarda a nova
		assertEquals("2", consulta("U", 9, "SS123456785BR", "PN482156731BR").getQuantidade());
		assertTrue(dao.pegaTodos().contains("\"quantidade\":\"2\""));
	}

	@Test
	public void buscaCEPDevolveOEndereco() {
		CEP cep = new BuscaCEPAsync().buscaCEP(contexto, "70040010");
		assertEquals("ESPLANADA DOS MINISTERIOS, BRASILIA / DF", cep.getEndereco() + ", " + cep.getLocal() + " / " + cep.getUf());
	}

	private SROXML consulta(String tipo, int situacao, String... codigos) {
		List<Encomendas> lista = new ArrayList<Encomendas>();
		for (String codigo : codigos) {
			Encomendas encomenda = new Encomendas();
			encomenda.setItemcode(codigo);
			lista.add(encomenda);
		}
		// Reset so that an answer from an earlier call is never returned; if the task reports an
		// error instead, null comes back.
		resposta = null;
		new WebService(new RetornoDelegateXML() {
			public void trataRetornoXML(SROXML xml) {
				resposta = xml;
			}

			public void trataErroXML(Exception e) {
			}

			public SROMobileApplication getSROMobileApplication() {
				// The test context is the application object, so this cast holds.
				return (SROMobileApplication) contexto;
			}
		}, tipo, situacao).execute(lista);
		processa();
		return resposta;
	}
}
