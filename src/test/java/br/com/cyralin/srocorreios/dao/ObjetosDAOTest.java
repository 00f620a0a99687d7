package br.com.cyralin.srocorreios.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Encomendas;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class ObjetosDAOTest extends TesteBase {

	@Test
	public void insereConverteADataEBuscaPeloCodigo() throws Exception {
		guarda("SS123456785BR", "Livro", "70040010", "01022003040506");
		Encomendas guardada = busca("SS123456785BR");
		assertEquals("Livro", guardada.getApelido());
		assertEquals("70040010", guardada.getCep_destino());
		assertEquals("2003-02-01 04:05:06", guardada.getUltimo_status());
		assertEquals("01/02/2003", guardada.getData());
		assertEquals("04:05", guardada.getHora());
		assertEquals("P", guardada.getSituacao());
		assertEquals("N", guardada.getNotificado());

		// data fora do formato: grava a hora atual
		guarda("PN482156731BR", "Tenis", "30130010", "27/11/2026");
		long gravada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(busca("PN482156731BR").getUltimo_status()).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - gravada) < 60000);

		// código repetido não substitui o guardado
		guarda("SS123456785BR", "Outro", "01001000", "01022003040506");
		assertEquals("Livro", busca("SS123456785BR").getApelido());
		assertNull(busca("JT908172638BR").getItemcode());

		ObjetosDAO dao = new ObjetosDAO(contexto);
		assertEquals(2, dao.getListaPostagem("N").size());
		assertEquals("SS123456785BR", dao.getListaPostagem("SS123456785BR").get(0).getItemcode());
		assertEquals(1, dao.getListaPostagem("SS123456785BR").size());
		dao.close();
	}
}
