/*
 * Tests ObjetosDAO on parcels stored through guarda. It covers how a parcel's fields are read
 * back, how situação and the notified flag select the code lists joined with '#', and how
 * StatusCheck compares a new event time with the stored one. Each test opens its own DAO after
 * storing and closes it at the end.
 */
package br.com.cyralin.srocorreios.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Encomendas;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class ObjetosDAOTest extends TesteBase {

	/**
	 * Builds an entity with only a code and a situação and hands it to arquiva, which the tests
	 * use to set E, A or null.
	 */
	private static void situacao(ObjetosDAO dao, String codigo, String situacao) {
		Encomendas encomenda = new Encomendas();
		encomenda.setItemcode(codigo);
		encomenda.setSituacao(situacao);
		dao.arquiva(encomenda);
	}

	@Test
	public void insereConverteADataEBuscaPeloCodigo() throws Exception {
		guarda("SS123456785BR", "Livro", "70040010", "01022003040506");
		Encomendas guardada = busca("SS123456785BR");
		assertEquals("Livro", guardada.getApelido());
		assertEquals("70040010", guardada.getCep_destino());
		// The fourteen digits are day, month, year, hours, minutes and seconds; they are kept as
		// yyyy-MM-dd HH:mm:ss and split into dd/MM/yyyy and HH:mm, with situação P and notified N
		// by default.
		assertEquals("2003-02-01 04:05:06", guardada.getUltimo_status());
		assertEquals("01/02/2003", guardada.getData());
		assertEquals("04:05", guardada.getHora());
		assertEquals("P", guardada.getSituacao());
		assertEquals("N", guardada.getNotificado());

		// data fora do formato: grava a hora atual
		guarda("PN482156731BR", "Tenis", "30130010", "27/11/2026");
		long gravada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(busca("PN482156731BR").getUltimo_status()).getTime();
		// The fallback time is only checked to be within a minute of now, so a slow run still
		// passes.
		assertTrue(Math.abs(System.currentTimeMillis() - gravada) < 60000);

		// código repetido não substitui o guardado
		guarda("SS123456785BR", "Outro", "01001000", "01022003040506");
		assertEquals("Livro", busca("SS123456785BR").getApelido());
		// An unknown code gives an empty entity, not null.
		assertNull(busca("JT908172638BR").getItemcode());

		ObjetosDAO dao = new ObjetosDAO(contexto);
		// With N both stored parcels come back, since the duplicate was rejected; with a code,
		// only that parcel comes back.
		assertEquals(2, dao.getListaPostagem("N").size());
		assertEquals("SS123456785BR", dao.getListaPostagem("SS123456785BR").get(0).getItemcode());
		assertEquals(1, dao.getListaPostagem("SS123456785BR").size());
		dao.close();
	}

	@Test
	public void situacoesENotificados() {
		guarda("SS123456785BR", "Livro", "70040010", "10122026100000");
		guarda("DY550123672BR", "Pacote", "40020000", "09122026165000");
		guarda("PN482156731BR", "Tenis", "30130010", "27112026140500");
		guarda("LX304512989BR", "Volta", "20040020", "16112026092000");
		ObjetosDAO dao = new ObjetosDAO(contexto);
		situacao(dao, "PN482156731BR", "E");
		situacao(dao, "LX304512989BR", "A");
		// a row without situação counts as pending
		situacao(dao, "DY550123672BR", null);

		// Each code is followed by '#'; SS comes before DY because its stored time is the newer
		// one.
		assertEquals("SS123456785BR#DY550123672BR#", dao.getSituacaoEncomendas("P"));
		assertEquals("PN482156731BR#", dao.getSituacaoEncomendas("E"));
		assertEquals("LX304512989BR#", dao.getSituacaoEncomendas("A"));
		// "t" returns all four whatever their situação; split drops the trailing empty piece, so
		// the length is 4.
		assertEquals(4, dao.getSituacaoEncomendas("t").split("#").length);
		assertEquals("", dao.getRastreioNotificados());

		// The code is passed with surrounding spaces and still matches the stored one.
		dao.Updatenotifica(" SS123456785BR ", "S");
		assertEquals("SS123456785BR#", dao.getRastreioNotificados());
		// the notified ones come after the others, the newest first within each
		assertEquals("DY550123672BR#SS123456785BR#", dao.getSituacaoEncomendas("P"));
		dao.close();
	}

	@Test
	public void soEventoMaisNovoQueOGuardadoConta() {
		guarda("SS123456785BR", "Livro", "70040010", "09122026061200");
		ObjetosDAO dao = new ObjetosDAO(contexto);
		// StatusCheck is true only for a time strictly later than the stored one: an equal or
		// earlier time gives false, and so does an unknown code.
		assertFalse(dao.StatusCheck("SS123456785BR", "2026-12-09 06:12:00"));
		assertFalse(dao.StatusCheck("SS123456785BR", "2026-12-08 18:40:00"));
		assertTrue(dao.StatusCheck("SS123456785BR", "2026-12-09 06:13:00"));
		assertTrue(dao.StatusCheck("SS123456785BR", "2027-01-02 08:00:00"));
		assertFalse(dao.StatusCheck("JT908172638BR", "2027-01-02 08:00:00"));
		dao.close();
	}
}
