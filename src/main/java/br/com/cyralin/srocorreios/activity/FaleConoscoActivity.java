/*
 * Collects the user's name, CPF, e-mail and address and stores them as a Cliente through
 * ObjetosDAO. On start it fills the e-mail with the first Google account's name, then overwrites
 * the fields with any client already stored. Leaving the CEP field with exactly eight characters
 * starts a ReadTask that downloads the address for that CEP; CEP.toCEP then parses it to fill
 * street, district, city and state. Salvar checks name, e-mail and CPF, then inserts or updates
 * the client and closes the screen. Salvar and exibeDados each open their own ObjetosDAO and close
 * it before returning.
 */
package br.com.cyralin.srocorreios.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.CEP;
import br.com.cyralin.srocorreios.modelo.Cliente;
import br.com.cyralin.srocorreios.util.AndroidUtil;
import br.com.cyralin.srocorreios.util.HttpConnection;

public class FaleConoscoActivity extends Activity {

	EditText txtCEP;
	EditText txtCPF;
	EditText txtEmail;
	EditText txtEndereco;
	EditText txtComplemento;
	EditText txtBairro;
	EditText txtCidade;
	EditText txtUF;
	EditText txtNome;
	private CEP cep;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fale_conosco);
		// getAccount returns null when the device has no Google account, and the e-mail field then
		// stays empty.
		AccountManager accountManager = AccountManager.get(this);
		Account account = getAccount(accountManager);

		txtNome = (EditText) findViewById(R.id.editText_fc_remetente_nome);
		txtCPF = (EditText) findViewById(R.id.editText_fc_remetente_cpf);
		txtCEP = (EditText) findViewById(R.id.editText_fc_remetente_cep);
		txtEmail = (EditText) findViewById(R.id.editText_fc_remetente_email);
		txtEndereco = (EditText) findViewById(R.id.editText_fc_cliente_endereco);
		txtComplemento = (EditText) findViewById(R.id.editText_fc_cliente_complemento);
		txtBairro = (EditText) findViewById(R.id.editText_fc_cliente_bairro);
		txtCidade = (EditText) findViewById(R.id.editText_fc_cliente_cidade);
		txtUF = (EditText) findViewById(R.id.editText_fc_cliente_estado);

		// Set before exibeDados runs, so a stored client's e-mail replaces this account name.
		if (account != null) {
			txtEmail.setText(account.name);
		}

		exibeDados();

		txtCEP.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The lookup runs when the field loses focus, so a CEP is checked once the user
				// moves on rather than on each keystroke.
				if (!hasFocus) {
					buscaCEP(txtCEP.getText().toString());
				}
			}
		});

		Button buttonSalvar = (Button) findViewById(R.id.btn_cadastrar_confirmar);
		buttonSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaleConoscoActivity.this.Salvar();
			}
		});
	}

	/**
	 * Fetches the CEP service response off the main thread. On failure it returns an empty string,
	 * which onPostExecute passes to CEP.toCEP inside a try, so a parse error is only logged.
	 */
	private class ReadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			String data = "";
			try {
				HttpConnection http = new HttpConnection();
				data = http.readUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				exibeDadosCEP(CEP.toCEP(result));
			} catch (Exception e) {
				Log.d("Erro: ", "Serviço indisponivel");
			}
		}
	}

	private void buscaCEP(String cepCliente) {
		// The length is checked on the raw text before trim: "12345678" passes, while "12345-678"
		// (nine characters) or an empty field shows the alert asking for the CEP.
		if (cepCliente != null && cepCliente.length() == 8) {
			final String urlCEP = "http://webservice.cyralin.com.br/DNECWService/rest/cep/"
					+ cepCliente.trim() + "/";

			// Without a connection nothing is fetched and no message is shown.
			if (AndroidUtil.isConectado(this)) {
				ReadTask downloadTask = new ReadTask();
				downloadTask.execute(urlCEP);
			}
		} else {
			new AlertDialog.Builder(this)
					.setTitle("Atenção")
					.setMessage("É preciso informar o CEP.")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									txtCEP.requestFocus();
								}
							}).show();
		}
	}

	/**
	 * Checks run in the order name, e-mail, CPF. The first failing check shows a dialog whose OK
	 * button focuses that field, closes the DAO and returns without saving.
	 */
	private void Salvar() {

		ObjetosDAO objetosDAO = new ObjetosDAO(this);

		Cliente cliente = new Cliente();

		cliente.setNome(txtNome.getText().toString());
		cliente.setCpf(txtCPF.getText().toString());
		cliente.setCep(txtCEP.getText().toString());
		cliente.setEmail(txtEmail.getText().toString());
		cliente.setEndereco(txtEndereco.getText().toString());
		cliente.setComplemento(txtComplemento.getText().toString());
		cliente.setBairro(txtBairro.getText().toString());
		cliente.setCidade(txtCidade.getText().toString());
		cliente.setUf(txtUF.getText().toString());

		// Needs at least 10 characters, so a 9-character name is rejected.
		if (cliente.getNome().length() < 10) {
			new AlertDialog.Builder(this)
					.setTitle("Atenção")
					.setMessage("Favor informar seu nome completo")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									txtNome.requestFocus();
								}
							}).show();
			objetosDAO.close();
			return;
		}

		if (cliente.getEmail().length() < 10) {
			new AlertDialog.Builder(this)
					.setTitle("Atenção")
					.setMessage("Favor informar seu email completo")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									txtEmail.requestFocus();
								}
							}).show();
			objetosDAO.close();
			return;
		}

		// Must be exactly 11 characters, so "12345678901" passes and the punctuated form
		// "123.456.789-01" (14 characters) fails.
		if (cliente.getCpf().length() != 11) {
			new AlertDialog.Builder(this)
					.setTitle("Atenção")
					.setMessage("Favor informar seu CPF")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									txtCPF.requestFocus();
								}
							}).show();
			objetosDAO.close();
			return;
		}
			
		// Inserts when no client is stored yet, and updates otherwise.
		if(objetosDAO.buscaCliente() == null){
			objetosDAO.insereCliente(cliente);	
		}else{
			objetosDAO.atualizaCliente(cliente);
		}		
		
		objetosDAO.close();
		// Reached only after every check passed, so the screen stays open while any field is
		// rejected.
		finish();
	}

	private void exibeDados() {
		ObjetosDAO objetosDAO = new ObjetosDAO(this);

		// Null on first use, which leaves the fields as they are; the e-mail may already hold the
		// account name.
		Cliente cliente = objetosDAO.buscaCliente();
		
		if (cliente != null) {
			txtNome.setText(cliente.getNome());
			txtCPF.setText(cliente.getCpf());
			txtCEP.setText(cliente.getCep());
			txtEmail.setText(cliente.getEmail());
			txtEndereco.setText(cliente.getEndereco());
			txtComplemento.setText(cliente.getComplemento());
			txtBairro.setText(cliente.getBairro());
			txtCidade.setText(cliente.getCidade());
			txtUF.setText(cliente.getUf());
		}
		objetosDAO.close();
	}

	private Account getAccount(AccountManager accountManager) {
		// Takes the first account of type "com.google", or null when there is none.
		Account[] accounts = accountManager.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	private void exibeDadosCEP(CEP cep) {
		if (cep != null) {
			try {
				txtEndereco.setText(cep.getEndereco() == null ? "" : cep
						.getEndereco());
				// Complemento is cleared because the looked-up address replaces the old one; null
				// parts become empty text.
				txtComplemento.setText("");
				txtBairro.setText(cep.getBairro() == null ? "" : cep.getBairro());
				txtCidade.setText(cep.getLocal() == null ? "" : cep.getLocal());
				txtUF.setText(cep.getUf() == null ? "" : cep.getUf());
			} catch (Exception e1) {
				Log.d("Background Task", e1.toString());
			}
		} else {
			// A null CEP, meaning no address for it, shows a dialog that returns focus to the CEP
			// field.
			new AlertDialog.Builder(this)
					.setTitle("Atenção")
					.setMessage("CEP informado não possui endereço cadastrado.")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									txtCEP.requestFocus();
								}
							}).show();
		}
	}

}
