/*
 * Reads a parcel from the CadastrarActivity form through PostagemDTO: the code comes back
 * upper-cased, a longer nickname is trimmed and gets a capital first letter, and a short one is
 * returned exactly as typed, spaces included.
 */
package br.com.cyralin.srocorreios.dto;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.activity.CadastrarActivity;
import br.com.cyralin.srocorreios.modelo.Encomendas;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PostagemDTOTest extends TesteBase {

	@Test
	public void apelidoLongoGanhaMaiusculaECurtoFicaComoDigitado() {
		CadastrarActivity cadastro = Robolectric.buildActivity(CadastrarActivity.class).setup().get();
		PostagemDTO dto = new PostagemDTO(cadastro);
		((EditText) cadastro.findViewById(R.id.editText_etiqueta)).setText("ss123456785br");
		EditText apelido = (EditText) cadastro.findViewById(R.id.editText_apelido);

		apelido.setText("  dvd x ");
		Encomendas lida = dto.pegaDadosPostagem();
		assertEquals("SS123456785BR", lida.getItemcode());
		// "  dvd x " trims to five characters and only its first letter is raised.
		assertEquals("Dvd x", lida.getApelido());

		apelido.setText(" cd ");
		// The same DTO reads the fields again on each call, so the second setText is seen.
		assertEquals(" cd ", dto.pegaDadosPostagem().getApelido());
	}
}
