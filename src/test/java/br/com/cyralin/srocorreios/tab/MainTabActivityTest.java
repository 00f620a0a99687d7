/*
 * Drives MainTabActivity over the stored parcels and the tracking reply. It checks which tab lists
 * each parcel, what a row shows, how event type and status pick the icon, and how the menus
 * refresh, add and exit. Tabs 0, 1 and 2 hold pending, delivered and archived parcels, and opening
 * the tabs stores situação E for parcels whose reply shows delivery. Rows are read through textos,
 * which joins eight TextViews, and icone, which returns the drawable resource an ImageView was
 * created from.
 */
package br.com.cyralin.srocorreios.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.activity.CadastrarActivity;
import br.com.cyralin.srocorreios.activity.SplashSROActivity;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.SROXML;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTabActivityTest extends TesteBase {

	/** A row's code, nickname, event, place, date, time, weekday and status texts. */
	private static String textos(View linha) {
		StringBuilder textos = new StringBuilder();
		for (int id : new int[] {R.id.numero_encomenda, R.id.apelido, R.id.descricao_evento, R.id.local, R.id.data_evento, R.id.hora_evento, R.id.dia_evento, R.id.status_evento}) {
			// Each text is followed by " | ", so a row ends with " | " and an empty text leaves
			// two spaces between separators.
			textos.append(((TextView) linha.findViewById(id)).getText()).append(" | ");
		}
		return textos.toString();
	}

	private static int icone(View linha) {
		// getCreatedFromResId is Robolectric's record of the resource id the drawable was loaded
		// from.
		return shadowOf(((ImageView) linha.findViewById(R.id.image_evento)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listaCadaObjetoNaSuaAba() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		guarda("OJ771234095BR", "Caixa", "80010000", "02122026110000");
		guarda("PN482156731BR", "Tenis", "30130010", "27112026140500");
		guarda("JT908172638BR", "Sumido", "40020000", "10122026090000");
		MainTabActivity abas = abreAbas();

		ListView pendentes = aba(abas, 0);
		// The expected order follows the codes, not the stored times.
		assertEquals(Arrays.asList("JT908172638BR", "OJ771234095BR", "SS123456785BR"), codigos(pendentes));
		View linha = linha(pendentes, "SS123456785BR");
		// The status text joins the destination unit, city and state, and the weekday is spelled
		// in Portuguese from the event date.
		assertEquals("SS123456785BR | Livro | Objeto encaminhado | de SAO PAULO / SP | 09/12/2026 | 06:12 | Quarta-feira | para SIA, BRASILIA / DF | ", textos(linha));
		assertEquals(R.drawable.ic_status_do01, icone(linha));
		assertTrue(textos(linha(pendentes, "OJ771234095BR")).endsWith("Sexta-feira | RUA QUINZE DE NOVEMBRO, 700, CENTRO | "));
		linha = linha(pendentes, "JT908172638BR");
		// A code with no events in the reply shows the fixed no-status message with its stored
		// date and time, and the error icon.
		assertTrue(textos(linha).startsWith("JT908172638BR | Sumido | Ainda não existe status no SRO. |  | 10/12/2026 | 09:00 | "));
		assertEquals(R.drawable.ic_error_red_48dp, icone(linha));

		ListView entregues = aba(abas, 1);
		// The reply shows PN482156731BR as delivered, so it moves to tab 1 and its stored situação
		// becomes E.
		assertEquals(Arrays.asList("PN482156731BR"), codigos(entregues));
		assertTrue(textos(linha(entregues, "PN482156731BR")).endsWith("Terça-feira | Recebido por: MARIA DA SILVA | "));
		assertEquals("E", busca("PN482156731BR").getSituacao());
	}

	@Test
	public void verificaSituacaoSeparaPendentesEntreguesEArquivados() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		guarda("DY550123672BR", "Pacote", "40020000", "09122026165000");
		guarda("PN482156731BR", "Tenis", "30130010", "27112026140500");
		guarda("LX304512989BR", "Volta", "20040020", "16112026092000");
		// Runs the splash once to get the reply intent, then changes the stored data before the
		// tabs are opened.
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		Intent intent = proxima();
		// a delivery-type event with another status, and a delivered parcel archived
		ObjetosDAO dao = new ObjetosDAO(contexto);
		// Rewrites the JSON that pegaTodos returns and stores it back with insereTodos, turning
		// the PO event with status 01 on that date into a BDE event with status 12.
		dao.insereTodos(dao.pegaTodos().replace("\"tipo\":\"PO\",\"status\":\"01\",\"data\":\"09/12/2026\"", "\"tipo\":\"BDE\",\"status\":\"12\",\"data\":\"09/12/2026\""));
		Encomendas arquivada = new Encomendas();
		arquivada.setItemcode("PN482156731BR");
		arquivada.setSituacao("A");
		// arquiva with situação A puts the delivered parcel on tab 2.
		dao.arquiva(arquivada);
		dao.close();
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		processa();

		ListView pendentes = aba(abas, 0);
		assertEquals(Arrays.asList("DY550123672BR", "SS123456785BR"), codigos(pendentes));
		// a type and status with no icon of their own get the parcel icon
		assertEquals(R.drawable.ic_sedex_01, icone(linha(pendentes, "DY550123672BR")));
		// LX304512989BR is listed as delivered and stored as E, while the archived parcel keeps A.
		assertEquals(Arrays.asList("LX304512989BR"), codigos(aba(abas, 1)));
		assertEquals(Arrays.asList("PN482156731BR"), codigos(aba(abas, 2)));
		assertEquals("E", busca("LX304512989BR").getSituacao());
		assertEquals("A", busca("PN482156731BR").getSituacao());
	}

	@Test
	public void unidadeSemNomeNaoDerrubaALista() {
		guarda("RB123456785CN", "Fone", "01001000", "03122026090000");
		guarda("RB987654326CN", "Relogio", "01001000", "05122026100000");
		ListView pendentes = aba(abreAbas(), 0);
		// Units without names leave empty slots in the place and status texts, e.g. "de " with
		// nothing after it, instead of stopping the list.
		assertEquals("RB123456785CN | Fone | Objeto encaminhado | de  | 03/12/2026 | 09:00 | Quinta-feira | de País em  para CTE VILA MARIA / SAO PAULO / SP | ", textos(linha(pendentes, "RB123456785CN")));
		assertEquals("RB987654326CN | Relogio | Objeto postado |  | 05/12/2026 | 10:00 | Sábado |  | ", textos(linha(pendentes, "RB987654326CN")));
	}

	@Test
	public void atualizarEIncluirConsultamDeNovo() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		MainTabActivity abas = abreAbas();
		// A parcel stored after the tabs opened appears only once the refresh item runs the query
		// again.
		guarda("DY550123672BR", "Pacote", "40020000", "09122026165000");
		shadowOf(abas).clickMenuItem(R.id.action_atualizar);
		processa();
		assertEquals(Arrays.asList("DY550123672BR", "SS123456785BR"), codigos(aba(abas, 0)));

		shadowOf(abas).clickMenuItem(R.id.action_novo);
		Intent cadastro = shadowOf(abas).getNextStartedActivity();
		assertEquals(CadastrarActivity.class.getName(), cadastro.getComponent().getClassName());
		guarda("OJ771234095BR", "Caixa", "80010000", "02122026110000");
		// Result code 1 with CADASTRAR set to incluir stands for a successful add, and the tabs
		// query again and list the parcel stored in the meantime.
		shadowOf(abas).receiveResult(cadastro, 1, new Intent().putExtra("CADASTRAR", "incluir"));
		processa();
		assertEquals(Arrays.asList("DY550123672BR", "OJ771234095BR", "SS123456785BR"), codigos(aba(abas, 0)));
	}

	@Test
	public void semRespostaMostraDialogoDePrimeiroUso() {
		// A null SROXML extra stands for a missing reply; with nothing stored, the first-use
		// dialog shows and the list stays empty.
		Intent intent = new Intent(contexto, MainTabActivity.class).putExtra("SROXML", (SROXML) null);
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		processa();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertTrue(shadowOf(dialogo.getWindow().getDecorView()).innerText().contains("toque em \"Novo\""));
		assertTrue(codigos(aba(abas, 0)).isEmpty());
	}

	@Test
	public void falhaDoServidorNaAtualizacaoLiberaATela() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		Intent intent = new Intent(contexto, MainTabActivity.class).putExtra("SROXML", (SROXML) null);
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		processa();
		System.setProperty("http.proxyPort", "1"); // nada escuta ali
		shadowOf(abas).clickMenuItem(R.id.action_atualizar);
		processa();
		// After the failure the progress dialog is closed and the refresh item has no action view
		// left.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problemas no Servidor"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(abas).getOptionsMenu().findItem(R.id.action_atualizar).getActionView());
	}

	@Test
	public void sairPerguntaAntes() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		MainTabActivity abas = abreAbas();
		shadowOf(abas).clickMenuItem(R.id.action_sair);
		assertEquals("Deseja realmente sair da aplicação?", mensagemAlerta());
		// A negative answer keeps the activity open; a positive one finishes it.
		responde(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(abas.isFinishing());
		shadowOf(abas).clickMenuItem(R.id.action_sair);
		responde(DialogInterface.BUTTON_POSITIVE);
		assertTrue(abas.isFinishing());
	}
}
