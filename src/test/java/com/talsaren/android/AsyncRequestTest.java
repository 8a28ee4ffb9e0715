/*
 * Sends real POSTs through TalsaRen.asyncRequest to a local GameServer and waits up to 10 seconds
 * for the single callback each request produces.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.talsaren.server.GameServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {

	/**
	 * One slot: each answer is polled before the next request starts, so the slot holds only the
	 * current request's callback.
	 */
	private final BlockingQueue<String> heard = new ArrayBlockingQueue<String>(1);

	private final TalsaRen.RequestListener listener = new TalsaRen.RequestListener() {
		public void onComplete(String response) {
			heard.add("complete " + response);
		}

		public void onFileNotFoundException(FileNotFoundException e) {
			heard.add("not found");
		}

		public void onMalformedURLException(MalformedURLException e) {
			heard.add("malformed");
		}

		public void onIOException(IOException e) {
			heard.add("io");
		}
	};

	private String request(String url) throws Exception {
		Bundle params = new Bundle();
		// The space and & check that the form encoding is decoded back to the same text on the
		// server.
		params.putString("username", "zhao yun&co");
		params.putString("password", "spear");
		TalsaRen.asyncRequest(url, params, "POST", listener);
		return heard.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void answersAndFailuresReachTheMatchingCallback() throws Exception {
		GameServer server = GameServer.start();
		try {
			assertEquals("complete {\"code\":102,\"message\":\"Account does not exist\"}",
					request(server.url() + "/api/login"));
			assertEquals("zhao yun&co", server.lastRequest.get("/api/login").get("username"));
			// An unknown path answers 404, which arrives as onFileNotFoundException.
			assertEquals("not found", request(server.url() + "/api/missing"));
			// No scheme, so building the URL fails before any connection.
			assertEquals("malformed", request("p.service.example/api/login"));
		} finally {
			server.stop();
		}
		// After stop nothing listens on the port, so the connection fails with a plain
		// IOException.
		assertEquals("io", request(server.url() + "/api/login"));
	}
}
