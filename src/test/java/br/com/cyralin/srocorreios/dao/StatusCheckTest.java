package br.com.cyralin.srocorreios.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.cyralin.srocorreios.TesteBase;

import org.junit.Test;

public class StatusCheckTest extends TesteBase {

	@Test
	public void soEventoMaisNovoQueOGuardadoConta() {
		guarda("SS123456785BR", "Livro", "70040010", "09122026061200");
		ObjetosDAO dao = new ObjetosDAO(contexto);
		assertFalse(dao.StatusCheck("SS123456785BR", "2026-12-09 06:12:00"));
		assertFalse(dao.StatusCheck("SS123456785BR", "2026-12-08 18:40:00"));
		assertTrue(dao.StatusCheck("SS123456785BR", "2026-12-09 06:13:00"));
		assertTrue(dao.StatusCheck("SS123456785BR", "2027-01-02 08:00:00"));
		assertFalse(dao.StatusCheck("JT908172638BR", "2027-01-02 08:00:00"));
		dao.close();
	}
}
