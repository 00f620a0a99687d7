/*
 * Tests the periodic check: a BROADCAST_SERVICE broadcast schedules a repeating alarm whose
 * interval comes from the preferences, the alarm starts LocalService, and the service notifies a
 * parcel that has a newer event. intervaloAposDifusao sends the broadcast and reads the next
 * scheduled alarm, returning -1 when none was set, so the preference test can see reports switched
 * off.
 */
package br.com.cyralin.srocorreios.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class VerificacaoTest extends TesteBase {

	private AlarmManager alarmes() {
		return (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
	}

	private long intervaloAposDifusao() {
		contexto.sendBroadcast(new Intent("BROADCAST_SERVICE"));
		processa();
		ScheduledAlarm alarme = shadowOf(alarmes()).getNextScheduledAlarm();
		// Robolectric's getNextScheduledAlarm removes the alarm it returns, so each call sees only
		// what the latest broadcast scheduled.
		return alarme == null ? -1 : alarme.getIntervalMs();
	}

	@Test
	public void alarmeDaTelaDeAbasIniciaServicoQueNotificaNovidade() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		guarda("JT908172638BR", "Desconhecido", "01001000", "10122026080000");
		Intent semDados = new Intent(contexto, MainTabActivity.class).putExtra("Encomenda", (String) null);
		Robolectric.buildActivity(MainTabActivity.class, semDados).setup();
		processa();

		ScheduledAlarm alarme = shadowOf(alarmes()).getNextScheduledAlarm();
		// Opening the tab screen schedules the alarm; with no preference set, the interval is 30
		// times 300000 ms.
		assertEquals(300000L * 30, alarme.getIntervalMs());
		// The alarm's PendingIntent is unwrapped and resolved, so the test starts the same service
		// the alarm would start.
		Intent servico = shadowOf(alarme.operation).getSavedIntent();
		ResolveInfo resolvido = contexto.getPackageManager().resolveService(servico, 0);
		assertEquals(LocalService.class.getName(), resolvido.serviceInfo.name);
		Robolectric.buildService(LocalService.class, servico).create().startCommand(0, 1);
		processa();

		assertEquals("Encomenda: SS123456785BR / Seu rastreio: Livro foi encaminhado.", aviso());
		// no sound chosen yet: the default notification sound
		NotificationManager notificacoes = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shadowOf(notificacoes).getAllNotifications().get(0).sound);
		Encomendas guardada = busca("SS123456785BR");
		// The stored time moves to the event the service saw, and the parcel is marked notified.
		assertEquals("2026-12-09 06:12:00", guardada.getUltimo_status());
		assertEquals("S", guardada.getNotificado());
	}

	@Test
	public void intervaloVemDaPreferenciaACadaDifusao() {
		assertEquals(300000L * 30, intervaloAposDifusao());
		// A second broadcast gives the same interval, so the intervals do not accumulate.
		assertEquals(300000L * 30, intervaloAposDifusao());
		PreferenceManager.getDefaultSharedPreferences(contexto).edit().putString("prefSyncFrequency", "12").commit();
		// prefSyncFrequency is stored as a string; "12" gives 12 times 300000 ms.
		assertEquals(300000L * 12, intervaloAposDifusao());
		PreferenceManager.getDefaultSharedPreferences(contexto).edit().putBoolean("prefSendReport", false).commit();
		// With prefSendReport false, no alarm is scheduled at all.
		assertEquals(-1, intervaloAposDifusao());
		// zero: the default frequency, still only when reports are on
		PreferenceManager.getDefaultSharedPreferences(contexto).edit().putString("prefSyncFrequency", "0").commit();
		assertEquals(-1, intervaloAposDifusao());
		PreferenceManager.getDefaultSharedPreferences(contexto).edit().putBoolean("prefSendReport", true).commit();
		assertEquals(300000L * 30, intervaloAposDifusao());
	}

	@Test
	public void servicoSemPendentesParaSozinho() {
		LocalService servico = Robolectric.buildService(LocalService.class, new Intent("SERVICE_LOCAL")).create().startCommand(0, 1).get();
		// With no parcels stored, the service stops itself as soon as it starts.
		assertTrue(shadowOf(servico).isStoppedBySelf());
	}
}
