/*
 * Lets the user register a tracking number with a nickname, filling the number field from a view
 * link, the clipboard, the SMS inbox or a barcode scanner app. A save goes from Salvar through
 * validaEntrada (which relies on validaNumObjeto and geraDigitoVerificador) to refreshActivity.
 * Online, refreshActivity starts the WebService lookup, whose answer comes back in trataRetornoXML
 * or trataErroXML; offline, it calls Cadastrar at once. Cadastrar writes the shared postagem
 * record through ObjetosDAO, returns result code 1 with a CADASTRAR extra and finishes. postagem
 * must be loaded from dto before refreshActivity runs, because the callbacks and Cadastrar read
 * it, and progressDialog is shown there and cancelled by whichever path completes.
 */
package br.com.cyralin.srocorreios.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.app.SROMobileApplication;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.delegate.RetornoDelegateXML;
import br.com.cyralin.srocorreios.dto.PostagemDTO;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.modelo.Validacoes;
import br.com.cyralin.srocorreios.util.AndroidUtil;
import br.com.cyralin.srocorreios.util.HttpConnection;
import br.com.cyralin.srocorreios.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RetornoDelegateXML so the WebService started in refreshActivity can report its parsed
 * reply or its error back to this activity.
 */
public class CadastrarActivity extends Activity implements RetornoDelegateXML {

	public static final String SCAN_MODE = "com.google.zxing.client.android.SCAN.SCAN_MODE";
	private static final int ACTION_BAR_REFRESH = 9;
	public static final String ONE_D_MODE = "ONE_D_MODE";
	public static final String PRODUCT_MODE = "PRODUCT_MODE";
	
	private static final int REQUEST_CODE_BARCODE = 195543262;

	private static final String INTENT_BARCODE = "com.google.zxing.client.android.SCAN";
	private static final String ALL_CODE_TYPES = null;

