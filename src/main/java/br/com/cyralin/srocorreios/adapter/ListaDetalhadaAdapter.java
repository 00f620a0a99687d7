/*
 * Feeds a ListView with one row per tracking event of a single object, using a ViewHolder kept in
 * each row's tag so that recycled rows skip the view lookups. getView builds the location text and
 * then the status text, changing it by event type: destinations for DO and RO, an address for LDI,
 * the recipient for delivered events, and a unit prefix for PO. It also sets the weekday from
 * GcmHelper.diaSemana and an icon found by drawable name. Later steps overwrite the status text
 * set by earlier ones, so their order decides which text is shown.
 */
package br.com.cyralin.srocorreios.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.modelo.Destino;
import br.com.cyralin.srocorreios.modelo.Endereco;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.Recebedor;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.modelo.TempoDecorrido;
import br.com.cyralin.srocorreios.modelo.Unidade;
import br.com.cyralin.srocorreios.util.GcmHelper;

import java.util.HashMap;
import java.util.List;

public class ListaDetalhadaAdapter extends BaseAdapter {
		
	private List<Objetos> objetos;
	private List<Eventos> eventos;
	/**
	 * Replaced on every DO or RO row; only the row being built reads it.
	 */
	private List<Destino> destinos;
	private Activity activity;
	/**
	 * Object number whose prefix or suffix picks the wording of DO and RO destinations.
	 */
	private String objetoInformado;
			
	/**
	 * Only the events of the last object remain in the field after this loop, with that object's
	 * number in objetoInformado.
	 */
	public ListaDetalhadaAdapter(Activity activity, SROXML xml) {
		objetos = xml.getListObjetos();
		
		for (Objetos objeto : objetos) {
			eventos = objeto.getListEventos();
			objetoInformado = objeto.getNumero();
			for (Eventos evento : eventos) {
				evento.getDescricao();
			}			
		}				
		this.activity = activity;
	}
	
	/**
	 * Uses the given list directly as the rows' source.
	 */
	public ListaDetalhadaAdapter(Activity activity, List<Eventos> eventos,String objetoInformado) {
		this.eventos = eventos;		
		this.activity = activity;
		this.objetoInformado = objetoInformado;		
	}
	
	@Override
	public int getCount() {		
		// Row count equals the number of events; with the SROXML constructor these are the last
		// object's events.
		return this.eventos.size();				
	}

	@Override
	public Object getItem(int posicao) {		
		return eventos.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {		
		// The position serves as the id, so ids follow list order.
		return posicao;
	}
	
	@Override
	public View getView(int posicao, View convertView, ViewGroup parent) {

		ViewHolder holder;
						
		// A new row is inflated and tagged with its holder; a recycled row reuses the tagged
		// holder.
		if (convertView == null) {			
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_lista_detalhada, null);	
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);			
		} else{			
			holder = (ViewHolder) convertView.getTag();
		}
		
		Eventos e = eventos.get(posicao);
		HashMap<String, Integer> cores = new HashMap<String, Integer>();
		cores.put("PO",0);cores.put("DO",1);cores.put("RO",2);cores.put("OEC",3);
		cores.put("LDI",4);cores.put("BDE",5);cores.put("BDI",6);cores.put("BDR",7);cores.put("IT", 8);
		
		// Seconds are appended to the time, so hora "14:30" is passed as "14:30:00".
		TempoDecorrido tempoDecorrido = GcmHelper.diaSemana(e.getData()+" "+e.getHora()+":00", activity, null);		
		Unidade unidade = e.getUnidade();
		
		holder.descricao_evento.setText(e.getDescricao());
		StringBuilder local = new StringBuilder();    						
		local.append(unidade.getCidade()== null?"":unidade.getCidade().trim());
		local.append(unidade.getUf()==null?"":" / "+unidade.getUf().trim());
		String origem = local.toString();		
		
		// Under five characters means city and state gave too little; with both null the text is
		// "" and the unit's name replaces it, while a null city with UF "SP" gives " / SP", which
		// is five characters and is kept.
		if (local.toString().length() < 5){			
			if (unidade.getLocal() == null){
				origem = "";	
			} else {
				origem = unidade.getLocal();
			}			
		}
		
		holder.local.setText(origem);		
		holder.data_evento.setText(e.getData());
		holder.hora_evento.setText(e.getHora());
		holder.dia_evento.setText(tempoDecorrido.getDiaSemana());		
		holder.status_evento.setText(e.getDetalhe());
		// Each destination replaces the status text, so with several destinations the last one is
		// shown.
		if ((e.getTipo().equalsIgnoreCase("DO")) || (e.getTipo().equalsIgnoreCase("RO"))){			
			destinos = e.getListDestino();						
			for (Destino destino : destinos) {
				StringBuilder descricao = new StringBuilder();
				// Numbers ending in "BR" or starting with FE, TE or TS show "para" with district,
				// city and state; all others show the unit type and name with the destination's
				// name, city and state.
				if ((objetoInformado.endsWith("BR")) || (objetoInformado.startsWith("FE")) || (objetoInformado.startsWith("TE")) || (objetoInformado.startsWith("TS"))){
					descricao.append("para ");
					descricao.append((destino.getBairro() == null ? "" : destino.getBairro().trim()+", "));
					descricao.append((destino.getCidade() == null ? "" : destino.getCidade().trim()+" / "));
					descricao.append((destino.getUf() == null ? "" : destino.getUf().trim()));
				} else {
					descricao.append("de ");			
					descricao.append(unidade.getTipounidade().trim());
					descricao.append(" em ");
					descricao.append((unidade.getLocal() == null ? "" : unidade.getLocal().trim()));
					descricao.append(" para ");
					descricao.append((destino.getLocal() == null ? "" : destino.getLocal().trim()));		
					descricao.append((destino.getCidade() == null ? "" : " / "+destino.getCidade().trim()));			
					descricao.append((destino.getUf() == null ? "" : " / "+destino.getUf().trim()));
					if (local.toString().trim().length() < 5){
						holder.local.setText((unidade.getLocal() == null ? "" : unidade.getLocal().trim()));
					}
				}	
											
				holder.status_evento.setText(descricao.toString());								
			}
			// After the loop every DO or RO row shows the location as "de " plus origem, replacing
			// what the loop set.
			holder.local.setText("de "+origem);
		}
		
