/*
 * Looks up a postal code at a remote REST service on an AsyncTask, but the caller blocks until the
 * result arrives. Any failure ends as a null CEP.
 */
package br.com.cyralin.srocorreios.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.cyralin.srocorreios.modelo.CEP;
import br.com.cyralin.srocorreios.util.HttpConnection;

import java.io.IOException;

@SuppressLint("NewApi")
public class BuscaCEPAsync {
	
    /**
     * Holds the last lookup result. It is written both after get() returns and in onPostExecute.
     */
    private CEP cep;
    
    public CEP buscaCEP(final Context ctx, final String cepDestino) {
        AsyncTask<Void, Void, CEP> tarefa = new AsyncTask<Void, Void, CEP>() {
            @Override
            protected CEP doInBackground(Void... params) {
                String msg = "";
                CEP cepLido = null;
                
                try {
                    cepLido = consultaCEP(cepDestino, ctx);
                    msg = "O serviço GCM já está ativo. ID: " + cepLido;
                    Log.i("gcm",msg);
                } catch (IOException ex) {
                    msg ="Erro no serviço: "+ex.getMessage();
                    Log.i("gcm",msg);
                }
                return cepLido;
            }

            @Override
            protected void onPostExecute(final CEP cepLido) {
            	cep = cepLido;
            	Log.i("gcm","Erro no onPostExecute: " +cepLido);
            }
        };
        // Starts the lookup and waits for its result.
        try {
            // get() blocks the calling thread until doInBackground finishes. Any exception,
            // including interruption, gives null.
            cep = tarefa.execute().get();
        } catch (Exception e) {
            cep = null;
        }
        return cep;
    }

    private CEP consultaCEP(final String cepdestino, final Context ctx)
            throws IOException {
    	// The code is trimmed and placed as a path segment ending in a slash.
    	String URL_CEP="http://webservice.cyralin.com.br/DNECWService/rest/cep/"+cepdestino.trim()+"/";
    	
    	CEP cep=null;
    	try{
    		HttpConnection http = new HttpConnection();
    		String data = http.readUrl(URL_CEP);

			// Fetch or parse failures are logged and swallowed here, so the method returns null
			// rather than throwing.
			cep = CEP.toCEP(data);
    	}catch(Exception e){
    		Log.d("Background Task",e.toString());
    	}
    	return cep;
    }

}
