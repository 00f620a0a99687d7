/*
 * Follows a notification tap from the tracking notification to the detail screen and back.
 * notificaEToca raises the notification through Notificacao and returns the intent saved in its
 * PendingIntent. The Ativa extra in that intent is SIM when the tab screen is the top task and NAO
 * otherwise, and it decides what the back key does. With the tabs open, the tap marks the parcel
 * as notified and changes the highlight colour of its row; with the app closed, back starts the
 * tab screen for that parcel.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.tab.MainTabActivity;
import br.com.cyralin.srocorreios.util.Notificacao;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class ToqueNotificacaoTest extends TesteBase {

	/** LocalBroadcastManager is one per process: drop the one earlier tests left, with their receivers. */
	@Before
	public void novoGerenciadorLocal() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** Raises the notification as the background check does and taps it. */
	private Intent notificaEToca(Objetos objeto) {
		// The texts and icon are fixed; the Objetos passed last is what the tap intent must carry
		// to the detail screen.
		Notificacao.criarNotificacao(contexto, "SRO Mobile", "Encomenda: " + objeto.getNumero(),
				"Seu rastreio: Livro foi encaminhado.", R.drawable.ic_logo_unico, 1, null, objeto);
		NotificationManager notificacoes = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index 0 assumes this is the only active notification; getSavedIntent unwraps the
		// PendingIntent into the intent a tap would start.
		return shadowOf(notificacoes.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
	}

	private static int corDoDestaque(MainTabActivity abas) {
		// Finds the first tab's fragment by the tag FragmentPagerAdapter gives page 0 of
		// R.id.pager.
		ListView lista = (ListView) abas.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.rastro_analitico);
		// Builds row 0 afresh from the adapter, so the colour reflects the data at call time and
		// not a view drawn earlier.
		return ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.descricao_evento)).getCurrentTextColor();
	}

	@Test
	public void toqueComAbasAbertasMarcaEDestaca() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		Intent comResposta = proxima();
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, comResposta).setup().get();
		processa();
		// Before the tap the row shows the BBB colour; after it, it shows BDR.
		assertEquals(contexto.getResources().getColor(R.color.BBB), corDoDestaque(abas));
		// Reporting the tab screen as the top task is what makes the tap intent carry Ativa as
		// SIM.
		ActivityManager.RunningTaskInfo tarefa = new ActivityManager.RunningTaskInfo();
		tarefa.topActivity = abas.getComponentName();
		shadowOf((ActivityManager) contexto.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(tarefa));

		Objetos objeto = ((SROXML) comResposta.getSerializableExtra("SROXML")).getListObjetos().get(0);
		Intent toque = notificaEToca(objeto);
		assertEquals(MainTotalActivity.class.getName(), toque.getComponent().getClassName());
		assertEquals("SIM", toque.getStringExtra("Ativa"));
		MainTotalActivity detalhe = Robolectric.buildActivity(MainTotalActivity.class, toque).setup().get();
		processa();
		assertEquals("SS123456785BR", texto(detalhe, R.id.numero_encomenda));
		assertEquals("S", busca("SS123456785BR").getNotificado());
		assertEquals(contexto.getResources().getColor(R.color.BDR), corDoDestaque(abas));

		while (proxima() != null) { // what was started before the back key
		}
		// With the tabs already open, back only finishes the detail and starts nothing.
		detalhe.onBackPressed();
		assertNull(proxima());
	}

	@Test
	public void voltarDoToqueComAppFechadoAbreAbas() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		Objetos objeto = ((SROXML) proxima().getSerializableExtra("SROXML")).getListObjetos().get(0);
		Intent toque = notificaEToca(objeto);
		// No task was set, so the tab screen counts as closed.
		assertEquals("NAO", toque.getStringExtra("Ativa"));
		MainTotalActivity detalhe = Robolectric.buildActivity(MainTotalActivity.class, toque).setup().get();
		processa();
		while (proxima() != null) { // what was started before the back key
		}
		detalhe.onBackPressed();
		// Back from the detail then starts MainTabActivity with the parcel code as its Encomenda
		// extra.
		Intent abas = proxima();
		assertEquals(MainTabActivity.class.getName(), abas.getComponent().getClassName());
		assertEquals("SS123456785BR", abas.getStringExtra("Encomenda"));
		// Setting up the tab screen with that intent only has to finish without throwing.
		Robolectric.buildActivity(MainTabActivity.class, abas).setup();
		processa();
	}
}
