/*
 * Drives the app in a loop. iniciar restores the stored database and opens the first intent with
 * abre. conduz then repeatedly idles the main looper, opens the activities the newest one asked
 * for, closes finishing ones with fecha, reports new dialogs and types the code once. It stops
 * when a pass changes nothing or after 40 passes. The stack pilha, the newest activity ultima and
 * the screen counter are shared by these steps, and every screen reaches the console and disk
 * through salva.
 */
package br.com.cyralin.srocorreios;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import substitutos.Servidores;

/**
 * The app's start: runs it as a user would, under Robolectric, against the replacement servers.
 * It launches the manifest's launcher activity (or the activity of a VIEW link given in -Dlink),
 * plays the Android host (starts each activity the app asks for, hands results back), prints each
 * screen's texts and saves a PNG of it under target/telas. With -Dcodigo (and -Dapelido) it types
 * them into the registration screen and saves; -Dresposta=sim answers yes to the dialogs. The
 * parcels stored stay in target/iniciar between runs, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

	/**
	 * Database file copied in before the run and back out after it, so parcels saved in one run
	 * appear in the next.
	 */
	private static final File ARMAZENAMENTO = new File("target/iniciar/dbSRO");
	/**
	 * Screenshots go here, prefixed by salva with their order of appearance.
	 */
	private static final File TELAS = new File("target/telas");

	/**
	 * Open activities, bottom first; the last entry is the one in front, as topo reads it.
	 */
	private final List<Aberta> pilha = new ArrayList<Aberta>();
	/**
	 * getShownDialogs keeps returning dialogs it has already listed, so this record makes each one
	 * printed and answered once across passes.
	 */
	private final List<Dialog> dialogosVistos = new ArrayList<Dialog>();
	private Application app;
	/**
	 * Set only by abre; conduz reads new start requests from this activity alone.
	 */
	private Activity ultima;
	/**
	 * Single counter shared by activity screens and dialogs, giving each PNG its two-digit prefix.
	 */
	private int numeroTela;
	/**
	 * Set once the code is typed, so digita acts only on the first registration screen it meets.
	 */
	private boolean digitado;

	/** An activity on the stack: its controller, who asked for it and with what request. */
	private static class Aberta {
		/**
		 * Holds the Robolectric lifecycle of this activity; get returns the instance itself.
		 */
		ActivityController<? extends Activity> controle;
		/**
		 * The activity that was in front when this one was requested; it receives the result.
		 */
		Activity chamador;
		/**
		 * Request that opened it; a negative requestCode, as the first screen has, means no result
		 * is delivered.
		 */
		IntentForResult pedido;
		/**
		 * Marked by fecha while closing; abre does not pause or stop an entry that carries it.
		 */
		boolean finalizada;
	}

	@Test
	public void iniciar() throws Exception {
		// The replacement servers start before any activity can reach the network.
		Servidores.iniciar();
		// AsyncTask work runs on the calling thread, so a task's results are ready once the looper
		// is idled.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		app = RuntimeEnvironment.getApplication();
		TELAS.mkdirs();
		File banco = app.getDatabasePath("dbSRO");
		// Restored before the first activity opens, so the app reads the earlier run's parcels at
		// startup.
		if (ARMAZENAMENTO.exists()) {
			banco.getParentFile().mkdirs();
			Files.copy(ARMAZENAMENTO.toPath(), banco.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		String link = System.getProperty("link");
		Intent partida;
		// A -Dlink value becomes an ACTION_VIEW intent that reaches the app's link handler.
		// Otherwise the launcher intent is limited to this package, so resolveActivity picks the
		// app's own entry.
		if (link != null && !link.isEmpty()) {
			partida = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else {
			partida = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		}
		// requestCode -1 and no caller, so the first screen's result goes nowhere.
		abre(new IntentForResult(partida, -1), null);
		conduz();

		// Copied back only if the app created the database; otherwise the previous copy is left as
		// it was.
		ARMAZENAMENTO.getParentFile().mkdirs();
		if (banco.exists()) {
			Files.copy(banco.toPath(), ARMAZENAMENTO.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private void conduz() throws Exception {
		// The 40-pass cap stops a screen that keeps starting or finishing activities from looping
		// forever. A pass that changes nothing ends the run sooner.
		for (int passo = 0; passo < 40; passo++) {
			// Idling first lets posted work, such as a click's effects or inline task results,
			// settle before the state is read.
			shadowOf(Looper.getMainLooper()).idle();
			boolean mudou = false;
			// Robolectric hands the newest start first: they are opened in the order they were asked
			List<IntentForResult> pedidos = new ArrayList<IntentForResult>();
			IntentForResult pedido;
			// getNextStartedActivityForResult removes each request it returns, so none is opened
			// twice.
			while (ultima != null && (pedido = shadowOf(ultima).getNextStartedActivityForResult()) != null) {
				pedidos.add(0, pedido);
			}
			// Read once before opening, so every request of this pass is credited to the activity
			// that was in front, not to the ones opened in the loop below.
			Activity chamador = topo();
			for (IntentForResult proximo : pedidos) {
				abre(proximo, chamador);
				mudou = true;
			}
			// Iterates over a copy because fecha removes entries from pilha.
			for (Aberta aberta : new ArrayList<Aberta>(pilha)) {
				if (aberta.controle.get().isFinishing()) {
					fecha(aberta);
					mudou = true;
				}
			}
			// Dialogs are checked after the stack settles, and typing comes last, so it acts on
			// the screen now in front.
			mudou |= mostraDialogos();
			mudou |= digita();
			if (!mudou) {
				return;
			}
		}
	}

	private Activity topo() {
		return pilha.isEmpty() ? null : pilha.get(pilha.size() - 1).controle.get();
	}

	/** Starts the activity an intent resolves to, as the system would; outside apps are only named. */
	@SuppressWarnings("unchecked")
	private void abre(IntentForResult pedido, Activity chamador) throws Exception {
		Intent intent = pedido.intent;
		// An explicit component is used as given; otherwise the package manager resolves the
		// intent, and only a match inside this app is started.
		String classe = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (classe == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
				classe = info.activityInfo.name;
			}
		}
		// An intent that resolves outside the app, or not at all, is reported and dropped, and the
		// stack stays unchanged.
		if (classe == null) {
			System.out.println("\n(o app pede um app de fora, que não há aqui: " + intent + ")");
			return;
		}
		// The front activity is paused and stopped, as when another screen covers it, unless fecha
		// has already marked it.
		if (!pilha.isEmpty() && !pilha.get(pilha.size() - 1).finalizada) {
			pilha.get(pilha.size() - 1).controle.pause().stop();
		}
		Aberta aberta = new Aberta();
		aberta.chamador = chamador;
		aberta.pedido = pedido;
		// setup runs create, start, postCreate, resume and visible, so the new screen is fully up
		// before it is printed.
		aberta.controle = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(classe), intent).setup();
		pilha.add(aberta);
		ultima = aberta.controle.get();
		// Idling before printing lets work posted during creation fill the views first.
		shadowOf(Looper.getMainLooper()).idle();
		mostra(ultima);
		// Dialogs shown while the screen starts are printed right after it; the return value is
		// ignored because opening already counts as a change.
		mostraDialogos();
	}

	/** Destroys a finished activity and hands its result to the one that asked for it. */
	private void fecha(Aberta aberta) {
		// Only the front activity is resumed, so only it needs pausing and stopping before
		// destroy; a covered one is already stopped.
		boolean eraTopo = aberta.controle.get() == topo();
		aberta.finalizada = true;
		if (eraTopo) {
			aberta.controle.pause().stop();
		}
		aberta.controle.destroy();
		pilha.remove(aberta);
		Activity atividade = aberta.controle.get();
		// A result goes back only when the activity was started for one (requestCode 0 or more)
		// and its caller still exists. receiveResult hands the finished activity's result code and
		// data to the caller's onActivityResult.
		if (aberta.chamador != null && aberta.pedido.requestCode >= 0 && !aberta.chamador.isDestroyed()) {
			shadowOf(aberta.chamador).receiveResult(aberta.pedido.intent, shadowOf(atividade).getResultCode(),
					shadowOf(atividade).getResultIntent());
		}
		// When the front screen closes, the one beneath it is restarted and resumed, as on a
		// return, and then printed again.
		if (eraTopo && !pilha.isEmpty()) {
			Aberta nova = pilha.get(pilha.size() - 1);
			nova.controle.restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			mostra(nova.controle.get());
		}
	}

	/** Types -Dcodigo and -Dapelido into the registration screen and saves, once. */
	private boolean digita() {
		Activity atual = topo();
		String codigo = System.getProperty("codigo");
		// Acts only when -Dcodigo is set and the front screen's class has the simple name
		// CadastrarActivity.
		if (digitado || codigo == null || codigo.isEmpty() || atual == null
				|| !atual.getClass().getSimpleName().equals("CadastrarActivity")) {
			return false;
		}
		// Marked before typing, so a save that reopens the same screen does not type again.
		digitado = true;
		((EditText) atual.findViewById(R.id.editText_etiqueta)).setText(codigo);
		((EditText) atual.findViewById(R.id.editText_apelido)).setText(System.getProperty("apelido", "Minha encomenda"));
		System.out.println("\n(digitado: " + codigo + ", toque em Salvar)");
		// performClick runs the save handler at once; any activity it starts or finishes is picked
		// up in conduz's next pass.
		atual.findViewById(R.id.btn_cadastrar_confirmar).performClick();
		return true;
	}

	private boolean mostraDialogos() {
		boolean mudou = false;
		// getShownDialogs lists every dialog shown during the run, so closed ones and ones already
		// seen are skipped.
		for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
			if (!dialogo.isShowing() || dialogosVistos.contains(dialogo)) {
				continue;
			}
			dialogosVistos.add(dialogo);
			StringBuilder texto = new StringBuilder();
			CharSequence titulo = shadowOf(dialogo).getTitle();
			if (titulo != null) {
				texto.append(titulo).append('\n');
			}
			// Walked and drawn from the dialog's own window, since a dialog is not part of the
			// activity's view tree.
			escreve(dialogo.getWindow().getDecorView(), texto, "  ");
			salva(dialogo.getWindow().getDecorView(), "dialogo", texto);
			// Only AlertDialogs are answered, with the positive button, and only when -Dresposta
			// is exactly "sim"; otherwise the dialog stays open.
			if (dialogo instanceof AlertDialog && "sim".equals(System.getProperty("resposta"))) {
				System.out.println("(resposta: sim)");
				((AlertDialog) dialogo).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				mudou = true;
			}
		}
		return mudou;
	}

	private void mostra(Activity atividade) {
		StringBuilder texto = new StringBuilder();
		// The activity title heads every screen's text.
		texto.append(atividade.getTitle()).append('\n');
		View tela = atividade.getWindow().getDecorView();
		ActionBar barra = atividade.getActionBar();
		// The pager holds only the selected page, so a tab screen is printed one tab at a time.
		if (barra != null && barra.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			// each tab is looked at in turn, then the one that was open is open again
			int aberta = barra.getSelectedNavigationIndex();
			for (int i = 0; i < barra.getTabCount(); i++) {
				barra.setSelectedNavigationItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				texto.append("  aba ").append(barra.getTabAt(i).getText()).append(i == aberta ? " (aberta)\n" : "\n");
				// Per tab only the pager is walked, so views outside it are not printed on a tab
				// screen.
				escreve(tela.findViewById(R.id.pager), texto, "    ");
			}
			barra.setSelectedNavigationItem(aberta);
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			escreve(tela, texto, "  ");
		}
		// The options menu is listed after the views, with titles joined by " | "; an absent or
		// empty menu adds nothing.
		Menu menu = shadowOf(atividade).getOptionsMenu();
		if (menu != null && menu.size() > 0) {
			texto.append("  menu:");
			for (int i = 0; i < menu.size(); i++) {
				texto.append(i == 0 ? " " : " | ").append(menu.getItem(i).getTitle());
			}
			texto.append('\n');
		}
		// The PNG is named after the activity's simple class name.
		salva(tela, atividade.getClass().getSimpleName(), texto);
	}

	/** The texts of the visible views: labels, fields (or their hints), buttons and list rows. */
	private void escreve(View vista, StringBuilder texto, String recuo) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		// A ListView is read through its adapter. Every row is built with getView, so rows off
		// screen are listed too, and each row's texts are flattened onto one line joined by " · ".
		if (vista instanceof ListView) {
			ListAdapter adaptador = ((ListView) vista).getAdapter();
			int linhas = adaptador == null ? 0 : adaptador.getCount();
			// Example: an adapter with 1 item prints "lista (1 linha)" and one with 3 prints
			// "lista (3 linhas)"; a missing adapter counts as 0.
			texto.append(recuo).append("lista (").append(linhas).append(linhas == 1 ? " linha)\n" : " linhas)\n");
			for (int i = 0; i < linhas; i++) {
				StringBuilder linha = new StringBuilder();
				escreve(adaptador.getView(i, null, (ListView) vista), linha, "");
				texto.append(recuo).append("- ").append(linha.toString().trim().replace("\n", " · ")).append('\n');
			}
			return;
		}
		if (vista instanceof EditText) {
			EditText campo = (EditText) vista;
			// A filled field prints as [text] and an empty one as [(hint)], so the output tells
			// them apart.
			texto.append(recuo).append("[").append(campo.getText().length() > 0 ? campo.getText() : "(" + campo.getHint() + ")").append("]\n");
		} else if (vista instanceof Button) {
			texto.append(recuo).append("<").append(((Button) vista).getText()).append(">\n");
		} else if (vista instanceof TextView) {
			CharSequence conteudo = ((TextView) vista).getText();
			if (conteudo != null && conteudo.toString().trim().length() > 0) {
				texto.append(recuo).append(conteudo.toString().trim().replace("\n", " ")).append('\n');
			}
		} else if (vista instanceof ImageButton && vista.getContentDescription() != null) {
			texto.append(recuo).append("<").append(vista.getContentDescription()).append(">\n");
		}
		// A ViewPager keeps neighbouring pages as children, and only the child whose left edge
		// equals currentItem times the pager width is the page shown. Example: with width 480 and
		// current item 1, only the child at left 480 is walked.
		if (vista instanceof ViewPager) {
			ViewPager paginas = (ViewPager) vista;
			for (int i = 0; i < paginas.getChildCount(); i++) {
				if (paginas.getChildAt(i).getLeft() == paginas.getCurrentItem() * paginas.getWidth()) {
					escreve(paginas.getChildAt(i), texto, recuo);
				}
			}
		} else if (vista instanceof ViewGroup) {
			ViewGroup grupo = (ViewGroup) vista;
			for (int i = 0; i < grupo.getChildCount(); i++) {
				escreve(grupo.getChildAt(i), texto, recuo);
			}
		}
	}

	/** Prints the texts and draws the view into target/telas/NN-name.png. */
	private void salva(View raiz, String nome, StringBuilder texto) {
		// Incremented before naming, so screens are numbered from 01 in the order they are saved.
		numeroTela++;
		File arquivo = new File(TELAS, String.format("%02d-%s.png", numeroTela, nome));
		// A view not yet laid out has width or height 0; 480 by 800 is used then so the bitmap can
		// still be created.
		int largura = raiz.getWidth() > 0 ? raiz.getWidth() : 480;
		int altura = raiz.getHeight() > 0 ? raiz.getHeight() : 800;
		try {
			Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
			// Painted white first, so transparent parts of the window do not come out transparent
			// in the PNG.
			imagem.eraseColor(Color.WHITE);
			raiz.draw(new Canvas(imagem));
			FileOutputStream saida = new FileOutputStream(arquivo);
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
			saida.close();
		} catch (Exception e) {
			// A failure while drawing or writing only drops the image; the texts are still
			// printed, marked as having no image.
			arquivo = null;
		}
		System.out.println("\n=== Tela " + numeroTela + ": " + nome + " ===\n" + texto
				+ (arquivo == null ? "  (sem imagem)" : "  imagem: " + arquivo.getPath()));
	}
}
