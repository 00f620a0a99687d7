/*
 * Tests two AndroidUtil helpers under Robolectric. It checks the result codes validaNumObjeto
 * gives for tracking codes with a good or bad shape or check digit. It also checks that
 * coordenadaAtual turns the last known network fix into a LatLng and leaves no location requests
 * behind.
 */
package br.com.cyralin.srocorreios.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.cyralin.srocorreios.TesteBase;

import org.junit.Test;

public class AndroidUtilTest extends TesteBase {

	@Test
	public void validaNumObjetoDaOsCodigosDeFormatoEDigito() {
		// Surrounding spaces still give 1. With weights 8,6,4,2,3,5,9,7 the digits 12345678 sum to
		// 204, which leaves remainder 6, and 11 − 6 gives the 5 expected here.
		assertEquals(1, AndroidUtil.validaNumObjeto(" SS123456785BR ", contexto));
		// resto 0 da soma: dígito 5; resto 1: dígito 0
		assertEquals(1, AndroidUtil.validaNumObjeto("SS000000005BR", contexto));
		assertEquals(1, AndroidUtil.validaNumObjeto("SS000000080BR", contexto));
		// Only the check digit changes, from 5 to 4, and the result goes from 1 to 2.
		assertEquals(2, AndroidUtil.validaNumObjeto("SS123456784BR", contexto));
		assertEquals(0, AndroidUtil.validaNumObjeto("SS12345678XBR", contexto));
		assertEquals(4, AndroidUtil.validaNumObjeto("S1123456785BR", contexto));
		assertEquals(4, AndroidUtil.validaNumObjeto("SS1234567A5BR", contexto));
		assertEquals(4, AndroidUtil.validaNumObjeto("SS1234567851R", contexto));
		assertEquals(5, AndroidUtil.validaNumObjeto("SS123456785B", contexto));
	}

	@Test
	public void coordenadaAtualLeAUltimaPosicaoSemDeixarPedidos() {
		LocationManager localizacao = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		Location rede = new Location(LocationManager.NETWORK_PROVIDER);
		rede.setLatitude(-15.79);
		rede.setLongitude(-47.88);
		// Only the network provider has a fix, so the expected coordinates can only come from it.
		shadowOf(localizacao).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, rede);
		assertEquals("lat/lng: (-15.79,-47.88)", AndroidUtil.coordenadaAtual(contexto).toString());
		assertTrue(shadowOf(localizacao).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertTrue(shadowOf(localizacao).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}
}
