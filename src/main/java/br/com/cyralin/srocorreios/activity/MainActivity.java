/*
 * Main screen that lists tracked postal items and keeps that list current. Items come from an
 * SROXML taken from the saved state or the launching intent. refreshActivity reads stored postings
 * through ObjetosDAO and hands them to WebService with this activity as delegate. The
 * trataRetornoXML and trataErroXML callbacks then rebuild the list adapter or report the error,
 * and stop the refresh indicators. A notified tracking number, arriving as the Encomenda intent
 * extra or through a local broadcast, is kept in objetoNotificado and passed to the adapter on the
 * next rebuild.
 */
package br.com.cyralin.srocorreios.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.adapter.ListaSinteticaAdapter;
import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.delegate.RetornoDelegateXML;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.util.GcmHelper;
import br.com.cyralin.srocorreios.webservice.WebService;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements RetornoDelegateXML, GcmHelper.RegisterListener
{

	private static final int REQUEST_CODE_GOOGLEPLAY = 0;
	private static final int CADASTRAR_ACTIVITY = 1;
	private static final int REQUEST_CODE_BARCODE = 195543262;
	private static final String INTENT_BARCODE = "com.google.zxing.client.android.SCAN";
	public static final String SCAN_MODE = "com.google.zxing.client.android.SCAN.SCAN_MODE";
	public static final String ONE_D_MODE = "ONE_D_MODE";
	public static final String PRODUCT_MODE = "PRODUCT_MODE";
	private static final String ALL_CODE_TYPES = null;
	private static final int LEITOR_ACTIVITY = 3;
	/**
	 * Values matched against resultCode in onActivityResult, so a child screen picks a branch
	 * through the code it passes to setResult.
	 */
	private static final int MAIN_TOTAL_ACTIVITY = 0;
	private static final int MAIN_NOTIFY_ACTIVITY = 6;
	private static final int MAIN_ARQUIVADO_ACTIVITY = 9;
	private static final int MAIN_EXCLUIDO_ACTIVITY = 8;
	/**
	 * Situation codes passed through refreshActivity to WebService; ACTION_BAR_REFRESH is the one
	 * used for plain reloads.
	 */
	private static final int ACTION_BAR_ENTREGUE = 1;
	private static final int ACTION_BAR_PENDENTE = 0;
	private static final int ACTION_BAR_ARQUIVADO = 2;
	private static final int ACTION_BAR_REFRESH = 9;

	private EditText numeroEncomenda;
	private ListaSinteticaAdapter adapter;
	private List<Objetos> objetos;
	private List<Encomendas> objetosPostados;
	private ListView rastro;
	private Menu optionsMenu;
	private ProgressDialog progressDialog;
	private ObjetosDAO postagemDAO;
	private SROXML xml;
	private Dialog dialog;
	private String[] actions = { "Entregues", "Pendentes", "Arquivados" };
	private GoogleCloudMessaging gcm;
	private String regid;
	/**
	 * Tracking number from the latest notification; every new ListaSinteticaAdapter receives it,
	 * and it is overwritten after each successful reload.
	 */
	private String objetoNotificado;

	// Região para incluir notificação
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		// Handles the objetoNOTIFICADO local broadcast: a non-null Encomenda extra becomes the
		// notified number and triggers a full reload, while a null one is only logged.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Objetos objeto = (Objetos) intent.getSerializableExtra("OBJETOS");
			objeto.getNumero();

			String message = intent.getExtras().getString("Encomenda");
			if (message != null)
			{
				objetoNotificado = message;

				refreshActivity("N", ACTION_BAR_REFRESH);
			}
			Log.d("LocalService-SRO", "Got message: " + message);
		}
	};

	// End Notificação

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Cleared first so only a number from this launch's intent or a later broadcast reaches
		// the adapter.
		objetoNotificado = null;

		// Avisa o serviço por broadcast
		Intent intent = new Intent("BROADCAST_SERVICE");

		// Sent with sendBroadcast rather than LocalBroadcastManager, so receivers outside this
		// process can get it too.
		sendBroadcast(intent);

		// Verificando se temos o googleplay instalado
		if (GcmHelper.checkPlayServices(this, REQUEST_CODE_GOOGLEPLAY))
		{
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = GcmHelper.getRegistrationId(this);

			// Both branches register in the background with this activity as listener, so a stored
			// id is renewed on every launch.
			if (regid.isEmpty())
			{
				// Executa registro assíncrono
				GcmHelper.registerInBackground(this, gcm, this);
			}
			else
			{
				// Registra novamente mesmo já tendo registro
				GcmHelper.registerInBackground(this, gcm, this);
			}
		}
		else
		{
			Log.i("NGVL", "Google Play não instalado.");
		}
		// Fim notificação
		// Se existe broadcast do service ligue nele!
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("objetoNOTIFICADO"));
		// Saved state wins over the launching intent: the intent is read only when no SROXML was
		// saved.
		if (savedInstanceState != null)
		{
			xml = (SROXML) savedInstanceState.getSerializable("SROXML");
		}
		if (xml == null)
		{

			Intent intentRecebido = getIntent();
			xml = (SROXML) intentRecebido.getSerializableExtra("SROXML");
			// Requisição do Google
			String encomendaNotificada = intentRecebido.getStringExtra("Encomenda");
			// A notified number in the intent starts a reload right away, before rastro is
			// assigned below.
			if (encomendaNotificada != null)
			{
				objetoNotificado = encomendaNotificada;
				refreshActivity("N", ACTION_BAR_REFRESH);
			}
			// FIM NOTIFICATION
			if (xml == null)
			{
				// SEM XML
				Log.i("NGVL", "Apontar para cadastrar");
				// Without any SROXML, a title-less dialog with a transparent background and the
				// starting layout is shown, and objetos stays null, so the adapter below is built
				// with a null list.
				Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Desabilitando o background
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.activity_dialog_inicial);
				dialog.show();
			}
			else
			{

				objetos = xml.getListObjetos();
			}
		}
		else
		{

			objetos = xml.getListObjetos();
		}

		rastro = (ListView) findViewById(R.id.rastro_analitico);

		adapter = new ListaSinteticaAdapter(this, objetos, objetoNotificado);

		rastro.setAdapter(adapter);

		rastro.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int posicao, long id)
			{
				// Opens the detail screen for the tapped item, passing the Objetos as the OBJETOS
				// extra with request code MAIN_TOTAL_ACTIVITY.
				Objetos objeto = (Objetos) MainActivity.this.rastro.getItemAtPosition(posicao);

				Intent lista = new Intent(MainActivity.this, MainTotalActivity.class);
				lista.putExtra("OBJETOS", objeto);
				MainActivity.this.startActivityForResult(lista, MAIN_TOTAL_ACTIVITY);

			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the last SROXML so a recreated activity rebuilds its list from it instead of from
		// the launching intent.
		savedInstanceState.putSerializable("SROXML", xml);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		String retorno;
		switch (resultCode)
		{
		case MAIN_TOTAL_ACTIVITY:
			break;
		case CADASTRAR_ACTIVITY:
			// For result code 1, the CADASTRAR extra decides: "incluir", in any letter case,
			// reloads the list.
			retorno = intent.getExtras().getString("CADASTRAR");

			if (retorno.equalsIgnoreCase("incluir"))
			{
				refreshActivity("N", ACTION_BAR_REFRESH);
			}

			break;
		case MAIN_ARQUIVADO_ACTIVITY:
			retorno = intent.getExtras().getString("ARQUIVADO");
			// For result code 9, "arquivado" in the ARQUIVADO extra reloads with the archived
			// situation.
			if (retorno.equalsIgnoreCase("arquivado"))
			{
				refreshActivity("N", ACTION_BAR_ARQUIVADO);
			}
			break;
		case MAIN_EXCLUIDO_ACTIVITY:
			retorno = intent.getExtras().getString("EXCLUIDO");
			// For result code 8, "excluido" in the EXCLUIDO extra reloads with the pending
			// situation.
			if (retorno.equalsIgnoreCase("excluido"))
			{
				refreshActivity("N", ACTION_BAR_PENDENTE);
			}
			break;
		case LEITOR_ACTIVITY:
			if (resultCode == RESULT_OK)
			{
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			}
			else if (resultCode == RESULT_CANCELED)
			{
				// Handle cancel
				numeroEncomenda.setText(null);
				numeroEncomenda.requestFocus();
			}
			break;

		case MAIN_NOTIFY_ACTIVITY:
			// The NOTIFICADO extra always replaces the notified number, and the list is reloaded
			// unconditionally.
			retorno = intent.getExtras().getString("NOTIFICADO");
			objetoNotificado = retorno;
			// Update eventos
			refreshActivity("N", ACTION_BAR_REFRESH);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each handled menu id sets this to true; unknown ids get the superclass's answer.
		boolean selecionado = false;
		switch (item.getItemId())
		{
		case R.id.action_novo:
			Intent intent = new Intent(this, CadastrarActivity.class);
			startActivityForResult(intent, CADASTRAR_ACTIVITY);
			selecionado = true;
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_cadastrar_custom);

			numeroEncomenda = (EditText) dialog.findViewById(R.id.editText_etiqueta);

			Button buttonDialogConfirmar = (Button) dialog.findViewById(R.id.btn_cadastrar_confirmar);
			buttonDialogConfirmar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.i("NGVL", numeroEncomenda.getText().toString());
					dialog.dismiss();
				}
			});

			Button buttonDialogCancelar = (Button) dialog.findViewById(R.id.btn_cadastrar_cancelar);
			buttonDialogCancelar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			ImageButton buttonLeitor = (ImageButton) dialog.findViewById(R.id.btn_leitor_barra);

			buttonLeitor.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Asks an external barcode scanner app for a one-dimensional scan through the
					// SCAN action, under request code LEITOR_ACTIVITY.
					Intent CodigoBarras = new Intent(INTENT_BARCODE);
					CodigoBarras.putExtra(SCAN_MODE, ONE_D_MODE);
					startActivityForResult(CodigoBarras, LEITOR_ACTIVITY);
				}
			});

			selecionado = true;
			break;
		case R.id.action_atualizar:
			refreshActivity("N", ACTION_BAR_REFRESH);
			selecionado = true;
			break;
		case R.id.action_fale_conosco:
			Intent intentFC = new Intent(this, FaleConoscoActivity.class);
			startActivity(intentFC);
			selecionado = true;
			break;

		case R.id.action_configuracao:
			Intent intentSetup = new Intent(this, ConfiguracaoActivity.class);
			startActivity(intentSetup);
			selecionado = true;
			break;
		case R.id.action_sobre:
			Intent intentSobre = new Intent(this, SobreActivity.class);
			startActivity(intentSobre);
			selecionado = true;
			break;
		case R.id.action_sair:
			// Exit asks for confirmation first; only the positive button finishes the activity,
			// and the negative one just closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("Atenção").setMessage("Deseja realmente sair da aplicação?")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{

								MainActivity.this.finish();

							}
							catch (Exception e)
							{
								Log.e("Erro", "", e);
							}
						}
					}).setNegativeButton(android.R.string.no, null).show();
			selecionado = true;
			break;
		default:
			selecionado = super.onOptionsItemSelected(item);
			break;
		}
		return selecionado;
	}

	/**
	 * Loads the stored postings selected by encomendaRastrear and, only if there are any, shows
	 * the refresh spinner and a wait dialog and starts WebService; with an empty list nothing
	 * visible happens.
	 */
	private void refreshActivity(String encomendaRastrear, int situacao)
	{
		String tipo = "U";
		// Caso inicie primeiro a aplicação
		postagemDAO = new ObjetosDAO(this);

		// A fresh DAO is opened for each refresh and closed right after the read; the returned
		// list is used after the close.
		objetosPostados = postagemDAO.getListaPostagem(encomendaRastrear);

		postagemDAO.close();

		// Solicita atualização de status
		if (objetosPostados.size() != 0)
		{
			// Configura o processo de espera
			setRefreshActionButtonState(true);

			// Kept in a field so the result and error callbacks can cancel it.
			progressDialog = ProgressDialog.show(this, "", "Aguarde...");

			// The type is fixed to "U", and situacao is forwarded unchanged, for example
			// ACTION_BAR_ARQUIVADO (2) after an archive.
			WebService webservice = new WebService(this, tipo, situacao);
			webservice.execute(objetosPostados);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Stored so setRefreshActionButtonState can reach the refresh item later.
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Swaps the refresh item's action view to the indeterminate progress layout while refreshing
	 * and clears it afterwards; it does nothing before onCreateOptionsMenu has stored the menu or
	 * when the item is missing.
	 */
	public void setRefreshActionButtonState(boolean refreshing)
	{
		if (optionsMenu != null)
		{
			final MenuItem refreshItem = optionsMenu.findItem(R.id.action_atualizar);
			if (refreshItem != null)
			{
				if (refreshing)
				{
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				}
				else
				{
					refreshItem.setActionView(null);
				}
			}
		}
	}

	@Override
	public void trataRetornoXML(SROXML xml)
	{
		// Tendo ja existido resultado em objetos
		this.xml = xml;
		// Replaces both the stored SROXML and the list, then builds a new adapter instead of
		// updating the old one.
		objetos = xml.getListObjetos();

		adapter = new ListaSinteticaAdapter(this, objetos, objetoNotificado);
		rastro.setAdapter(adapter);
		setRefreshActionButtonState(false);
		// Any failure while cancelling the wait dialog is only logged, so the list update above
		// still stands.
		try
		{
			progressDialog.cancel();
		}
		catch (Exception e)
		{
			Log.i("Erro", e.getMessage());
		}
		// Overwritten after the adapter has taken the notified number, so later rebuilds no longer
		// receive it.
		objetoNotificado = "#############";
		
	}

	@Override
	public void trataErroXML(Exception e)
	{
		// The error path stops the spinner, cancels the wait dialog and shows the exception
		// message in a short toast.
		setRefreshActionButtonState(false);
		progressDialog.cancel();
		Toast.makeText(this, "Problemas no Servidor" + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public SROMobileApplication getSROMobileApplication()
	{
		// The cast holds only when the manifest declares SROMobileApplication as the application
		// class; otherwise it throws ClassCastException.
		return (SROMobileApplication) getApplication();
	}

	@Override
	public void onRegisterComplete(String registro)
	{
		Log.i("Registered: ", registro);
	}

	@Override
	protected void onDestroy()
	{
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// Unregistering before super pairs with the registerReceiver call in onCreate.
		super.onDestroy();
	}

}
