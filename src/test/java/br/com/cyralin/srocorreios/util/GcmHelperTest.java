/*
 * Tests GcmHelper in several ways. The tab screen must register for push messages and send the
 * saved tracking codes to the server's device list, and the registration id saved in preferences
 * must count only for one app version. It also covers the notification text for each event type
 * and status, and the counts of calendar and business days between dates. The helpers build
 * inputs: confere reads dd/MM/yyyy HH:mm:ss strings, uteis makes midnight dates in 2026, and
 * mensagem parses a minimal event from JSON.
 */
package br.com.cyralin.srocorreios.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.TempoDecorrido;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import com.google.gson.Gson;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import substitutos.Servidores;

public class GcmHelperTest extends TesteBase {

	private void confere(String dia, int dias, int uteis, String inicio, String fim) {
		// The start date comes first and the end date last in diaSemana's arguments, with the
		// context between them.
		TempoDecorrido tempo = GcmHelper.diaSemana(inicio, contexto, fim);
		assertEquals(dia, tempo.getDiaSemana());
		assertEquals(dias, tempo.getDiasDecorrido());
		assertEquals(uteis, tempo.getDiasUteis());
	}

	private static int uteis(int diaInicio, int mesInicio, int diaFim, int mesFim) {
		// Joda-Time numbers months from 1, so 12 is December.
		return GcmHelper.obterQuantidadeDiasUteisNoIntervalo(new DateTime(2026, mesInicio, diaInicio, 0, 0), new DateTime(2026, mesFim, diaFim, 0, 0));
	}

	private static String mensagem(String tipo, String status) {
		Eventos evento = new Gson().fromJson("{\"tipo\":\"" + tipo + "\",\"status\":\"" + status + "\"}", Eventos.class);
		return GcmHelper.msgNotificacao(evento, "Livro");
	}

	@Test
	public void telaDeAbasRegistraEEnviaCodigos() throws Exception {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		guarda("PN482156731BR", "Tênis", "30130010", "27112026140500");
		Intent semDados = new Intent(contexto, MainTabActivity.class).putExtra("Encomenda", (String) null);
		Robolectric.buildActivity(MainTabActivity.class, semDados).setup();
		// Runs the pending tasks, so the registration and the upload checked below have finished.
		processa();

		String id = GcmHelper.getRegistrationId(contexto);
		// The APA91- prefix is what GoogleCloudMessaging.register hands out.
		assertTrue(id.startsWith("APA91-"));
		// The server keeps the codes in the order they were saved.
		assertEquals(Arrays.asList("SS123456785BR", "PN482156731BR"), Servidores.dispositivos().get(id));
	}

	@Test
	public void idGuardadoValeSoNaMesmaVersao() throws Exception {
		// Empty preferences give an empty string, not null.
		assertEquals("", GcmHelper.getRegistrationId(contexto));
		contexto.getSharedPreferences("GDE", Context.MODE_PRIVATE).edit()
				.putString("registration_id", "APA91-guardado").putInt("appVersion", 1).commit();
		// The id saved with version 1 is returned, so 1 matches the installed package's
		// versionCode.
		assertEquals("APA91-guardado", GcmHelper.getRegistrationId(contexto));

		PackageManager pacotes = contexto.getPackageManager();
		PackageInfo nova = pacotes.getPackageInfo(contexto.getPackageName(), 0);
		nova.versionCode = 2;
		shadowOf(pacotes).installPackage(nova);
		// Once the installed versionCode is 2, the id saved under version 1 no longer counts and
		// the empty string comes back.
		assertEquals("", GcmHelper.getRegistrationId(contexto));
	}

	@Test
	public void mensagemPorTipoEStatus() {
		assertEquals("Seu rastreio: Livro saiu para entrega.", mensagem("OEC", "01"));
		assertEquals("Seu rastreio: Livro foi entregue.", mensagem("BDE", "01"));
		assertEquals("Seu rastreio: Livro foi entregue.", mensagem("BDI", "01"));
		assertEquals("Seu rastreio: Livro foi devolvido.", mensagem("BDR", "23"));
		assertEquals("Seu rastreio: Livro aguarda retirada.", mensagem("LDI", "01"));
		assertEquals("Seu rastreio: Livro foi postado.", mensagem("PO", "01"));
		assertEquals("Seu rastreio: Livro foi encaminhado.", mensagem("RO", "01"));
		assertEquals("Seu rastreio: Livro foi encaminhado.", mensagem("DO", "01"));
		// The same type with another status, and a type not listed above, both fall back to the
		// generic text.
		assertEquals("Seu rastreio: Livro mudou de status.", mensagem("BDE", "12"));
		assertEquals("Seu rastreio: Livro mudou de status.", mensagem("FC", "01"));
	}

	@Test
	public void diaSemanaContaDiasCorridosEUteis() {
		// Friday to Tuesday, over a weekend
		confere("Sexta-feira", 4, 3, "27/11/2026 14:05:00", "01/12/2026 15:20:00");
		// Saturday to Sunday gives 0. Each expected count equals the weekdays counted at both
		// ends, capped at the days elapsed: 3 for Friday 27 Nov to Tuesday 1 Dec, 11 for 16 to 30
		// Nov, and 1 instead of 2 for 7 to 8 Dec.
		confere("Sábado", 1, 0, "05/12/2026 10:00:00", "06/12/2026 12:00:00");
		// never more business days than days
		confere("Segunda-feira", 1, 1, "07/12/2026 10:00:00", "08/12/2026 11:00:00");
		// two weeks from a Monday
		confere("Segunda-feira", 14, 11, "16/11/2026 09:20:00", "30/11/2026 10:45:00");
		// an impossible date leaves everything unset
		TempoDecorrido invalido = GcmHelper.diaSemana("31/11/2026 10:00:00", contexto, null);
		assertNull(invalido.getDiaSemana());
		assertEquals(0, invalido.getDiasDecorrido());
	}

	@Test
	public void diasUteisNoIntervaloContaAsDuasPontas() {
		// Both ends count: Saturday 5 to Sunday 6 Dec gives 0, Friday 4 to Monday 7 gives 2, and
		// Tuesday 1 to Monday 7 gives 5.
		assertEquals(0, uteis(5, 12, 6, 12));
		assertEquals(2, uteis(4, 12, 7, 12));
		assertEquals(5, uteis(1, 12, 7, 12));
		// a week or more: from a Wednesday, a Thursday to a Saturday, a Saturday to a Sunday
		assertEquals(10, uteis(2, 12, 15, 12));
		// Thursday 3 to Saturday 12 gives 2 + 5 = 7.
		assertEquals(7, uteis(3, 12, 12, 12));
		// Saturday 5 to Sunday 20 holds two full weeks of 5.
		assertEquals(10, uteis(5, 12, 20, 12));
		// Monday 30 Nov to Wednesday 30 Dec gives 1 + 4 + 5 + 5 + 5 + 3 = 23. Only weekends are
		// left out, so Friday 25 December counts.
		assertEquals(23, uteis(30, 11, 30, 12));
		// fail() is reached only if no IllegalArgumentException is thrown.
		try {
			uteis(8, 12, 7, 12);
			fail();
		} catch (IllegalArgumentException e) {
			// start after end
		}
	}
}
