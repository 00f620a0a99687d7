/*
 * Tab that lists tracked objects whose first event matches a set of type and status codes, and
 * writes each one to the database with situation "E". onCreate reads the SROXML argument,
 * onCreateView prefers a saved copy, and updateAdapter calls verificaSituacao, which reloads all
 * tracking data from the database JSON and filters it. An object qualifies when four conditions
 * hold: its number is not in the "A" situation string, its category is present, the category does
 * not start with "ERRO", and its first event has a type found in "BDI.BDE.BDR" with status "01" or
 * "23". Tapping an item resets its notify flag and opens MainTotalActivity.
 */
package br.com.cyralin.srocorreios.tab;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.activity.MainTotalActivity;
import br.com.cyralin.srocorreios.adapter.ListaSinteticaAdapter;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.SROXML;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EntreguesFragment extends Fragment implements FragmentLifecycle {
	private static final int REQUEST_CODE_GOOGLEPLAY = 0;

	/**
	 * Strings for Intent communication using Barcode Scanner
	 */
	public static final String SCAN_MODE = "com.google.zxing.client.android.SCAN.SCAN_MODE";
	public static final String PRODUCT_MODE = "PRODUCT_MODE";
	public static final String ONE_D_MODE = "ONE_D_MODE";
	private static final String ALL_CODE_TYPES = null;
	private static final String INTENT_BARCODE = "com.google.zxing.client.android.SCAN";
	
	/**
	 * Strings para diferenciar o preenchimento do rastreio (Leitor OCR ou Barcode)
	 */
	private static final int REQUEST_CODE_BARCODE = 195543262;
	
	/**
	 * Numeric variables that hold values Intent for Tab
	 */
	private static final int MAIN_TOTAL_ACTIVITY = 0;	
	private static final int LEITOR_ACTIVITY = 3;
	private static final int CADASTRAR_ACTIVITY = 1;
	private static final int MAIN_NOTIFY_ACTIVITY = 6;
	private static final int MAIN_EXCLUIDO_ACTIVITY = 8;
	/**
	 * List para a divisão de postagens não notificadas
	 */
	private List<Encomendas> objetosPostados;
	private List<Objetos> objetos;

	private SROXML xml; //Objeto criado para não gerar a muda criacao da Activity quando 
	//navegar entre as abas de navegacao (candidato a gargalo, pois mantem os dados em memoria)
	private View rootView;
	
	private Menu optionsMenu;
	private Dialog dialog; //Componente para a caixa de dialogo
	private ListView rastro;
	private ProgressDialog progressDialog;
	private EditText numeroEncomenda;
	private String objetoNotificado;
	private ListaSinteticaAdapter adapter;
	private GoogleCloudMessaging gcm;
    private String regid;
        
    /**
	 * Returns a new instance of this fragment holding the given tracking data.
	 */
	public static EntreguesFragment newInstance(int sectionNumber, SROXML xml) {
		EntreguesFragment fragment = new EntreguesFragment();
		Bundle args = new Bundle(1);
		args.putSerializable("SROXML", xml);
		fragment.setArguments(args);
		return fragment;
	}

	public EntreguesFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {					
		rootView = inflater.inflate(R.layout.fragment_entregues, container, false);
		// Cleared here and refilled by verificaSituacao before the adapter is built.
		objetoNotificado = null;
		
		if(savedInstanceState != null) {
            xml = (SROXML)savedInstanceState.getSerializable("SROXML");            
        }		
		
		// With no data, the bare layout is returned and no listener is set.
		if (xml == null)
			return rootView;	
		
		// Must precede the listener because it assigns rastro; it also writes each qualifying
		// object to the database.
		updateAdapter();
		
		rastro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> adapter, final View view, int posicao, long id) {
	        	Objetos objeto = (Objetos) rastro.getItemAtPosition(posicao);
	        	
	        	ObjetosDAO postagemDAO = new ObjetosDAO(view.getContext());
				// Resets the tapped number's notify flag to "N" before the detail screen opens
				// with the object as an extra.
				postagemDAO.Updatenotifica(objeto.getNumero(), "N");
				postagemDAO.close();
	        	
				Intent lista = new Intent(getActivity(), MainTotalActivity.class);
	            lista.putExtra("OBJETOS", objeto);
	            startActivityForResult(lista, MAIN_TOTAL_ACTIVITY);
	        }
	    });
		
		return rootView;		
	}	
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SROXML", xml);        
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Runs before onCreateView, despite its place in the class. A fragment built without
        // arguments has getArguments() null, and this line then throws.
        xml = (SROXML)getArguments().getSerializable("SROXML");        
    }
	
	private List<Objetos> verificaSituacao(List<Objetos> objetos)
	{
		List<Objetos> situacaoObjetos = new ArrayList<Objetos>();
		// Event types are matched by substring containment in this string, so "BDE" passes and
		// "BDX" does not.
		String tabelaEntregue = "BDI.BDE.BDR";				
		
		ObjetosDAO postagemDAO = new ObjetosDAO(getActivity());		
		String arquivados = postagemDAO.getSituacaoEncomendas("A");
		objetoNotificado = postagemDAO.getRastreioNotificados();
		
		Gson gson = new Gson();
		String rastroXML = postagemDAO.pegaTodos();
		xml = gson.fromJson(rastroXML, SROXML.class);
		objetos = xml.getListObjetos();
		postagemDAO.close();
				
		boolean contem;
		boolean tabela;
		for (Objetos objeto: objetos){
			//Se nao esta contido nestes passo pra frente
			contem = arquivados.contains(objeto.getNumero());
			// Objects found in the "A" string, or with a missing or "ERRO" category, are skipped
			// before any event is read. As a result, get(0) is reached only for objects with a
			// usable category.
			if ((contem) || objeto.getCategoria() == null || 
					objeto.getCategoria().startsWith("ERRO"))
				continue;
			
			Eventos e = objeto.getListEventos().get(0);
			// A null type would make contains throw NullPointerException.
			tabela = tabelaEntregue.contains(e.getTipo());
			// The non-short-circuit & evaluates both sides, and status is compared ignoring case.
			// For example, type "BDE" with status "01" passes, while "BDE" with "02" or "BDX" with
			// "23" is skipped.
			if (!((e.getStatus().equalsIgnoreCase("01") || 
					e.getStatus().equalsIgnoreCase("23")) & tabela))
				continue;
							
			// Each qualifying object is both returned and written through arquiva with situation
			// "E", and this happens on every updateAdapter call.
			situacaoObjetos.add(objeto);
			Encomendas encomendas = new Encomendas();
			encomendas.setItemcode(objeto.getNumero());
			encomendas.setSituacao("E");
			
			//Arquiva o Rastreio
			postagemDAO.arquiva(encomendas);
		}
		
		return situacaoObjetos;
	}

	@Override
	public void onPauseFragment(SROXML sroxml, String notificado, Context ctx) {		
		
	}

	@Override
	public void onResumeFragment(SROXML sroxml, String notificado, Context ctx) {
		// Stores only; verificaSituacao replaces both values from the database on the next
		// updateAdapter.
		this.objetoNotificado = notificado;
        xml = sroxml;
	}	
	
	public void updateAdapter()
	{					
		//Encontra os entregues		
		objetos = verificaSituacao(xml.getListObjetos());
		rastro = (ListView)rootView.findViewById(R.id.rastro_analitico);
		adapter = new ListaSinteticaAdapter(getActivity(), objetos, this.objetoNotificado);

		rastro.setAdapter(adapter);
	}
}
