/*
 * Shows the tracking detail of one postal object. onCreate fills the header from the newest event
 * passed in the intent, then refreshActivity either replays a cached history whose creation stamp
 * still matches or asks WebService for fresh data, which comes back through trataRetornoXML.
 * trataRetornoXML fills the event list, counts elapsed days and calls buscaCep, which fires
 * ReadTask requests for a delivery estimate and for the destination address.
 * ReadTask.onPostExecute tells the two replies apart by whether they parse as a CEP, and redraws
 * the header through exibePostagem. The fields objeto, cep and sroxml survive recreation through
 * onSaveInstanceState, and menu actions share a JPEG snapshot, edit the nickname, archive or
 * delete the record.
 */
package br.com.cyralin.srocorreios.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.adapter.ListaDetalhadaAdapter;
import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.delegate.RetornoDelegateXML;
import br.com.cyralin.srocorreios.dto.EventosDTO;
import br.com.cyralin.srocorreios.modelo.CEP;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Endereco;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.Postagem;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.modelo.Servico;
import br.com.cyralin.srocorreios.modelo.TempoDecorrido;
import br.com.cyralin.srocorreios.modelo.Unidade;
import br.com.cyralin.srocorreios.tab.MainTabActivity;
import br.com.cyralin.srocorreios.util.AndroidUtil;
import br.com.cyralin.srocorreios.util.GcmHelper;
import br.com.cyralin.srocorreios.util.HttpConnection;
import br.com.cyralin.srocorreios.webservice.WebService;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the RetornoDelegateXML for WebService, so fetched history arrives in trataRetornoXML and
 * failures in trataErroXML.
 */
