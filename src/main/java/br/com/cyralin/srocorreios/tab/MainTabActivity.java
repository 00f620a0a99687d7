/*
 * Shows tracked postal objects in three tabs (Pendentes, Entregues, Arquivados), pairing
 * action-bar tabs with a ViewPager whose pages come from a TabsPagerAdapter built over the current
 * SROXML. The data comes from saved instance state, from the launching intent, or from a refresh.
 * On a refresh, refreshActivity reads stored postings through ObjetosDAO and starts a WebService
 * task, which answers through trataRetornoXML or trataErroXML. Child-activity results and local
 * "objetoNOTIFICADO" broadcasts both lead into refreshActivity. situacaoRastreio, set before a
 * refresh, decides which tab is selected once trataRetornoXML rebuilds the pager.
 */
package br.com.cyralin.srocorreios.tab;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.activity.CadastrarActivity;
import br.com.cyralin.srocorreios.activity.ConfiguracaoActivity;
import br.com.cyralin.srocorreios.activity.FaleConoscoActivity;
import br.com.cyralin.srocorreios.activity.SobreActivity;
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

/**
 * Receives action-bar tab events, WebService results through RetornoDelegateXML, and GCM
 * registration results through GcmHelper.RegisterListener; the lint suppression covers the
 * ActionBar calls made from this FragmentActivity.
 */
@SuppressLint("NewApi")
public class MainTabActivity extends FragmentActivity implements ActionBar.TabListener, RetornoDelegateXML, GcmHelper.RegisterListener {
	/**
	 * Also used as the request code when CadastrarActivity is started, while onActivityResult
	 * compares these constants against resultCode, so a child must return 1, 6, 7, 8, 9 or 3 as
	 * its result code to reach a branch.
	 */
	private static final int CADASTRAR_ACTIVITY = 1;

	private static final int MAIN_TOTAL_ACTIVITY = 0;
	private static final int MAIN_NOTIFY_ACTIVITY = 6;
	private static final int MAIN_EDITADO_ACTIVITY = 7;
	private static final int MAIN_EXCLUIDO_ACTIVITY = 8;
	private static final int MAIN_ARQUIVADO_ACTIVITY = 9;

	private static final int LEITOR_ACTIVITY = 3;
	private static final String INTENT_BARCODE = "com.google.zxing.client.android.SCAN";

	private static final int REQUEST_CODE_BARCODE = 195543262;
	private static final String ALL_CODE_TYPES = null;

	/**
	 * Values 0 to 2 match the order of tabs and are used as page and tab indices; 5 and 9 are only
	 * passed as the situacao argument of refreshActivity and stored in situacaoRastreio.
	 */
	private static final int ACTION_BAR_PENDENTE = 0;
	private static final int ACTION_BAR_ENTREGUE = 1;
	private static final int ACTION_BAR_ARQUIVADO = 2;
	private static final int ACTION_BAR_EDITADO = 5;
	private static final int ACTION_BAR_REFRESH = 9;

	public static final String SCAN_MODE = "com.google.zxing.client.android.SCAN.SCAN_MODE";
	public static final String ONE_D_MODE = "ONE_D_MODE";
	public static final String PRODUCT_MODE = "PRODUCT_MODE";

	/**
	 * Read by trataRetornoXML after a refresh: 2 selects Arquivados, 1 selects Entregues, and any
	 * other value, such as 5 after an edit, falls back to Pendentes.
	 */
	private int situacaoRastreio = 0;
	private ViewPager viewPager;
	private ActionBar actionBar;
	private TabsPagerAdapter mAdapter;
	/**
	 * onTabSelected passes the tab position straight to the pager, so this order must match the
	 * page order TabsPagerAdapter produces.
	 */
	private String[] tabs = { "Pendentes", "Entregues", "Arquivados" };

	private List<Encomendas> objetosPostados;
	private ObjetosDAO postagemDAO;
	private WebService webservice;
	private SROXML xml;
	private ProgressDialog progressDialog;
	private List<Objetos> objetos;
	private ListView rastro;
	private ListaSinteticaAdapter adapter;
	private String objetoNotificado;
	private Dialog dialog;
	private EditText numeroEncomenda;

