package br.com.cyralin.srocorreios.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import br.com.cyralin.srocorreios.R;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidUtil {
	 
	

	/**
	 * Metodo para ver se a conexão GPS está ativa.
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isGPSAtivo(Context ctx) {
		// Reads the deprecated comma-separated provider list; any non-empty value other than
		// exactly "network" counts as GPS on, so "network,gps" and "gps" both return true.
		String provider = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider == null || provider.length() == 0
				|| provider.equals(LocationManager.NETWORK_PROVIDER)) {
			return false;
		} else {
			return true;
		}
	}
	
public static float cargaBateria(Context ctx){
  IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
  // Registering a null receiver for the sticky battery broadcast returns the last sticky intent
  // without subscribing, so nothing needs unregistering.
  Intent batteryStatus = ctx.registerReceiver(null, ifilter);


  // Recebe o nível correto e escalona o status
   int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
   // If either extra is missing it stays -1; with both missing the result is 1.0, and with only
   // scale present it goes negative.
   int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


  // Convert the % level to a fraction
   float batteryPct = level / (float)scale;
return batteryPct;
}

	/**
	 * Metodo para ver se a conexão WIFI está ativa.
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isWIFIAtiva(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Metodo para ativar a conexão WIFI.
	 * 
	 * @param ctx
	 */
	public static void ativarConexaoWIFI(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	}

	/**
	 * Metodo para desativar a conexão WIFI.
	 * 
	 * @param ctx
	 */
	public static void desativarConexaoWIFI(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
	}

	/**
	 * Método que retona true ou false referente a conexão WI-FI
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isWIFIConectado(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null)
			Log.i("Conexão:",
					(!wifi.isConnected()) ? "Sem conexão" : "conectado wifi");
		return (wifi == null) ? false : wifi.isConnected();
	}

	/**
	 * Método que retona true ou false referente a conexão 3G
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean is3GConectado(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null)
			Log.i("Conexão:",
					(!mobile.isConnected()) ? "Sem conexão" : "Conectado 3g");
		return (mobile == null) ? false : mobile.isConnected();
	}

	/**
	 * Método que retona true se não existir conexão 3G ou WI-FI
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isNotConectado(Context ctx) {
		// Non-short-circuit & means both checks always run, so both log lines are written.
		return (!is3GConectado(ctx) & !isWIFIConectado(ctx));
	}

	/**
	 * Método que retona true se existir conexão 3G ou WI-FI
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isConectado(Context ctx) {
		// Each connectivity check is called again in the return, so the state can differ between
		// the logged and returned values.
		Log.i("Conexão:", (!is3GConectado(ctx)) ? "Sem conexão" : "conectado 3g");
		Log.i("Conexão:", (!isWIFIConectado(ctx)) ? "Sem conexão" : "conectado wifi");
		return (is3GConectado(ctx) || isWIFIConectado(ctx));
	}

	/**
	 * Metodo que testa se a localização está ativa no dispositivo
	 * 
	 * @param ctx
	 *            (contexto)
	 * @return boolean
	 */
	public static boolean localizacaoAtiva(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Metodo para validação do número do objeto
	 * 
	 * @param strNrObjeto
	 *            - numero do objeto(String)
	 * @param ct
	 *            - contexto(Context)
	 * @return int - (0 - NAOVALIDADO, 1 - CORRETO, 2 - INCORRETO 4- NAO
	 *         VALIDADO POR FORMATO 5- TAMANHO INVALIDO )
	 */
	public static int validaNumObjeto( String strNrObjeto, Context ct) {
		// Default 4 is returned when the two-letter prefix or the country suffix has a non-letter,
		// or the sequence has a non-digit.
		int resultado = 4;
		// Extraindo a identificacao dos tipos de servicos
		ct.getResources().getStringArray(
				R.array.TiposServicos);
		// Trimming happens before the length check, so surrounding spaces do not cause result 5.
		String nrObjeto = strNrObjeto.trim();
		// Validacao do numero do objeto
		if (nrObjeto.length() == 13) {
			// Extraindo o tipo de servico
			boolean tpServicoValidado = false;
			String tpServico = nrObjeto.substring(0, 2);
			boolean onlyLetter = true;

			// Both branches run the same letter check, so ending in "BR" does not change the
			// outcome.
			if (nrObjeto.endsWith("BR")) {
				for (int iCharTpServico = 0; iCharTpServico < tpServico
						.length(); iCharTpServico++)
					if (!Character.isLetter(tpServico
							.charAt(iCharTpServico)))
						onlyLetter = false;
				if (onlyLetter)
					tpServicoValidado = true;
			} else {
				for (int iCharTpServico = 0; iCharTpServico < tpServico
						.length(); iCharTpServico++)
					if (!Character.isLetter(tpServico
							.charAt(iCharTpServico)))
						onlyLetter = false;
				if (onlyLetter)
					tpServicoValidado = true;
			}

			if (tpServicoValidado) {

				// Layout is 2 letters, 8 digits (positions 2-9), check digit at 10, 2 letters at
				// 11-12.
				String nrSequencial = nrObjeto.substring(2, 10);
				// Validando numero do pedido
				boolean onlyNumbers = true;
				for (int iCharNrSequencial = 0; iCharNrSequencial < nrSequencial
						.length() && onlyNumbers; iCharNrSequencial++)
					if (!Character.isDigit(nrSequencial
							.charAt(iCharNrSequencial)))
						onlyNumbers = false;

				// Validando a identificacao do pais

				String identPais = nrObjeto.substring(11, 13);
				// Reuses onlyLetter from the prefix check, so it stays true only if all four
				// letters are letters.
				for (int iCharIdentPais = 0; iCharIdentPais < identPais
						.length(); iCharIdentPais++)
					if (!Character.isLetter(identPais
							.charAt(iCharIdentPais)))
						onlyLetter = false;

				if (onlyNumbers && onlyLetter) {
					// Set before the check digit is compared, so a digit mismatch returns 2 and a
					// non-digit at position 10 returns 0.
					resultado = 2;
					// Gerando o digito verificador
					int priDig = geraDigitoVerificador(Long
							.valueOf(nrSequencial));

					if (Character.isDigit(nrObjeto.charAt(10)))
						if (Integer
								.parseInt(nrObjeto.substring(10, 11)) == priDig)
							return 1;
						else
							return 2;
					else
						return 0;

				} else {

					return resultado;
				}

			} else {
				return resultado;
			}
		} else {
			return(5);
		}
	}

	/**
	 * Takes the 8-digit sequence as a Long, so leading zeros are lost and restored by the padding
	 * below.
	 */
	private static int geraDigitoVerificador(Long numero) {
		String strNrObj = String.valueOf(numero);
		int numChar = strNrObj.length(), soma = 0, resto;
		// Completando a String
		for (; numChar < 8; numChar++)
			strNrObj = "0".concat(strNrObj);
		// Truncating to 8 only matters if the number had more than 8 digits, which the caller's
		// substring rules out.
		strNrObj = strNrObj.substring(0, 8);
		// charAt returns the character code, not the digit, so '0' contributes 48 times its
		// weight; weights 8,6,4,2,3,5,9,7.
		soma =
		// Primeiro algarismo
		(strNrObj.charAt(0) * 8) +
		// Segundo algarismo
				(strNrObj.charAt(1) * 6) +
				// Terceiro algarismo
				(strNrObj.charAt(2) * 4) +
				// Quarto algarismo
				(strNrObj.charAt(3) * 2) +
				// Quinto algarismo
				(strNrObj.charAt(4) * 3) +
				// Sexto algarismo
				(strNrObj.charAt(5) * 5) +
				// Setimo algarismo
				(strNrObj.charAt(6) * 9) +
				// Oitavo algarismo
				(strNrObj.charAt(7) * 7);
		resto = soma % 11;
		int priDig = (11 - resto);
		// A remainder of 0 maps to 5 and a remainder of 1 maps to 0, keeping the result a single
		// digit 0-9.
		priDig = (priDig == 11) ? 5 : priDig;
		priDig = (priDig == 10) ? 0 : priDig;
		return priDig;
	}

	/**
	 * Metodo para localização atual do usuario
	 * 
	 * @param ctx
	 * @return
	 */

	public static LatLng coordenadaAtual(Context ctx) {
		LatLng coordenadaLocal = null;
		LocationListener lListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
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

		LocationManager lm = (LocationManager) ctx.getSystemService(
				Context.LOCATION_SERVICE); // Capturando a localização

		// Registers a listener that ignores updates and is removed before returning; only the
		// cached last-known fix is used.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				lListener);

		// Ultima localizacao conhecida pelo GPS
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		double latAtual, lonAtual;

		// Falls back to the network provider only when GPS has no cached fix; returns null if
		// neither has one.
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
	
	public static boolean WriteFile(String text, Context context ) {
	    boolean wrote = false;
		try {	    		    	

			// MODE_APPEND adds to existing content, so repeated calls grow the same file.
			FileOutputStream out =  context.openFileOutput("sroxml.txt",Context.MODE_APPEND);

			out.write(text.getBytes());
			out.flush();
			// The stream is closed only on success; an exception during write skips the close.
			out.close();
			Log.e("Teste:", context.getFilesDir().getCanonicalPath());
			wrote = true;

		} catch (Exception e) {
			Log.e("Deu ZICA qualquer:", e.toString());
		}
		return wrote;
	}
	
	public static String ReadFile(Context context){
		File file = context.getFilesDir();
		File textfile = new File(file + "/sroxml.txt");
		byte[] buffer = null;
		try {

			FileInputStream input =  context.openFileInput("sroxml.txt");

			// Buffer size comes from the file length at read time; a single read call may fill
			// fewer bytes than that.
			buffer = new byte[(int) textfile.length()];			
			
			input.read(buffer);
			input.close();
			
		} catch (IOException e) {
			Log.e("Deu ZICA qualquer:", e.toString());
		}
		// Returns an empty string when the file is missing, since the exception leaves buffer
		// null.
		return buffer == null ? "" : new String(buffer);
	}
	
	public static void sendMail(String to, String subject, String message, Context context) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);

		// need this to prompts email client only
		email.setType("message/rfc822");
		context.startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}
}
