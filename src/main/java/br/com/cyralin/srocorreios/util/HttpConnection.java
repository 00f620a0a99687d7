package br.com.cyralin.srocorreios.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the body of a GET request.
 */
public class HttpConnection {

	/**
	 * Throws IOException when the connection fails or the server answers an error status.
	 */
	public String readUrl(String endereco) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
		try {
			conexao.setConnectTimeout(15000);
			conexao.setReadTimeout(15000);
			BufferedReader leitor = new BufferedReader(new InputStreamReader(conexao.getInputStream(), "UTF-8"));
			StringBuffer resposta = new StringBuffer();
			String linha;
			while ((linha = leitor.readLine()) != null) {
				resposta.append(linha);
			}
			leitor.close();
			return resposta.toString();
		} finally {
			conexao.disconnect();
		}
	}
}
