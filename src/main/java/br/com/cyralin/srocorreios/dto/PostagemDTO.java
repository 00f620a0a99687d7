/*
 * Moves package data between the four registration form fields and an Encomendas object.
 * limpaDadosPostagem resets the form, preencheDadosPostagem loads a stored package into it, and
 * pegaDadosPostagem reads the fields back. One Encomendas instance is created with the DTO and
 * reused by every read, so all results returned by pegaDadosPostagem are the same object.
 */
package br.com.cyralin.srocorreios.dto;

import android.widget.EditText;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.activity.CadastrarActivity;
import br.com.cyralin.srocorreios.modelo.Encomendas;

public class PostagemDTO {
	
	private EditText etiqueta;
	private EditText apelido;
	private EditText cep_destino;
	private EditText prazo;
	private Encomendas postagem;
	
	public PostagemDTO(CadastrarActivity cadastrarActivity) {
		this.etiqueta = (EditText) cadastrarActivity.findViewById(R.id.editText_etiqueta);
		this.apelido  = (EditText) cadastrarActivity.findViewById(R.id.editText_apelido);
		this.cep_destino = (EditText) cadastrarActivity.findViewById(R.id.editText_cep_destino);
		this.prazo = (EditText) cadastrarActivity.findViewById(R.id.editText_prazo_entrega);
		
		postagem = new Encomendas();
	}
	
	/**
	 * Clears the texts, puts example hints back, and moves focus to the tracking code field so the
	 * user can start a new entry.
	 */
	public void limpaDadosPostagem(){
		etiqueta.setText(null);
		apelido.setText(null);
		cep_destino.setText(null);
		prazo.setText(null);
		
		etiqueta.setHint("TE123456785AK");
		apelido.setHint("DVD do Batman");
		cep_destino.setHint("99999999");
		prazo.setHint("05");
		
		etiqueta.requestFocus();
	}
	
	public void preencheDadosPostagem(Encomendas encomenda){
		etiqueta.setText(encomenda.getItemcode());
		apelido.setText(encomenda.getApelido());
		cep_destino.setText(encomenda.getCep_destino());
		prazo.setText(encomenda.getPrazo());
		
	}
	
	/**
	 * Fills the shared Encomendas with the current field texts and returns it, overwriting
	 * whatever an earlier call left there.
	 */
	public Encomendas pegaDadosPostagem(){
		String apelidoTexto = apelido.getText().toString().trim();
		
		// The tracking code is stored upper-cased, so "te123" becomes "TE123".
		postagem.setItemcode(etiqueta.getText().toString().toUpperCase());
		
		// A trimmed nickname longer than two characters gets its first letter capitalised, so "
		// dvd novo " becomes "Dvd novo". Shorter input takes the else branch, which stores the raw
		// untrimmed text.
		if (apelidoTexto != null && apelidoTexto.trim().length() > 2 ) {
			postagem.setApelido(String.valueOf(Character.toUpperCase(apelidoTexto.charAt(0))) + apelidoTexto.substring(1));
		}else {
			postagem.setApelido(apelido.getText().toString());
		}
		
		// The CEP and the deadline are copied as typed, with no format or range check.
		postagem.setCep_destino(cep_destino.getText().toString());
		postagem.setPrazo(prazo.getText().toString());
		
		
		return postagem;
		
	}
	
	

}
