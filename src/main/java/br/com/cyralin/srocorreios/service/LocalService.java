/*
 * Runs a background check of tracked postings. onStartCommand loads the postings the DAO returns
 * for "N" and hands them to an asynchronous WebService call with this service as delegate. The
 * call answers through trataRetornoXML. For each object whose category is present and does not
 * start with "ERRO", it rewrites the first event's time into the stored format and asks
 * StatusCheck. When that returns true, it notifies the user and saves the posting as "S".
 * trataErroXML covers a failed call, both callbacks end with stopSelf, and an empty list stops at
 * once.
 */
package br.com.cyralin.srocorreios.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.delegate.RetornoDelegateXML;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.util.GcmHelper;
import br.com.cyralin.srocorreios.util.Notificacao;
import br.com.cyralin.srocorreios.webservice.WebService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocalService extends Service implements RetornoDelegateXML{

	private static final String TAG = "LocalService-SRO";
	private static final int ACTION_BAR_REFRESH = 9;
	
	private List<Objetos> objetos;
	private int id;
	private Intent intent;
	private ObjetosDAO postagemDAO;
	private List<Encomendas> objetosPostados;
	private List<Eventos> eventos;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept so the notification built later in trataRetornoXML can carry this start intent and
		// use the start id as its id.
		this.intent = intent;
		this.id = startId;
		
		Log.i(TAG, "Service onStartCommand");
		
		postagemDAO = new ObjetosDAO(this);		
		objetosPostados = this.postagemDAO.getListaPostagem("N");				
		postagemDAO.close();
		
		// With nothing to query no request is made, so trataRetornoXML never runs and the service
		// stops here.
		if (objetosPostados.size() != 0)
		{
			WebService webservice = new WebService (this, "U", ACTION_BAR_REFRESH);			
			webservice.execute(objetosPostados);		
		}
		else
			stopSelf();

		Log.i(TAG, "Service running");
		
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service onDestroy");
	}

	@Override
	public void trataRetornoXML(SROXML sroxml) {
		String dataEvento;

		SimpleDateFormat fmtData = new SimpleDateFormat("ddMMyyyyHHmmss");		
		SimpleDateFormat fmtDataInsert = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		Date statusTime = new Date();
		
		Log.i(TAG, "Entrei no service: " + fmtDataInsert.format(statusTime));		
				
		objetos = sroxml.getListObjetos();
		for (Objetos objeto: objetos)
		{					
			if ((objeto.getCategoria() != null && 
					!objeto.getCategoria().startsWith("ERRO")))
			{
				// Only the first event in the list is checked; an empty event list throws
				// IndexOutOfBoundsException here, which is not caught and ends the loop.
				Eventos evento = objeto.getListEventos().get(0);
				dataEvento = evento.getCriacao();
				
				try {
					// The event time arrives as ddMMyyyyHHmmss and is rewritten as yyyy-MM-dd
					// HH:mm:ss, the form passed to StatusCheck and stored as ultimo_status.
					statusTime = fmtData.parse(dataEvento);
					dataEvento = fmtDataInsert.format(statusTime);
					
					// Only when StatusCheck returns true is the posting marked "S", a notification
					// shown and the row updated; otherwise the object is left unchanged.
					if (postagemDAO.StatusCheck(objeto.getNumero(), dataEvento))																		
					{	
						Encomendas postagem = postagemDAO.buscaEncomenda(objeto.getNumero());
						postagem.setItemcode(objeto.getNumero());						
						postagem.setUltimo_status(dataEvento);						
						postagem.setNotificado("S");
												
						String mensagem = GcmHelper.msgNotificacao(evento, postagem.getApelido().trim());
						Notificacao.criarNotificacao(getApplicationContext(), 
													"SRO Mobile",												
													"Encomenda: " + objeto.getNumero(),
													mensagem, 
													R.drawable.ic_logo_unico, 
													this.id, 
													this.intent, 
													objeto);
						
						postagemDAO.atualiza(postagem);						
					}	
				} catch (ParseException e) {
					// A date that fails to parse skips just this object, and the loop moves on.
					Log.i(TAG, "Status: " + e.getMessage());
				}
			}			
		}
		stopSelf();		
	}		

	@Override
	public void trataErroXML(Exception erro) {
		Toast.makeText(this, "Problemas no Servidor" + erro.getMessage(), Toast.LENGTH_SHORT).show();		
		stopSelf();
	}
	
	@Override
	public SROMobileApplication getSROMobileApplication () {
		return ((SROMobileApplication)this.getApplication());
	}

}
