/*
 * Drives the registration screen under Robolectric and checks what is stored, alerted or returned
 * for each entered tracking code. Tests open the screen through abre, fill the code and nickname
 * fields with preenche, and salva clicks confirm and then calls processa, so the stored record,
 * the alert text or the finishing state can be asserted right after. The first test starts from
 * the splash screen so that the registration result can be handed back to it and lead on to the
 * tab screen. Codes reach the code field from typing, a view link, the clipboard, an SMS inbox
 * cursor or a barcode scanner result.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class CadastrarActivityTest extends TesteBase {

	@Test
	public void cadastraObjetoValidoEVoltaAoInicio() {
		// With an empty store the splash screen starts registration. The intent it started is kept
		// as the request so the result can later be routed back to the same splash instance.
		Activity inicio = Robolectric.buildActivity(SplashSROActivity.class).setup().get();
		processa();
		Intent pedido = shadowOf(inicio).getNextStartedActivity();
		Activity cadastro = Robolectric.buildActivity(CadastrarActivity.class, pedido).setup().get();
		salva(cadastro, "SS123456785BR", "livro de receitas");

		Encomendas encomenda = busca("SS123456785BR");
		// The nickname was typed in lower case and comes back with its first letter capitalised.
		assertEquals("Livro de receitas", encomenda.getApelido());
		// The last status was not typed by the user; it is filled in while saving.
		assertEquals("2026-12-09 06:12:00", encomenda.getUltimo_status());
		assertTrue(cadastro.isFinishing());
		Intent resultado = shadowOf(cadastro).getResultIntent();
		// "incluir" tells the caller that an object was added; the exit menu item answers "sair"
		// instead.
		assertEquals("incluir", resultado.getStringExtra("CADASTRAR"));

		// receiveResult hands the result to the splash screen as Android would when registration
		// finishes. processa then lets it open the tab screen with a reply that already lists the
		// new code.
		shadowOf(inicio).receiveResult(pedido, shadowOf(cadastro).getResultCode(), resultado);
		processa();
		Intent abas = proxima();
		assertEquals(MainTabActivity.class.getName(), abas.getComponent().getClassName());
		assertEquals("SS123456785BR", ((SROXML) abas.getSerializableExtra("SROXML")).getListObjetos().get(0).getNumero());
	}

	@Test
	public void respostaDoRastreioDecideOCadastro() {
		// This code gets past the number check, but the tracking reply does not know it. Saving
		// therefore stops at a confirmation alert, and nothing is stored until the user answers.
		Activity desconhecido = abre(new Intent(contexto, CadastrarActivity.class));
		salva(desconhecido, "JT908172638BR", "Presente");
		assertEquals("Objeto não localizado em nosso fluxo postal. Incluir mesmo assim?", mensagemAlerta());
		assertNull(busca("JT908172638BR").getItemcode());
		responde(AlertDialog.BUTTON_POSITIVE);
		// Confirming stores the object anyway, with a deadline of "99" that no form field
		// supplied.
		assertEquals("99", busca("JT908172638BR").getPrazo());

		Activity postado = abre(new Intent(contexto, CadastrarActivity.class));
		// A code the reply knows is stored without any answer from the user, and its destination
		// CEP is taken from the reply.
		salva(postado, "DY550123672BR", "Camisa");
		assertEquals("40020000", busca("DY550123672BR").getCep_destino());
	}

	@Test
	public void digitoErradoPedeConfirmacao() {
		Activity cadastro = abre(new Intent(contexto, CadastrarActivity.class));
		// This code differs from the valid SS123456785BR only in its last digit. Two alerts come
		// in turn: first the number error, then, once that is accepted, the not-found alert. The
		// object is stored only after the second confirmation.
		salva(cadastro, "SS123456784BR", "Caneca");
		assertEquals("O objeto está com erro no número. Incluir mesmo assim?", mensagemAlerta());
		assertNull(busca("SS123456784BR").getItemcode());
		responde(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Objeto não localizado em nosso fluxo postal. Incluir mesmo assim?", mensagemAlerta());
		responde(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Caneca", busca("SS123456784BR").getApelido());

		// restos 0 e 1 da soma dão os dígitos 5 e 0: vão direto à consulta
		for (String codigo : new String[] { "SS000000005BR", "SS000000080BR" }) {
			Activity outro = abre(new Intent(contexto, CadastrarActivity.class));
			salva(outro, codigo, "Caneca");
			assertEquals("Objeto não localizado em nosso fluxo postal. Incluir mesmo assim?", mensagemAlerta());
		}
	}

	@Test
	public void objetoJaCadastradoOfereceAlterar() {
		// The code is stored beforehand with the nickname "Livro", so saving it again runs into
		// the duplicate check.
		guarda("PN482156731BR", "Livro", "30130010", "27112026140500");
		Activity edicao = abre(new Intent(contexto, CadastrarActivity.class));
		salva(edicao, "PN482156731BR", "Livro novo");
		assertEquals("Já existe um objeto cadastrado com este numero. Deseja alterá-lo?", mensagemAlerta());
		// The duplicate alert by itself changes nothing in the store.
		assertEquals("Livro", busca("PN482156731BR").getApelido());
		responde(AlertDialog.BUTTON_POSITIVE);
		// After confirming, the test saves again, and only then does the new nickname appear. The
		// result extra stays "incluir" for an edit.
		salva(edicao, "PN482156731BR", "Livro novo");
		assertEquals("Livro novo", busca("PN482156731BR").getApelido());
		assertEquals("incluir", shadowOf(edicao).getResultIntent().getStringExtra("CADASTRAR"));
	}

	@Test
	public void recusaCodigoOuApelidoInvalido() {
		Activity cadastro = abre(new Intent(contexto, CadastrarActivity.class));
		// A digit in place of a prefix letter is rejected with the type alert.
		salva(cadastro, "S1123456785BR", "Caneca");
		assertEquals("Este tipo de objeto não pertence aos Correios. Favor verificar.", mensagemAlerta());
		salva(cadastro, "", "Caneca");
		assertEquals("É necessário informar o número do rastreio. Favor informar.", mensagemAlerta());
		// Two spaces count as no nickname at all.
		salva(cadastro, "SS123456785BR", "  ");
		assertEquals("É interessante adicionar alguma definição para seu objeto. Isto ajudará a lembrá-lo do que se trata.",
				mensagemAlerta());
		// A two-letter nickname is too short, since the minimum is three letters.
		salva(cadastro, "SS123456785BR", "Cd");
		assertEquals("Um definição muito breve. Use pelo menos três letras.", mensagemAlerta());
		// None of the four rejected attempts stored the code or closed the screen.
		assertNull(busca("SS123456785BR").getItemcode());
		assertTrue(!cadastro.isFinishing());
	}

	@Test
	public void semRedeGuardaNaHoraEMenuSai() {
		// semRede is called before the screen opens, so saving stores the object at once and shows
		// the offline toast.
		semRede();
		Activity cadastro = abre(new Intent(contexto, CadastrarActivity.class));
		preenche(cadastro, "OJ771234095BR", "Sapato");
		// Saving here goes through the toolbar item instead of the confirm button.
		cadastro.onOptionsItemSelected(new RoboMenuItem(R.id.action_cadastrar_salvar));
		processa();
		assertTrue(ShadowToast.showedToast("Cadastramento Offline"));
		assertEquals("Sapato", busca("OJ771234095BR").getApelido());

		Activity saida = abre(new Intent(contexto, CadastrarActivity.class));
		// The exit item finishes the screen and returns "sair", which lets the caller tell an exit
		// apart from an addition.
		saida.onOptionsItemSelected(new RoboMenuItem(R.id.action_cadastrar_sair));
		assertTrue(saida.isFinishing());
		assertEquals("sair", shadowOf(saida).getResultIntent().getStringExtra("CADASTRAR"));
	}

	@Test
	public void codigoVemDoLinkDaAreaDeTransferenciaEDoSMS() {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://websro.cyralin.com.br/sro_bin/txect01$.QueryList?P_LINGUA=001&P_COD_UNI=PN482156731BR"));
		// The view intent must resolve to this activity through the manifest, and the code is read
		// from its P_COD_UNI parameter.
		assertEquals(CadastrarActivity.class.getName(),
				contexto.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertEquals("PN482156731BR", texto(abre(link), R.id.editText_etiqueta));
		// P_COD_UNI errado: o código é procurado no resto do link
		Intent linkTorto = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://websro.cyralin.com.br/sro_bin/txect01$.QueryList?P_COD_UNI=X&P_OBJ=LX304512989BR-BE"));
		// The suffix after the code is dropped, which leaves the thirteen-character code
		// LX304512989BR.
		assertEquals("LX304512989BR", texto(abre(linkTorto), R.id.editText_etiqueta));

		ClipboardManager area = (ClipboardManager) contexto.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text holds a lowercase code inside other words. The code comes out in
		// upper case, and opening the screen leaves the clipboard holding empty text.
		area.setPrimaryClip(ClipData.newPlainText("", "Seu pedido foi postado.\ncodigo:oj771234095br."));
		assertEquals("OJ771234095BR", texto(abre(new Intent(contexto, CadastrarActivity.class)), R.id.editText_etiqueta));
		assertEquals("", area.getPrimaryClip().getItemAt(0).getText().toString());

		// The clipboard was emptied by the previous open, so here the code is found in the body of
		// an inbox SMS. The SMS is served by a fake cursor with the columns _id, address and body.
		RoboCursor sms = new RoboCursor();
		sms.setColumnNames(Arrays.asList("_id", "address", "body"));
		sms.setResults(new Object[][] { { 1, "CORREIOS", "Objeto DY550123672BR saiu para entrega." } });
		shadowOf(contexto.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), sms);
		assertEquals("DY550123672BR", texto(abre(new Intent(contexto, CadastrarActivity.class)), R.id.editText_etiqueta));
	}

	@Test
	public void leitorDeCodigoDeBarras() {
		Activity cadastro = abre(new Intent(contexto, CadastrarActivity.class));
		// The code field is left empty, so the scan result alone supplies the code. The typed
		// nickname is kept.
		preenche(cadastro, "", "Relogio");
		cadastro.findViewById(R.id.btn_leitor_barra).performClick();
		Intent leitor = shadowOf(cadastro).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", leitor.getAction());
		// The scan result is stored with the typed nickname, and the screen closes.
		shadowOf(cadastro).receiveResult(leitor, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "OJ771234095BR"));
		processa();
		assertEquals("Relogio", busca("OJ771234095BR").getApelido());
		assertTrue(cadastro.isFinishing());

		// checkActivities(true) makes startActivity fail for any intent that no activity resolves.
		// This simulates a device without a scanner app, so the click shows the install alert.
		shadowOf((Application) contexto).checkActivities(true);
		Activity semLeitor = abre(new Intent(contexto, CadastrarActivity.class));
		semLeitor.findViewById(R.id.btn_leitor_barra).performClick();
		assertEquals("Para utilizar esta funcionalidade é necessário instalar o aplicativo leitor de código de barras",
				mensagemAlerta());
		// Checking is turned off before confirming, so the store-page intent can start even though
		// no store app is registered.
		shadowOf((Application) contexto).checkActivities(false);
		responde(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(semLeitor).getNextStartedActivity().getDataString());
	}

	private CadastrarActivity abre(Intent intencao) {
		// setup() runs the activity through create, start and resume with the given intent.
		return Robolectric.buildActivity(CadastrarActivity.class, intencao).setup().get();
	}

	/**
	 * Only fills the two fields; nothing is submitted.
	 */
	private static void preenche(Activity cadastro, String codigo, String apelido) {
		((EditText) cadastro.findViewById(R.id.editText_etiqueta)).setText(codigo);
		((EditText) cadastro.findViewById(R.id.editText_apelido)).setText(apelido);
	}

	/**
	 * Clicks confirm and then calls processa, so the outcome of the click is in place before the
	 * caller asserts on it.
	 */
	private static void salva(Activity cadastro, String codigo, String apelido) {
		preenche(cadastro, codigo, apelido);
		cadastro.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		processa();
	}
}
