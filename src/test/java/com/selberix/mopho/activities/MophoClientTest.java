/*
 * Tests the requests MophoClient sends and how its failures map to MophoApiException error types.
 * failure runs one request and returns the type of the MophoApiException it throws, failing the
 * test if none is thrown; any other exception passes through. The second test goes from an unknown
 * photo id, to a stopped server, to a local HttpServer that answers 503, first at once and then
 * after a delay longer than the client's socket timeout.
 */
package com.selberix.mopho.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MophoClientTest extends MophoTestCase {

	private static int failure(Callable<?> request) throws Exception {
		try {
			request.call();
		} catch (MophoApiException e) {
			return e.getErrorType();
		}
		fail("no failure");
		// Never reached, since fail throws, but the method needs a return to compile.
		return -1;
	}

	@Test
	public void requestsCarryTheTokenAndAddedPlacesTheirId() throws Exception {
		// Before signIn there is no token, so the request is refused with ERRORAUTH.
		assertEquals(MophoApiException.ERRORAUTH, failure(() -> client().recentPhotos()));
		signIn();
		Place cafe = place("Blue Cafe", 37.77f, -122.41f);
		assertEquals(client().nearbyPlaces(37.77f, -122.41f, "").getItems().get(0).getId(), cafe.getId());
		// With publishing switched off in the prefs, the photo upload's request is expected to
		// carry fb_publish=false.
		app.getPrefs().edit().putBoolean("fbookPublishToggle", false).commit();
		photo(BOB, cafe, "bobs");
		assertEquals(1, client().recentPhotos().getPhotos().size());
		assertTrue(server.requests.toString().contains("fb_publish=false"));
	}

	@Test
	public void failuresCarryTheirType() throws Exception {
		signIn();
		Photo unknown = app.getGson().fromJson("{\"id\":\"999\"}", Photo.class);
		assertEquals(MophoApiException.ERRORUNSPECIFIED, failure(() -> client().getPhotoDetail(unknown)));
		server.stop();
		assertEquals(MophoApiException.ERRORUNSPECIFIED, failure(() -> client().recentPhotos()));

		final long[] delay = { 0 };
		// Binds the same port the stopped server used, so the client's requests reach this
		// handler.
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		busy.createContext("/", exchange -> {
			try {
				Thread.sleep(delay[0]);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		busy.start();
		try {
			assertEquals(MophoApiException.ERRORSERVER, failure(() -> client().recentPhotos()));
			// A 1500 ms delay against a 300 ms socket timeout makes the read give up before the
			// 503 arrives, so ERRORTIMEOUT is reported instead of ERRORSERVER.
			delay[0] = 1500;
			app.getHttpClient().getParams().setParameter("http.socket.timeout", 300);
			assertEquals(MophoApiException.ERRORTIMEOUT, failure(() -> client().recentPhotos()));
		} finally {
			// Stopped in finally so the port is free again even when an assertion fails.
			busy.stop(0);
		}
	}
}
