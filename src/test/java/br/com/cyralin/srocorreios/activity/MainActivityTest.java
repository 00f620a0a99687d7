/*
 * Checks the tracking list screen. It shows the reply it was started with, reloads when the
 * refresh item is used, and opens the detail for a tapped row and the about screen from the menu.
 * The second test shows that a failed refresh leaves neither a showing dialog nor an action view
 * on the refresh item.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Objetos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends TesteBase {

	@Test
	public void listaRespostaAtualizaEAbreDetalhe() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		// Copies the splash screen's extras, including the reply, into an intent for MainActivity.
		Intent lista = new Intent(contexto, MainActivity.class).putExtras(proxima());
		// This object is stored after the reply was built, so the first listing holds only the
		// reply's single object.
		guarda("OJ771234095BR", "Caneca", "80010000", "02122026110000");
		MainActivity principal = Robolectric.buildActivity(MainActivity.class, lista).setup().get();
		processa();
		ListView rastro = (ListView) principal.findViewById(R.id.rastro_analitico);
		assertEquals(1, rastro.getAdapter().getCount());

		shadowOf(principal).clickMenuItem(R.id.action_atualizar);
		processa();
		rastro = (ListView) principal.findViewById(R.id.rastro_analitico);
		assertEquals(2, rastro.getAdapter().getCount());

		// Row 1 is the object stored later, and the detail receives it under OBJETOS.
		rastro.performItemClick(rastro.getAdapter().getView(1, null, rastro), 1, 1);
		Intent detalhe = proxima();
		assertEquals(MainTotalActivity.class.getName(), detalhe.getComponent().getClassName());
		assertEquals("OJ771234095BR", ((Objetos) detalhe.getSerializableExtra("OBJETOS")).getNumero());

		shadowOf(principal).clickMenuItem(R.id.action_sobre);
		assertEquals(SobreActivity.class.getName(), proxima().getComponent().getClassName());
	}

	@Test
	public void abertaSemExtrasAtualizaComServicoForaDoAr() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		// The screen still opens without any extras.
		MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
		processa();
		System.setProperty("http.proxyPort", "1"); // the tracking service does not answer
		shadowOf(principal).clickMenuItem(R.id.action_atualizar);
		processa();
		// After the failed update, the latest dialog is not showing and the refresh item has no
		// action view left.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(principal).getOptionsMenu().findItem(R.id.action_atualizar).getActionView());
	}
}
