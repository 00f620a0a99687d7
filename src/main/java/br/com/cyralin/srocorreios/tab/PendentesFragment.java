/*
 * Shows the pending tab: tracked objects still marked pending in storage whose first event does
 * not count as delivered. The SROXML comes from the arguments in onCreate, or from saved state.
 * onCreateView then calls updateAdapter, which builds the list with verificaSituacao and binds a
 * ListaSinteticaAdapter to it. Tapping a row clears that object's notified flag and opens
 * MainTotalActivity. onResumeFragment only stores the values it receives and does not rebuild the
 * list.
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

public class PendentesFragment extends Fragment implements FragmentLifecycle {

	private SROXML xml;
	private List<Encomendas> objetosPostados;
	private ListView rastro;
	private List<Objetos> objetos;
	private ListaSinteticaAdapter adapter;
	View rootView;
	private String objetoNotificado;

	private static final int CADASTRAR_ACTIVITY = 1;

	private static final int MAIN_TOTAL_ACTIVITY = 0;
	private static final int MAIN_NOTIFY_ACTIVITY = 6;
	private static final int MAIN_EXCLUIDO_ACTIVITY = 8;

	private static final int LEITOR_ACTIVITY = 3;
	private static final String INTENT_BARCODE = "com.google.zxing.client.android.SCAN";

	private static final int REQUEST_CODE_BARCODE = 195543262;
	private static final String ALL_CODE_TYPES = null;

	public static final String SCAN_MODE = "com.google.zxing.client.android.SCAN.SCAN_MODE";
	public static final String ONE_D_MODE = "ONE_D_MODE";
	public static final String PRODUCT_MODE = "PRODUCT_MODE";

	private static final int REQUEST_CODE_GOOGLEPLAY = 0;
	private String regid;
	private GoogleCloudMessaging gcm;
	private ProgressDialog progressDialog;

	private Menu optionsMenu;
	private Dialog dialog;
	private EditText numeroEncomenda;

	/**
	 * xml is placed in the arguments bundle under "SROXML", and onCreate reads it back from there.
	 */
	public static PendentesFragment newInstance(int sectionNumber, SROXML xml) {
		PendentesFragment fragment = new PendentesFragment();
		Bundle args = new Bundle(0);
		args.putSerializable("SROXML", xml);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * An empty public constructor is needed so the framework can recreate the fragment.
	 */
	public PendentesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_pendentes, container, false);

		objetoNotificado = null;

		if (savedInstanceState != null) {
			xml = (SROXML) savedInstanceState.getSerializable("SROXML");
		}

		// Without data the bare layout is returned and no list or click listener is set up, so
		// rastro stays null.
		if (xml == null) {
			return rootView;
		}

		// This must run before the listener is attached, because updateAdapter is what assigns
		// rastro.
		updateAdapter(getActivity());

		rastro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, final View view, int posicao, long id) {
				Objetos objeto = (Objetos) rastro.getItemAtPosition(posicao);

				ObjetosDAO postagemDAO = new ObjetosDAO(view.getContext());
				// Opening an object resets its notified flag to "N" before the detail screen
				// starts.
				postagemDAO.Updatenotifica(objeto.getNumero(), "N");
				postagemDAO.close();

				Intent it = new Intent(getActivity(), MainTotalActivity.class);
				it.putExtra("OBJETOS", objeto);
				startActivityForResult(it, MAIN_TOTAL_ACTIVITY);
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getView();
		// The arguments give xml before onCreateView; a saved state read there replaces it.
		xml = (SROXML) getArguments().getSerializable("SROXML");
	
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("SROXML", xml);
	}

	// Seleciona os objetos pendentes que ainda não constam como entregues.
	private List<Objetos> verificaSituacao(List<Objetos> lista, Context ctx) {

		// Reloads all data from storage as JSON into xml, then keeps objects whose number appears
		// in the pending string. Objects with a category starting with "ERRO" are always kept;
		// otherwise an object is dropped only when its first event's type occurs in "BDI.BDE.BDR"
		// and its status is "01" or "23". For example, type "BDE" with status "23" is dropped,
		// "BDE" with "02" is kept, and any type not in that string is kept.
		List<Objetos> situacaoObjetos = new ArrayList<Objetos>();

		ObjetosDAO postagemDAO = new ObjetosDAO(ctx);
		Gson gson = new Gson();
		String rastroXML = postagemDAO.pegaTodos();
		xml = gson.fromJson(rastroXML, SROXML.class);
		List<Objetos> listObjetos = xml.getListObjetos();

		String pendentes = postagemDAO.getSituacaoEncomendas("P");
		// Replaces whatever onResumeFragment stored with the notified numbers from storage.
		objetoNotificado = postagemDAO.getRastreioNotificados();

		postagemDAO.close();

		String tabelaEntregue = "BDI.BDE.BDR";
		for (Objetos objeto : listObjetos) {
			// String contains is used for this check and for the event type, so a match on part of
			// the text is enough.
			if (pendentes.contains(objeto.getNumero())) {
				if (objeto.getCategoria() != null && objeto.getCategoria().startsWith("ERRO")) {
					situacaoObjetos.add(objeto);
				} else {

					// Only the first event is checked, and each non-error object must have at
					// least one event.
					Eventos e = objeto.getListEventos().get(0);
					if (tabelaEntregue.contains(e.getTipo())) {
						if (!e.getStatus().equalsIgnoreCase("01") && !e.getStatus().equalsIgnoreCase("23")) {
							situacaoObjetos.add(objeto);
						}
					} else {
						situacaoObjetos.add(objeto);
					}
				}
			}
		}

		return situacaoObjetos;

	}

	@Override
	public void onPauseFragment(SROXML sroxml, String notificado, Context ctx) {
	}

	@Override
	public void onResumeFragment(SROXML sroxml, String notificado, Context ctx) {
		// Values are only stored here; the list is not rebuilt until updateAdapter runs.
		xml = sroxml;
		objetoNotificado = notificado;
	}

	/**
	 * Builds a new adapter on each call and looks rastro up in rootView, so it needs a rootView
	 * that contains the list view.
	 */
	public void updateAdapter(Context ctx) {
		objetos = verificaSituacao(xml.getListObjetos(), ctx);

		rastro = (ListView) rootView.findViewById(R.id.rastro_analitico);

		adapter = new ListaSinteticaAdapter(getActivity(), objetos, objetoNotificado);
		rastro.setAdapter(adapter);
	}

}
