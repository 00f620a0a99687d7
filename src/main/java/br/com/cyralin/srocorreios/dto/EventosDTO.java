/*
 * Fills the tracking-event views of an activity from one Eventos record. The constructor looks up
 * the views once, so it must run after the activity's layout is set; set() can then be called
 * repeatedly, each call overwriting the texts.
 */
package br.com.cyralin.srocorreios.dto;

import android.app.Activity;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.modelo.Destino;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Unidade;

import java.util.List;

public class EventosDTO {

	private Activity activity;

	private TextView descricao_evento;
	private TextView local;
	private TextView data_evento;
	private TextView hora_evento;
	private TextView status_evento;
	private TextView numero_encomenda;
	private TextView unidade;
	private List<Destino> destinos;

	/**
	 * The activity reference is kept, but only the six views looked up here are written later; the
	 * unidade field is never assigned.
	 */
	public EventosDTO(final Activity activity) {
		this.activity = activity;

		descricao_evento = (TextView) activity.findViewById(R.id.descricao_evento);
		local = (TextView) activity.findViewById(R.id.local);
		data_evento = (TextView) activity.findViewById(R.id.data_evento);
		hora_evento = (TextView) activity.findViewById(R.id.hora_evento);
		status_evento = (TextView) activity.findViewById(R.id.status_evento);
		numero_encomenda = (TextView) activity.findViewById(R.id.numero_encomenda);
	}
	
	public void set(Eventos eventos) {
		Unidade unidade = eventos.getUnidade();
		this.descricao_evento.setText(eventos.getDescricao());
		// Shows the unit as "city / UF", read from the event's Unidade, which must not be null.
		this.local.setText(unidade.getCidade() + " / " + unidade.getUf());
		this.data_evento.setText(eventos.getData());
		this.hora_evento.setText(eventos.getHora());
		// The status is cleared first so a previous event's destination does not linger when this
		// event has none.
		this.status_evento.setText("");
		// Only events whose type is DO or RO (any letter case) show a destination.
		if (eventos.getTipo().equalsIgnoreCase("DO") || eventos.getTipo().equalsIgnoreCase("RO")) {
			destinos = eventos.getListDestino();
			// Each pass overwrites the text, so with several destinations only the last one stays
			// visible, and an empty list leaves the status blank.
			for(Destino destino : destinos) {
				this.status_evento.setText("para: " + destino.getCidade() + " / " + destino.getUf());
			}
		}
	}
}
