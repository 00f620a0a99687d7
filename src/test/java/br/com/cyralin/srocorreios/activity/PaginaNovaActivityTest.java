/*
 * Checks that the detail screen's two site menu items each open PaginaNovaActivity, whose WebView
 * posts the tracking code to its own address with its own form body. The WebView shadow keeps the
 * last postUrl arguments so the test can read them once the activity is set up.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = PaginaNovaActivityTest.WebViewPostada.class)
public class PaginaNovaActivityTest extends TesteBase {

	/** Robolectric's WebView loads nothing on postUrl; this one keeps the address and the body. */
	@Implements(WebView.class)
	public static class WebViewPostada extends ShadowWebView {
		/**
		 * Last postUrl arguments, null until the activity posts.
		 */
		String endereco;
		String corpo;

		@Implementation
		protected void postUrl(String url, byte[] dados) {
			endereco = url;
			// Decoded with the platform's default charset; the bodies checked here are plain
			// ASCII.
			corpo = new String(dados);
		}
	}

	private WebViewPostada abre(MainTotalActivity detalhe, int item) {
		// Clicks the item, builds the page from the intent it started and returns its WebView
		// shadow; postUrl has already run during setup.
		shadowOf(detalhe).clickMenuItem(item);
		PaginaNovaActivity pagina = Robolectric.buildActivity(PaginaNovaActivity.class, proxima()).setup().get();
		return Shadow.extract(pagina.findViewById(R.id.webviewPagina));
	}

	@Test
	public void postaCodigoNoSiteNovoENoAntigo() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		toca(aba(abreAbas(), 0), "SS123456785BR");
		MainTotalActivity detalhe = Robolectric.buildActivity(MainTotalActivity.class, proxima()).setup().get();
		processa();

		WebViewPostada nova = abre(detalhe, R.id.action_ver_site_novo);
		assertEquals("http://www2.cyralin.com.br/sistemas/rastreamento/resultado_semcontent.cfm", nova.endereco);
		assertEquals("Objetos=SS123456785BR", nova.corpo);
		// Both pages come from the same detail, so the next started intent is the one from the
		// second item.
		WebViewPostada velha = abre(detalhe, R.id.action_ver_site_velho);
		assertEquals("http://websro.cyralin.com.br/sro_bin/txect01$.QueryList", velha.endereco);
		assertEquals("P_COD_UNI=SS123456785BR&P_TIPO=001&P_LINGUA=001", velha.corpo);
	}
}