		// Each present address part is trimmed and followed by ", ", except the district, which
		// ends the text.
		if (e.getTipo().equalsIgnoreCase("LDI")){
			Endereco endereco = unidade.getEndereco();
			StringBuilder agenciaEndereco = new StringBuilder();
			
			agenciaEndereco.append((endereco.getLogradouro()==null?"":endereco.getLogradouro().trim()+", "));
			agenciaEndereco.append((endereco.getComplemento()==null?"":endereco.getComplemento().trim()+", "));
			agenciaEndereco.append((endereco.getNumero()==null?"":endereco.getNumero().trim()+", "));
			agenciaEndereco.append(endereco.getBairro()==null?"":endereco.getBairro().trim());
			holder.status_evento.setText(agenciaEndereco.toString());
		}
		
		String tabelaEntregue = "BDI.BDE.BDR";
		// A substring test on the dotted string, so "BDE", "BDI" and "BDR" all count as delivered.
		boolean contains = (tabelaEntregue.contains(e.getTipo()));
		// The non-short-circuit | and & evaluate every operand; status "01" or "23" on a delivered
		// type replaces the text with the recipient, and a blank name leaves it empty.
		if ((e.getStatus().equalsIgnoreCase("01") | (e.getStatus().equalsIgnoreCase("23"))) & (contains)) {	
			StringBuilder recebidoPor = new StringBuilder();
			Recebedor recebedor = e.getRecebedor();
			recebidoPor.append(((recebedor.getNome() == null || recebedor.getNome().trim().length() == 0  ? "" : "Recebido por: "+recebedor.getNome().trim())));			
			holder.status_evento.setText(recebidoPor.toString());			
		}
		
		if (e.getTipo().equalsIgnoreCase("PO") && e.getDetalhe() == null && unidade.getLocal() != null){
			// Only postings without detail at a named unit get a prefix, "Na" for AC/AGF units and
			// "No" for CDD/CEE units; others keep their detail.
			if (unidade.getLocal().startsWith("AC")|| unidade.getLocal().startsWith("AGF")) {						
				holder.status_evento.setText("Na: "+unidade.getLocal());								
			} else if (unidade.getLocal().startsWith("CDD") || unidade.getLocal().startsWith("CEE")) {
				holder.status_evento.setText("No: "+unidade.getLocal());								
			}
		}
		
				
		Resources r = activity.getResources();		
		// Starting value; the lookup below replaces it.
		int resID = r.getIdentifier("ic_pac","drawable",activity.getPackageName());				
		// The icon name joins type and status, lowercased, for example "ic_status_bdi01".
		// getIdentifier returns 0 when no such drawable exists rather than throwing, so an unknown
		// type/status pair falls back to ic_sedex_01 after the try.
		String ic_status_imagem = "ic_status_"+e.getTipo()+e.getStatus();
		Log.i("Qtd",ic_status_imagem);
		try {
			resID = r.getIdentifier(ic_status_imagem.toLowerCase(),"drawable",activity.getPackageName());
		} catch (Exception e2){			
			resID = r.getIdentifier("ic_sedex_01","drawable",activity.getPackageName());
		}		
		if (resID == 0)
			resID = r.getIdentifier("ic_sedex_01","drawable",activity.getPackageName());
        // resID is never 0 here unless ic_sedex_01 is also missing.
        holder.img_evento.setImageResource(resID);        
		return convertView;
	}
	
	enum Cores {
		PO,DO,RO,OEC,LDI,BDE,BDI,BDR,IT;		
	}	

	/**
	 * Holds the row's views, looked up once when the row is inflated.
	 */
	class ViewHolder {    
	    TextView descricao_evento;
	    TextView local;
	    TextView data_evento;
	    TextView hora_evento;	    
	    TextView status_evento;	    	    
	    ImageView img_evento;
	    TextView unidade;
	    TextView dia_evento;
	    
	
	    ViewHolder(View row) {	      
	      descricao_evento = (TextView)row.findViewById(R.id.descricao_evento);
	      local = (TextView)row.findViewById(R.id.local);
	      data_evento = (TextView)row.findViewById(R.id.data_evento);
	      hora_evento = (TextView)row.findViewById(R.id.hora_evento);
	      status_evento =(TextView)row.findViewById(R.id.status_evento);	      
	      img_evento = (ImageView)row.findViewById(R.id.image_evento);
	      dia_evento = (TextView)row.findViewById(R.id.dia_evento);	      	      
	    }			
	}
}
