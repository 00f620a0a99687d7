/*
 * Binds a list of tracked postal objects to list rows, one row per object, each showing a summary
 * built from that object's events. getView inflates or reuses a row and caches its views in a
 * ViewHolder. It looks up the saved parcel through ObjetosDAO for its nickname, date and time,
 * then either fills fixed error text for objects whose category begins with ERRO or walks the
 * object's events to fill the row. Drawables are resolved by name at run time through
 * Resources.getIdentifier. The notified-object string given to the constructors decides which rows
 * get the highlight text colour.
 */
package br.com.cyralin.srocorreios.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.dao.ObjetosDAO;
import br.com.cyralin.srocorreios.modelo.Destino;
import br.com.cyralin.srocorreios.modelo.Encomendas;
import br.com.cyralin.srocorreios.modelo.Endereco;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.Recebedor;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.modelo.TempoDecorrido;
import br.com.cyralin.srocorreios.modelo.Unidade;
import br.com.cyralin.srocorreios.util.GcmHelper;

import java.util.List;
import java.util.Locale;

public class ListaSinteticaAdapter extends BaseAdapter {

	/**
	 * Rows in display order; the position passed to getItem and getView indexes this list
	 * directly.
	 */
	private List<Objetos> objetos;
	private Activity activity;
	/**
	 * Searched with contains for each object's number, so it can hold several numbers at once;
	 * null means no row is highlighted.
	 */
	private String objetoNotify;
	/**
	 * Scratch field reassigned for each object inside getView; it does not keep per-row data
	 * between calls.
	 */
	private List<Eventos> eventos;
	private ObjetosDAO objetosDAO;
	private List<Destino> destinos;
    private Fragment fragment;

	// Constructors
	public ListaSinteticaAdapter( Activity activity, SROXML sroxml) {
		objetosDAO = new ObjetosDAO(activity);
		this.objetos = sroxml.getListObjetos();
		for (Objetos objeto : this.objetos) {
			eventos = objeto.getListEventos();
			for (Eventos evento : eventos) {
				String data = evento.getCriacao();
			}
		}

		this.activity = activity;

	}

	public ListaSinteticaAdapter(Activity activity, List<Objetos> objetos, String objetoNotificado) {
        objetosDAO = new ObjetosDAO(activity);
		this.objetos = objetos;
		this.activity = activity;
		this.objetoNotify = objetoNotificado;
	}

    /**
     * The activity is read from the fragment once, here, and getView needs it for inflation and
     * resources, so the fragment should already be attached when the adapter is built.
     */
    public ListaSinteticaAdapter(Fragment fragment, List<Objetos> objetos, String objetoNotificado) {
        this.activity = fragment == null ? null : fragment.getActivity();
        objetosDAO = new ObjetosDAO(activity);
        this.objetos = objetos;
        this.fragment = fragment;
        this.objetoNotify = objetoNotificado;
    }

	@Override
	public int getCount() {
		// A null list counts as empty, so the list draws no rows instead of failing.
		return this.objetos == null ? 0 : this.objetos.size();
	}

	@Override
	public Object getItem(int posicao) {
		return this.objetos.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		// The position doubles as the id, so ids shift whenever the list contents change.
		return posicao;
	}

