/*
 * Exercises the contact form. The form prefills the e-mail from a device account, fills the
 * address from the CEP when that field loses focus, checks name, e-mail and CPF on confirm, and
 * keeps a single client row. Stored data is read back through ObjetosDAO.buscaCliente, and the row
 * count is checked with a raw query on the CLIENTE table.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Cliente;
import br.com.cyralin.srocorreios.tab.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FaleConoscoActivityTest extends TesteBase {

	private static void preenche(FaleConoscoActivity tela, int id, String valor) {
		((EditText) tela.findViewById(id)).setText(valor);
	}

	/** Leaves the CEP field as the user does: focus on it, then on the next field. */
	private static void saiDoCep(FaleConoscoActivity tela, String cep) {
		// The lookup runs on focus loss, so the field is focused first and focus is then moved to
		// another field.
		EditText campoCep = (EditText) tela.findViewById(R.id.editText_fc_remetente_cep);
		campoCep.setText(cep);
		campoCep.requestFocus();
		tela.findViewById(R.id.editText_fc_cliente_endereco).requestFocus();
		processa();
	}

	private Cliente clienteGuardado() {
		// Opens and closes its own DAO for each read. It returns null while no client has been
		// saved.
		ObjetosDAO dao = new ObjetosDAO(contexto);
		Cliente cliente = dao.buscaCliente();
		dao.close();
		return cliente;
	}

	@Test
	public void abertoPeloMenuPreencheEnderecoESalva() {
		// An account added before the screen opens supplies the e-mail prefill.
		shadowOf(AccountManager.get(contexto)).addAccount(new Account("usuario.teste@gmail.com", "com.google"));
		Intent semDados = new Intent(contexto, MainTabActivity.class).putExtra("Encomenda", (String) null);
		MainTabActivity abas = Robolectric.buildActivity(MainTabActivity.class, semDados).setup().get();
		shadowOf(abas).clickMenuItem(R.id.action_fale_conosco);
		// proxima gives the intent the menu click started, and that intent opens the contact
		// screen as the app itself would.
		FaleConoscoActivity tela = Robolectric.buildActivity(FaleConoscoActivity.class, proxima()).setup().get();
		assertEquals("usuario.teste@gmail.com", texto(tela, R.id.editText_fc_remetente_email));

		saiDoCep(tela, "70040010");
		// The CEP lookup fills the street, city and state fields.
		assertEquals("ESPLANADA DOS MINISTERIOS", texto(tela, R.id.editText_fc_cliente_endereco));
		assertEquals("BRASILIA", texto(tela, R.id.editText_fc_cliente_cidade));
		assertEquals("DF", texto(tela, R.id.editText_fc_cliente_estado));

		preenche(tela, R.id.editText_fc_remetente_nome, "Maria da Silva Souza");
		preenche(tela, R.id.editText_fc_remetente_cpf, "12345678901");
		tela.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		assertTrue(tela.isFinishing());
		Cliente cliente = clienteGuardado();
		assertEquals("Maria da Silva Souza", cliente.getNome());
		assertEquals("usuario.teste@gmail.com", cliente.getEmail());
		// The neighbourhood is not read from any field in this test, yet the lookup still stored
		// it with the client.
		assertEquals("ZONA CIVICO-ADMINISTRATIVA", cliente.getBairro());
	}

	@Test
	public void cepDeTamanhoErradoOuDesconhecidoAlerta() {
		FaleConoscoActivity tela = Robolectric.buildActivity(FaleConoscoActivity.class).setup().get();
		// Seven digits count as no CEP at all, so the alert asks for one.
		saiDoCep(tela, "7004001");
		assertEquals("É preciso informar o CEP.", mensagemAlerta());
		// This is an eight-digit CEP with no address, so the alert is shown and the street field
		// stays empty.
		saiDoCep(tela, "99999999");
		assertEquals("CEP informado não possui endereço cadastrado.", mensagemAlerta());
		assertEquals("", texto(tela, R.id.editText_fc_cliente_endereco));
	}

	@Test
	public void salvarRecusaDadosCurtosEGuardaUmSoCliente() {
		FaleConoscoActivity tela = Robolectric.buildActivity(FaleConoscoActivity.class).setup().get();
		// A single-word name is rejected as not a full name.
		preenche(tela, R.id.editText_fc_remetente_nome, "Maria");
		preenche(tela, R.id.editText_fc_remetente_email, "maria@exemplo.com");
		preenche(tela, R.id.editText_fc_remetente_cpf, "12345678901");
		tela.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		assertEquals("Favor informar seu nome completo", mensagemAlerta());
		preenche(tela, R.id.editText_fc_remetente_nome, "Maria da Silva");
		// A short e-mail is rejected as incomplete.
		preenche(tela, R.id.editText_fc_remetente_email, "m@ex.com");
		tela.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		assertEquals("Favor informar seu email completo", mensagemAlerta());
		preenche(tela, R.id.editText_fc_remetente_email, "maria@exemplo.com");
		// Twelve digits fail the CPF check, while the eleven-digit value passes.
		preenche(tela, R.id.editText_fc_remetente_cpf, "123456789012");
		tela.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		assertEquals("Favor informar seu CPF", mensagemAlerta());
		// None of the rejected attempts wrote a client.
		assertNull(clienteGuardado());
		preenche(tela, R.id.editText_fc_remetente_cpf, "12345678901");
		tela.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		assertTrue(tela.isFinishing());

		// A second account now exists, but the reopened form still shows the saved name and
		// e-mail, so stored client data takes priority over the account prefill.
		shadowOf(AccountManager.get(contexto)).addAccount(new Account("outra.conta@gmail.com", "com.google"));
		FaleConoscoActivity outra = Robolectric.buildActivity(FaleConoscoActivity.class).setup().get();
		assertEquals("Maria da Silva", texto(outra, R.id.editText_fc_remetente_nome));
		assertEquals("maria@exemplo.com", texto(outra, R.id.editText_fc_remetente_email));
		preenche(outra, R.id.editText_fc_remetente_nome, "Maria da Silva Souza");
		// Saving again updates the single existing row; it does not add a second one.
		outra.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		assertEquals("Maria da Silva Souza", clienteGuardado().getNome());
		ObjetosDAO dao = new ObjetosDAO(contexto);
		Cursor linhas = dao.getReadableDatabase().rawQuery("SELECT * FROM CLIENTE", null);
		assertEquals(1, linhas.getCount());
		linhas.close();
		dao.close();
	}
}
