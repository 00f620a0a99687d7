/*
 * Covers the splash screen's routing. With no stored objects it opens registration; otherwise it
 * queries tracking and opens the tab screen with the reply as the SROXML extra. The tests vary the
 * conditions: no network, an unreachable service, a result coming back from registration,
 * recreation, and app links. Each one reads the next started intent with proxima after processa.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

	@Test
	public void semRedeAbreAbasComARespostaGuardada() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		ObjetosDAO dao = new ObjetosDAO(contexto);
		// insereTodos stores a whole reply as JSON text. With no network, the splash screen passes
		// this stored reply on to the tabs.
		dao.insereTodos("{\"quantidade\":\"1\",\"objeto\":[{\"numero\":\"SS123456785BR\",\"categoria\":\"GUARDADA\"}]}");
		dao.close();
		semRede();
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		SROXML xml = (SROXML) proxima().getSerializableExtra("SROXML");
		// GUARDADA appears only in the stored JSON, which shows that the stored reply was used.
		assertEquals("GUARDADA", xml.getListObjetos().get(0).getCategoria());
	}

	@Test
	public void servidorForaDoArSegueParaAsAbas() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		// The tracking request cannot connect, yet the splash still opens the tabs, only without a
		// reply extra.
		System.setProperty("http.proxyPort", "1"); // nada escuta ali
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		Intent abas = proxima();
		assertEquals(MainTabActivity.class.getName(), abas.getComponent().getClassName());
		assertNull(abas.getSerializableExtra("SROXML"));
	}

	@Test
	public void cadastroAbreAsAbasUmaVezComAResposta() {
		Activity inicio = Robolectric.buildActivity(SplashSROActivity.class).setup().get();
		processa();
		Intent cadastro = proxima();
		// The object is stored after registration opened, just as registration itself would do.
		// Result code 1 with "incluir" then makes the splash query and open the tabs.
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		shadowOf(inicio).receiveResult(cadastro, 1, new Intent().putExtra("CADASTRAR", "incluir"));
		processa();
		SROXML xml = (SROXML) proxima().getSerializableExtra("SROXML");
		assertEquals("SS123456785BR", xml.getListObjetos().get(0).getNumero());
		// The second proxima returns null, which shows the tabs were opened only once.
		assertNull(proxima());
	}

	@Test
	public void respostaSobreviveAoReinicio() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		ActivityController<SplashSROActivity> tela = Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		proxima();
		// Recreation starts no new intent, and the saved bundle still carries the reply under
		// SROXML.
		tela.recreate();
		processa();
		assertNull(proxima());
		Bundle estado = new Bundle();
		tela.saveInstanceState(estado);
		SROXML xml = (SROXML) estado.getSerializable("SROXML");
		assertEquals("DO", xml.getListObjetos().get(0).getListEventos().get(0).getTipo());
	}

	@Test
	public void linkGuardaObjetoNovo() {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("srocorreios://rastreio/PN482156731BR?description=Tênis&postalCode=30130010&deliveryTime=8"));
		assertEquals(SplashSROActivity.class.getName(),
				contexto.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Robolectric.buildActivity(SplashSROActivity.class, link).setup();
		processa();
		// The three parameters become the nickname, the destination CEP and the deadline.
		Encomendas encomenda = busca("PN482156731BR");
		assertEquals("Tênis", encomenda.getApelido());
		assertEquals("30130010", encomenda.getCep_destino());
		assertEquals("8", encomenda.getPrazo());
		assertEquals(MainTabActivity.class.getName(), proxima().getComponent().getClassName());
	}

	@Test
	public void linkSemDadosInvalidoOuConhecido() {
		// A link with no parameters still stores the object and fills defaults for all three
		// fields. Note that the CEP default has only seven zeros.
		abreLink("srocorreios://rastreio/DY550123672BR");
		Encomendas semDados = busca("DY550123672BR");
		assertEquals("Não informado", semDados.getApelido());
		assertEquals("0000000", semDados.getCep_destino());
		assertEquals("000", semDados.getPrazo());

		// This code differs from the one above only in its last digit, and it is not stored at
		// all.
		abreLink("srocorreios://rastreio/DY550123671BR?description=Errado");
		assertNull(busca("DY550123671BR").getItemcode());

		// A link for a code that is already stored changes neither its nickname nor its CEP.
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		abreLink("srocorreios://rastreio/SS123456785BR?description=Outro&postalCode=01001000");
		assertEquals("Livro", busca("SS123456785BR").getApelido());
		assertEquals("70040010", busca("SS123456785BR").getCep_destino());
	}

	/**
	 * Opens the splash screen on a view intent for the given URI, then runs pending work.
	 */
	private void abreLink(String endereco) {
		Robolectric.buildActivity(SplashSROActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(endereco))).setup();
		processa();
	}
}