	@Override
	public View getView(int posicao, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is stored as the view tag so that recycled rows reuse the found views
			// instead of searching the layout again.
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_lista_sintetica, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int resID = 0;
		int tableID = 0;
		
		// obtem o resource
		Resources iRes = activity.getResources();

        // obtendo o nome correto do resource do drawable.
        resID = iRes.getIdentifier("ic_pac" , "drawable", activity.getPackageName());

        // Localiza o rastreamento específico
		Objetos objeto = objetos.get(posicao);
		if ( objeto != null ) {
			// Queried on every bind; the stored parcel supplies the nickname and, for error rows,
			// the date and time, so each shown number needs a saved record.
			Encomendas encomenda = objetosDAO.buscaEncomenda(objeto.getNumero());
	        
			//Verificando se objeto tem categoria ERRO
			if ( objeto.getCategoria() != null && objeto.getCategoria().startsWith("ERRO") ) {
				holder.numero_encomenda.setText(objeto.getNumero());
				holder.apelido_evento.setText(encomenda.getApelido());
				holder.descricao_evento.setText("Ainda não existe status no SRO.");
				holder.status_evento.setText("Não localizamos registro de status\nem nosso fluxo postal.");
				holder.local.setText(null);
				holder.data_evento.setText(encomenda.getData());
				holder.hora_evento.setText(encomenda.getHora());
				// Seconds are appended because the stored time has only hours and minutes, e.g.
				// "14:30" becomes "14:30:00".
				TempoDecorrido diaSemana = GcmHelper.diaSemana(encomenda.getData() + " " + encomenda.getHora() + ":00", activity, null);
				holder.dia_evento.setText(diaSemana.getDiaSemana());
				// Zero elapsed days shows nothing and one shows "1 dia"; e.g. 5 elapsed days with
				// 3 working days shows "5 dias, 3 úteis".
				if (diaSemana.getDiasDecorrido() == 0) {
					holder.prazo_evento.setText(null);
				} else {
                    if (diaSemana.getDiasDecorrido()==1) {
                        holder.prazo_evento.setText(diaSemana.getDiasDecorrido() + " dia");
                    } else {
                        holder.prazo_evento.setText(diaSemana.getDiasDecorrido() + " dias, " + diaSemana.getDiasUteis() + " úteis");
                    }
				}
				// Obtendo o nome da imagem de erro
				resID = iRes.getIdentifier("ic_error_red_48dp", "drawable", activity.getPackageName());
				// Atribuindo a imagem de erro
				holder.img_evento.setImageResource(resID);
			} else {

				// Obtem os dados para montagem do historico de eventos do Objeto.
				eventos = objeto.getListEventos();

				// Reads the first and last entries, so this path expects the object to have at
				// least one event, otherwise get throws.
				String dataPostagem = eventos.get(0).getData() + " " + eventos.get(0).getHora() + ":00";
				String dataUltima = eventos.get(eventos.size() -1).getData() + " " + eventos.get(eventos.size() -1).getHora() + ":00";

                // Montando a estrutura da lista sintetica
				for (Eventos evento : eventos) {
					Unidade unidade = evento.getUnidade();

					holder.descricao_evento.setText(evento.getDescricao());

					StringBuilder strLocal = new StringBuilder();
					// Builds "city / UF"; e.g. cidade "Recife" and uf "PE" give "Recife / PE", and
					// a null part adds nothing.
					strLocal.append((unidade.getCidade() == null ? "" : unidade.getCidade().trim()));
					strLocal.append((unidade.getUf() == null ? "" : " / " + unidade.getUf().trim()));

					String local = strLocal.toString();

					// Short results fall back to the unit's local name; e.g. only cidade "Rio"
					// gives length 3, so getLocal is shown instead.
					if ( strLocal.toString().length() < 5 ) {
						if ( unidade.getLocal() == null ) {
							local = "";
						} else {
							local = unidade.getLocal();
						}
					}
                    holder.local.setText(local);
					holder.data_evento.setText(evento.getData());
					holder.hora_evento.setText(evento.getHora());
					holder.numero_encomenda.setText(objeto.getNumero());
					holder.apelido_evento.setText(encomenda.getApelido());
					holder.status_evento.setText(evento.getDetalhe());

					// Ajustando a cor do texto para apelidos
					holder.apelido_evento.setTextColor(iRes.getColor(R.color.BDE));

					// Destacando eventos que foram notificados.
					
					// Valida se o numero do objeto consta em objetoNotify.
					// Caso nao conste, caracteriza que nao possui mensagem nova de notificacao.
					boolean possuiMensagemNova = false;
					// A plain substring test against the notified text, so a number contained
					// anywhere in it marks the row as new.
					if(objetoNotify != null && objetoNotify.contains(objeto.getNumero())) {
						possuiMensagemNova = true;
					}
					
					if(possuiMensagemNova) {
						// Modificando cor do texto do status do evento
						holder.descricao_evento.setTextColor(iRes.getColor(R.color.BDR));
						
						// Obtendo o recurso de fundo da linha destacada
						iRes.getIdentifier("active_row", "drawable", activity.getPackageName());
					} else {
						// Desenhando a cor normal aos outros eventos.
						holder.descricao_evento.setTextColor(iRes.getColor(R.color.BBB));
					}

					String dataEvento = evento.getData() + " " + evento.getHora() + ":00";

					// Obtendo o dia da semana.
					TempoDecorrido diaSemana = GcmHelper.diaSemana(dataEvento, activity, null);

					// Preenche o dia da semana do evento.
					holder.dia_evento.setText(diaSemana.getDiaSemana());

					// Events whose tipo starts with BD never show elapsed days, whatever the
					// count.
					if (diaSemana.getDiasDecorrido() == 0 || evento.getTipo().startsWith("BD")) {
						holder.prazo_evento.setText(null);
					} else {
                        if (diaSemana.getDiasDecorrido()==1) {
                            holder.prazo_evento.setText(diaSemana.getDiasDecorrido() + " dia");
                        } else {
                            holder.prazo_evento.setText(diaSemana.getDiasDecorrido() + " dias, " + diaSemana.getDiasUteis() + " úteis");
                        }

					}

					// validando codigos dos objetos dos correios pacote ou sedex ou ...
					String[] sedex = iRes.getStringArray(R.array.TiposServicos);
					if (objeto.getNumero().startsWith("TE") || objeto.getNumero().startsWith("TS") ) {
						// obtendo o nome correto do resource do drawable.
						resID = iRes.getIdentifier("ic_teste", "drawable", activity.getPackageName());
					}
					if ( sedex.toString().contains(objeto.getNumero().substring(0,2)) ) {
						// obtendo o nome correto do resource do drawable.
						resID = iRes.getIdentifier("ic_sedex", "drawable", activity.getPackageName());
					}

					// Aqui preencho o cara com as imagens dinamicos do tipo evento!!!
					String imagemStatus = "ic_status_" + evento.getTipo() + evento.getStatus();
	                Locale ptBr = new Locale("pt", "BR");
	                // obtendo o tableID correto do resource do drawable.
					Log.i("Qtd",imagemStatus);
					// getIdentifier returns 0 rather than throwing when no drawable has that name,
					// so an unknown tipo/status pair falls back to ic_sedex_01 after the try.
					try {
						tableID = iRes.getIdentifier(imagemStatus.toLowerCase(ptBr) , "drawable", activity.getPackageName());
					} catch (Exception e) {
						tableID = iRes.getIdentifier("ic_sedex_01", "drawable", activity.getPackageName());
					}
					if (tableID == 0)
						tableID = iRes.getIdentifier("ic_sedex_01", "drawable", activity.getPackageName());
					
					// Atribuindo a imagem correta de acordo com o Tipo/Status
					holder.img_evento.setImageResource(tableID);

					holder.descricao_evento.setText(evento.getDescricao());

					// Eventos de encaminhamento (DO / RO)
					if (evento.getTipo().equalsIgnoreCase("DO") || evento.getTipo().equalsIgnoreCase("RO") ) {
						destinos = evento.getListDestino();
						// Each destination overwrites the status text, so with several
						// destinations only the last one stays visible.
						for ( Destino destino : destinos ) {
							StringBuilder detValue = new StringBuilder();
							// Numbers ending in BR or starting with FE, TE or TS show only the
							// destination, e.g. "para Centro, Campinas / SP"; others show origin
							// unit type and place too.
							if ( objeto.getNumero().endsWith("BR") || objeto.getNumero().startsWith("FE") || objeto.getNumero().startsWith("TE") || objeto.getNumero().startsWith("TS") ) {
								detValue.append("para ");
								detValue.append(destino.getBairro() == null ? "" : destino.getBairro().trim() + ", ");
								detValue.append(destino.getCidade() == null ? "" : destino.getCidade().trim() + " / ");
								detValue.append(destino.getUf() == null ? "" : destino.getUf().trim());
							} else {
								detValue.append("de ");
								detValue.append(unidade.getTipounidade().trim());
								detValue.append(" em ");
								detValue.append(unidade.getLocal() == null ? "" : unidade.getLocal().trim());
								detValue.append(" para ");
								detValue.append(destino.getLocal() == null ? "" : destino.getLocal().trim());
								detValue.append(destino.getCidade() == null ? "" : " / " + destino.getCidade().trim());
								detValue.append(destino.getUf() == null ? "" : " / " + destino.getUf().trim());
								if ( strLocal.toString().trim().length() < 5 ) {
									holder.local.setText(unidade.getLocal() == null ? "" : unidade.getLocal().trim());
								}
							}
							holder.status_evento.setText(detValue.toString());
						}
						// Replaces whatever place text the loop above set, prefixing the origin
						// built from city and UF.
						holder.local.setText("de " + local);
					}

					// Endereco da unidade para eventos LDI
					if (evento.getTipo().equalsIgnoreCase("LDI") ) {
						Endereco endereco = unidade.getEndereco();
						StringBuilder endValue = new StringBuilder();
						endValue.append(endereco.getLogradouro() == null ? "" : endereco.getLogradouro().trim() + ", ");
						endValue.append(endereco.getComplemento() == null ? "" : endereco.getComplemento().trim() + ", ");
						endValue.append(endereco.getNumero() == null ? "" : endereco.getNumero().trim() + ", ");
						endValue.append(endereco.getBairro() == null ? "" : endereco.getBairro().trim());
						holder.status_evento.setText(endValue.toString());
					}
					
					// The tipo is found as a substring of "BDI.BDE.BDR", so "BDE" matches; only
					// status "01" shows the receiver.
					if ( "BDI.BDE.BDR".indexOf(evento.getTipo()) != -1 &&  evento.getStatus().equalsIgnoreCase("01") ) {
						StringBuilder detValue = new StringBuilder();
						Recebedor recebedor = evento.getRecebedor();
						// A null or blank receiver name yields an empty string, which clears the
						// status line.
						detValue.append( ( ( recebedor.getNome() != null ) && ( recebedor.getNome().trim().length() != 0 ) ) ? "Recebido por: " + recebedor.getNome().trim() : "");
						holder.status_evento.setText(detValue.toString());
					}

					// Posting events with no detail name the agency, using "Na:" for AC or AGF
					// units and "No:" for CDD or CEE; other prefixes keep the empty detail.
					if (evento.getTipo().equalsIgnoreCase("PO") && evento.getDetalhe() == null && unidade.getLocal() != null) {
						if (unidade.getLocal().startsWith("AC") || unidade.getLocal().startsWith("AGF")) {
							holder.status_evento.setText("Na: " + unidade.getLocal());
						} else if (unidade.getLocal().startsWith("CDD") || unidade.getLocal().startsWith("CEE")) {
							holder.status_evento.setText("No: " + unidade.getLocal());
						}
					}
				}
			}
		}

		return convertView;
	}
	