	private ProgressDialog progressDialog;
	/**
	 * Holds the last reply given to trataRetornoXML; only its first object and that object's first
	 * event are read.
	 */
	private SROXML xml = null;
	private PostagemDTO dto;
	/**
	 * Record being saved. Salvar and the scan path rebuild it from the form; the result callbacks
	 * and Cadastrar read and change it.
	 */
	private Encomendas postagem;
	/**
	 * Set by ReadTask.onPostExecute and read later, when its dialog button is clicked: 2 saves
	 * anyway, any other value refocuses the number field.
	 */
	private int indaga = 0;
	ClipboardManager objetoClipboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cadastrar);
		// dto moves data between the form and an Encomendas (pegaDadosPostagem,
		// preencheDadosPostagem, limpaDadosPostagem), so it must exist before any save path runs.
		dto = new PostagemDTO(this);

		try {
			Intent intent = getIntent();
			String action = intent.getAction();

			// A view link first tries its P_COD_UNI parameter, which is accepted only with a
			// correct check digit (code 1).
			if (Intent.ACTION_VIEW.equals(action)) {
				String linkObjeto = intent.getData().getQueryParameter(
						"P_COD_UNI");

				if (linkObjeto != null && validaNumObjeto(linkObjeto) == 1) {
					EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);					
					numeroEncomenda.setText(linkObjeto);

					EditText apelido = (EditText) findViewById(R.id.editText_apelido);
					apelido.requestFocus();

				} else {
					// Otherwise the whole query string is searched for a service prefix. Here a
					// wrong check digit (code 2) is also accepted.
					String codigoLink = intent.getData().getQuery();
					codigoLink = ProcuraCodigo(codigoLink);

					if ((validaNumObjeto(codigoLink) == 1)
							|| (validaNumObjeto(codigoLink) == 2)) {
						EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
						numeroEncomenda.setText(codigoLink);

						EditText apelido = (EditText) findViewById(R.id.editText_apelido);
						apelido.requestFocus();
					}
				}
			}
		} catch (Exception e) {
			// A missing action, data URI or query ends up here and leaves the field empty.
			Log.d("Erro", "Não tem nada na memoria", e);
		}

		// Busca Objetos na Clipboard
		try {
			objetoClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// An empty clipboard makes getPrimaryClip or getText return null; the
			// NullPointerException is absorbed by the catch below.
			ClipData.Item item = objetoClipboard.getPrimaryClip().getItemAt(0);

			String areaObjetos = item.getText().toString().trim().toUpperCase();
			// Newlines and dots become spaces so that a code touching them splits off as its own
			// token, e.g. "AA473124829BR.OBRIGADO" gives "AA473124829BR" and "OBRIGADO".
			areaObjetos = areaObjetos.replace('\n', ' ').replace('.', ' ');
			String[] listas = areaObjetos.split(" ");

			for (String areaObjeto : listas) {
				// Tokens shorter than 13 characters cannot hold a code, so they are skipped before
				// the prefix search.
				if (areaObjeto.length() >= 13) {
					String clipObjeto = ProcuraCodigo(areaObjeto);

					if ((validaNumObjeto(clipObjeto) == 1)
							|| (validaNumObjeto(clipObjeto) == 2)) {
						EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
						numeroEncomenda.setText(clipObjeto);

						EditText apelido = (EditText) findViewById(R.id.editText_apelido);
						apelido.requestFocus();

						// The clipboard is replaced with empty text once a code is taken, so a
						// later opening of this screen does not pick up the same code again.
						ClipData newObjeto = ClipData.newPlainText("", "");
						objetoClipboard.setPrimaryClip(newObjeto);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.d("Erro", "Não tem nada na memoria", e);
		}

		// Busca Objetos em SMS
		try {
			// Runs after the link and clipboard scans, so a valid code found here overwrites
			// whatever they put in the field. Only the body of the first inbox row is searched.
			String areaObjetos = inboxSMS().toUpperCase();
			areaObjetos = areaObjetos.replace('\n', ' ').replace('.', ' ');
			String[] listas = areaObjetos.split(" ");

			for (String areaObjeto : listas) {
				// There is no length filter here. A token not found by the search comes back as
				// "1", and validaNumObjeto rejects it with code 5.
				String clipObjeto = ProcuraCodigo(areaObjeto);

				if ((validaNumObjeto(clipObjeto) == 1)
						|| (validaNumObjeto(clipObjeto) == 1)) {
					EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
					numeroEncomenda.setText(clipObjeto);

					EditText apelido = (EditText) findViewById(R.id.editText_apelido);
					apelido.requestFocus();
					break;
				}
			}
		} catch (Exception e) {
			Log.d("Erro", "Não tem nada no SMS", e);
		}

		EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
		numeroEncomenda
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {

					}
				});

		// The button and the menu save action both go through Salvar and its validation.
		Button buttonSalvar = (Button) findViewById(R.id.btn_cadastrar_confirmar);
		buttonSalvar.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salvar();
			}
		});

		final ImageButton buttonLeitor = (ImageButton) findViewById(R.id.btn_leitor_barra);
		buttonLeitor.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Launching fails with ActivityNotFoundException when no app handles the scan
					// action. Both catch blocks then offer the store listing.
					Intent CodigoBarras = new Intent(INTENT_BARCODE);
					// One-dimensional mode reads the Code 128 labels of tracking numbers.
					// Request code 0 must match the check in onActivityResult.
					CodigoBarras.putExtra(SCAN_MODE, ONE_D_MODE);
					startActivityForResult(CodigoBarras, 0);

				} catch (ActivityNotFoundException e) {

					new AlertDialog.Builder(v.getContext())
							.setTitle("Atenção")
							.setMessage(
									"Para utilizar esta funcionalidade é necessário instalar o aplicativo leitor de código de barras")
							.setIcon(R.drawable.ic_logo_colorido)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											try {
												Intent intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id=com.google.zxing.client.android"));
												startActivity(intent);
											} catch (Exception e) {
												Log.e("Erro", "", e);
											}
										}
									})
							.setNegativeButton(android.R.string.no, null)
							.show();

				} catch (Exception e) {
					// Any other launch failure shows the same install prompt.
					new AlertDialog.Builder(v.getContext())
							.setTitle("Atenção")
							.setMessage(
									"Para utilizar esta funcionalidade é necessário instalar o aplicativo leitor de código de barras")
							.setIcon(R.drawable.ic_logo_colorido)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											try {
												Intent intent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("market://details?id=com.google.zxing.client.android"));
												startActivity(intent);
											} catch (Exception e) {
												Log.e("Erro", "", e);
											}
										}
									})
							.setNegativeButton(android.R.string.no, null)
							.show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		Intent it = null;

		switch (item.getItemId()) {

		case R.id.action_cadastrar_salvar:

			Salvar();
			break;

		case R.id.action_cadastrar_sair:

			// The caller receives result code 1 with CADASTRAR set to "sair". Cadastrar uses
			// "incluir" and back navigation uses "voltando".
			it = new Intent();
			it.putExtra("CADASTRAR", "sair");
			setResult(1, it);
			finish();
			break;

		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// The result is set before super.onBackPressed finishes the activity, so the caller still
		// receives it.
		it.putExtra("CADASTRAR", "voltando");
		setResult(1, it);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cadastrar, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);

		if (requestCode == 0) {// identificador do evento
			if (resultCode == RESULT_OK) { // Resultado da operação
				// The scanner returns the decoded text in SCAN_RESULT. A null text fails the check
				// below and only refocuses the field.
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				numeroEncomenda.setText(contents);

				// Only a code with a correct check digit (1) goes on. This path calls
				// refreshActivity directly, without validaEntrada, so the nickname checks do not
				// run for a scan.
				if (contents != null
						&& validaNumObjeto(contents) == 1) {
					postagem = dto.pegaDadosPostagem();
					refreshActivity(numeroEncomenda.getText().toString(), "U");

					EditText apelido = (EditText) findViewById(R.id.editText_apelido);
					apelido.requestFocus();

				} else {
					numeroEncomenda.requestFocus();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// Cancelling the scan clears the number field.
				numeroEncomenda.setText(null);
				numeroEncomenda.requestFocus();

			}
		}
	}

	@Override
	public void trataRetornoXML(SROXML xmlP) {
		try {
			// Guarded so that a failure to dismiss the dialog cannot stop the reply from being
			// handled.
			progressDialog.cancel();
		} catch (Exception e) {
			Log.i("Erro", e.getMessage());
		}

		try {

			xml = xmlP;
			// An empty object list throws here. The outer catch only refocuses the number field,
			// so nothing is saved.
			final Objetos objeto = xml.getListObjetos().get(0);

			// A category starting with ERRO means the lookup found nothing. Yes stores prazo "99"
			// and saves; No leaves the form open.
			if (objeto.getCategoria().startsWith("ERRO")) {

				new AlertDialog.Builder(this)
						.setTitle("Atenção")
						.setMessage(
								"Objeto não localizado em nosso fluxo postal. Incluir mesmo assim?")
						.setIcon(R.drawable.ic_logo_colorido)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										postagem.setPrazo("99");
										Cadastrar();
									}
								})
						.setNegativeButton(android.R.string.no, null).show();
			} else {

				// The first event supplies ultimo_status. For a PO event its destination CEP is
				// copied to both the record and the form before saving.
				Eventos evento = xml.getListObjetos().get(0).getListEventos().get(0);

				postagem.setUltimo_status(evento.getCriacao());

				if (evento.getTipo().equalsIgnoreCase("PO")) {
					try {
						EditText cepDestino = (EditText) findViewById(R.id.editText_cep_destino);
						postagem.setCep_destino(evento.getPostagem()
								.getCepdestino().toString());
						cepDestino.setText(postagem.getCep_destino());
					} catch (Exception e) {
						Log.e("Erro", "cep está nullo");
					}
				}

				Cadastrar();
			}

		} catch (Exception e) {
			EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
			numeroEncomenda.requestFocus();
		}
	}

	@Override
	public void trataErroXML(Exception e) {
		Log.i("RepetirTarefa", e.getMessage());
		progressDialog.cancel();

		// Both buttons dismiss the dialog; Yes also refocuses the number field. Nothing is saved
		// on this path.
		new AlertDialog.Builder(this)
				.setTitle("Atenção")
				.setMessage(e.getMessage())
				.setIcon(R.drawable.ic_logo_colorido)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
									numeroEncomenda.requestFocus();
								} catch (Exception e) {
									Log.e("Erro", "", e);
								}

							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	public SROMobileApplication getSROMobileApplication() {
		// Requires the application class in the manifest to be SROMobileApplication, otherwise the
		// cast throws ClassCastException.
		return (SROMobileApplication) getApplication();
	}

	private boolean verificarLetra(String letra) {
		// An empty string throws StringIndexOutOfBoundsException.
		return Character.isLetter(letra.charAt(0));
	}

	/**
	 * Shows the progress dialog before branching. Online, the WebService result arrives in
	 * trataRetornoXML or trataErroXML, which cancel it. Offline, it is cancelled and Cadastrar
	 * runs directly and finishes the activity.
	 */
	private void refreshActivity(String encomendaRastrear, String tipo) {

		Log.i("RepetirTarefa", encomendaRastrear);

		final Encomendas encomendas = new Encomendas();
		// trim drops spaces around the typed code before the lookup. The single code is wrapped in
		// a list because WebService.execute is given a list.
		encomendas.setItemcode(encomendaRastrear.trim());

		final List<Encomendas> objetosPostados = new ArrayList<Encomendas>();
		objetosPostados.add(encomendas);
		progressDialog = ProgressDialog.show(this, "", "Aguarde...");

		if (AndroidUtil.isConectado(this)) {
			final WebService webservice = new WebService(this, tipo,
					ACTION_BAR_REFRESH);
			webservice.execute(objetosPostados);
		} else {
			Toast.makeText(this, "Cadastramento Offline", Toast.LENGTH_SHORT)
					.show();
			progressDialog.cancel();
			Cadastrar();
		}
	}

	/**
	 * Builds the Validacoes result from the number check, a duplicate lookup and the nickname
	 * length. Code 0 and codes above 3 show an alert and make the result invalid. Codes 1 to 3 pass
	 * on to the nickname checks.
	 */
	private Validacoes validaEntrada(Encomendas encomendas) {

		int validaNumero = validaNumObjeto(encomendas.getItemcode());
		Validacoes validacoes = new Validacoes();

		ObjetosDAO dao = new ObjetosDAO(this);
		// A stored record with a non-blank nickname counts as a duplicate and forces code 3,
		// replacing whatever the number check returned.
		Encomendas encomenda = dao.buscaEncomenda(encomendas.getItemcode());
		String mensagem = encomenda.getApelido();
		dao.close();

		if (mensagem != null && mensagem.trim().length() > 0) {
			mensagem = "Já existe um objeto cadastrado com este numero.";
			validaNumero = 3;
		}

		if (validaNumero == 4 || validaNumero == 0) {
			mensagem = "Este tipo de objeto não pertence aos Correios. Favor verificar.";
		}

		if (validaNumero == 2) {
			mensagem = "O objeto está com erro no número. Favor confirmar.";
		}

		if (validaNumero == 5) {
			mensagem = "É necessário informar o número do rastreio. Favor informar.";
		}

		// After the user has agreed to edit the stored record, isExiste is true and the duplicate
		// passes as a plain valid number.
		if (postagem.isExiste() && validaNumero == 3) {
			validaNumero = 1;
		}

		boolean validacaoOK;

		// Codes 0, 4 and 5 block the save. Codes 1, 2 and 3 pass, and Salvar handles 2 and 3 with
		// its own prompts.
		if (validaNumero > 3 || validaNumero == 0) {
			new AlertDialog.Builder(this)
					.setTitle("Atenção")
					.setMessage(mensagem)
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
										numeroEncomenda.requestFocus();
									} catch (Exception e) {
										Log.e("Erro", "", e);
									}
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();
			validacaoOK = false;
		} else {
			validacaoOK = true;
		}

		if (validacaoOK) {

			// Nickname rule after trimming: empty is refused, one or two characters are refused
			// (e.g. "tv"), three or more pass.
			if (encomendas.getApelido().trim().length() == 0) {
				validacaoOK = false;
				mensagem = "É interessante adicionar alguma definição para seu objeto. Isto ajudará a lembrá-lo do que se trata.";
			} else {
				if (encomendas.getApelido().trim().length() < 3) {
					validacaoOK = false;
					mensagem = "Um definição muito breve. Use pelo menos três letras.";

				}
			}

			if (!validacaoOK) {
				new AlertDialog.Builder(this)
						.setTitle("Atenção")
						.setMessage(mensagem)
						.setIcon(R.drawable.ic_logo_colorido)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											EditText apelido = (EditText) findViewById(R.id.editText_apelido);
											apelido.requestFocus();
										} catch (Exception e) {
											Log.e("Erro", "", e);
										}
									}
								}).setNegativeButton(android.R.string.no, null)
						.show();
				validacaoOK = false;

			}
		}

		validacoes.setValidado(validacaoOK);
		validacoes.setCodigoERRO(validaNumero);

		return validacoes;
	}

	private int validaNumObjeto(String strNrObjeto) {

		// Conjunto de tipos de objetos validos para os Correios
		final String[] tpServicos = getResources().getStringArray(
				R.array.TiposServicos);

		// Default 4 is returned when the prefix, the serial digits or the two final letters fail
		// their checks.
		int resultado = 4;
		final String nrObjeto = strNrObjeto.trim();

		// Length is measured after trimming, so " AA473124829BR " still counts as 13 characters.
		// Any other length gives 5.
		if (nrObjeto.length() != 13) {
			return 5;
		}

		boolean tpServicoValidado = false;
		boolean onlyLetter = true;
		final String tpServico = nrObjeto.substring(0, 2);

		// Both branches apply the same two-letter test to the prefix, so the ending is checked
		// only by the later loop, which accepts any two letters.
		if (nrObjeto.endsWith("BR")) {
			// Os dois primeiros caracteres são letras
			for (int iCharTpServico = 0; iCharTpServico < tpServico.length(); iCharTpServico++) {
				if (!Character.isLetter(tpServico.charAt(iCharTpServico))) {
					onlyLetter = false;
				}
			}

			if (onlyLetter) {
				tpServicoValidado = true;
			}
		} else {
			for (int iCharTpServico = 0; iCharTpServico < tpServico.length(); iCharTpServico++) {
				if (!Character.isLetter(tpServico.charAt(iCharTpServico))) {
					onlyLetter = false;
				}
			}

			if (onlyLetter) {
				tpServicoValidado = true;
			}
		}

		if (tpServicoValidado) {

			// For 13 characters this takes indexes 2 to 9, the eight serial digits. Index 10 is
			// the check digit and 11 to 12 are the final letters.
			final String nrSequencial = nrObjeto.substring(2,
					nrObjeto.length() - 3);

			// 3º ao 10º caracteres são numeros
			boolean onlyNumbers = true;

			for (int iCharNrSequencial = 0; iCharNrSequencial < nrSequencial
					.length(); iCharNrSequencial++) {
				if (onlyNumbers == true) {
					if (!Character.isDigit(nrSequencial
							.charAt(iCharNrSequencial))) {
						onlyNumbers = false;
					}
				}
			}

			final String identPais = nrObjeto.substring(nrObjeto.length() - 2,
					nrObjeto.length());

			// Os dois ultimos caracteres são letras
			for (int iCharIdentPais = 0; iCharIdentPais < identPais.length(); iCharIdentPais++) {
				// onlyLetter is reused, so a prefix failure and a final-letter failure both end in
				// code 4.
				if (!Character.isLetter(identPais.charAt(iCharIdentPais))) {
					onlyLetter = false;
				}
			}

			// Example "AA473124829BR": the serial 47312482 gives check digit 9, which matches
			// index 10, so the result is 1. With an 8 at index 10 it stays 2.
			if (onlyNumbers && onlyLetter) {
				resultado = 2;
				int priDig = geraDigitoVerificador(Long
						.valueOf(nrSequencial));

				// The serial loop does not reach the check digit, so a letter there returns 0 here
				// before parseInt could throw.
				if (!Character.isDigit(nrObjeto.charAt(nrObjeto.length() - 3))) {
					return 0;
				}

				if (Integer.parseInt(nrObjeto.substring(nrObjeto.length() - 3,
						(nrObjeto.length() - 2))) == priDig) {
					resultado = 1;
				}
			}

		}
		return resultado;
	}

	private int geraDigitoVerificador(Long numero) {

		// Uses the weights 8,6,4,2,3,5,9,7 on the first eight characters. Their total is 44, a
		// multiple of 11, so multiplying character codes ('0' is 48) leaves soma mod 11 the same
		// as multiplying digit values.
		int soma = 0;
		int resto = 0;

		String strNrObj = String.valueOf(numero);

		// Long.valueOf dropped leading zeros, so they are restored here: 12345 becomes "00012345".
		// Longer strings are cut to their first eight characters by the next step.
		for (int numChar = strNrObj.length(); numChar < 8; numChar++) {
			strNrObj = "0".concat(strNrObj);
		}

		strNrObj = strNrObj.substring(0, 8);

		soma = (strNrObj.charAt(0) * 8) + (strNrObj.charAt(1) * 6)
				+ (strNrObj.charAt(2) * 4) + (strNrObj.charAt(3) * 2)
				+ (strNrObj.charAt(4) * 3) + (strNrObj.charAt(5) * 5)
				+ (strNrObj.charAt(6) * 9) + (strNrObj.charAt(7) * 7);

		// Worked example 47312482: 32+42+12+2+6+20+72+14 = 200, 200 mod 11 = 2, and 11-2 gives
		// check digit 9.
		resto = soma % 11;

		int priDig = (11 - resto);

		// Remainder 0 would give 11 and is mapped to 5. Remainder 1 would give 10 and is mapped to
		// 0.
		if (priDig == 11) {
			priDig = 5;
		}

		if (priDig == 10) {
			priDig = 0;
		}

		return priDig;
	}

	private String ProcuraCodigo(String item) {

		final Resources res = getResources();

		String objetoFound = "";

		// A non-13-character input that holds no prefix returns "1", which validaNumObjeto rejects
		// with code 5. A 13-character input is kept as is unless a prefix match replaces it.
		if (item.length() == 13) {
			objetoFound = item;
		} else {
			objetoFound = "1";
		}

		String[] cacheTipoObjeto = res.getStringArray(R.array.TiposServicos);

		// The first prefix in the resource list that occurs anywhere in the text wins, and 13
		// characters are taken from its first occurrence.
		for (int i = 0; i < cacheTipoObjeto.length; i++) {
			if (item.contains(cacheTipoObjeto[i])) {
				try {
					int inicio = item.indexOf(cacheTipoObjeto[i]);
					// If fewer than 13 characters follow the prefix, substring throws. That is
					// logged and the search moves on to the next prefix.
					objetoFound = item.substring(inicio, inicio + 13);
					break;

				} catch (Exception e) {
					Log.i("Erro", e.getMessage());
				}
			}
		}
		return objetoFound;
	}

	private String inboxSMS() {

		Uri inboxURI = Uri.parse("content://sms/inbox");

		String[] reqCols = new String[] { "_id", "address", "body" };

		ContentResolver cr = getContentResolver();

		// No sort order is given, so the first row is whatever the provider returns first. A null
		// cursor or a missing SMS permission throws, and onCreate's catch absorbs it.
		Cursor c = cr.query(inboxURI, reqCols, null, null, null);

		String msg_body = "";

		// An empty inbox leaves "", which yields no code.
		if (c.moveToFirst()) {
			msg_body = c.getString(c.getColumnIndexOrThrow("body")).toString();
		}
		c.close();
		return msg_body;
	}

	private void existeFluxo(String objeto) {
		String urlRastro = "http://webservice.cyralin.com.br/service/rest/rastro/YOUR_USER/YOUR_PASSWORD/L/U/"
				+ objeto.trim() + "/101/";
		ReadTask downloadTask = new ReadTask(this);
		// ReadTask.onPostExecute cancels progressDialog, so the dialog must already have been
		// shown before this is called.
		downloadTask.execute(urlRastro);
	}

	private void Cadastrar() {

		final ObjetosDAO dao = new ObjetosDAO(this);

		// Each save marks the record as not yet notified.
		postagem.setNotificado("N");

		// isExiste chooses an update of the stored record over an insert, so a confirmed duplicate
		// is overwritten rather than added twice.
		if (postagem.isExiste()) {
			dao.atualiza(postagem);
		} else {
			dao.insere(postagem);
		}

		dao.close();

		Toast.makeText(this, "Salvando...", Toast.LENGTH_SHORT).show();

		Intent it = new Intent();
		it.putExtra("CADASTRAR", "incluir");
		setResult(1, it);
		// The form data held by dto is cleared before finishing, so a new registration starts
		// empty.
		dto.limpaDadosPostagem();
		finish();
	}

	private void Salvar() {

		// The previous record's isExiste is carried over because pegaDadosPostagem builds a fresh
		// object. Without it, a duplicate the user agreed to edit would be reported as a duplicate
		// again.
		Encomendas postagemOld = postagem;
		postagem = dto.pegaDadosPostagem();

		if (postagemOld != null) {
			postagem.setExiste(postagemOld.isExiste());
		}

		Validacoes validacoes = this.validaEntrada(postagem);

		// Code 2 (wrong check digit) only goes on to the lookup after the user confirms.
		if (validacoes.isValidado() && validacoes.getCodigoERRO() == 2) {
			new AlertDialog.Builder(this)
					.setTitle("Atenção")
					.setMessage(
							"O objeto está com erro no número. Incluir mesmo assim?")
					.setIcon(R.drawable.ic_logo_colorido)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {

										refreshActivity(postagem.getItemcode()
												.toString(), "U");
									} catch (Exception e) {
										Log.e("Erro", "", e);
									}
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();

		} else {
			// Code 3 does not save: Yes marks the record as existing and refills the form, and the
			// user must press save again, when validaEntrada turns 3 into 1.
			if (validacoes.isValidado() && validacoes.getCodigoERRO() == 3) {
				new AlertDialog.Builder(this)
						.setTitle("Atenção")
						.setMessage(
								"Já existe um objeto cadastrado com este numero. Deseja alterá-lo?")
						.setIcon(R.drawable.ic_logo_colorido)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											postagem.setExiste(true);
											dto.preencheDadosPostagem(postagem);
											EditText apelido = (EditText) findViewById(R.id.editText_apelido);
											apelido.requestFocus();
										} catch (Exception e) {
											Log.e("Erro", "", e);
										}
									}
								}).setNegativeButton(android.R.string.no, null)
						.show();
			} else {
				// Code 1 goes straight to the lookup. An invalid result has already shown its
				// alert inside validaEntrada.
				if (validacoes.isValidado()) {
					refreshActivity(postagem.getItemcode().toString(), "U");
				}
			}
		}
	}

	private class ReadTask extends AsyncTask<String, Void, String> {

		/**
		 * The activity used as the context for the alert built in onPostExecute.
		 */
		private CadastrarActivity ctx;

		public ReadTask(CadastrarActivity cadastrarActivity) {
			ctx = cadastrarActivity;
		}

		@Override
		protected String doInBackground(String... url) {
			String data = "";
			try {
				final HttpConnection http = new HttpConnection();
				data = http.readUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
				// An error result starts with "retorno: " and is not JSON, so onPostExecute takes
				// the JSONException branch and offers to save anyway.
				data = "retorno: " + e.getMessage();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			String mensagem = "";
			progressDialog.cancel();
			try {
				indaga = 1;
				// A missing "objeto" array or an empty one also throws JSONException (indaga 2). A
				// null result throws NullPointerException instead (indaga 3).
				JSONObject jsonObjeto = new JSONObject(result.toString());
				JSONArray listaObjetos = jsonObjeto.getJSONArray("objeto");
				Log.i("Teste JSONObject: ", listaObjetos.getJSONObject(0).toString());
				mensagem = "OK";
				Cadastrar();
			} catch (JSONException e) {
				indaga = 2;
				mensagem = "Objeto não localizado em nosso fluxo postal. Incluir mesmo assim?";
			} catch (Exception e) {
				indaga = 3;
				mensagem = "No momento não foi possivel validar esta etiqueta.";
			}

			// Only a failed parse shows the dialog. A successful one has already saved and
			// finished.
			if (!mensagem.equalsIgnoreCase("OK")) {
				new AlertDialog.Builder(ctx).setTitle("Atenção")
						.setMessage(mensagem)
						.setIcon(R.drawable.ic_logo_colorido)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											if (indaga != 2) {
												EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
												numeroEncomenda.requestFocus();
											} else {
												postagem.setPrazo("99");
												Cadastrar();
											}
										} catch (Exception e) {
											Log.e("Erro", "", e);
											EditText numeroEncomenda = (EditText) findViewById(R.id.editText_etiqueta);
											numeroEncomenda.requestFocus();
										}
									}
								})
						.setNegativeButton(android.R.string.no, null).show();
			}
		}
	}
}