@SuppressLint("NewApi")
public class MainTotalActivity extends ActionBarActivity implements
		RetornoDelegateXML {

	/**
	 * Result codes given to setResult so the calling screen can tell an edited, deleted or
	 * archived record apart.
	 */
	private static final int MAIN_EDITADO_ACTIVITY = 7;
	private static final int MAIN_EXCLUIDO_ACTIVITY = 8;
	private static final int MAIN_ARQUIVADO_ACTIVITY = 9;	
	/**
	 * Passed to WebService as its request code when refreshActivity fetches fresh history.
	 */
	private static final int ACTION_BAR_REFRESH = 9;
	/**
	 * Result code for a plain return through the back key.
	 */
	private static final int MAIN_TOTAL_ACTIVITY = 0;
	private static final int MAIN_NOTIFY_ACTIVITY = 6;


	

	// Variaveis Privadas que serão ser usadas

	private ProgressBar progressBarTotal;

	/**
	 * Event list, kept invisible until trataRetornoXML installs the full history.
	 */
	private ListView rastroAnalitico;

		
	private Objetos objeto;
	/**
	 * Non-null only when the activity was opened from a notification carrying the Encomenda extra;
	 * it switches what onBackPressed does.
	 */
	private String objetoNotificado;
	
	

	/**
	 * Start stamp for counting elapsed days, built as date, a space, hour and ":00";
	 * trataRetornoXML overwrites it with the oldest event.
	 */
	private String dataInicial;
	private String dataFinal;
	private String tipoEvento;
	private Unidade unidade;
	private String tipoStatus;
	private Unidade unidadePostagem;
	private Servico servicoPrazo;

	private ObjetosDAO objetosDAO;
	private TextView historicoMessage;
	private SROXML sroxml;
	/**
	 * Creation stamp of the newest event shown; refreshActivity reuses cached history only when
	 * the cache's first event carries this same stamp, and the initial value stays if the object
	 * has no events.
	 */
	private String dataCriacao = "01011900000000";

	private List<Eventos> eventos;
	private Postagem postagem;
	private CEP cep;
	/**
	 * Ativa extra from the notification; the value NAO makes back navigation open MainTabActivity.
	 */
	private String appAtiva;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_total);
		
		objetoNotificado =null;
		objetosDAO = new ObjetosDAO(MainTotalActivity.this);
			
		 
		try {
			
			// On recreation all state comes from the bundle written by onSaveInstanceState, and a
			// restored sroxml later lets refreshActivity skip the DAO and the network.
			if (savedInstanceState != null) {
				Bundle save = savedInstanceState.getBundle("SAVEDE");
				cep = (CEP) save.getSerializable("CEP");
				objeto = (Objetos) save.getSerializable("OBJETOS");
				sroxml = (SROXML) save.getSerializable("SROXML");				
			} else {
				Intent intent = getIntent();
				objeto = (Objetos) intent.getSerializableExtra("OBJETOS");
										
					
				// When launched from a notification, its extras are rebroadcast locally under
				// objetoNOTIFICADO so that any registered receiver can react to it.
				Bundle notificacao = intent.getExtras();
				objetoNotificado = notificacao.getString("Encomenda");
				if(objetoNotificado!=null){
					appAtiva=notificacao.getString("Ativa");					
					Intent it = new Intent("objetoNOTIFICADO");
			    	it.putExtras(notificacao);
			    	LocalBroadcastManager.getInstance(MainTotalActivity.this).sendBroadcast(it);
				}
				
			}
		} catch (Exception e) {
			Log.i("Erro", e.getMessage());
		}
		

		// Without an object there is nothing to show, so the screen closes before any view is
		// touched.
		if (objeto == null) {
			finish();
			return;
		}

		eventos = objeto.getListEventos();
		Resources r = getResources();

		r.getIdentifier("ic_pac", "drawable",
				getPackageName());
		progressBarTotal = (ProgressBar) findViewById(R.id.progressBarMainTotal);
		
		historicoMessage = (TextView) findViewById(R.id.historicoMessage);
		
		TextView numero_encomenda = (TextView) findViewById(R.id.numero_encomenda);
		ImageView img_evento = (ImageView) findViewById(R.id.image_evento);
		TextView apelido_encomenda = (TextView) findViewById(R.id.apelido);
		TextView status_encomenda = (TextView) findViewById(R.id.status_evento);
		TextView descricao_evento = (TextView) findViewById(R.id.descricao_evento);
		TextView local = (TextView) findViewById(R.id.local);
		TextView prazo_evento = (TextView) findViewById(R.id.prazo_evento);

		prazo_evento.setText(null);

		Encomendas encomendas = objetosDAO.buscaEncomenda(objeto.getNumero());
		
		numero_encomenda.setText(objeto.getNumero());
		apelido_encomenda.setText(objeto.getNome());

		// caso não tenha eventos pois o número não existe
		
		if ((objeto.getCategoria()!=null)&&(objeto.getCategoria().startsWith("ERRO"))) {
			// The ERRO category means no events exist yet, so the header is filled from the stored
			// record and the map button is hidden.
			progressBarTotal.setVisibility(View.INVISIBLE);
			historicoMessage.setVisibility(View.INVISIBLE);

			// objeto ainda não tem status na sro						
			apelido_encomenda.setText(encomendas.getApelido());
			numero_encomenda.setText(objeto.getNumero());
			status_encomenda
			.setText("Não localizamos registro de status\nem nosso fluxo postal.");
			descricao_evento.setText("Ainda não existe status no SRO.");

			ImageButton buttonMapa = (ImageButton) findViewById(R.id.btn_mostrar_mapa);
			buttonMapa.setVisibility(View.INVISIBLE);

			TextView data_evento = (TextView) findViewById(R.id.data_evento);
			TextView hora_evento = (TextView) findViewById(R.id.hora_evento);

			local.setText(null);
			
			
			data_evento.setText(encomendas.getData());
			hora_evento.setText(encomendas.getHora());
			// The start stamp comes from the record's saved date and hour, so the elapsed days
			// count from when tracking began.
			dataInicial = encomendas.getData()+" "+encomendas.getHora()+":00";
			
			TempoDecorrido tempoDecorrido = GcmHelper.diaSemana(dataInicial, MainTotalActivity.this, null);

			// Zero days shows nothing, one shows "1 dia", and more shows total and working days;
			// for example 5 and 3 give "5 dias, 3 úteis".
			if (tempoDecorrido.getDiasDecorrido() == 0) {
				prazo_evento.setText(null);
			} else if (tempoDecorrido.getDiasDecorrido() == 1) {
				prazo_evento.setText(tempoDecorrido.getDiasDecorrido() + " dia");
			} else {
				prazo_evento.setText(tempoDecorrido.getDiasDecorrido() + " dias, "
						+ tempoDecorrido.getDiasUteis() + " úteis");
			}			
			
			int id_icone;
			// The flag name uses the characters at indexes 11 and 12 of the number, so the number
			// needs at least 13 characters; getIdentifier returns 0 for an unknown drawable name,
			// which selects the error icon instead.
			String ic_status_imagem =  "ic_flag_" +objeto.getNumero().substring(11, 13);
			Log.i("Qtd", ic_status_imagem);
			Locale locale = new Locale("pt", "BR");
			
			try {
			
				  id_icone = r.getIdentifier(ic_status_imagem.toLowerCase(locale), "drawable", getPackageName());	
				  if (id_icone==0){
				      id_icone = r.getIdentifier("ic_error_red_48dp", "drawable", getPackageName());
				  }
				
			} catch (Exception e) {
				  id_icone = r.getIdentifier("ic_error_red_48dp", "drawable", getPackageName());
						
			}
			
			
			img_evento.setImageResource(id_icone);		
			
						
		}else{
		
		
		Iterator<Eventos> iterator = eventos.iterator();
		if (iterator.hasNext()) {

			// pegar dados do Evento na lista

			Eventos evento = iterator.next();					
			
			// pegar ultimo registro pois ele lista em forma decrescente de data
			EventosDTO eventosDTO = new EventosDTO(MainTotalActivity.this);	
			 eventosDTO.set(evento);				 
			status_encomenda.setText(evento.getDetalhe());
			// These values come from the newest event; the three click handlers read tipoEvento
			// and unidade, and refreshActivity compares dataCriacao with the cache.
			dataFinal = evento.getData()+" "+evento.getHora()+":00";				
			tipoEvento = evento.getTipo();
			unidade = evento.getUnidade();
			tipoStatus = evento.getStatus();
			dataCriacao = evento.getCriacao();
			
			

				
			if (evento.getTipo().equalsIgnoreCase("LDI")){
				unidade = evento.getUnidade();
				
			}
		}

		String[] sedex = r.getStringArray(R.array.TiposServicos);

		if (objeto.getNumero().startsWith("TE")||objeto.getNumero().startsWith("TS")) {

			r.getIdentifier("ic_teste", "drawable",
					getPackageName());

		}

		Log.i("tipo: ", objeto.getNumero().substring(0, 2));
		
		if (sedex.toString().contains(objeto.getNumero().substring(0, 2))) { 
			r.getIdentifier("ic_sedex", "drawable", getPackageName());
	  }
		int id_icone;
		String ic_status_imagem =  "ic_flag_" +objeto.getNumero().substring(11, 13);
		Log.i("Qtd", ic_status_imagem);
		Locale locale = new Locale("pt", "BR");
		
		try {
		
			  // The icon lookup falls through three names, lowercased with the pt-BR locale: the
			  // flag from the number, then ic_status_ followed by event type and status (type X
			  // with status 1 gives ic_status_x1), then ic_sedex_01.
			  id_icone = r.getIdentifier(ic_status_imagem.toLowerCase(locale), "drawable", getPackageName());	
			  if (id_icone==0){
				  ic_status_imagem =("ic_status_" +tipoEvento )+tipoStatus;
			      id_icone = r.getIdentifier(ic_status_imagem.toLowerCase(locale), "drawable", getPackageName());
			  }
			  
			  if (id_icone==0){
				  id_icone = r.getIdentifier("ic_sedex_01", "drawable", getPackageName());
					
			}
			
		} catch (Exception e) {
			  id_icone = r.getIdentifier("ic_sedex_01", "drawable", getPackageName());
					
		}
			
		
		img_evento.setImageResource(id_icone);		
		
		StringBuilder localizacao = new StringBuilder();
		
		
		localizacao.append(unidade.getCidade()==null?"":unidade.getCidade().trim()) ;
		localizacao.append(unidade.getUf()==null ? "":" / " + unidade.getUf().trim());
						
		local.setText(localizacao.toString());
		
		
			// A short city/state text falls back to the unit's local name; for example a 3-letter
			// city with no state gives length 3, and both values missing give length 0.
			if (localizacao.length()<5){				
				local.setText(unidade.getLocal()==null?"":unidade.getLocal());
			}
					

		// Botão de Mapa
		ImageButton buttonMapa = (ImageButton) findViewById(R.id.btn_mostrar_mapa);
		LinearLayout mapa = (LinearLayout) findViewById(R.id.linearLayout1);

		// Tapping the header, the map button or any list row all branch the same way: an LDI event
		// opens AgenciaActivity with its unit, and anything else opens MostraMapaActivity with the
		// whole object.
		mapa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (tipoEvento.equalsIgnoreCase("LDI")) {

					Intent mostraAgenciaActivity = new Intent(
							MainTotalActivity.this, AgenciaActivity.class);
					mostraAgenciaActivity.putExtra("UNIDADE", unidade);
					startActivity(mostraAgenciaActivity);
				} else {

					Intent mostraMapaActivity = new Intent(
							MainTotalActivity.this, MostraMapaActivity.class);

					mostraMapaActivity.putExtra("OBJETOS", objeto);

					startActivity(mostraMapaActivity);

				}

			}

		});

		Log.i("Eventos qtd", "qtd: " + eventos.size());


		rastroAnalitico = (ListView) findViewById(R.id.lista_eventos);
		rastroAnalitico.setVisibility(View.INVISIBLE);
		// The adapter starts with the intent's events; trataRetornoXML replaces it with the full
		// history and only then makes the list visible.
		ListaDetalhadaAdapter adapter = new ListaDetalhadaAdapter(MainTotalActivity.this,
				eventos,objeto.getNumero());
		rastroAnalitico.setAdapter(adapter);
		
		// carrega CEP guardado e histórico do objeto
		refreshActivity(objeto.getNumero());
	

		buttonMapa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tipoEvento.equalsIgnoreCase("LDI")) {
					Intent mostraAgenciaActivity = new Intent(
							MainTotalActivity.this, AgenciaActivity.class);
					mostraAgenciaActivity.putExtra("UNIDADE", unidade);
					startActivity(mostraAgenciaActivity);
				} else {

					Intent mostraMapaActivity = new Intent(
							MainTotalActivity.this, MostraMapaActivity.class);

					mostraMapaActivity.putExtra("OBJETOS", objeto);
					startActivity(mostraMapaActivity);
				}
			}

		});

		rastroAnalitico.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int posicao, long id) {

				if (tipoEvento.equalsIgnoreCase("LDI")) {
					Intent mostraAgenciaActivity = new Intent(
							MainTotalActivity.this, AgenciaActivity.class);
					mostraAgenciaActivity.putExtra("UNIDADE", unidade);
					startActivity(mostraAgenciaActivity);
				} else {

					Intent mostraMapaActivity = new Intent(
							MainTotalActivity.this, MostraMapaActivity.class);

					mostraMapaActivity.putExtra("OBJETOS", objeto);
					startActivity(mostraMapaActivity);
				}

			}
		});
	}
	
}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The state is nested under SAVEDE, the key onCreate reads back, and a restored sroxml
		// lets refreshActivity redraw without a new request.
		super.onSaveInstanceState(savedInstanceState);
		Bundle saveOld = new Bundle();
		saveOld.putSerializable("OBJETOS", objeto);
		saveOld.putSerializable("CEP", cep);
		saveOld.putSerializable("SROXML", sroxml);
		savedInstanceState.putBundle("SAVEDE", saveOld);

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_total, menu);
		// Get the menu item.						
		MenuItem shareItem = menu.findItem(R.id.share);
		// Get the provider and hold onto it to set/change the share intent.	
		ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		
		// The snapshot is written before the share intent is built, so the file named by the URI,
		// the same one TakeScreen writes on external storage, already exists.
		TakeScreen();
		
		File path = Environment.getExternalStorageDirectory();	
		Uri uri = Uri.fromFile(new File(path, "sro_mobile_status.jpg"));
		// Create share intent
		Intent shareIntent = getDefaultShareIntent(uri);
		shareActionProvider.setShareIntent(shareIntent);
				

		return super.onCreateOptionsMenu(menu);
	}
	
	
		
	/**
	 * Builds an ACTION_SEND for one JPEG attachment, with a fixed subject and a text naming the
	 * object number.
	 */
	private Intent getDefaultShareIntent(Uri uri){
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.setType("image/jpeg");
	    intent.putExtra(Intent.EXTRA_STREAM, uri);
	    intent.putExtra(Intent.EXTRA_SUBJECT, "SRO_Mobile - Correios");
	    intent.putExtra(Intent.EXTRA_TEXT, "Anexo envio o historico do objeto: "+objeto.getNumero());
	    return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		

		switch (id) {

		case R.id.share:
			// The provider already holds an intent that points at the fixed file, so retaking the
			// snapshot is enough to share the current screen.
			TakeScreen();
			break;
					
		case R.id.action_trash:			
			AlertDialog.Builder builderExclui = new AlertDialog.Builder(MainTotalActivity.this);			
			builderExclui.setTitle("Atenção").setMessage("Esta operação apagará o histórico do objeto selecionado.")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									try {

										// Deletion is keyed only on the item code; afterwards the
										// screen reports MAIN_EXCLUIDO_ACTIVITY and closes so the
										// caller can refresh its list.
										Log.i("Excluido", "ddd");
										Encomendas encomendas = new Encomendas();
										encomendas.setItemcode(objeto.getNumero());

										ObjetosDAO dao = new ObjetosDAO(
												MainTotalActivity.this);
										dao.deleta(encomendas);
										dao.close();

										Toast.makeText(MainTotalActivity.this,
												"Excluindo historico...",
												Toast.LENGTH_LONG).show();
										Intent it = new Intent();
										it.putExtra("EXCLUIDO", "excluido");
										setResult(MAIN_EXCLUIDO_ACTIVITY, it);
										finish();

									} catch (Exception e) {
										Log.e("Erro", "", e);
									}

								}
							}).setNegativeButton(android.R.string.no, null)
					.show();
			
			break;	

		case R.id.action_editar:
			
			showInputDialog();
			
			break;						
			
			
		// Both site options open PaginaNovaActivity with the object number; only the URL extra,
		// NOVA or VELHA, differs.
		case R.id.action_ver_site_novo: {
			Intent nova = new Intent(MainTotalActivity.this,
					PaginaNovaActivity.class);
			nova.putExtra("OBJETO", objeto.getNumero());
			nova.putExtra("URL", "NOVA");			
			startActivity(nova);
			break;
		}
				
		case R.id.action_ver_site_velho: {
			
			Intent velha = new Intent(MainTotalActivity.this,
					PaginaNovaActivity.class);
			velha.putExtra("OBJETO", objeto.getNumero());
			velha.putExtra("URL", "VELHA");
			startActivity(velha);
			break;
		}
		
		case R.id.action_arquivar:
			AlertDialog.Builder builderArquiva = new AlertDialog.Builder(MainTotalActivity.this);			
			builderArquiva.setTitle("Atenção").setMessage("Esta operação arquivará este rastreio por tempo indeterminado.")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									try {										
										Encomendas encomendas = new Encomendas();
										encomendas.setItemcode(objeto.getNumero());
										// Archiving marks the record with situation A through the
										// DAO, reports MAIN_ARQUIVADO_ACTIVITY and closes the
										// screen.
										encomendas.setSituacao("A");
										
										ObjetosDAO dao = new ObjetosDAO(MainTotalActivity.this);
										dao.arquiva(encomendas);
										dao.close();
										
										Toast.makeText(MainTotalActivity.this, "Arquivando rastreio...",Toast.LENGTH_LONG).show();
										Intent it = new Intent();
										it.putExtra("ARQUIVADO", "arquivado");
										setResult(MAIN_ARQUIVADO_ACTIVITY, it);
										finish();

									} catch (Exception e) {
										Log.e("Erro", "", e);
									}

								}
							}).setNegativeButton(android.R.string.no, null).show();			
			break;	

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;

	}
	
	
	/**
	 * Builds the estimate request path from the posting's service code, the posting unit's CEP,
	 * the destination CEP, a fixed set of package parameters and the posting date with slashes,
	 * colons and spaces removed, so "dd/MM/yyyy HH:mm" becomes "ddMMyyyyHHmm". It needs postagem
	 * and unidadePostagem already set by buscaCep, sends only when online, and the reply arrives
	 * in ReadTask.onPostExecute.
	 */
	private void buscaPrazo(){
		StringBuilder sbPrazo = new StringBuilder();
		sbPrazo.append("http://webservice.cyralin.com.br/CalculaPrecoPrazoService/precoprazoservice/");
		sbPrazo.append(postagem.getCodigoservico());
		sbPrazo.append("/");
		sbPrazo.append(unidadePostagem.getEndereco().getCep());
		sbPrazo.append("/");
		sbPrazo.append(postagem.getCepdestino());
		sbPrazo.append("/");
		sbPrazo.append("1/1/20/20/20/200/s/0/s/");
		sbPrazo.append(postagem.getDatapostagem().replace("/", "").replace(":", "").replace(" ", ""));
		sbPrazo.append("/");
			
		if (AndroidUtil.isConectado(MainTotalActivity.this)) {
			ReadTask downloadTask = new ReadTask();
			downloadTask.execute(sbPrazo.toString());
		}						
	}
	
	

	/**
	 * Each PO event in the list sets the posting unit and posting data and fires its own estimate
	 * request, so the last PO event wins. A destination CEP is then found, and the address is
	 * either drawn from the known cep or requested.
	 */
	private void buscaCep(List<Eventos> todosEventos) {
		String cepDestino = null;
		
		for (Eventos evento : todosEventos) {
			
			Log.i("verificando postagem", evento.getTipo() + " - "+evento.getDescricao());
			// pegar dados do Evento na lista
						
			if (evento.getTipo().equalsIgnoreCase("PO")) {
				try {							
					unidadePostagem = evento.getUnidade();
					postagem = evento.getPostagem();
					cepDestino = postagem.getCepdestino();
					buscaPrazo();
				
				}catch (Exception e) {
					// A PO event without usable posting data counts as having no destination CEP.
					cepDestino = null;
				}
			}

			

			
			
		}
		
		// sem CEP de destino na postagem, usa o CEP gravado da encomenda
		if (cepDestino ==null){
			// With no destination CEP taken from the events, the CEP stored with the record is
			// used instead.
			ObjetosDAO dao = new ObjetosDAO(this);			
			Encomendas encomendas =  dao.buscaEncomenda(objeto.getNumero());	
			dao.close();
			
			cepDestino = encomendas.getCep_destino();
			
			
		}

		// Obter da web service o endereço através do CEP

		
					

		if (cep ==null){
			// The address lookup runs only when no address is known yet and the CEP has exactly 8
			// characters; an address that is already known is drawn right away.
			if (cepDestino!=null && cepDestino.length()==8){
			
				String urlCEP = "http://webservice.cyralin.com.br/DNECWService/rest/cep/" + cepDestino.trim() +"/";						
				if (AndroidUtil.isConectado(MainTotalActivity.this)) {
					ReadTask downloadTask = new ReadTask();
					downloadTask.execute(urlCEP);
					
				}
			
			}
		}else{
			exibePostagem(cep);
		}				
		
	}
	

	/**
	 * Reuses the three header text views: the description shows the origin from the posting unit's
	 * address, the status shows the destination from the CEP, and the location line shows AR, MP,
	 * weight and deadline. It needs unidadePostagem and postagem from buscaCep, and any exception
	 * here is only logged.
	 */
	private void exibePostagem(CEP cep) {
		try {								
		

			if (cep != null) {
			
				TextView descricao_encomenda = (TextView) findViewById(R.id.descricao_evento);
				TextView status_encomenda = (TextView) findViewById(R.id.status_evento);
				TextView local_encomenda = (TextView) findViewById(R.id.local);
				
				Endereco enderecoPostagem = unidadePostagem.getEndereco();
				

				StringBuilder origem = new StringBuilder();
				origem.append("Origem: ");				
				// Each part is added only when present, so a missing district is dropped together
				// with its separator.
				origem.append(enderecoPostagem.getBairro()==null? "" :enderecoPostagem.getBairro().trim()+" , ");
				origem.append(enderecoPostagem.getLocalidade()==null? "" :enderecoPostagem.getLocalidade().trim()+ " / ");
				origem.append(enderecoPostagem.getUf()==null? "" :enderecoPostagem.getUf());

				StringBuilder para = new StringBuilder();
				para.append("Destino: ");
				para.append(cep.getBairro()==null? "" :cep.getBairro().trim()+" , ");
				para.append(cep.getLocal()==null? "" :cep.getLocal().trim()+ " / ");
				para.append(cep.getUf()==null? "" :cep.getUf());

				StringBuilder servicoAdicional = new StringBuilder();
				// AR and MP appear only when set; S gives Sim and any other value gives Não.
				if(postagem.getAr() != null)
				servicoAdicional.append(postagem.getAr().equalsIgnoreCase("S")?" AR: Sim ":" AR: Não ");
				if(postagem.getMp() != null)
				servicoAdicional.append(postagem.getMp().equalsIgnoreCase("S")?" MP: Sim ":" MP: Não ");
				servicoAdicional.append(postagem.getPeso()==null ? " " : " Peso: " + postagem.getPeso());
				servicoAdicional.append(postagem.getPrazotratamento()==null ? " ":
											" Prazo: " + postagem.getPrazotratamento());

				local_encomenda.setText(servicoAdicional);
				descricao_encomenda.setText(origem);
				status_encomenda.setText(para);
			}

		} catch (Exception e) {
			Log.d("Background Task", e.toString());
		}

		
		
		
		
	}
	
	/**
	 * Serves both the estimate request and the address request; the reply is an empty string when
	 * the read fails.
	 */
	private class ReadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			String data = "";

			try {
				HttpConnection http = new HttpConnection();
				data = http.readUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply counts as an address when CEP.toCEP yields a value, which is kept in
				// cep and saved with the record; otherwise it is read as a service estimate whose
				// deadline is put into postagem.
				CEP cepLido = CEP.toCEP(result);
				
				if (cepLido!=null){
				cep = cepLido;
				objetosDAO.atualizaCEP(result, objeto.getNumero());					
				exibePostagem(cep);
				}else{
					
					servicoPrazo = Servico.toServico(result);					
					postagem.setPrazotratamento(servicoPrazo.getPrazoEntrega());
					// exibePostagem draws only once cep is known, so an estimate that arrives
					// first is shown when the address reply comes in.
					exibePostagem(cep);
				}
			} catch (Exception e) {
				Log.d("Prazo de Entrega: ", "furou");
			} 
						
		}
	}
	
	/**
	 * Turning the drawing cache off and back on forces a fresh capture, whose bitmap supplies only
	 * the size. The view is then redrawn into an RGB_565 bitmap and written as a JPEG at quality
	 * 90, overwriting the previous file.
	 */
	private void TakeScreen(){
		
		View screen = findViewById(R.id.screenMainTotal);
		
		screen.setDrawingCacheEnabled(false);
		screen.setDrawingCacheEnabled(true);
		Bitmap bmScreen = screen.getDrawingCache();

		try {
			
			
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, "sro_mobile_status.jpg");

			Bitmap b = Bitmap.createBitmap(bmScreen.getWidth(),	bmScreen.getHeight(), Bitmap.Config.RGB_565);			

			Canvas c = new Canvas(b);

			screen.draw(c);

			FileOutputStream fos = new FileOutputStream(file, false);

			if (fos != null) {

				b.compress(Bitmap.CompressFormat.JPEG, 90, fos);

				fos.flush();
				fos.close();
			}
		} catch (Exception e) {

			Log.i("Qtd", "Pau");
		}
		
	}

	@Override
	public void onBackPressed() {
		// Outside a notification launch, the result is MAIN_TOTAL_ACTIVITY with EXCLUIDO set to
		// voltando. After a notification whose Ativa extra is NAO, the tab screen is started with
		// the history and the object number.
		super.onBackPressed();

		Intent it = new Intent();
		if (objetoNotificado==null){
			it.putExtra("EXCLUIDO", "voltando");
			setResult(MAIN_TOTAL_ACTIVITY, it);
		}else{
			
			if (appAtiva!=null && appAtiva.equalsIgnoreCase("NAO")){	
							
			Intent lista = new Intent(MainTotalActivity.this,
					MainTabActivity.class);
			
			lista.putExtra("SROXML", sroxml);
						
			Bundle params = new Bundle();
			params.putSerializable("SROXML", sroxml);
			params.putString("Encomenda", objetoNotificado);			
			lista.putExtras(params);
						
			startActivity(lista);
			}

		}				
		finish();
	}

	
	@Override
	public void trataRetornoXML(SROXML xml) {
		this.sroxml = xml;
		List<Objetos> objetos;

		// Only the first object of the reply is used for the list, the days count and the lookups.
		objetos = xml.getListObjetos();

		// Obter dados da lista de eventos
		eventos = objetos.get(0).getListEventos();
		
		// construção de listitem customizado
		ListaDetalhadaAdapter adapter = new ListaDetalhadaAdapter(MainTotalActivity.this,
				eventos,objetos.get(0).getNumero());


		// The posting and address lookups start here, before the list is shown.
		buscaCep(eventos);				
		progressBarTotal.setVisibility(View.INVISIBLE);

		rastroAnalitico.setAdapter(adapter);
		rastroAnalitico.setVisibility(View.VISIBLE);

		historicoMessage.setText("OK");

		// The loop leaves dataInicial at the last event, which is the oldest because the list runs
		// newest first.
		for (Eventos evento : eventos) {
			dataInicial = evento.getData()+" "+evento.getHora()+":00";
			
		}

		String dataEntrega = eventos.get(0).getData()+" " + eventos.get(0).getHora()+":00" ;
		String dataPostagem = eventos.get(eventos.size() - 1).getData()+" " +eventos.get(eventos.size() - 1).getHora()+":00";
		// By default days count from the oldest event to now, shown by the null end; when the
		// newest event's type starts with BD, the span ends at that event instead.
		TempoDecorrido tempoDecorrido = GcmHelper.diaSemana(dataInicial, this, null);

		try{
		if (eventos.get(0).getTipo().startsWith("BD")) {
			tempoDecorrido = GcmHelper.diaSemana(dataPostagem, this, dataEntrega);
		}
		}catch (Exception e) {
			Log.e("Deu ZICA qualquer:", "Pau");
		}
		

		
		TextView prazo_evento = (TextView) findViewById(R.id.prazo_evento);

		if (tempoDecorrido.getDiasDecorrido() == 0) {
			prazo_evento.setText(null);
		} else if (tempoDecorrido.getDiasDecorrido() == 1) {
			prazo_evento.setText(tempoDecorrido.getDiasDecorrido() + " dia");
		} else {
			prazo_evento.setText(tempoDecorrido.getDiasDecorrido() + " dias, "
					+ tempoDecorrido.getDiasUteis() + " úteis");
		}
		
		try {
			// Refreshes the share image now that the full history is on screen.
			TakeScreen();	
		} catch (Exception e) {
			Log.e("Deu ZICA qualquer:", "Pau");
		}
				
	
	
		
		

	}

	@Override
	public void trataErroXML(Exception e) {
		// Hides the spinner and shows a short toast; the list stays hidden.
		progressBarTotal.setVisibility(View.INVISIBLE);
		Toast.makeText(MainTotalActivity.this, "Problemas no Servidor",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public SROMobileApplication getSROMobileApplication() {
		return (SROMobileApplication) getApplication();
	}
	
	
	
	
	/**
	 * Loads the saved address first, because buscaCep skips the address request once cep is set.
	 * Without a restored sroxml, the cached history JSON is reused only if its newest event has
	 * the creation stamp dataCriacao; otherwise, or when the cache is missing or fails to parse,
	 * fresh data is fetched through WebService for the record's postings, if there are any.
	 */
	private void refreshActivity(String objetoPesquisar) {
		try{
			String cepGuardado  = objetosDAO.pegaUltimo(objetoPesquisar,true);
			cep = CEP.toCEP(cepGuardado);
			
		}
		catch (Exception e) {
			Log.e("Deu ZICA qualquer:", "Não tem cep guardado");
		}
		if (sroxml==null){
		
		boolean isHistorico = false;
			
		try {										
			
			String resultado  = objetosDAO.pegaUltimo(objetoPesquisar,false);
			Gson gson = new Gson();
			SROXML xml = gson.fromJson(resultado, SROXML.class);
			String dataAtual = xml.getListObjetos().get(0).getListEventos().get(0).getCriacao();
			
			if (dataAtual.equalsIgnoreCase(dataCriacao)){				
				trataRetornoXML(xml);		
				isHistorico = true;
				
			}								
			
		} catch (Exception e) {
			 Log.e("Deu ZICA qualquer:", e.toString());
		}
				
		if ( isHistorico == false ) { 
			ObjetosDAO postagemDAO = new ObjetosDAO(MainTotalActivity.this);
			List<Encomendas> objetosPostados = postagemDAO
					.getListaPostagem(objetoPesquisar);
			postagemDAO.close();
			if (objetosPostados.size() != 0) {
				WebService webservice = new WebService(MainTotalActivity.this,
						"T", ACTION_BAR_REFRESH);
				webservice.execute(objetosPostados);
			}			
		} }else{		
			 // A restored history is redrawn without touching the DAO.
			 trataRetornoXML(sroxml);
		}	
		
				
			
	}	
	/**
	 * Shows the current nickname as the hint, and the back key cannot dismiss the dialog. OK saves
	 * only a non-blank entry and reports MAIN_EDITADO_ACTIVITY, while the screen stays open.
	 */
	protected void showInputDialog() {

		LayoutInflater layoutInflater = LayoutInflater.from(MainTotalActivity.this);
		View promptView = layoutInflater.inflate(R.layout.activity_dialog_edit, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainTotalActivity.this);
		alertDialogBuilder.setView(promptView);


		final Encomendas encomendas =  objetosDAO.buscaEncomenda(objeto.getNumero());		

		final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
		editText.setHint(encomendas.getApelido());
		// setup a dialog window
		alertDialogBuilder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						encomendas.setApelido(editText.getText().toString());
	
						if (encomendas.getApelido().trim().length()>0){
							objetosDAO.atualiza(encomendas);
							Intent it = new Intent();
							it.putExtra("EDITADO", "editado");
							setResult(MAIN_EDITADO_ACTIVITY, it);
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create an alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

}
