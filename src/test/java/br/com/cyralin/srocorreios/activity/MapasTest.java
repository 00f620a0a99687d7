/*
 * Exercises the map screens through Robolectric: the parcel detail's map button, the post-office
 * screen with its route and navigation menus, and the unit screen. A Geocoder shadow replaces
 * address lookup with one fixed point, or no result when acha is false, and records the query.
 * That lets tests tell coordinates read from the tracking reply apart from geocoded ones. Each
 * test builds its activities in order, taking started intents with proxima and running pending
 * work with processa. It then reads markers, the camera target and polylines from the GoogleMap
 * that the layout's MapFragment returns.
 */
package br.com.cyralin.srocorreios.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import br.com.cyralin.srocorreios.R;
import br.com.cyralin.srocorreios.TesteBase;
import br.com.cyralin.srocorreios.modelo.Objetos;
import br.com.cyralin.srocorreios.modelo.SROXML;
import br.com.cyralin.srocorreios.modelo.Unidade;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The parcel's map, the post office for pickup and the unit on the map. */
@Config(shadows = MapasTest.GeocoderFixo.class)
public class MapasTest extends TesteBase {

	/** The device's geocoding service is not here: every address is found at one point, or none. */
	@Implements(Geocoder.class)
	public static class GeocoderFixo {
		/**
		 * Last name passed to getFromLocationName, kept static so a test can read it without
		 * holding the shadow instance; it is only meaningful after an activity has geocoded
		 * something.
		 */
		static String consulta;
		/**
		 * Chooses between one result and an empty list; achaEnderecos sets it back to true before
		 * every test, since a static value would otherwise carry over from
		 * semPosicaoNenhumMarcadorNemNavegacao.
		 */
		static boolean acha;

		@Implementation
		protected List<Address> getFromLocationName(String nome, int maximo) {
			// Recorded so a test can check which address parts were joined, e.g. "BRASILIA,ZONA
			// CIVICO-ADMINISTRATIVA,DF" from locality, district and state.
			consulta = nome;
			// Every query lands on the same point, -15.79 and -47.88, whatever the name; maximo is
			// not used.
			Address endereco = new Address(Locale.getDefault());
			endereco.setLatitude(-15.79);
			endereco.setLongitude(-47.88);
			// An empty list, not null, stands for an address that was not found.
			return acha ? Collections.singletonList(endereco) : Collections.<Address>emptyList();
		}
	}

	@Before
	public void achaEnderecos() {
		GeocoderFixo.acha = true;
	}

	/** The screen the detail's map button opens for a parcel. */
	private Intent mapaDoDetalhe(String codigo) {
		// Stores the parcel, taps its row in the first tab and builds the detail from the intent
		// that tap started; processa lets the detail finish loading before the map button is
		// clicked.
		guarda(codigo, "Apelido", "70040010", "08122026101500");
		toca(aba(abreAbas(), 0), codigo);
		MainTotalActivity detalhe = Robolectric.buildActivity(MainTotalActivity.class, proxima()).setup().get();
		processa();
		detalhe.findViewById(R.id.btn_mostrar_mapa).performClick();
		// The button's target depends on the parcel: OJ771234095BR leads to AgenciaActivity, while
		// the other tests feed the returned intent to MostraMapaActivity.
		return proxima();
	}

	/** A screen for a unit in Brasília as the tracking reply gives it, with the coordinates given. */
	private Intent unidade(Class<? extends Activity> tela, String coordenadas) {
		// coordenadas is spliced in as extra members of endereco and must start with a comma, so
		// an empty string leaves the address with no latitude or longitude; Gson's lenient parsing
		// accepts the unquoted names and single quotes.
		Unidade unidade = new Gson().fromJson("{local:'AC ESPLANADA',cidade:'BRASILIA',endereco:{logradouro:'ESPLANADA DOS MINISTERIOS',"
				+ "localidade:'BRASILIA',bairro:'ZONA CIVICO-ADMINISTRATIVA',uf:'DF'" + coordenadas + "}}", Unidade.class);
		return new Intent(contexto, tela).putExtra("UNIDADE", unidade);
	}

	private static GoogleMap mapa(Activity tela, int id) {
		// Fetches the map of the fragment declared under id; a wrong id gives a null fragment and
		// a NullPointerException here.
		return ((MapFragment) tela.getFragmentManager().findFragmentById(id)).getMap();
	}