	private static final int REQUEST_CODE_GOOGLEPLAY = 0;
	private String regid;
	private GoogleCloudMessaging gcm;

	private Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabmain);

		// Cleared so that no object is flagged as notified unless the intent or a later broadcast
		// names one.
		objetoNotificado = null;
		sendBroadcast(new Intent("BROADCAST_SERVICE"));

		// Registration is attempted only when the Play Services check passes, and its result
		// arrives later in onRegisterComplete.
		if (GcmHelper.checkPlayServices(this, REQUEST_CODE_GOOGLEPLAY)) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = GcmHelper.getRegistrationId(this);

			if (regid.isEmpty()) {
				GcmHelper.registerInBackground(this, gcm, this);
			} else {
				GcmHelper.registerInBackground(this, gcm, this);
			}
		} else {
			Log.i("NGVL", "Google Play não instalado.");
		}

		// Registered for the activity's whole life and removed in onDestroy, so notifications can
		// arrive while any tab is showing.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("objetoNOTIFICADO"));

		// Restored state is checked first, so after recreation the last fetched data is kept
		// instead of the data passed at launch.
		if (savedInstanceState != null) {
			xml = (SROXML) savedInstanceState.getSerializable("SROXML");
		}

		if (xml == null) {
			Intent intent = getIntent();
			xml = (SROXML) intent.getSerializableExtra("SROXML");
			// A launch from a notification carries the tracking number under "Encomenda"; it is
			// kept as objetoNotificado and a refresh with situacao 9 is started.
			String encomendaNotificada = intent.getExtras().getString("Encomenda");
			if (encomendaNotificada != null) {
				objetoNotificado = encomendaNotificada;
				refreshActivity("N", ACTION_BAR_REFRESH);
			}

			// With no data from either source, the initial dialog layout is shown; the pager below
			// is still built, with a null SROXML.
			if (xml == null) {
				Log.i("NGVL", "Apontar para cadastrar");
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.activity_dialog_inicial);
				dialog.show();
			} else {
				objetos = xml.getListObjetos();
			}
		} else {
			objetos = xml.getListObjetos();
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), xml);
		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}

		// Configurando o listener de alteração das abas
		viewPager.setOnPageChangeListener(pageChangeListener);

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Lets onCreate recover the last data from the bundle instead of going back to the intent
		// extras.
		savedInstanceState.putSerializable("SROXML", xml);
	}

	// Trata o resultado das Activities chamadas
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
			case CADASTRAR_ACTIVITY:
				// A reload runs only when the returned "CADASTRAR" extra equals "incluir",
				// ignoring case.
				if (intent.getExtras().getString("CADASTRAR").equalsIgnoreCase("incluir")) {
					refreshActivity("N", ACTION_BAR_REFRESH);
				}
				break;
			case MAIN_NOTIFY_ACTIVITY:
				objetoNotificado = intent.getExtras().getString("NOTIFICADO");
				refreshActivity("N", ACTION_BAR_REFRESH);
				break;
			case MAIN_EDITADO_ACTIVITY:
				situacaoRastreio = ACTION_BAR_EDITADO;
				if (intent.getExtras().getString("EDITADO").equalsIgnoreCase("editado")) {
					refreshActivity("N", ACTION_BAR_EDITADO);
				}
				break;
			case MAIN_EXCLUIDO_ACTIVITY:
				// Keeps the tab the user was on, so that after the refresh with situacao 0,
				// trataRetornoXML returns to Entregues if that was the open tab.
				situacaoRastreio = actionBar.getSelectedNavigationIndex();
				if (intent.getExtras().getString("EXCLUIDO").equalsIgnoreCase("excluido")) {
					refreshActivity("N", ACTION_BAR_PENDENTE);
				}
				break;

			case MAIN_ARQUIVADO_ACTIVITY:
				situacaoRastreio = ACTION_BAR_ARQUIVADO;
				if (intent.getExtras().getString("ARQUIVADO").equalsIgnoreCase("arquivado")) {
					refreshActivity("N", ACTION_BAR_ARQUIVADO);
				}
				break;
			case LEITOR_ACTIVITY:
				switch (resultCode) {

					case Activity.RESULT_OK:
						String contents = intent.getStringExtra("SCAN_RESULT");
						String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
						break;
					case Activity.RESULT_CANCELED:
						// Handle cancel
						numeroEncomenda.setText(null);
						numeroEncomenda.requestFocus();

						break;
				}

				break;
		}
	}

	// Trata os itens da ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_novo:
				/**
				 * Ao pressionar o item New do actionBar inicia uma Activity para
				 * efetuar cadastro de postagem
				 **/

				Intent intent = new Intent(MainTabActivity.this, CadastrarActivity.class);
				startActivityForResult(intent, CADASTRAR_ACTIVITY);

				// dialog and numeroEncomenda are fields so that the button listeners and the
				// cancel branch of onActivityResult work on the same dialog instance.
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.activity_cadastrar_custom);

				numeroEncomenda = (EditText) dialog.findViewById(R.id.editText_etiqueta);

				Button buttonDialogConfirmar = (Button) dialog.findViewById(R.id.btn_cadastrar_confirmar);
				buttonDialogConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("NGVL", numeroEncomenda.getText().toString());
						dialog.dismiss();
					}
				});

				Button buttonDialogCancelar = (Button) dialog.findViewById(R.id.btn_cadastrar_cancelar);
				buttonDialogCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ImageButton buttonLeitor = (ImageButton) dialog.findViewById(R.id.btn_leitor_barra);

				buttonLeitor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent CodigoBarras = new Intent(INTENT_BARCODE);
						// One-dimensional mode reads the Code 128 labels of tracking numbers.
						CodigoBarras.putExtra(SCAN_MODE, ONE_D_MODE);

						startActivityForResult(CodigoBarras, LEITOR_ACTIVITY);
					}

				});

				return true;
			case R.id.action_atualizar:
				// A manual refresh leaves situacaoRastreio as it is, so the tab selected
				// afterwards follows the last recorded value.
				refreshActivity("N", ACTION_BAR_REFRESH);

				return true;

			case R.id.action_fale_conosco:
				Intent intentFC = new Intent(MainTabActivity.this, FaleConoscoActivity.class);
				startActivity(intentFC);
				return true;

			case R.id.action_configuracao: {
				Intent intentSetup = new Intent(MainTabActivity.this, ConfiguracaoActivity.class);
				startActivity(intentSetup);
				return true;
			}
			case R.id.action_sobre: {
				Intent intentSobre = new Intent(MainTabActivity.this, SobreActivity.class);
				startActivity(intentSobre);
				return true;
			}

			case R.id.action_sair: {
				// Only a confirmation calls finish; the negative button has no listener and just
				// closes the alert.
				new AlertDialog.Builder(this).setTitle("Atenção").setMessage("Deseja realmente sair da aplicação?")
					.setIcon(R.drawable.ic_logo_colorido).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								finish();
							} catch (Exception e) {
								Log.e("Erro", "", e);
							}
						}
					}).setNegativeButton(android.R.string.no, null).show();

				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Reads the stored postings of type tipo (always "N" here); if any exist, it shows the spinner
	 * and a progress dialog and starts WebService with type "U" and the given situacao. With an
	 * empty list nothing starts, so no progress dialog is opened and no callback follows.
	 */
	private void refreshActivity(String tipo, int situacao) {

		this.postagemDAO = new ObjetosDAO(this);
		this.objetosPostados = postagemDAO.getListaPostagem(tipo);
		// The DAO is closed before the network task starts; WebService gets the already loaded
		// list.
		this.postagemDAO.close();

		if (this.objetosPostados.size() != 0) {
			setRefreshActionButtonState(true);
			// Closed again in trataRetornoXML or trataErroXML.
			this.progressDialog = ProgressDialog.show(this, "", "Aguarde...");
			tipo = "U";
			this.webservice = new WebService(this, tipo, situacao);
			this.webservice.execute(this.objetosPostados);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Swaps the refresh item's view for an indeterminate progress layout, or restores it with
	 * null; while optionsMenu or the item is null, the call has no effect.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		if (optionsMenu != null) {
			final MenuItem refreshItem = optionsMenu.findItem(R.id.action_atualizar);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	@Override
	public void trataRetornoXML(SROXML xml) {
		this.xml = xml;

		// The task has already delivered its result, so it is cancelled before the pager is
		// rebuilt.
		this.webservice.cancel(true);

		// TabsPagerAdapter gets its data only through its constructor here, so the old page views
		// are removed and a new adapter over the new xml takes their place.
		this.viewPager.removeAllViews();
		this.mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), xml);
		this.mAdapter.finishUpdate(viewPager);
		this.mAdapter.notifyDataSetChanged();

		this.viewPager.setAdapter(this.mAdapter);
		// Configurando o listener de alteração das abas
		this.viewPager.setOnPageChangeListener(this.pageChangeListener);
		if (situacaoRastreio == ACTION_BAR_ARQUIVADO) {
			actionBar.setSelectedNavigationItem(ACTION_BAR_ARQUIVADO);
			viewPager.setCurrentItem(this.situacaoRastreio);
		} else {
			// On deletion situacaoRastreio holds the tab index the user was on, so Entregues stays
			// selected; Pendentes is the else branch.
			if (situacaoRastreio == ACTION_BAR_ENTREGUE) {
				actionBar.setSelectedNavigationItem(this.situacaoRastreio);
				viewPager.setCurrentItem(this.situacaoRastreio);
			} else {
				actionBar.setSelectedNavigationItem(ACTION_BAR_PENDENTE);
				viewPager.setCurrentItem(ACTION_BAR_PENDENTE);
			}
		}
		setRefreshActionButtonState(false);

		// An exception from closing the progress dialog is only logged, so the rest of the update
		// is unaffected.
		try {
			this.progressDialog.cancel();
		} catch (Exception e) {
			Log.i("Erro", e.getMessage());
		}
		// After each successful update objetoNotificado is replaced by a fixed marker, and later
		// page changes pass this marker to the fragments instead of the earlier number.
		this.objetoNotificado = "#############";
	}

	@Override
	public void trataErroXML(Exception e) {
		Toast.makeText(MainTabActivity.this, "Problemas no Servidor" + e.getMessage(), Toast.LENGTH_SHORT).show();
		setRefreshActionButtonState(false);
		this.progressDialog.cancel();
	}

	@Override
	public SROMobileApplication getSROMobileApplication() {
		// The cast holds only if the manifest declares SROMobileApplication as the application
		// class.
		return (SROMobileApplication) getApplication();
	}

	// Tab listener
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Unselect and reselect need no work, because pageChangeListener handles fragment pause and
	 * resume.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	// Receiver Desenvolvimento
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The sender must include an Objetos under "OBJETOS", since it is read before the
			// "Encomenda" check.
			Objetos objeto = (Objetos) intent.getSerializableExtra("OBJETOS");
			String numero = objeto.getNumero();

			String message = intent.getExtras().getString("Encomenda");
			// The named object is marked "S" through Updatenotifica before the refresh starts, so
			// its flag is stored before the list reloads.
			if (message != null) {

				objetoNotificado = message;

				postagemDAO = new ObjetosDAO(context);

				postagemDAO.Updatenotifica(objetoNotificado, "S");

				postagemDAO.close();
				refreshActivity("N", ACTION_BAR_REFRESH);
			}

			Log.d("LocalService-SRO", "Got message: " + message);

		}
	};

	@Override
	public void onRegisterComplete(String regId) {
		Log.i("Registered: ", regId);
	}

	@Override
	protected void onDestroy() {
		// Unregister since the activity is about to be closed.

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	// Listener da troca de abas
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// The page shown before the change, which starts at 0 to match the first page, so the
		// right fragment is told to pause.
		int currentPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Both fragments are fetched through getItem on each change and receive the activity's
			// current xml and objetoNotificado; the action bar is then updated so swipes and tab
			// taps stay in step.
			FragmentLifecycle fragmentToHide = (FragmentLifecycle) mAdapter.getItem(currentPosition);
			fragmentToHide.onPauseFragment(xml, objetoNotificado, getApplicationContext());
			FragmentLifecycle fragmentToShow = (FragmentLifecycle) mAdapter.getItem(position);
			fragmentToShow.onResumeFragment(xml, objetoNotificado, getApplicationContext());
			actionBar.setSelectedNavigationItem(position);
			currentPosition = position;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
