/*
 * Handles incoming push messages and refreshes the tracked package they name. onHandleIntent keeps
 * only regular "gcm" messages with extras, then sendNotification reads the tracking number from
 * the message text. It looks up the stored package and starts a WebService query, passing itself
 * as the RetornoDelegateXML. trataRetornoXML then posts a notification for the newest event and
 * marks the stored record. The DAO and the package nickname are kept in fields so the callback can
 * use what sendNotification set.
 */
package br.com.cyralin.srocorreios.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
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
import br.com.cyralin.srocorreios.service.GCMBroadcastReceiver;
import br.com.cyralin.srocorreios.util.GcmHelper;
import br.com.cyralin.srocorreios.util.Notificacao;
import br.com.cyralin.srocorreios.webservice.WebService;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GCM2IntentService extends IntentService implements
		RetornoDelegateXML {

	public static final int NOTIFICATION_ID = 1;
	private static final int ACTION_BAR_REFRESH = 9;

	private ObjetosDAO postagemDAO;
	/**
	 * Nickname of the package being refreshed, set in sendNotification and used for the
	 * notification text in trataRetornoXML.
	 */
	private String apelidoRastreio = "";

	public GCM2IntentService() {
		super("GCM2IntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Trata apenas as mensagens normais do GCM
		if (!extras.isEmpty() && "gcm".equals(messageType)) {
			Log.i("Registered:", extras.getString("mensagem"));
			sendNotification(extras.getString("mensagem"));
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Uses the message text after its first 27 characters, trimmed, as the tracking number. A
	 * message shorter than 27 characters makes substring throw.
	 */
	private void sendNotification(String msg) {
		Log.i("Registered:", msg);

		String numObjeto = msg.substring(27).trim();
		Log.i("Registered:", "[" + numObjeto + "]");

		postagemDAO = new ObjetosDAO(GCM2IntentService.this);

		// Finds the stored packages for that number; if there is none, nothing is queried and no
		// notification appears.
		List<Encomendas> objetosPostados = postagemDAO.getListaPostagem(numObjeto.trim());

		postagemDAO.close();

		if (objetosPostados.size() != 0) {
			
			Log.i("Deu Zica:", objetosPostados.get(0).getItemcode());
			// Only the first matching package is used for the nickname.
			apelidoRastreio = objetosPostados.get(0).getApelido();
			
			WebService webservice = new WebService(GCM2IntentService.this,
					"U", ACTION_BAR_REFRESH);

			webservice.execute(objetosPostados);

		}
	}

	@Override
	public void trataRetornoXML(SROXML objeto) {

		SimpleDateFormat fmtData = new SimpleDateFormat("ddMMyyyyHHmmss");
		SimpleDateFormat fmtDataInsert = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date statusTime = new Date();

		// Takes the first object and its first event, so the result must hold at least one object
		// with at least one event.
		Objetos objetoGCM = objeto.getListObjetos().get(0);
		Eventos eventoGCM = objetoGCM.getListEventos().get(0);
		String dataEvento = eventoGCM.getCriacao();

		final String mensagem = GcmHelper.msgNotificacao(eventoGCM, apelidoRastreio.trim());

		Log.i("Deu Zica:", objetoGCM.getNumero());

		// The notification is posted before the date is parsed, so it still appears when parsing
		// fails.
		Notificacao.criarNotificacao(getApplicationContext(), "SRO Mobile",
				"Encomenda: " + objetoGCM.getNumero(), mensagem,
				R.drawable.ic_logo_unico, 0, null,
				objetoGCM);

		try {
			// The creation date has day, month, four-digit year and time packed with no separators
			// ("ddMMyyyyHHmmss"). It is rewritten as "yyyy-MM-dd HH:mm:ss" for storage. If parsing
			// fails, the stored record is left unchanged.
			statusTime = fmtData.parse(dataEvento);
			dataEvento = fmtDataInsert.format(statusTime);


			Encomendas postagemGCM = postagemDAO.buscaEncomenda(objetoGCM.getNumero());
			postagemGCM.setItemcode(objetoGCM.getNumero());
			postagemGCM.setUltimo_status(dataEvento);
			// The record is flagged "S" as notified and given the formatted event time as its last
			// status.
			postagemGCM.setNotificado("S");

			postagemDAO.atualiza(postagemGCM);

		} catch (ParseException e) {
			Log.i("teste", "Status: " + e.getMessage());
		}
	}

	@Override
	public void trataErroXML(Exception e) {
		// Shows the failure as a short toast, with the exception message appended.
		Toast.makeText(this, "Problemas no Servidor" + e.getMessage(),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public SROMobileApplication getSROMobileApplication() {
		return ((SROMobileApplication) getApplication());
	}
}
