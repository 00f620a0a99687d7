/*
 * Shows on a Google map where a tracked item was handled. onCreate takes the Objetos from the
 * OBJETOS extra and looks only at the first event in its list. It resolves a position from that
 * event's own coordinates, falling back to the handling unit's address through localizadorUnidade.
 * The two localizadorUnidade overloads share the currentCameraTarget field: the address version
 * writes and tests it, and the String version geocodes with the platform Geocoder. When a position
 * is found, a marker is placed and the camera is centred on it.
 */
package br.com.cyralin.srocorreios.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.modelo.Endereco;
import br.com.cyralin.srocorreios.modelo.Eventos;
import br.com.cyralin.srocorreios.modelo.Objetos;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class MostraMapaActivity extends FragmentActivity
{
	private GoogleMap mMap;
	private static final LatLng LOWER_MANHATTAN = new LatLng(40.722543, -73.998585);
	private static final LatLng BROOKLYN_BRIDGE = new LatLng(40.7057, -73.9964);
	private static final LatLng WALL_STREET = new LatLng(40.7064, -74.0094);
	private static final LatLng GEO_BRASIL = new LatLng(-10, -55);
	private List<Eventos> eventos;
	private Objetos objeto;
	/**
	 * Resolved position; while it stays null no marker is added and the camera is left untouched.
	 */
	private LatLng currentCameraTarget = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_layout);
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mMap = mapFragment.getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		try
		{
			// Any exception in this block, such as a missing extra or a null event list, only
			// shows an unavailable-service toast.
			objeto = (Objetos) getIntent().getSerializableExtra("OBJETOS");
			// Iniciando a geolocalização para o pacote postado
			eventos = objeto.getListEventos();
			// Só o primeiro evento da lista
			for (Eventos e : eventos)
			{
				// Atualizando região atual
				if (e.getLatitude() != null)
				{
					try
					{
						// Commas become dots before parsing, so "-8,05" is read as -8.05; if
						// either value fails to parse, the field stays unassigned and the unit
						// address is tried instead.
						currentCameraTarget = new LatLng(Double.parseDouble(e.getLatitude().replace(',', '.')), Double.parseDouble(e.getLongitude().replace(',', '.')));
					}
					catch (Exception er)
					{
						// não fazer nada aqui mas tentar pela unidade
						currentCameraTarget = localizadorUnidade(e.getUnidade().getEndereco());
					}

				}
				else
				{
					// Caso Geo-localização não exista utilizar do endereço
					currentCameraTarget = localizadorUnidade(e.getUnidade().getEndereco());
				}

				if (currentCameraTarget != null)
				{
					// The marker uses the unit's place as title, the event description as snippet
					// and the unit marker icon.
					MarkerOptions marcador = new MarkerOptions();
					marcador.title(e.getUnidade().getLocal()).snippet(e.getDescricao()).position(currentCameraTarget).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marcador_unidade));

					mMap.addMarker(marcador);
				}
				// The unconditional break ends the loop after its first pass, so only the first
				// event is mapped.
				break;
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Serviço indisponivel", Toast.LENGTH_SHORT).show();
			Log.i("ERRO", e.getMessage());
		}
		if (currentCameraTarget != null)
		{
			// The camera jumps to zoom 15 on the target, then animates out to zoom 10 over 2000
			// ms.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentCameraTarget, 15));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
			mMap.getUiSettings().setCompassEnabled(true);
			mMap.setMyLocationEnabled(true);
		}
		
	}

	/**
	 * Builds a "localidade,bairro,uf" query, skipping null parts; for example, " Recife ", null
	 * and "PE" give "Recife,PE". The address's own coordinates are tried first, and the query is
	 * geocoded only if they are absent or unparsable.
	 */
	public LatLng localizadorUnidade(Endereco endereco)
	{
		StringBuilder enderecoUnidade = new StringBuilder();
		enderecoUnidade.append(endereco.getLocalidade() == null ? "" : endereco.getLocalidade().trim() + ",");
		enderecoUnidade.append(endereco.getBairro() == null ? "" : endereco.getBairro() + ",");
		enderecoUnidade.append(endereco.getUf() == null ? "" : endereco.getUf());

		if (endereco.getLatitude() != null)
		{
			Log.i("NGVL", endereco.getLatitude());
			try
			{
				currentCameraTarget = new LatLng(Double.parseDouble(endereco.getLatitude().replace(',', '.')), Double.parseDouble(endereco.getLongitude().replace(',', '.')));
			}
			catch (Exception er)
			{
				// não fazer nada aqui mas tentar pelo endereço

			}

		}
		// A unidade Geoloci requisição
		if (currentCameraTarget == null)
			currentCameraTarget = localizadorUnidade(enderecoUnidade.toString());
		// Because this tests the shared field, a target that is already set when the call starts
		// is returned without geocoding.
		return currentCameraTarget;
	}

	public LatLng localizadorUnidade(String local)
	{
		// Tratamento de exceções
		LatLng posicao = null;
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		// Convertendo o nome da cidade em Geloc
		try
		{
			// At most one match is requested; an empty result leaves posicao null.
			List<Address> enderecos = geocoder.getFromLocationName(local, 1);
			if (!enderecos.isEmpty())
			{
				Address address = enderecos.get(0);
				posicao = new LatLng(address.getLatitude(), address.getLongitude());
			}
		}
		catch (Exception e)
		{
			// Geocoder failures show a toast and return null, so callers must handle a null
			// position.
			Toast.makeText(this, "Serviço indisponivel", Toast.LENGTH_SHORT).show();
		}
		return posicao;
	}
}
