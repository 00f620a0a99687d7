/*
 * Opens the tab screen with an Encomenda extra that is present but null, picks the About menu item
 * and checks the name and version the started SobreActivity shows.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SobreActivityTest extends TesteBase {

	@Test
	public void menuSobreMostraNomeEVersao() {
		// The cast selects the String overload of putExtra, so the extra exists but holds null.
		Intent semDados = new Intent(contexto, MainTabActivity.class).putExtra("Encomenda", (String) null);
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, semDados).setup().get();
		shadowOf(abas).clickMenuItem(R.id.action_sobre);
		SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, proxima()).setup().get();
		assertEquals("SRO Mobile", texto(sobre, R.id.sobre_nome));
		assertEquals("Versão 1.0", texto(sobre, R.id.sobre_versao));
	}
}
