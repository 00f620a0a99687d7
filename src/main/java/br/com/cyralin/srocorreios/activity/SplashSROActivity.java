/*
 * Shows the splash layout while the stored tracking objects are queried. A link that opens the app
 * has its first path segment checked by AndroidUtil.validaNumObjeto, and an object not yet stored
 * is saved with defaults for any missing query parameter. The objects listed with "N" go to
 * WebService, whose reply or error comes back through trataRetornoXML or trataErroXML and opens
 * the registration screen or MainTabActivity with the SROXML. When there is nothing to query and
 * no saved reply, run, posted through a Handler, opens the registration screen, whose result comes
 * back in onActivityResult.
 */
package br.com.cyralin.srocorreios.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.delegate.RetornoDelegateXML;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.tab.MainTabActivity;
import br.com.cyralin.srocorreios.util.AndroidUtil;
import br.com.cyralin.srocorreios.webservice.WebService;

import java.util.List;

/**
 * Activity Splash que representa o Activity Inicial da aplicação mostra a imagem da App 
 * enquanto a requisiçao ao servidor é realizada
 * 
 *
 */
public class SplashSROActivity extends Activity implements Runnable, RetornoDelegateXML{
		
	/**
	 * postDelayed reads this in milliseconds, so run follows onCreate by 5 ms.
	 */
	private final int DELAY = 5;
	private Handler h;	
	private static Uri uri;
	private static final int CADASTRAR_ACTIVITY = 1; 	
	private static final int MAIN_ACTIVITY = 2;
	private static final int ACTION_BAR_REFRESH = 9; // Identifica o servico de refresh da lista
	WebService webservice;
	/**
	 * Last server reply: null until trataRetornoXML sets it or onCreate restores it from the saved
	 * bundle, and passed on to MainTabActivity under "SROXML".
	 */
	private SROXML xmlInicial = null;
	private List<Encomendas> objetosPostados;
	
	private ObjetosDAO postagemDAO;	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_splash_sro);		    
	    postagemDAO = new ObjetosDAO(this);   	    
        //Realiza a captura dos dados do Objeto Passado via URI
	    try {
	    	uri = getIntent().getData();
	    	if (uri != null){	    		    		
	    		// A link path without segments makes get(0) throw; the catch below logs it and the
	    		// launch goes on without inserting.
	    		String trackId = uri.getPathSegments().get(0);
	    		if (AndroidUtil.validaNumObjeto(trackId,this) == 1){	    			
	    			Encomendas encomendasURI = postagemDAO.buscaEncomenda(trackId);
	    			// A null item code means the number is not stored yet, so only then are the
	    			// fields filled and the row inserted; for example, a link without
	    			// "description" is saved with the nickname "Não informado".
	    			if (encomendasURI.getItemcode() == null) {	    				
	    				encomendasURI.setNotificado("M");
	    				encomendasURI.setItemcode(trackId);
	    				encomendasURI.setApelido(uri.getQueryParameter("description") == null?"Não informado":uri.getQueryParameter("description"));
	    				encomendasURI.setCep_destino(uri.getQueryParameter("postalCode") == null?"0000000":uri.getQueryParameter("postalCode"));
	    				encomendasURI.setPrazo(uri.getQueryParameter("deliveryTime") == null?"000":uri.getQueryParameter("deliveryTime"));
	    				encomendasURI.setSituacao("P");	    			
	    				postagemDAO.insere(encomendasURI);
	    			}
	    		}
	    	}
	    } catch (Exception e) {
			Log.e("Erro","Deu Zica",e);
		}
        
		// Read after the possible insert, so a linked object is part of the first query.
		objetosPostados = postagemDAO.getListaPostagem("N");
		postagemDAO.close();
				
		// After recreation the saved reply is reused and no new query is sent.
		if (savedInstanceState != null){
			xmlInicial  = (SROXML) savedInstanceState.getSerializable("SROXML");	        	
		} else {		
			if (objetosPostados.size()!=0){
				webservice = new WebService(this,"U",ACTION_BAR_REFRESH);		
		        webservice.execute(objetosPostados);
			}			
		}        
		h = new Handler();
		h.postDelayed(this,DELAY);		
	}	

	/**
	 * Abre o cadastro quando nao ha objetos cadastrados nem retorno do servidor
	 */
	public void run() {
		Log.i("Qtd",String.valueOf(objetosPostados.size()));
		// Only when both the list and the reply are empty; otherwise the WebService callbacks
		// drive navigation.
		if (objetosPostados.size()==0 && xmlInicial == null){
			Intent lista = new Intent(this,CadastrarActivity.class);
			startActivityForResult(lista,CADASTRAR_ACTIVITY);
		}			
	}


	@Override
	protected void  onSaveInstanceState (Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the reply across recreation so onCreate can skip the query.
		savedInstanceState.putSerializable("SROXML",xmlInicial);
	}
	
	/**************************************************************************************************
	 * onActivityResult Resposta da Activity enviada pela Activity Cadastrar Objeto
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) { 
	    	case (CADASTRAR_ACTIVITY) : { 
	    		// CadastrarActivity returns a "CADASTRAR" extra on every exit, back included. Both
	    		// branches open MainTabActivity and finish; after "incluir" the query is sent first
	    		// and its reply opens it (trataRetornoXML, trataErroXML).
	    		if (data.getExtras().getString("CADASTRAR").equalsIgnoreCase("incluir")){
	    			// onCreate closed the DAO, so a new one is opened to read the list again, now
	    			// including the object just registered.
	    			postagemDAO = new ObjetosDAO(this);
	    			objetosPostados = postagemDAO.getListaPostagem("N");
	    			postagemDAO.close();
	    			if (objetosPostados.size()!=0){	    				
	    				webservice = new WebService(this,"U",ACTION_BAR_REFRESH);		
	    		        webservice.execute(objetosPostados);
	    		        // Leaves without opening the tab screen; the WebService reply opens it
	    		        // instead.
	    		        break;
	    			}
	    			Intent lista = new Intent(this,MainTabActivity.class);
	    			lista.putExtra("SROXML", xmlInicial);
	    			startActivity(lista);
	    			finish();
	    		} else {
	    			Intent lista = new Intent(this,MainTabActivity.class);
	    			lista.putExtra("SROXML", xmlInicial);
	    			startActivity(lista);	    		
	    			finish();
	    		}
	    	break;
	    	}
	    }
	}

	@Override
	public void trataRetornoXML(SROXML xml) {		
		xmlInicial = xml;
		// With no stored objects the registration screen opens again for a result, so control
		// returns to onActivityResult.
		if (postagemDAO.getPostagemCount() == 0){			
			postagemDAO.close();
			Intent lista = new Intent(this,CadastrarActivity.class);
			startActivityForResult(lista,CADASTRAR_ACTIVITY);
		} else {
			Intent lista = new Intent(this,MainTabActivity.class);
			lista.putExtra("SROXML", xml);
			startActivity(lista);
			finish();
		}
	}
	
	@Override
	public void trataErroXML(Exception e) {
		Toast.makeText(this, "Problemas no Servidor", Toast.LENGTH_SHORT).show();	
		// Goes on as after a reply, with none: the tab screen, whose Atualizar queries again.
		trataRetornoXML(xmlInicial);
	}

	@Override
	public SROMobileApplication getSROMobileApplication() {			
		return (SROMobileApplication) getApplication();
	}
}
