/*
 * Shows a unit passed in the "UNIDADE" extra, with its name and address in text views and as a
 * marker on a map. The unit's position comes from its stored latitude and longitude strings, or
 * else from geocoding its city, district and state. A second marker shows the device position from
 * GcmHelper.coordenadaAtual. The camera centres on the unit at zoom 15 and then animates out to
 * zoom 10 over two seconds.
 */
package br.com.cyralin.srocorreios.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.modelo.Endereco;
import br.com.cyralin.srocorreios.modelo.Unidade;
import br.com.cyralin.srocorreios.util.GcmHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UnidadeActivity extends FragmentActivity{
	
	private GoogleMap map;
	/**
	 * Both points start at the same fixed coordinates; onCreate replaces the unit's with its
	 * stored or geocoded position, null when neither gives one.
	 */
	private LatLng geoUnidadeCorreios = new LatLng(-15.789472,-47.879587);
	private LatLng geoPosicaoDevice = new LatLng(-15.789472,-47.879587);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agencia);
		
		// The extra must hold a Unidade; if it is missing, getEndereco on the next line throws.
		Unidade unidade = (Unidade) getIntent().getSerializableExtra("UNIDADE");
		Endereco endereco = unidade.getEndereco();
		
		TextView agenciaNome = (TextView) findViewById(R.id.agenciaNome);
		TextView agenciaEndereco = (TextView) findViewById(R.id.agenciaEndereco);
		TextView agenciaBairro = (TextView) findViewById(R.id.agenciaBairro);
		TextView agenciaCidadeUF = (TextView) findViewById(R.id.agenciaCidadeUF);		
		
		agenciaNome.setText(unidade.getLocal());		
		// Java string concatenation writes "null" for any missing part, joined with commas.
		agenciaEndereco.setText(endereco.getLogradouro()+","+endereco.getComplemento()+","+endereco.getNumero());
		agenciaBairro.setText(endereco.getBairro());
		agenciaCidadeUF.setText(endereco.getLocalidade()+" / "+endereco.getUf());
			
		// The map comes from the fragment in the layout and must exist before markers are added.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapAgencia)).getMap();		
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		
		//Caso o objeto Endereco possua Latitude/Longitude Atualiza o Mapa, senão geocodifica o endereço
		if (unidade.getEndereco().getLatitude() != null){
			try {
				// Commas become dots because parseDouble needs a dot, so "-15,78" parses as
				// -15.78; a null longitude throws and falls into the geocoding branch.
				geoUnidadeCorreios = new LatLng(Double.parseDouble(endereco.getLatitude().replace(',','.')), Double.parseDouble(endereco.getLongitude().replace(',','.')));		
			} catch (Exception e) {
				// This may return null when geocoding finds nothing or fails; the unit then gets
				// no marker and the camera stays where it is.
				geoUnidadeCorreios = localizadorUnidade(endereco);
			}
		} else {
			geoUnidadeCorreios = localizadorUnidade(endereco);
		}

		if (geoUnidadeCorreios != null){
			MarkerOptions marcador = new MarkerOptions();
			marcador.title(unidade.getLocal()).snippet(unidade.getCidade()).position(geoUnidadeCorreios)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marcador_unidade));
			map.addMarker(marcador);
		}
		
		//Recupera o Valor Atual do Gps do Aparelho
		geoPosicaoDevice = GcmHelper.coordenadaAtual(this);
		if (geoPosicaoDevice != null){
			MarkerOptions marcadorDevice = new MarkerOptions();
			// The device marker reuses the unit's name and city as its title and snippet.
			marcadorDevice.title(unidade.getLocal()).snippet(unidade.getCidade()).position(geoPosicaoDevice)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marcador_device));
			map.addMarker(marcadorDevice);
		}
		
		if (geoUnidadeCorreios != null){
			// moveCamera jumps at once, and the animation below then zooms out to 10 around that
			// centre over 2000 ms.
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(geoUnidadeCorreios, 15);
			map.moveCamera(update);
		}
		map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		
		UiSettings settings = map.getUiSettings();			
		settings.setMyLocationButtonEnabled(true);
		settings.setCompassEnabled(true);
		// Turns on the my-location layer that the button enabled above acts on.
		map.setMyLocationEnabled(true);		
	}
	
	/**
	 * Tries the stored coordinates first, writing them into the geoUnidadeCorreios field as well,
	 * then geocodes "localidade bairro uf" and keeps at most one match; null when there is no
	 * match or an IOException occurs.
	 */
	public LatLng localizadorUnidade(Endereco endereco) {		
	
		LatLng geolocalizacao = null;
		StringBuilder enderecoUnidade = new StringBuilder();   
		enderecoUnidade.append(endereco.getLocalidade()+" ");
	   	enderecoUnidade.append(endereco.getBairro()+" ");
	   	enderecoUnidade.append(endereco.getUf());
	   	
		if (endereco.getLatitude() != null){
			Log.i("NGVL",endereco.getLatitude());
			try {								
				geoUnidadeCorreios = new LatLng(Double.parseDouble(endereco.getLatitude().replace(',','.')), Double.parseDouble(endereco.getLongitude().replace(',','.')));
				return geoUnidadeCorreios;				
			} catch (Exception e) {				
				
			}
		}        
		
		Geocoder geo = new Geocoder(this,Locale.getDefault());
		try {
	    	List<Address> enderecos = geo.getFromLocationName(enderecoUnidade.toString(), 1);
	    	// An empty result list leaves geolocalizacao null.
	    	if(!enderecos.isEmpty()){
	    		Address address = enderecos.get(0);
	    		geolocalizacao = new LatLng(address.getLatitude(), address.getLongitude());	    		
	    	} 
			
		} catch (IOException e) {			
		}		
		return geolocalizacao;
	}
	
}