	/**
	 * Holds the row's views found once per inflated layout, so binding only sets text and images.
	 */
	class ViewHolder {

		TextView unidade;
		TextView descricao_evento;
		TextView local;
		TextView data_evento;
		TextView hora_evento;
		TextView apelido_evento;
		TextView status_evento;
        TextView numero_encomenda;
		ImageView img_evento;
		TextView dia_evento;
		TextView prazo_evento;

		/**
		 * Each view is looked up by id in the row layout; a missing id leaves its field null, and
		 * setting text on it then fails in getView.
		 */
		ViewHolder(View view) {
			descricao_evento = (TextView) view.findViewById(R.id.descricao_evento);
			local = (TextView) view.findViewById(R.id.local);
			data_evento = (TextView) view.findViewById(R.id.data_evento);
			hora_evento = (TextView) view.findViewById(R.id.hora_evento);
			apelido_evento = (TextView) view.findViewById(R.id.apelido);
			status_evento = (TextView) view.findViewById(R.id.status_evento);
			numero_encomenda = (TextView) view.findViewById(R.id.numero_encomenda);
			img_evento = (ImageView) view.findViewById(R.id.image_evento);
			dia_evento = (TextView) view.findViewById(R.id.dia_evento);
			prazo_evento = (TextView) view.findViewById(R.id.prazo_evento);

		}

	}

}