	/** A marker's title and position. */
	private static String marca(GoogleMap mapa, int indice) {
		// LatLng prints as "lat/lng: (lat,lng)", so a result reads like "CTE VILA MARIA lat/lng:
		// (-23.5153,-46.5906)"; an indice past the last marker throws.
		return mapa.getMarkers().get(indice).getTitle() + " " + mapa.getMarkers().get(indice).getPosition();
	}

	/** The device's position was read once: no location updates left running. */
	private void semPedidosDeLocalizacao() {
		// Checks both the GPS and the network provider, so a screen that registered for updates
		// and never removed them fails here.
		LocationManager localizacao = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(localizacao).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertTrue(shadowOf(localizacao).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void mapaDoObjetoPeloPrimeiroEvento() {
		// The first event of SS123456785BR carries its own coordinates, so the marker and the
		// camera use them without geocoding.
		MostraMapaActivity tela = Robolectric.buildActivity(MostraMapaActivity.class, mapaDoDetalhe("SS123456785BR")).setup().get();
		GoogleMap mapa = mapa(tela, R.id.map);
		assertEquals(1, mapa.getMarkers().size());
		assertEquals("CTE VILA MARIA lat/lng: (-23.5153,-46.5906)", marca(mapa, 0));
		assertEquals("lat/lng: (-23.5153,-46.5906)", mapa.getCameraTarget().toString());
	}

	@Test
	public void mapaSemCoordenadasGeocodificaAUnidade() {
		// The unit of DY550123672BR has no coordinates, so the screen queries the geocoder and
		// places the marker on the fixed point.
		MostraMapaActivity tela = Robolectric.buildActivity(MostraMapaActivity.class, mapaDoDetalhe("DY550123672BR")).setup().get();
		assertEquals("BRASILIA,ZONA CIVICO-ADMINISTRATIVA,DF", GeocoderFixo.consulta);
		assertEquals("AC ESPLANADA DOS MINISTERIOS lat/lng: (-15.79,-47.88)", marca(mapa(tela, R.id.map), 0));
	}

	@Test
	public void agenciaComEnderecoMarcadoresRotaEMenus() {
		// A last known GPS position is seeded before the screen opens; it becomes the VOCÊ marker
		// and the start of the route.
		Location aparelho = new Location(LocationManager.GPS_PROVIDER);
		aparelho.setLatitude(-25.44);
		aparelho.setLongitude(-49.28);
		shadowOf((LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, aparelho);
		Intent pedido = mapaDoDetalhe("OJ771234095BR");
		assertEquals(AgenciaActivity.class.getName(), pedido.getComponent().getClassName());
		AgenciaActivity tela = Robolectric.buildActivity(AgenciaActivity.class, pedido).setup().get();
		// Lets the route request and the position read finish before the markers and polyline are
		// read.
		processa();
		assertEquals("AC CURITIBA CENTRO, RUA QUINZE DE NOVEMBRO, 700, CENTRO, CURITIBA / PR", texto(tela, R.id.agenciaNome) + ", " + texto(tela, R.id.agenciaEndereco)
				+ ", " + texto(tela, R.id.agenciaBairro) + ", " + texto(tela, R.id.agenciaCidadeUF));
		GoogleMap mapa = mapa(tela, R.id.mapAgencia);
		assertEquals("AC CURITIBA CENTRO lat/lng: (-25.4296,-49.2713)", marca(mapa, 0));
		assertEquals("VOCÊ lat/lng: (-25.44,-49.28)", marca(mapa, 1));
		// the route goes from the device to the unit, turning at the corner the directions give
		List<LatLng> rota = mapa.getPolylines().get(0).getPoints();
		assertEquals("lat/lng: (-25.44,-49.28)", rota.get(0).toString());
		// The turn point shares the unit's latitude and the device's longitude; only its presence
		// is checked, not its index.
		assertTrue(rota.toString().contains("lat/lng: (-25.4296,-49.28)"));
		assertEquals("lat/lng: (-25.4296,-49.2713)", rota.get(rota.size() - 1).toString());
		// Asserted after the route is drawn, because reading the position must not leave listeners
		// behind.
		semPedidosDeLocalizacao();

		tela.onOptionsItemSelected(new RoboMenuItem(R.id.action_waze));
		// This navigation link uses the unit's coordinates exactly as the reply gave them.
		assertEquals("waze://?ll=-25.4296,-49.2713&navigate=yes", proxima().getDataString());
		tela.onOptionsItemSelected(new RoboMenuItem(R.id.action_google_maps));
		Intent mapas = proxima();
		assertEquals("com.google.android.apps.maps", mapas.getComponent().getPackageName());
		// The Google Maps link formats the same coordinates with six decimals and appends the unit
		// name in parentheses.
		assertEquals("http://maps.google.com/maps?&daddr=-25.429600,-49.271300 (AC CURITIBA CENTRO)", mapas.getDataString());
	}

	@Test
	public void unidadeNoMapa() {
		// Runs the splash to get the parsed tracking reply, then opens UnidadeActivity on the
		// first event's unit exactly as the reply delivered it.
		guarda("SS123456785BR", "Livro", "70040010", "08122026101500");
		Robolectric.buildActivity(SplashSROActivity.class).setup();
		processa();
		Objetos objeto = ((SROXML) proxima().getSerializableExtra("SROXML")).getListObjetos().get(0);
		Intent intent = new Intent(contexto, UnidadeActivity.class).putExtra("UNIDADE", objeto.getListEventos().get(0).getUnidade());
		UnidadeActivity tela = Robolectric.buildActivity(UnidadeActivity.class, intent).setup().get();
		assertEquals("CTE VILA MARIA", texto(tela, R.id.agenciaNome));
		assertEquals("SAO PAULO / SP", texto(tela, R.id.agenciaCidadeUF));
		GoogleMap mapa = mapa(tela, R.id.mapAgencia);
		// The unit screen shows a single marker with no device marker, and it never asks for the
		// position.
		assertEquals(1, mapa.getMarkers().size());
		assertEquals("CTE VILA MARIA lat/lng: (-23.5153,-46.5906)", marca(mapa, 0));
		assertEquals("lat/lng: (-23.5153,-46.5906)", mapa.getCameraTarget().toString());
		semPedidosDeLocalizacao();
	}

	@Test
	public void semCoordenadasValidasAgenciaEUnidadeGeocodificam() {
		// Opens an agency with decimal commas in its coordinates first, so the loop can check that
		// each later agency navigates to its own point rather than this earlier one.
		Robolectric.buildActivity(AgenciaActivity.class, unidade(AgenciaActivity.class, ",latitude:'-25,4296',longitude:'-49,2713'")).setup();
		// Two cases: the coordinates are absent, or they are present as S/N; both must fall back
		// to the geocoder.
		for (String coordenadas : new String[] {"", ",latitude:'S/N',longitude:'S/N'"}) {
			UnidadeActivity unidade = Robolectric.buildActivity(UnidadeActivity.class, unidade(UnidadeActivity.class, coordenadas)).setup().get();
			assertEquals("AC ESPLANADA lat/lng: (-15.79,-47.88)", marca(mapa(unidade, R.id.mapAgencia), 0));
			AgenciaActivity agencia = Robolectric.buildActivity(AgenciaActivity.class, unidade(AgenciaActivity.class, coordenadas)).setup().get();
			assertEquals("AC ESPLANADA lat/lng: (-15.79,-47.88)", marca(mapa(agencia, R.id.mapAgencia), 0));
			// navigation goes to this agency, not to the one opened before
			agencia.onOptionsItemSelected(new RoboMenuItem(R.id.action_waze));
			assertEquals("waze://?ll=-15.79,-47.88&navigate=yes", proxima().getDataString());
		}
	}

	@Test
	public void semPosicaoNenhumMarcadorNemNavegacao() {
		// With the geocoder finding nothing, neither screen may add a marker.
		GeocoderFixo.acha = false;
		UnidadeActivity unidade = Robolectric.buildActivity(UnidadeActivity.class, unidade(UnidadeActivity.class, ",latitude:'S/N',longitude:'S/N'")).setup().get();
		assertEquals(0, mapa(unidade, R.id.mapAgencia).getMarkers().size());
		AgenciaActivity agencia = Robolectric.buildActivity(AgenciaActivity.class, unidade(AgenciaActivity.class, "")).setup().get();
		assertEquals(0, mapa(agencia, R.id.mapAgencia).getMarkers().size());
		// Without a known position the Google Maps item starts nothing and shows a toast instead.
		agencia.onOptionsItemSelected(new RoboMenuItem(R.id.action_google_maps));
		assertNull(proxima());
		assertEquals("Localização da agência não encontrada", ShadowToast.getTextOfLatestToast());
	}
}
