/*
 * Fetches tracking data for a list of parcels as a background task. It reads the local DAO cache
 * first and returns it if the cache holds one entry per requested code. Otherwise it POSTs an XML
 * request to the remote service, saves the JSON reply to the cache and parses it with Gson into
 * SROXML. A network failure falls back to the cache. onPostExecute hands the result or the error
 * to the delegate and removes the task from the application registry it joined in the constructor.
 */
package br.com.cyralin.srocorreios.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.delegate.RetornoDelegateXML;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.util.AndroidUtil;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebService extends AsyncTask<List<Encomendas>, String, SROXML> {
	/**
	 * Error reported to the delegate when no SROXML is produced.
	 */
	private Exception erro = null;
	private SROXML xml = null;
	private List<Encomendas> objetosRastreados;
	/**
	 * "U" selects the all-objects cache methods and "T" the per-code ones, in both reads and
	 * writes.
	 */
	private String resultado = "U";
	private GoogleCloudMessaging gcm;
	private volatile boolean running = true;
	private ObjetosDAO objetosDAO = null;
	private Context ctx = null;
	private RetornoDelegateXML delegate;
	/**
	 * The value 9 skips the cache while a connection is available.
	 */
	private int situacao;

	public WebService(RetornoDelegateXML delegate, String resultado, int situacao) {
		this.delegate = delegate;
		// Registration here is undone in onPostExecute.
		this.delegate.getSROMobileApplication().registra(this);
		this.resultado = resultado;
		this.ctx = delegate.getSROMobileApplication();
		this.situacao = situacao;
		objetosDAO = new ObjetosDAO(ctx);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected SROXML doInBackground(final List<Encomendas>... lista) {

		StringBuffer objetos = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		String rastroXML = null;
		Gson gson = new Gson();
		// Only the first list passed to execute is used.
		objetosRastreados = lista[0];

		// Codes are uppercased and joined with no separator, so "ab1" and "cd2" become "AB1CD2".
		// This string is the cache key in "T" mode.
		for (Encomendas postagem : objetosRastreados) {
			objetos.append(postagem.getItemcode().toUpperCase());
		}
		try {
			Log.i("Enviou:", objetos.toString());

			Log.i("Conexão:", AndroidUtil.isConectado(ctx) ? "conectado" : "Sem conexão");

			// The cache is read unless situacao is 9 and the device is online. Offline, the cache
			// is always tried first.
			if (situacao != 9 || AndroidUtil.isConectado(ctx) == false) {
				if (resultado.equalsIgnoreCase("U"))
					rastroXML = objetosDAO.pegaTodos();

				if (resultado.equalsIgnoreCase("T"))
					rastroXML = objetosDAO.pegaUltimo(objetos.toString(), false);

				Log.i("buscou no banco:", rastroXML);

				// Apostrophes are turned into spaces, matching how replies are stored below.
				xml = gson.fromJson(rastroXML.replaceAll("'", " "), SROXML.class);

				// A missing cache entry or a null parse makes a later call throw, and the catch
				// below then sends the request to the network.
				if (xml == null) {
					erro = new IllegalArgumentException("Sem conexão com a internet.");
				}

				// Checa se retornou se tdos os códigos rastreaveis foram retornados.
				if (String.valueOf(objetosRastreados.size()).equals(xml.getQuantidade())) {
					return xml;
				}
			}

		} catch (Exception e) {
			// Any failure in the cache step falls through to the remote request.
			Log.i("Deu ZICA qualquer:", e.toString());
		}

		try {

			sb.append("<rastroObjeto>");
			sb.append("<usuario>USUARIO_PLACEHOLDER</usuario>");
			sb.append("<senha>SENHA_PLACEHOLDER</senha>");
			sb.append("<tipo>L</tipo>");
			// Both values are HTML-escaped before being placed in the XML body.
			sb.append("<resultado>" + TextUtils.htmlEncode(resultado) + "</resultado>");
			sb.append("<objetos>" + TextUtils.htmlEncode(objetos.toString()) + "</objetos>");
			sb.append("<lingua>101</lingua>");
			sb.append("<token>TOKEN_PLACEHOLDER</token>");
			sb.append("</rastroObjeto>");

			final byte[] data = sb.toString().getBytes("UTF-8");

			URL url = new URL("http://webservice.cyralin.com.br/service/rest/rastro/rastroMobile");

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// A connect or read timeout throws, which leads to the cache fallback in the catch
			// below.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(2000);
			connection.setRequestProperty("Content-Type", "application/xml");
			connection.setRequestProperty("Content-Length", Integer.toString(data.length));
			connection.setRequestProperty("Accept", "application/json");

			connection.connect();

			OutputStream writer = connection.getOutputStream();
			writer.write(data);
			writer.flush();
			writer.close();

			// Only a 200 reply is read and stored.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.i("Resultado", "Enviado com sucesso");
				// Inicializa o buffer
				final BufferedReader inStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				final StringBuffer resposta = new StringBuffer();
				String inputLine;

				while ((inputLine = inStream.readLine()) != null) {
					resposta.append(inputLine);
				}

				inStream.close();
				connection.disconnect();
				rastroXML = resposta.toString();
				Log.i("buscou no site:", rastroXML);

				// The reply is cached before parsing, so it is saved even if Gson cannot read it.
				if (resultado.equalsIgnoreCase("U"))
					objetosDAO.insereTodos(rastroXML.replaceAll("'", " "));

				if (resultado.equalsIgnoreCase("T"))
					objetosDAO.insereUltimo(objetos.toString(), rastroXML.replaceAll("'", " "));

				xml = gson.fromJson(rastroXML.replaceAll("'", " "), SROXML.class);
			} else {
				Log.i("Deu Zica", connection.getResponseMessage());
				// A 404 means the code is unknown. xml keeps any value parsed from the cache
				// above, so a non-200 reply can still return that earlier result alongside this
				// error.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					erro = new Exception("Objeto não localizado em nosso fluxo postal. Favor verificar.");
				} else {
					erro = new Exception("Ocorreu um erro no sistema.");
				}
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.i("Deu Zica", "Serviço indisponivel, verifique sua conexão.");
			erro = new IllegalArgumentException("Serviço indisponivel, verifique sua conexão.");
			// After an exception the cached copy is returned if one exists, with erro still set.
			xml = buscaLocal(lista);
		}
		return xml;
	}

	/**
	 * Reads the same cache entry as doInBackground, without the apostrophe replacement. If
	 * resultado is neither "U" nor "T", nothing is read and Gson yields null.
	 */
	public SROXML buscaLocal(final List<Encomendas>... lista) {

		StringBuffer objetos = new StringBuffer();
		String rastroXML = null;
		Gson gson = new Gson();
		objetosRastreados = lista[0];

		for (Encomendas postagem : objetosRastreados) {
			objetos.append(postagem.getItemcode().toUpperCase());
		}
		if (resultado.equalsIgnoreCase("U"))
			rastroXML = objetosDAO.pegaTodos();

		if (resultado.equalsIgnoreCase("T"))
			rastroXML = objetosDAO.pegaUltimo(objetos.toString(), false);

		xml = gson.fromJson(rastroXML, SROXML.class);
		return xml;
	}

	protected void onPostPreExecute() {
		Log.i("Deu ZICA qualquer:", "preparando");
	}

	@Override
	protected void onPostExecute(final SROXML xml) {
		// A null result sends erro to the delegate instead.
		if (xml != null) {
			delegate.trataRetornoXML(xml);
		} else {
			delegate.trataErroXML(erro);
		}
		delegate.getSROMobileApplication().remove(this);
	}

	@Override
	protected void onCancelled() {
		running = false;
	}

	/**
	 * Sends the tracking request as a form-encoded POST with the same type and result fields as
	 * the XML request.
	 */
	protected SROXML consomeRastroGET(final String objetos) {

		try {

			String url = "http://websro.cyralin.com.br/sro_bin/sro_xml.eventos";

			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Usuario", "USUARIO_PLACEHOLDER"));
			params.add(new BasicNameValuePair("Senha", "SENHA_PLACEHOLDER"));
			params.add(new BasicNameValuePair("Tipo", "L"));
			params.add(new BasicNameValuePair("Resultado", resultado));
			params.add(new BasicNameValuePair("Objetos", objetos.toString()));

			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(httpEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity httpResponseEntity = httpResponse.getEntity();

			if (httpResponseEntity != null) {
				InputStream in = httpResponseEntity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				StringBuffer sb = new StringBuffer();

				String line = "";

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

			}

		} catch (Exception e) {
			Log.i("Deu ZICA qualquer:", e.getMessage());
		}

		return xml;
	}
}
