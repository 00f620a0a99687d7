package br.com.cyralin.srocorreios;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Encomendas;

import org.junit.Before;
import org.junit.runner.RunWith;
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

	protected static void processa() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a parcel as the app does; criacao is ddMMyyyyHHmmss. */
	protected void guarda(String codigo, String apelido, String cep, String criacao) {
		Encomendas encomenda = new Encomendas();
		encomenda.setItemcode(codigo);
		encomenda.setApelido(apelido);
		encomenda.setCep_destino(cep);
		encomenda.setPrazo("05");
		encomenda.setUltimo_status(criacao);
		ObjetosDAO dao = new ObjetosDAO(contexto);
		dao.insere(encomenda);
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
		shadowOf(gerenciador).setActiveNetworkInfo(null);
		shadowOf(gerenciador).clearAllNetworks();
	}

	protected static AlertDialog alerta() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String mensagemAlerta() {
		return shadowOf(alerta()).getMessage().toString();
	}

	protected static void responde(int botao) {
		alerta().getButton(botao).performClick();
		processa();
	}

	protected static String texto(android.app.Activity atividade, int id) {
		return ((TextView) atividade.findViewById(id)).getText().toString();
	}

	protected static Intent proxima() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
