package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InicioTest extends TesteBase {

	@Test
	public void semObjetosAbreCadastro() {
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		assertEquals(CadastrarActivity.class.getName(), proxima().getComponent().getClassName());
	}

	@Test
	public void comObjetosConsultaEAbreAbas() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		Intent abas = proxima();
		assertEquals(MainTabActivity.class.getName(), abas.getComponent().getClassName());
		SROXML xml = (SROXML) abas.getSerializableExtra("SROXML");
		assertNotNull(xml);
		assertEquals("DO", xml.getListObjetos().get(0).getListEventos().get(0).getTipo());
	}
}
