package br.com.cyralin.srocorreios.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import substitutos.Servidores;

public class GcmHelperTest extends TesteBase {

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
		processa();

		String id = GcmHelper.getRegistrationId(contexto);
		assertTrue(id.startsWith("APA91-"));
		assertEquals(Arrays.asList("SS123456785BR", "PN482156731BR"), Servidores.dispositivos().get(id));
	}

	@Test
	public void idGuardadoValeSoNaMesmaVersao() throws Exception {
		assertEquals("", GcmHelper.getRegistrationId(contexto));
		contexto.getSharedPreferences("GDE", Context.MODE_PRIVATE).edit()
				.putString("registration_id", "APA91-guardado").putInt("appVersion", 1).commit();
		assertEquals("APA91-guardado", GcmHelper.getRegistrationId(contexto));

		PackageManager pacotes = contexto.getPackageManager();
		PackageInfo nova = pacotes.getPackageInfo(contexto.getPackageName(), 0);
		nova.versionCode = 2;
		shadowOf(pacotes).installPackage(nova);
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
		assertEquals("Seu rastreio: Livro mudou de status.", mensagem("BDE", "12"));
		assertEquals("Seu rastreio: Livro mudou de status.", mensagem("FC", "01"));
	}
}
