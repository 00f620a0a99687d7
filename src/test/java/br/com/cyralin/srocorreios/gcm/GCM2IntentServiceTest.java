/*
 * Delivers a push broadcast naming one tracking code, lets the receiver start GCM2IntentService
 * and runs the service by hand. Its looper is idled first, then the main looper for the reply. The
 * test then checks that only the named parcel was notified and updated.
 */
package br.com.cyralin.srocorreios.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Encomendas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class GCM2IntentServiceTest extends TesteBase {

	@Test
	public void mensagemPushConsultaNotificaEGuarda() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		guarda("OJ771234095BR", "Caneca", "80010000", "08122026120000");
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("mensagem", "Nova movimentação do objeto SS123456785BR");
		// the sender is the Play services host, which holds the permission the receiver asks of it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		contexto.sendBroadcast(push, "com.google.android.c2dm.permission.SEND");
		processa();

		Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The started intent is resolved through the package manager to prove it targets
		// GCM2IntentService.
		assertEquals(GCM2IntentService.class.getName(), contexto.getPackageManager().resolveService(servico, 0).serviceInfo.name);
		GCM2IntentService gcm = Robolectric.buildService(GCM2IntentService.class, servico).create().startCommand(0, 1).get();
		// onHandleIntent runs on the service's own looper thread; the reply comes back on the main one
		shadowOf((Looper) ReflectionHelpers.getField(gcm, "mServiceLooper")).idle();
		processa();

		assertEquals("Encomenda: SS123456785BR / Seu rastreio: Livro foi encaminhado.", aviso());
		Encomendas guardada = busca("SS123456785BR");
		assertEquals("2026-12-09 06:12:00", guardada.getUltimo_status());
		assertEquals("S", guardada.getNotificado());
		// Only SS123456785BR is named in the message, so OJ771234095BR stays unnotified.
		assertEquals("N", busca("OJ771234095BR").getNotificado());
	}
}
