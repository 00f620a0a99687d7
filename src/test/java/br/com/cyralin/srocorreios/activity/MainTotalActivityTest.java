/*
 * Tests the object detail screen as it is reached from the tab screen. abre taps a code's row in
 * the given tab and opens MainTotalActivity with the intent that tap started. devolve hands the
 * detail's result back so the reaction of the tabs can be checked. The fields abas and pedido
 * carry the tab screen and the request between the two helpers, so devolve must follow abre on the
 * same detail. The tests cover the latest event, history rows, elapsed days, editing, deleting,
 * archiving and sharing a JPEG snapshot.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.adapter.ListaDetalhadaAdapter;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTotalActivityTest extends TesteBase {

	/**
	 * Created by the first abre in a test and reused afterwards, so later taps happen on the same
	 * tab screen.
	 */
	private MainTabActivity abas;
	/**
	 * The intent from the latest abre, which devolve answers.
	 */
	private Intent pedido;

	/** The detail, opened by tapping the code's row in a tab. */
	private MainTotalActivity abre(int indiceAba, String codigo) {
		abas = abas == null ? abreAbas() : abas;
		toca(aba(abas, indiceAba), codigo);
		pedido = shadowOf(abas).getNextStartedActivity();
		MainTotalActivity detalhe = Robolectric.buildActivity(MainTotalActivity.class, pedido).setup().get();
		processa();
		return detalhe;
	}

	/** Hands the detail's result to the tab screen, as Android does when the detail finishes. */
	private void devolve(MainTotalActivity detalhe) {
		shadowOf(abas).receiveResult(pedido, shadowOf(detalhe).getResultCode(), shadowOf(detalhe).getResultIntent());
		processa();
	}

	/**
	 * Builds the history row at the given position through the list's adapter and returns the text
	 * of one of its views. Because the row is built on demand, positions outside the visible area
	 * can be read too.
	 */
	private static String historico(MainTotalActivity detalhe, int posicao, int id) {
		ListView lista = (ListView) detalhe.findViewById(R.id.lista_eventos);
		return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the stored history text for the code, or null once it has been deleted. The flag is
	 * passed to pegaUltimo unchanged.
	 */
	private String guardado(String codigo, boolean cep) {
		return new ObjetosDAO(contexto).pegaUltimo(codigo, cep);
	}

	@Test
	public void mostraUltimoEventoHistoricoOrigemDestinoEPrazo() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		guarda("OJ771234095BR", "Caixa", "80010000", "02122026110000");
		guarda("JT908172638BR", "Sumido", "40020000", "10122026090000");
		MainTotalActivity detalhe = abre(0, "SS123456785BR");
		// The number, date and time are joined so that a single assert checks all three.
		assertEquals("SS123456785BR 09/12/2026 06:12", texto(detalhe, R.id.numero_encomenda) + " " + texto(detalhe, R.id.data_evento) + " " + texto(detalhe, R.id.hora_evento));
		// Position 2 of the history is the posting event.
		assertEquals("Objeto postado", historico(detalhe, 2, R.id.descricao_evento));
		assertEquals("Origem: SE , SAO PAULO / SP Destino: ZONA CIVICO-ADMINISTRATIVA , BRASILIA / DF", texto(detalhe, R.id.descricao_evento) + " " + texto(detalhe, R.id.status_evento));
		// The weight uses a comma as the decimal separator and three decimal places.
		assertTrue(texto(detalhe, R.id.local).endsWith("Peso: 0,350 Prazo: 3"));

		detalhe = abre(0, "OJ771234095BR");
		assertEquals("RUA QUINZE DE NOVEMBRO, 700, CENTRO", historico(detalhe, 0, R.id.status_evento));
		detalhe = abre(0, "JT908172638BR");
		// An object without tracking events shows its nickname next to a message that there is no
		// status yet.
		assertEquals("Sumido: Ainda não existe status no SRO.", texto(detalhe, R.id.apelido) + ": " + texto(detalhe, R.id.descricao_evento));
	}

	@Test
	public void entregueContaDaPostagemAEntregaEUsaHistoricoGuardado() {
		guarda("PN482156731BR", "Tenis", "30130010", "27112026140500");
		guarda("LX304512989BR", "Volta", "20040020", "16112026092000");
		MainTotalActivity detalhe = abre(1, "PN482156731BR");
		// Delivered objects in tab 1 show calendar days and business days from posting to
		// delivery, for example "4 dias, 3 úteis" here and "14 dias, 11 úteis" for the next code.
		assertEquals("4 dias, 3 úteis", texto(detalhe, R.id.prazo_evento));
		assertEquals("Recebido por: MARIA DA SILVA", historico(detalhe, 0, R.id.status_evento));
		// For this event, row 2 joins the origin with the destination unit.
		assertEquals("de RIO DE JANEIRO / RJ para PRADO, BELO HORIZONTE / MG", historico(detalhe, 2, R.id.local) + " " + historico(detalhe, 2, R.id.status_evento));
		detalhe = abre(1, "LX304512989BR");
		assertEquals("14 dias, 11 úteis", texto(detalhe, R.id.prazo_evento));
		assertEquals("Recebido por: JOAO PEREIRA", historico(detalhe, 0, R.id.status_evento));

		// nothing newer than the stored history: it is shown as stored
		ObjetosDAO dao = new ObjetosDAO(contexto);
		// Only the description is changed, which marks which copy the detail ends up showing.
		dao.insereUltimo("PN482156731BR", guardado("PN482156731BR", false).replace("saiu para", "guardado para"));
		assertEquals("Objeto guardado para entrega ao destinatário", historico(abre(1, "PN482156731BR"), 1, R.id.descricao_evento));
		// a stored history older than the latest event: the "T" query again
		dao.insereUltimo("PN482156731BR", guardado("PN482156731BR", false).replace("01122026152000", "30112026152000"));
		// The detail queried again and shows the fresh text. The stored history was rewritten and
		// holds the original value once more.
		assertEquals("Objeto saiu para entrega ao destinatário", historico(abre(1, "PN482156731BR"), 1, R.id.descricao_evento));
		assertTrue(guardado("PN482156731BR", false).contains("01122026152000"));
	}

	@Test
	public void historicoComUnidadeSemNome() {
		guarda("RB123456785CN", "Fone", "01001000", "03122026090000");
		MainTotalActivity detalhe = abre(0, "RB123456785CN");
		// Unit names that are empty are not dropped; they leave bare "de" words and doubled spaces
		// in the text.
		assertEquals("de  | de País em  para CTE VILA MARIA / SAO PAULO / SP", historico(detalhe, 0, R.id.local) + " | " + historico(detalhe, 0, R.id.status_evento));
		assertEquals("Objeto postado | ", historico(detalhe, 1, R.id.descricao_evento) + " | " + historico(detalhe, 1, R.id.status_evento));

		// built from the whole reply, the list knows the object's number
		SROXML xml = new Gson().fromJson(new ObjetosDAO(contexto).pegaTodos(), SROXML.class);
		ListView lista = (ListView) detalhe.findViewById(R.id.lista_eventos);
		View linha = new ListaDetalhadaAdapter(detalhe, xml).getView(0, null, lista);
		assertEquals("de País em  para CTE VILA MARIA / SAO PAULO / SP", ((TextView) linha.findViewById(R.id.status_evento)).getText().toString());
	}

	@Test
	public void editaApelido() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		MainTotalActivity detalhe = abre(0, "SS123456785BR");
		shadowOf(detalhe).clickMenuItem(R.id.action_editar);
		// The edit dialog shows the current nickname as its hint, and confirming stores the typed
		// one.
		EditText campo = (EditText) alerta().findViewById(R.id.edittext);
		assertEquals("Livro", campo.getHint().toString());
		campo.setText("Presente");
		responde(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Presente", busca("SS123456785BR").getApelido());
		devolve(detalhe);
		// Once the result has been handed back, the tab row shows the new nickname.
		assertEquals("Presente", ((TextView) linha(aba(abas, 0), "SS123456785BR").findViewById(R.id.apelido)).getText().toString());
	}

	@Test
	public void excluiObjetoEHistoricoEFicaNaAba() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		guarda("PN482156731BR", "Tenis", "30130010", "27112026140500");
		MainTotalActivity detalhe = abre(1, "PN482156731BR");
		shadowOf(detalhe).clickMenuItem(R.id.action_trash);
		// Delete asks first. Confirming removes both the object and its stored history and
		// finishes the detail.
		assertEquals("Esta operação apagará o histórico do objeto selecionado.", mensagemAlerta());
		responde(DialogInterface.BUTTON_POSITIVE);
		assertTrue(detalhe.isFinishing());
		assertNull(busca("PN482156731BR").getItemcode());
		assertNull(guardado("PN482156731BR", false));
		devolve(detalhe);
		// The tab screen stays on tab 1, which is now empty, while tab 0 keeps the other object.
		assertEquals(1, abas.getActionBar().getSelectedNavigationIndex());
		assertTrue(codigos(aba(abas, 1)).isEmpty());
		assertEquals(Arrays.asList("SS123456785BR"), codigos(aba(abas, 0)));
	}

	@Test
	public void arquivaNaAbaArquivados() {
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		MainTotalActivity detalhe = abre(0, "SS123456785BR");
		shadowOf(detalhe).clickMenuItem(R.id.action_arquivar);
		responde(DialogInterface.BUTTON_POSITIVE);
		// Archiving sets the situation to "A".
		assertEquals("A", busca("SS123456785BR").getSituacao());
		devolve(detalhe);
		// On return, the tab screen switches to tab 2, which now holds the object, and tab 0 is
		// left empty.
		assertEquals(2, abas.getActionBar().getSelectedNavigationIndex());
		assertEquals(Arrays.asList("SS123456785BR"), codigos(aba(abas, 2)));
		assertTrue(codigos(aba(abas, 0)).isEmpty());
	}

	@Test
	public void compartilhaDetalheEmJpeg() throws Exception {
		// Registers one activity that accepts ACTION_SEND with image/jpeg, so the share submenu
		// has exactly one target.
		ComponentName correio = new ComponentName("br.com.exemplo.correio", "br.com.exemplo.correio.Envia");
		IntentFilter filtro = new IntentFilter(Intent.ACTION_SEND);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		filtro.addDataType("image/jpeg");
		shadowOf(contexto.getPackageManager()).addActivityIfNotPresent(correio);
		shadowOf(contexto.getPackageManager()).addIntentFilterForActivity(correio, filtro);
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		MainTotalActivity detalhe = abre(0, "SS123456785BR");
		Menu menu = ((Toolbar) detalhe.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		File jpeg = new File(Environment.getExternalStorageDirectory(), "sro_mobile_status.jpg");
		// Any old file is deleted first, so the decoded image must come from this share. Its
		// height matches the detail layout's height, so the whole screen is captured.
		jpeg.delete();
		menu.performIdentifierAction(R.id.share, 0);
		assertEquals(detalhe.findViewById(R.id.screenMainTotal).getHeight(), BitmapFactory.decodeStream(new FileInputStream(jpeg)).getHeight());

		Menu destinos = menu.findItem(R.id.share).getSubMenu();
		// Picking the first target starts a send intent to it, with the file URI as the stream and
		// a text that ends in the code.
		destinos.performIdentifierAction(destinos.getItem(0).getItemId(), 0);
		Intent envio = proxima();
		assertEquals(correio, envio.getComponent());
		assertEquals("image/jpeg", envio.getType());
		assertEquals(Uri.fromFile(jpeg), envio.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith("SS123456785BR"));
	}
}
