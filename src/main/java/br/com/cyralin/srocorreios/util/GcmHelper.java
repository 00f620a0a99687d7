/*
 * Registers the device for Google Cloud Messaging and posts the registration id, along with the
 * item codes returned by the DAO, to a REST backend as XML. The id is cached in private shared
 * preferences together with the app version code, and getRegistrationId returns "" whenever either
 * value is missing or the version changed, which tells callers to register again.
 * registerInBackground does register, send, then store, in that order, on an AsyncTask worker and
 * reports back through RegisterListener. The remaining static helpers read a cached location,
 * build Portuguese notification texts from an event's type and status, and compute elapsed days,
 * weekdays and the weekday name between two timestamps.
 */
package br.com.cyralin.srocorreios.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.TempoDecorrido;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;

@SuppressLint("NewApi")
public class GcmHelper {

    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Keys written by storeRegistrationId and read by getRegistrationId in the "GDE" preferences
     * file.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";


    /**
     * Verifica se os servicos do Google Play estao atualizados.
     */
    public static boolean checkPlayServices(Activity activity, int requestCode) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Returns false in both failure branches. On an unrecoverable error the activity is also
        // finished, so the caller should stop using it after a false result.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        requestCode).show();
            } else {
                Toast.makeText(activity, "Dispositivo não suportado.", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Recupera o RegistrationID previamente salvo.
     *
     * @param context
     * @return
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        // An id that was never stored yields the "" default, so it is handled the same way as an
        // invalidated one.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty())
            return "";

        //verifica se houve mudanca na versao do app
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // If no version was stored, the Integer.MIN_VALUE default is compared with the installed
        // versionCode. After any app upgrade the stored id is discarded here, and the caller has
        // to register again.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion)
            return "";

        return registrationId;
    }

    /**
     * Salva o ID (gerado pelo Google) nas sharedpreferences.
     *
     * @param context
     * @param regId
     */
    private static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously. That is acceptable because the only shown caller runs on
        // the AsyncTask worker thread.
        editor.commit();
    }


    /**
     * Registra o id do app no servico do Google GCM. ID eh armazenado no
     * backend via HTTP.
     */
    public static void registerInBackground(final Context ctx, final GoogleCloudMessaging gcm,
                                            final RegisterListener listener) {
        // If sendRegistrationIdToBackend throws an IOException, storeRegistrationId is skipped.
        // getRegistrationId then keeps returning "", so the next launch registers and sends again.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String regid = null;
                try {
                    // Faz a requisicao de registro no servico do Google
                    regid = gcm.register(SENDER_ID);

                    // Envia o regId para o lado servidor utilizando o
                    // protocolo http
                    sendRegistrationIdToBackend(regid, ctx);

                    Log.i("gcm", "O serviço GCM já está ativo. ID: " + regid);

                    // Salva o registration nas preferencias
                    storeRegistrationId(ctx, regid);
                } catch (IOException ex) {
                    Log.i("gcm", "Erro no serviço: " + ex.getMessage());
                }
                // The result is null only if gcm.register itself threw. When registration
                // succeeded but the backend send failed, the new id is still returned even though
                // it was never stored.
                return regid;
            }

            @Override
            protected void onPostExecute(String msg) {
            	
            	// Replaces null with the literal "Zebra", so the listener never receives null. A
            	// caller detects a failed registration by comparing against that string.
            	if(msg == null) msg = "Zebra";
            	listener.onRegisterComplete(msg);
            };

        }.execute();

    }

    /**
     * Aqui acontece a conexao via HTTP para enviar o registration ID do GDE
     * para o servido de Cloud.
     *
     * @param key
     * @throws IOException
     */
    private static void sendRegistrationIdToBackend(String key, Context ctx) throws IOException {
    	// Example body for id K and two items A and B:
    	// <cloudMessage><idDeviceCloud>K</idDeviceCloud><listaObjetos>A</listaObjetos><listaObjetos>B</listaObjetos></cloudMessage>.
    	StringBuffer xml = new StringBuffer();
    	xml.append("<cloudMessage>");
    	xml.append("<idDeviceCloud>"+key+"</idDeviceCloud>");
    	//obtem os objetos postados
    	ObjetosDAO postagemDAO = new ObjetosDAO(ctx);
    	List<Encomendas>  objetosPostados = postagemDAO.getListaPostagem("N");
    	// The DAO is closed as soon as the list has been read, before any network work starts.
    	postagemDAO.close();
    	
    	for(Encomendas po : objetosPostados ){    		
    		xml.append("<listaObjetos>"+po.getItemcode()+"</listaObjetos>");
    	}
    	xml.append("</cloudMessage>");
    	
    	// Content-Length is taken from this UTF-8 byte array rather than the character count, so
    	// multi-byte characters are counted correctly.
    	byte[] data = xml.toString().getBytes("UTF-8");


        URL url = new URL("https://webservice.rastro.example/service/rest/rastro/CloudMessages");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setConnectTimeout(15000);

        connection.setRequestProperty("Content-Type", "application/xml");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Length", Integer.toString (data.length));

        connection.connect();

        OutputStream writer = connection.getOutputStream();
        writer.write(data);
        writer.flush();
        writer.close();

        // A non-200 status is only logged. Execution continues to getInputStream, which throws an
        // IOException for HTTP error statuses; that exception reaches doInBackground and prevents
        // the id from being stored.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
            Log.i("gcm", "Enviado com sucesso");
        }else{
        Log.i("gcm", "Falha no envio da msg: "+connection.getResponseMessage());
        }

        BufferedReader inStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuffer sb = new StringBuffer();

        String inputLine;

        while ((inputLine = inStream.readLine()) != null)
        {
            sb.append(inputLine);
        }
        Log.i("gcm", sb.toString());

        inStream.close();
        connection.disconnect();
        
       
    }

    /**
     * Invoked on the main thread from onPostExecute with either the registration id or "Zebra".
     */
    public interface RegisterListener {
        public void onRegisterComplete(String registrado);
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("GDE", Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Fails only if the app's own package cannot be found, which is wrapped as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Registers a listener that does nothing, reads the cached GPS fix, falls back to the network
     * provider's cached fix, and removes the listener before returning. Returns null when neither
     * provider has a cached fix.
     */
    public static LatLng coordenadaAtual(Context ctx){// Listener de localização
		LatLng coordenadaLocal = null;
		LocationListener lListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location locat) {
			}
		};

		LocationManager lm = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE); // Capturando a
																// localização

		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				lListener);
		// Ultima localizacao conhecida pelo GPS
		Location location = lm
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		double latAtual, lonAtual;

		if (location != null) {
			latAtual = location.getLatitude();
			lonAtual = location.getLongitude();
			coordenadaLocal = new LatLng(latAtual, lonAtual);
		} else {

			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					lListener);

			// Ultima localizacao conhecida pela rede
			location = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latAtual = location.getLatitude();
				lonAtual = location.getLongitude();
				coordenadaLocal = new LatLng(latAtual, lonAtual);
			}
		}
		lm.removeUpdates(lListener);
		return coordenadaLocal;
	}
    
    /**
     * Parses dataInicial in the strict "dd/MM/yyyy HH:mm:ss" form. The end time is the current
     * time when dataFinal is null or fails to parse. If dataInicial does not parse, the
     * ParseException is logged and a TempoDecorrido with no fields set is returned.
     */
    public static TempoDecorrido diaSemana(String dataInicial, Context ctx, String dataFinal){
    	TempoDecorrido tempoDecorrido = new TempoDecorrido();
    	Locale locale = new Locale("pt","BR");
    	//Modelo do formato de entrada
    	SimpleDateFormat sdfEntrada = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",locale);
    	// Non-lenient parsing rejects out-of-range fields, such as a thirteenth month, instead of
    	// rolling them into the next unit.
    	sdfEntrada.setLenient(false);
    	
    	Date date = new Date();
    	String[] semana = ctx.getResources().getStringArray(R.array.diaSemana);
		try {
			DateTime finalDateTime = new DateTime( date);
			if(dataFinal != null){
				try {
					date= sdfEntrada.parse(dataFinal);
					finalDateTime = new DateTime(date);
				} catch (Exception e) {					
					Log.i("gcm", e.getMessage());					
				}
			}
			
			date= sdfEntrada.parse(dataInicial);
			
			GregorianCalendar cal = new GregorianCalendar();
    		cal.setTime(date);

    		// The day count compares the two midnights, so an evening start and the next morning's
    		// end give 1.
    		DateTime inicialDateTime = new DateTime( date );    		
    		//obtem o total de dias decorridos entre as data inicial e final
    		int days = Days.daysBetween( inicialDateTime.withTimeAtStartOfDay(), finalDateTime.withTimeAtStartOfDay() ).getDays();   

    		//obtem o total de dias uteis entre data inicial e final
    		int diasUteis = 0;
    		try {
    			// Throws IllegalArgumentException when the start is after the end. The exception
    			// is swallowed, so diasUteis stays 0.
    			diasUteis = obterQuantidadeDiasUteisNoIntervalo(inicialDateTime, finalDateTime );
			} catch (Exception e) {
			}

    		// The weekday count can exceed the midnight count. For example, Monday 10:00 to
    		// Tuesday 11:00 counts Monday and Tuesday (2) while days is 1, so the result is
    		// clamped to 1.
    		if(diasUteis > days ) diasUteis = days;

    		tempoDecorrido.setDiasDecorrido(days);
    		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes a 7-entry
    		// array that starts at Sunday.
    		tempoDecorrido.setDiaSemana(semana[(cal.get(Calendar.DAY_OF_WEEK) - 1)]);
    		tempoDecorrido.setDiasUteis(diasUteis);

		} catch (ParseException e) {
			Log.i("gcm", e.getMessage());
		}
    	return tempoDecorrido;
    }

    public static String msgNotificacao(Eventos evento, String apelidoRastreio){

		// Type membership is a substring test on this dot-separated string; for example, "BDI" is
		// found at index 4. The same type maps to delivered for status "01", returned for "23",
		// and the default text otherwise.
		String tabelaEntregue = "BDE.BDI.BDR";
		String mensagem = "Seu rastreio: "+apelidoRastreio+" mudou de status.";

		if(evento.getTipo().equalsIgnoreCase("OEC")){
			mensagem = "Seu rastreio: "+apelidoRastreio+" saiu para entrega.";

		}else if(tabelaEntregue.indexOf(evento.getTipo()) != -1 && evento.getStatus().equalsIgnoreCase("01")){
			mensagem = "Seu rastreio: "+apelidoRastreio+" foi entregue.";

		}else if(tabelaEntregue.indexOf( evento.getTipo()) != -1 && evento.getStatus().equalsIgnoreCase("23")){
			mensagem = "Seu rastreio: "+apelidoRastreio+" foi devolvido.";

		}else if( evento.getTipo().equalsIgnoreCase("LDI")){
			mensagem = "Seu rastreio: "+apelidoRastreio+" aguarda retirada.";

		}else if(evento.getTipo().equalsIgnoreCase("PO")){
			mensagem = "Seu rastreio: "+apelidoRastreio+" foi postado.";

		} else if(evento.getTipo().equalsIgnoreCase("RO") ||  evento.getTipo().equalsIgnoreCase("DO")){
			mensagem = "Seu rastreio: "+apelidoRastreio+" foi encaminhado.";
		}
    	return mensagem;
    }
    
    /**
     * Returns the next strictly later date with the requested ISO weekday, keeping the time of
     * day, or null for null input. For example, from Wednesday (3), asking for Monday (1) adds a
     * week because 3 >= 1 and then moves back to that week's Monday. Asking for Friday (5) stays
     * in the same week, and asking for Wednesday gives next Wednesday.
     */
    public static final DateTime obterProximoDiaDaSemana(DateTime dia, int diaDaSemana){

    	DateTime aux = null;
        if(dia != null){
        		aux = dia.toDateTime();
        	if(aux.getDayOfWeek() >= diaDaSemana){

        		aux =  aux.plusWeeks(1);
        	}
        	aux = aux.withDayOfWeek(diaDaSemana);        	
        }
        return aux;
  
    }
    
    /**
     * Counts Monday-to-Friday days that are touched from inicio through fim inclusive. Holidays
     * are not considered.
     */
    public static final int obterQuantidadeDiasUteisNoIntervalo(DateTime inicio, DateTime fim){

    	if (inicio == null ||
    			fim == null ||
    			inicio.isAfter(fim))
    			{
    				throw new IllegalArgumentException("A data de início deve ser menor ou igual à data fim e ambas não nulas.");
    			}

    			inicio = new DateTime(inicio);
    			fim = new DateTime(fim);
    			
    			//considere a data fim no intervalo, adiciona 1 miliseg.
    			fim = fim.plusMillis(1);

    		int qtde = 0;

    		// Spans of at least seven whole days are computed arithmetically from the first Monday
    		// on or after inicio. Shorter spans are counted day by day.
    		if(Days.daysBetween(inicio, fim).getDays() >=7 ){

    			DateTime dtPrimeiraSegunda = inicio.toDateTime();
    			
    		    if(inicio.getDayOfWeek() != DateTimeConstants.MONDAY){
    			    dtPrimeiraSegunda = obterProximoDiaDaSemana(inicio, DateTimeConstants.MONDAY);
    		    }

    		    // Trace: Wednesday day 0 to Wednesday day 14 gives first Monday day 5, total
    		    // 9+1=10, one week with a remainder of 3. The five days before Monday add 5-2=3,
    		    // so the result is 5+6=11, which matches the weekdays counted by hand.
    		    int diasTotaisNoIntervalo = Days.daysBetween(dtPrimeiraSegunda, fim).getDays(); 

    		    if(diasTotaisNoIntervalo >= 0){
    		    	//caso a data fim seja > que inicio somar + 1 para considerá -la
    		    	diasTotaisNoIntervalo++;

    		    } else {
    		    	//senao subtrair para desconsiderá -la;
    		    	diasTotaisNoIntervalo--;
    		    }

    		    int semanas = diasTotaisNoIntervalo / 7;
    		    int resto = diasTotaisNoIntervalo % 7;
    				// A remainder of 6 covers Monday through Saturday, so only 5 of those days are
    				// weekdays. A remainder of 7 cannot occur.
    				if(resto == 6 ){
    					resto = 5;
    				}

    				//obter a quantidade de dias até primeira segunda feira
    				int intervaloInicial = Days.daysBetween(inicio, dtPrimeiraSegunda).getDays();
    				//Se a quantidade de dias até primeira segunda-feira for maior que 2.
    				if(intervaloInicial > 2){
    					//então incrementar o resto
    					resto+=(intervaloInicial-2);
    				}

    				qtde = (semanas*5)+resto;

    		    
    		} else {
    			// Steps forward one day at a time from inicio, keeping the time of day, and counts
    			// each step that is not Saturday or Sunday until a step is no longer before fim.
    			DateTime dtIncremento = inicio.toDateTime();

    			while(dtIncremento.isBefore(fim)){	
    				if(!(dtIncremento.getDayOfWeek() == DateTimeConstants.SUNDAY
    				   ||
    				   dtIncremento.getDayOfWeek() == DateTimeConstants.SATURDAY)){
    					qtde++;
    				}
    				dtIncremento = dtIncremento.plusDays(1);
    			}
    		}
    		return qtde;
   }

	

}
