/*
 * Checks that choices made on the settings screen reach the sync alarm and the notifications built
 * by Notificacao. The settings screen is opened from the tab screen's menu, and preferences are
 * clicked by key through clica. A broadcast then leads to the alarm being scheduled with the
 * chosen interval, and a notification built afterwards reflects the two toggled options.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.tab.MainTabActivity;
import br.com.cyralin.srocorreios.util.Notificacao;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfiguracaoActivityTest extends TesteBase {

	/**
	 * Walks every row of the preference list and clicks the one whose Preference key matches, as a
	 * user tap would. Rows that are not Preferences are skipped, and an unknown key clicks
	 * nothing. processa runs afterwards so that dialogs or stored values are in place.
	 */
	private static void clica(ConfiguracaoActivity configuracao, String chave) {
		ListView lista = configuracao.getListView();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			Object item = lista.getAdapter().getItem(i);
			if (item instanceof Preference && chave.equals(((Preference) item).getKey())) {
				lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
			}
		}
		processa();
	}

	@Test
	public void escolhasMudamAlarmeENotificacao() {
		Intent semDados = new Intent(contexto, MainTabActivity.class).putExtra("Encomenda", (String) null);
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, semDados).setup().get();
		shadowOf(abas).clickMenuItem(R.id.action_configuracao);
		ConfiguracaoActivity configuracao = Robolectric.buildActivity(ConfiguracaoActivity.class, proxima()).setup().get();

		clica(configuracao, "prefSyncFrequency");
		shadowOf(alerta()).clickOnItem(0); // "5 minutos"
		processa();
		clica(configuracao, "prefDisableVibrar");
		clica(configuracao, "prefDisableInsistir");

		// After the broadcast, the test expects the alarm to follow the stored frequency.
		contexto.sendBroadcast(new Intent("BROADCAST_SERVICE"));
		processa();
		AlarmManager alarmes = (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
		// Five minutes is 5 × 60 × 1000 = 300000 ms.
		assertEquals(300000, shadowOf(alarmes).peekNextScheduledAlarm().getIntervalMs());

		Objetos objeto = new Objetos();
		objeto.setNumero("SS123456785BR");
		// This notification is built after the two toggles were clicked. It carries the vibration
		// pattern and FLAG_INSISTENT.
		Notificacao.criarNotificacao(contexto, "SRO Mobile", "Encomenda: SS123456785BR", "Seu rastreio: Livro foi encaminhado.",
				R.drawable.ic_logo_unico, 1, null, objeto);
		NotificationManager notificacoes = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification aviso = notificacoes.getActiveNotifications()[0].getNotification();
		assertArrayEquals(new long[] { 100, 250, 100, 500 }, aviso.vibrate);
		assertTrue((aviso.flags & Notification.FLAG_INSISTENT) != 0);
	}
}
