/*
 * Shows a tracking result page by POSTing the item number from the OBJETO extra into a WebView
 * with JavaScript enabled. The URL extra picks the endpoint: "VELHA" in any letter case switches
 * to the second address and a three-field form. Any other value keeps the default address with a
 * single Objetos field. The URL extra must be present, since equalsIgnoreCase is called on it.
 */
package br.com.cyralin.srocorreios.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.cyralin.srocorreios.R;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SetJavaScriptEnabled")
public class PaginaNovaActivity extends Activity
{
	private WebView webview;
	private String url = "http://www2.cyralin.com.br/sistemas/rastreamento/resultado_semcontent.cfm";
	private String	postData="Objetos=TE123456785AK";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagina);
		Intent intent = getIntent();
		String objeto = (String) intent.getSerializableExtra("OBJETO");
		String pagina = (String) intent.getSerializableExtra("URL");
		postData = "Objetos=" + objeto;
		if(pagina.equalsIgnoreCase("VELHA"))
		{
			postData = "P_COD_UNI=" + objeto + "&P_TIPO=001&P_LINGUA=001";
			url = "http://websro.cyralin.com.br/sro_bin/txect01$.QueryList";
		}
	
		webview = ( WebView ) findViewById( R.id.webviewPagina );
		webview.setWebViewClient( new MyWebViewClient() );
		webview.getSettings().setJavaScriptEnabled( true );
		// post data
		
		webview.postUrl(url, EncodingUtils.getBytes(postData, "base64"));

	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			// Returning true after loadUrl keeps followed links inside this WebView instead of
			// handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
