/*
 * Shows one postal unit passed in the "UNIDADE" extra, with its name and address in text views and
 * its position on a Google map. The unit's coordinates come from the address's latitude and
 * longitude strings or, failing that, from geocoding. The result goes into the static GPS_UNIDADE,
 * which the menu actions and the directions URL read later. When the device position is known, it
 * gets a second marker and is stored in GPS_DEVICE. A ReadTask then downloads directions, and a
 * chained ParserTask turns that JSON into a polyline on the map.
 */
package br.com.cyralin.srocorreios.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.modelo.Endereco;
import br.com.cyralin.srocorreios.modelo.Unidade;
import br.com.cyralin.srocorreios.util.GcmHelper;
import br.com.cyralin.srocorreios.util.HttpConnection;
import br.com.cyralin.srocorreios.util.PathJSONParser;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AgenciaActivity extends FragmentActivity {
	/**
	 * Set once in onCreate from the layout's map fragment; ParserTask later draws on it, so
	 * onCreate must have run first.
	 */
	private GoogleMap map;
	private LatLng geoUnidadeCorreios = new LatLng(-15.789472,-47.879587);
	private LatLng geoPosicaoDevice = new LatLng(-15.789472,-47.879587);
	/**
	 * Label that onOptionsItemSelected appends to the Google Maps destination.
	 */
	private String nomeAgencia = null;
	/**
	 * Overwritten from GPS_UNIDADE before each use in onOptionsItemSelected, so these initial
	 * values are never read there.
	 */
	private double latitude = -15.916054;
	private double longitude = -47.973138;
	private Intent intent;
	/**
	 * Static, so shared by every instance of the activity and kept between openings; GPS_DEVICE
	 * changes only when a device position is found, so it can still hold one from an earlier
	 * opening.
	 */
	private static LatLng GPS_UNIDADE= new LatLng(-15.8735732, -48.027311);
	private static LatLng GPS_DEVICE= new LatLng(40.7057, -73.9964);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agencia);
		
		Intent intent = getIntent();
		// The caller must put a Unidade under "UNIDADE"; unidade and its Endereco are used below
		// without null checks.
		Unidade unidade = (Unidade) intent.getSerializableExtra("UNIDADE");
		
				
		Endereco endereco = unidade.getEndereco();
		
		nomeAgencia = unidade.getLocal();

		TextView agenciaNome = (TextView) findViewById(R.id.agenciaNome);
		TextView agenciaEndereco = (TextView) findViewById(R.id.agenciaEndereco);
		TextView agenciaBairro = (TextView) findViewById(R.id.agenciaBairro);
		TextView agenciaCidadeUF = (TextView) findViewById(R.id.agenciaCidadeUF);
		StringBuilder enderecoAgencia = new StringBuilder();
		StringBuilder cidadeUFAgencia = new StringBuilder();
		
		agenciaNome.setText(unidade.getLocal());
		
		// Optional parts get a ", " prefix only when non-null, e.g. logradouro "Rua A",
		// complemento null and numero "10" give "Rua A, 10".
		enderecoAgencia.append(endereco.getLogradouro());
		enderecoAgencia.append(endereco.getComplemento() == null? "": ", " + endereco.getComplemento());
		enderecoAgencia.append(endereco.getNumero() == null? "": ", " + endereco.getNumero());
		agenciaEndereco.setText(enderecoAgencia.toString());
		
		agenciaBairro.setText(endereco.getBairro() == null? "": endereco.getBairro().trim());
		
		// Gives "City / UF"; with a null city only the UF remains, and with a null UF the text
		// ends in " / ".
		cidadeUFAgencia.append(endereco.getLocalidade() == null? "": endereco.getLocalidade() + " / ");
		cidadeUFAgencia.append(endereco.getUf() == null? "": endereco.getUf());
		agenciaCidadeUF.setText(cidadeUFAgencia.toString());

		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapAgencia))
				.getMap();
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		// Coordinates arrive as strings that may use a decimal comma, and replace turns "-15,78"
		// into "-15.78" before parsing. A null longitude or unparsable text throws and falls back
		// to localizadorUnidade, which repeats this parse and then geocodes.
		if(unidade.getEndereco().getLatitude() != null){
			try {
				geoUnidadeCorreios = new LatLng(Double.parseDouble(endereco.getLatitude().replace(',', '.')), Double.parseDouble(endereco.getLongitude().replace(',', '.')));
			} catch (Exception e) {
				geoUnidadeCorreios = localizadorUnidade(endereco);
			}
		} else {
			geoUnidadeCorreios = localizadorUnidade(endereco);
		}
		
		// GPS_UNIDADE is static, so it is set on every opening: the menu and the directions then
		// follow this unit (null when its position is unknown).
		GPS_UNIDADE = geoUnidadeCorreios;
		
		// Markers, camera, location button and the route all depend on the unit's position;
		// without it the map gets no marker and no route is requested.
		if (geoUnidadeCorreios != null) {			
			MarkerOptions marcador = new MarkerOptions();
			marcador.title(unidade.getLocal())
					.snippet(unidade.getCidade()).position(geoUnidadeCorreios)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_ponto_entrega_agencia));
			map.addMarker(marcador);			
			
			// Null when GcmHelper.coordenadaAtual gives no position; then there is no device
			// marker and no directions request.
			geoPosicaoDevice = GcmHelper.coordenadaAtual(this);
			
			if (geoPosicaoDevice != null) {
				MarkerOptions marcadorDevice = new MarkerOptions();
				marcadorDevice.title("VOCÊ")
						.snippet("Sua localização atual").position(geoPosicaoDevice)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marcador_device));
				map.addMarker(marcadorDevice);
				GPS_DEVICE = geoPosicaoDevice;
			}
			
			
			// Jumps to the unit at zoom 15 and then animates out to zoom 10 over 2000 ms, so the
			// view ends wider than it starts.
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(geoUnidadeCorreios,15);
			map.moveCamera(update);
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			
			UiSettings mapConfig = map.getUiSettings();
			mapConfig.setMyLocationButtonEnabled(true);
			mapConfig.setCompassEnabled(true);
			
			map.setMyLocationEnabled(true);
						
			try {			
				
				// GPS_DEVICE was just set from this same position, so the URL built next uses the
				// current device location and not one left from an earlier opening.
				if(geoPosicaoDevice != null ){
					String url = getMapsApiDirectionsUrl();
					ReadTask downloadTask = new ReadTask();
					downloadTask.execute(url);
				}
				
				
			} catch (Exception e) {
				Log.i("ERRO", "Deu zica");
			}
		}
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_agencia, menu);
		return true;
	}

	/**
	 * Both navigation actions read GPS_UNIDADE, the position of the unit shown; without one they
	 * only say so.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Result for the two navigation actions; any other item takes the superclass result.
		boolean status = true;		
		
		// Returns true without looking at which item was chosen, so every item is consumed while
		// the unit has no position.
		if (GPS_UNIDADE == null) {
			Toast.makeText(this, "Localização da agência não encontrada", Toast.LENGTH_SHORT).show();
			return status;
		}
		latitude = GPS_UNIDADE.latitude;
		longitude = GPS_UNIDADE.longitude;
		
		int id = item.getItemId();
		if (id == R.id.action_waze) {
			try {
				// Waze is opened through its own URI scheme; if no app handles it,
				// ActivityNotFoundException sends the user to the Waze store listing through a
				// market URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll="
						+ latitude + "," + longitude + "&navigate=yes"));

				startActivity(intent);

			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
				startActivity(intent);
			}
		} else if (id == R.id.action_google_maps) {

			// Locale.ENGLISH keeps a dot as the decimal separator, so a latitude of -15.8735732
			// becomes "-15.873573" with %f; under a Portuguese default locale it would be written
			// "-15,873573", which breaks the comma-separated coordinate pair.
			String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f (%s)",
			 					latitude, longitude, nomeAgencia);

			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));

			// First tries the Google Maps app activity by class name. If it is missing, the same
			// URI is sent without a target so that any app able to view it can answer. Only if
			// that also fails is a toast shown.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

			try
			{
			    startActivity(intent);
			}
			catch(ActivityNotFoundException ex)
			{
			    try
			    {
			        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
			        startActivity(unrestrictedIntent);
			    }
			    catch(ActivityNotFoundException innerEx)
			    {			
			        Toast.makeText(this, "Please install a maps application", Toast.LENGTH_LONG).show();
			    }
			}
		}
		else {
			status = super.onOptionsItemSelected(item);
		}

		return status;
	}
	
	
	/**
	 * Abre o calendario para inserir um evento com data fixa
	 */
	public void Agendar() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(Events.TITLE, "Confraternização ACME");
		intent.putExtra(Events.EVENT_LOCATION, "Mansão XY");
		intent.putExtra(Events.DESCRIPTION, "Festa de confraternização da ACME");

		// definir o periodo do evento
		GregorianCalendar calDate = new GregorianCalendar(2014, 11, 5);
		// Calendar months count from zero, so the constructor's 11 and Calendar.DECEMBER name the
		// same month; the set calls restate the day and add the time of day.
		calDate.set(Calendar.YEAR, 2014);
		calDate.set(Calendar.MONTH, Calendar.DECEMBER);
		calDate.set(Calendar.DAY_OF_MONTH, 5);
		calDate.set(Calendar.HOUR_OF_DAY, 12);
		calDate.set(Calendar.MINUTE, 30);
		calDate.set(Calendar.SECOND, 00);

		// The end is the begin plus 60 * 60000 ms, one hour; ALL_DAY false makes the calendar keep
		// these times instead of a whole day.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,	calDate.getTimeInMillis());
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate.getTimeInMillis() + (60 * 60000));
		intent.putExtra(Events.ALL_DAY, false); // periodo do dia/horas
		// Proposes the event for the calendar with id 1, as private and shown as busy.
		intent.putExtra(Events.CALENDAR_ID, 1);
		intent.putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
		intent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);

		startActivity(intent);
	}

	/**
	 * Downloads the directions JSON off the main thread. On any failure it returns null, and
	 * onPostExecute still hands that null to ParserTask.
	 */
	private class ReadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			String data = null;
			HttpConnection http  = new HttpConnection();
			try {
				data = http.readUrl(url[0]);
			} catch (Exception e) {
				Log.i("Erro", "erro na task");
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Parsing runs in a second task because onPostExecute itself runs on the main thread.
			new ParserTask().execute(result);
		}

	}

	
	/**
	 * Only origemDestino goes into the URL: the route from the device (origin) to the unit
	 * (destination).
	 */
	private String getMapsApiDirectionsUrl() {
		  // Coordinates are joined with Double's own string form, which always uses a dot, e.g.
		  // "origin=-15.7,-47.8&destination=-15.9,-48.0". GPS_UNIDADE must be non-null here;
		  // onCreate only calls this inside its null check.
		  final String origemDestino = "origin=" 
		     + GPS_DEVICE.latitude
		     + "," + GPS_DEVICE.longitude
		     + "&destination=" + GPS_UNIDADE.latitude + ","
		     + GPS_UNIDADE.longitude;

		  final String sensor = "sensor=false";
		  final String params = origemDestino + "&" + sensor;
		  final String output = "json";
		  final String url = "https://maps.googleapis.com/maps/api/directions/"
		     + output + "?" + params;		  
		  
		  return url;
	}
	

	/**
	 * Updates the geoUnidadeCorreios field as well as returning it: the stored coordinates, else
	 * geocoding by city, district and state.
	 */
	public LatLng localizadorUnidade(Endereco endereco) {
		// Builds "city,district,UF" with a trimmed city and leaves out null parts, e.g. a null
		// district gives "City,UF".
		StringBuilder enderecoUnidade = new StringBuilder();		

		enderecoUnidade.append(endereco.getLocalidade() == null? "": endereco.getLocalidade().trim() + ",");
		enderecoUnidade.append(endereco.getBairro() == null? "": endereco.getBairro() + ",");
		enderecoUnidade.append(endereco.getUf() == null? "": endereco.getUf());

		// Reset first so that a missing or unparsable coordinate below leaves null and leads to
		// geocoding.
		geoUnidadeCorreios = null;
		if(endereco.getLatitude() != null){
			Log.i("NGVL", endereco.getLatitude());
			try {
			    geoUnidadeCorreios = new LatLng(Double.parseDouble(endereco.getLatitude().replace(',', '.')), Double.parseDouble(endereco.getLongitude().replace(',', '.')));
			} catch (Exception e) {

			}
		}
		
		// The String overload keeps its result in a local variable, so the field changes only
		// through this assignment.
		if(geoUnidadeCorreios == null)
			geoUnidadeCorreios = localizadorUnidade(enderecoUnidade.toString());
		
		return geoUnidadeCorreios;
	}
	
	public LatLng localizadorUnidade(String local) {
		LatLng geoUnidadeCorreios = null;
		// Runs synchronously in the calling thread and asks for at most one match.
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		try {
			List<Address> enderecos = geocoder.getFromLocationName(local, 1);			
			// No match leaves the result null; any exception shows a toast and also returns null.
			if (!enderecos.isEmpty()) {
				Address address = enderecos.get(0);
				geoUnidadeCorreios = new LatLng(address.getLatitude(),address.getLongitude());
			}
		} catch (Exception e) {
			Toast.makeText(this, "Serviço indisponivel", Toast.LENGTH_SHORT).show();
		}
		
		return geoUnidadeCorreios;
	}

	/** Converts the directions JSON into route polylines on the map */
	private class ParserTask extends
			AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {

			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				// If the download failed, jsonData[0] is null or not JSON, so the constructor
				// throws and null routes are returned.
				jObject = new JSONObject(jsonData[0]);
				PathJSONParser parser = new PathJSONParser();
				routes = parser.parse(jObject);
			} catch (Exception e) {
				Log.i("Erro", "rotas");
			}
			return routes;
		}

		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
			// Stays null, and nothing is drawn, when routes is empty or null; for null, the size
			// call throws into the catch.
			PolylineOptions polyLineOptions = null;

			try {
				// traçar as rotas
				for (int i = 0; i < routes.size(); i++) {
					// Each route is a list of points whose "lat" and "lng" strings are parsed to
					// doubles. polyLineOptions is replaced for every route, so only the last route
					// reaches the map.
					ArrayList<LatLng> points = new ArrayList<LatLng>();
					polyLineOptions = new PolylineOptions();
					List<HashMap<String, String>> path = routes.get(i);

					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);

						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);

						points.add(position);
					}

					polyLineOptions.addAll(points);
					polyLineOptions.width(12);
					polyLineOptions.color(Color.BLUE);
				}

			} catch (Exception e) {
				Log.d("Rostas", "Sem rotas");
			}

			if (polyLineOptions != null) {
				map.addPolyline(polyLineOptions);
			}
		}
	}
}
