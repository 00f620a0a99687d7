/*
 * Gives subclasses a fresh application context before each test, with servers running and
 * AsyncTasks inline. Parcels are stored and read through ObjetosDAO, each call opening and closing
 * its own DAO. abreAbas opens the splash and builds the tab screen from the intent the splash
 * starts. The list helpers then locate rows by parcel code through the adapter, so they depend on
 * the adapter's items being Objetos.
 */
package br.com.cyralin.srocorreios;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyralin.srocorreios.activity.SplashSROActivity;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import substitutos.Servidores;

/**
 * Common ground of the tests: the replacement servers running, AsyncTasks run inline, and small
 * helpers to store parcels and read dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

	protected Context contexto;

	@Before
	public void preparaBase() {
		Servidores.iniciar();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		contexto = RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs all main-looper work queued so far; call it after any step that posts work, such as a
	 * click or an activity start.
	 */
	protected static void processa() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a parcel as the app does; criacao is ddMMyyyyHHmmss. */
	protected void guarda(String codigo, String apelido, String cep, String criacao) {
		Encomendas encomenda = new Encomendas();
		encomenda.setItemcode(codigo);
		encomenda.setApelido(apelido);
		encomenda.setCep_destino(cep);
		// The deadline is always "05", and ultimo_status receives criacao, so criacao must follow
		// the event format.
		encomenda.setPrazo("05");
		encomenda.setUltimo_status(criacao);
		ObjetosDAO dao = new ObjetosDAO(contexto);
		dao.insere(encomenda);
		// Closed right away, so no database handle outlives the helper call.
		dao.close();
	}

	protected Encomendas busca(String codigo) {
		ObjetosDAO dao = new ObjetosDAO(contexto);
		Encomendas encomenda = dao.buscaEncomenda(codigo);
		dao.close();
		return encomenda;
	}

	protected static void semRede() {
		ConnectivityManager gerenciador = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the active network and the network list leaves ConnectivityManager
		// reporting no connection at all.
		shadowOf(gerenciador).setActiveNetworkInfo(null);
		shadowOf(gerenciador).clearAllNetworks();
	}

	/** Title and text of the notification shown. */
	protected String aviso() {
		NotificationManager notificacoes = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first notification posted; get(0) throws when none was shown, failing the
		// test.
		Notification aviso = shadowOf(notificacoes).getAllNotifications().get(0);
		return shadowOf(aviso).getContentTitle() + " / " + shadowOf(aviso).getContentText();
	}

	protected static AlertDialog alerta() {
		// Robolectric's latest dialog cast to AlertDialog; it is null when no dialog was shown,
		// and mensagemAlerta and responde then fail.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String mensagemAlerta() {
		return shadowOf(alerta()).getMessage().toString();
	}

	/**
	 * botao is an AlertDialog button constant such as BUTTON_POSITIVE; the looper is idled so the
	 * click's effects are visible on return.
	 */
	protected static void responde(int botao) {
		alerta().getButton(botao).performClick();
		processa();
	}

	protected static String texto(android.app.Activity atividade, int id) {
		return ((TextView) atividade.findViewById(id)).getText().toString();
	}

	/**
	 * Removes the next started-activity intent from the application's queue, so each call returns
	 * a newer one, or null when none is left.
	 */
	protected static Intent proxima() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The tab screen as SplashSROActivity opens it, with the tracking reply of the stored parcels. */
	protected static MainTabActivity abreAbas() {
		// The splash is not kept: only the intent it starts is used to build MainTabActivity, so
		// the tab screen gets the extras the splash put there.
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, proxima()).setup().get();
		processa();
		return abas;
	}

	/** Selects a tab (0 Pendentes, 1 Entregues, 2 Arquivados) and returns its list. */
	protected static ListView aba(MainTabActivity abas, int indice) {
		abas.getActionBar().setSelectedNavigationItem(indice);
		processa();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<index>", and the page
		// exists only after selecting its tab has made the pager create it.
		Fragment pagina = abas.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + indice);
		return (ListView) pagina.getView().findViewById(R.id.rastro_analitico);
	}

	/** The codes a list shows, sorted. */
	protected static List<String> codigos(ListView lista) {
		List<String> codigos = new ArrayList<String>();
		// A list with no adapter gives an empty result; sorting makes comparisons independent of
		// row order.
		for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
			codigos.add(((Objetos) lista.getAdapter().getItem(i)).getNumero());
		}
		Collections.sort(codigos);
		return codigos;
	}

	/** The position of a code's row in a list. */
	protected static int posicao(ListView lista, String codigo) {
		int i = 0;
		// Precondition: the code must be in the list; a missing code runs past the last row and
		// getItem throws.
		while (!((Objetos) lista.getAdapter().getItem(i)).getNumero().equals(codigo)) {
			i++;
		}
		return i;
	}

	/** The row a list shows for a code. */
	protected static View linha(ListView lista, String codigo) {
		// The row is built fresh by the adapter, not taken from the ListView's children, so rows
		// off screen work too.
		return lista.getAdapter().getView(posicao(lista, codigo), null, lista);
	}

	/** Taps the row of a code. */
	protected static void toca(ListView lista, String codigo) {
		// The code's position is passed as both position and id, so the list's item-click listener
		// sees the tap on that row.
		lista.performItemClick(linha(lista, codigo), posicao(lista, codigo), posicao(lista, codigo));
	}
}
