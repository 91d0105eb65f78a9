package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyApplication;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** voltmx.net.invokeServiceAsync as an app script sees it, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetLibTest {
	/**
	 * Holds the script run's status and message, plus the probe log in seen; run reads all three.
	 */
	private final AppScript script = new AppScript();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		// Port 0 lets the OS pick a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/svc", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-In") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8") + (query != null ? query : "")).getBytes("UTF-8");
			exchange.getResponseHeaders().add("Xout", "yes");
			// Any query string turns the reply into a 404, which lets the failure test get an
			// error without a separate context.
			exchange.sendResponseHeaders(query != null ? 404 : 200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc";
	}

	@After
	public void tearDown() {
		server.stop(0);
		app.network.HttpIntegrityUtil.reset();
	}

	/**
	 * %02X gives uppercase hex. The server compares against the client's hash case-sensitively, so
	 * a match needs the same case.
	 */
	private static String sha256(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private String run(String script) throws Exception {
		return run(script, 1);
	}

	/** Runs the script, then the main looper until probe.done has been seen dones times. */
	private String run(String script, int dones) throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("net", new NetLib(null));
		this.script.run(libraries, script);
		// split("done:") yields one more piece than there are done entries. The loop therefore
		// runs until dones entries are logged, capped at 500 rounds of idle and a 10 ms sleep
		// (about 5 seconds) while the HTTP thread answers.
		for (int i = 0; i < 500 && this.script.seen.toString().split("done:").length <= dones; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// status must be 0; message becomes the failure text when the script itself failed.
		assertEquals(this.script.message, 0, this.script.status);
		return this.script.seen.toString();
	}

	@Test
	public void postsParamsAndHeadersAndReportsEachStage() throws Exception {
		// Statuses arrive as 100, 200, then 400. At 400 the form body reads a=b+c (the space is
		// encoded as +), opstatus is 0, the code is 200, the Xout header is readable and errmsg is
		// undefined.
		assertEquals("[st:100, st:200, st:400, done:0 200 POST v a=b+c yes undefined]",
				run("voltmx.net.invokeServiceAsync('" + base + "', {a: 'b c', httpheaders: {'X-In': 'v'}},"
						+ " function(status, r) { probe.st('' + status); if (status >= 400)"
						+ " probe.done(r.opstatus + ' ' + r.responsecode + ' ' + r.response + ' ' + r.headers.Xout + ' ' + r.errmsg); });"));
	}

	@Test
	public void failedStatusGivesErrorCodeAndMessage() throws Exception {
		// The q param makes a query, so /svc answers 404. The callback then sees 500 with opstatus
		// 1012, the message "Request Failed" and the server's 404.
		assertEquals("[st:100, st:200, st:500, done:1012 Request Failed 404]",
				run("voltmx.net.invokeServiceAsync('" + base + "', {q: '1', httpconfig: {method: 'get'}},"
						+ " function(status, r) { probe.st('' + status); if (status == 500)"
						+ " probe.done(r.opstatus + ' ' + r.errmsg + ' ' + r.responsecode); });"));
	}

	/** A GET sends its params URL-encoded, so a value holding '&', '=' or '#' stays one value. */
	@Test
	public void getParamValueKeepsItsAmpersandEqualsAndHash() throws Exception {
		server.createContext("/query", exchange -> {
			byte[] out = exchange.getRequestURI().getRawQuery().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		// &, = and # are percent-encoded as %26, %3D and %23, and the trailing & is part of the
		// expected query.
		assertEquals("[done:q=a%26b%3Dc%23d&]",
				run("voltmx.net.invokeServiceAsync('" + base.replace("/svc", "/query") + "', {q: 'a&b=c#d', httpconfig: {method: 'get'}},"
						+ " function(status, r) { if (status == 400) probe.done(r.response); });"));
	}

	/** Repeated header lines (several values under one key) leave every other response header in the map. */
	@Test
	public void repeatedResponseHeadersKeepTheOtherHeaders() throws Exception {
		server.createContext("/many", exchange -> {
			for (int i = 1; i <= 4; i++) {
				exchange.getResponseHeaders().add("Xa", "a" + i);
				exchange.getResponseHeaders().add("Xb", "b" + i);
			}
			exchange.getResponseHeaders().add("Xout", "yes");
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes("UTF-8"));
			exchange.close();
		});
		// Xa and Xb are each added four times. The map is expected to hold the last values, a4 and
		// b4, and still contain Xout.
		assertEquals("[done:ok yes a4 b4]",
				run("voltmx.net.invokeServiceAsync('" + base.replace("/svc", "/many") + "', {a: 'b'},"
						+ " function(status, r) { if (status == 400) probe.done(r.response + ' ' + r.headers.Xout + ' ' + r.headers.Xa + ' ' + r.headers.Xb); });"));
	}

	/** A "filename=part" param sends the body as multipart: the file as that part, the other params as text parts. */
	@Test
	public void fileParamUploadsAMultipartBody() throws Exception {
		java.io.File photo = java.io.File.createTempFile("photo", ".jpg");
		java.nio.file.Files.write(photo.toPath(), "JPEGDATA".getBytes("UTF-8"));
		// The part after "filename=" in the key names the form part, and a .jpg file is expected
		// to go out as image/jpeg. /svc echoes the raw body, so the assertions search the echoed
		// text.
		String seen = run("voltmx.net.invokeServiceAsync('" + base + "', {'filename=photo': 'file://" + photo.getPath() + "', note: 'hi'},"
				+ " function(status, r) { if (status == 400) probe.done(r.response); });");
		assertTrue(seen, seen.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));
		assertTrue(seen, seen.contains("Content-Type: image/jpeg") && seen.contains("JPEGDATA"));
		assertTrue(seen, seen.contains("name=\"note\"") && seen.contains("hi"));
	}

	/** The request carries nonce;hash of salt, nonce and body; the reply's hash is checked (integrityStatus 1 matched, 2 not). */
	@Test
	public void integrityCheckSignsRequestAndVerifiesReply() throws Exception {
		server.createContext("/signed", exchange -> {
			try {
				// The X-Check header carries nonce;hash. If the header is missing, getFirst gives
				// null and split throws, which the catch answers with a 500.
				String[] check = exchange.getRequestHeaders().getFirst("X-Check").split(";");
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				boolean signed = check[1].equals(sha256("Request:salt:" + check[0] + ":" + sha256(body)));
				byte[] out = (signed ? "signed" : "unsigned").getBytes("UTF-8");
				String reply = sha256("Response:salt:" + check[0] + ":" + sha256(new String(out, "UTF-8")));
				// Any query (the ?bad request) puts a leading 0 on the reply hash, so the client's
				// check fails and integrityStatus becomes 2.
				exchange.getResponseHeaders().add("X-Check", exchange.getRequestURI().getQuery() == null ? reply : "0" + reply);
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		String url = base.replace("/svc", "/signed");
		// The callback starts the second request only after the first one completes, and run waits
		// for two done entries.
		assertEquals("[done:signed 1, done:signed 2]",
				run("voltmx.net.setIntegrityCheck({algo: 'sha256', salt: 'salt', headerName: 'X-Check', validateResp: true});"
						+ "var n = 0; function cb(status, r) { if (status == 400) { probe.done(r.response + ' ' + r.integrityStatus);"
						+ " if (++n == 1) voltmx.net.invokeServiceAsync('" + url + "?bad', {a: 'b'}, cb); } }"
						+ "voltmx.net.invokeServiceAsync('" + url + "', {a: 'b c'}, cb);", 2));
	}

	/** A "*." host entry covers that domain and its subdomains only: 127.0.0.1 does not end in ".7.0.0.1", so it gets no header. */
	@Test
	public void wildcardHostEntryMatchesOnADotBoundary() throws Exception {
		assertEquals("[done:POST null a=b]",
				run("voltmx.net.setIntegrityCheck({algo: 'sha256', salt: 'salt', headerName: 'X-In', validateResp: false, hostNamesList: ['*.7.0.0.1']});"
						+ "voltmx.net.invokeServiceAsync('" + base + "', {a: 'b'}, function(status, r) { if (status == 400) probe.done(r.response); });"));
	}

	/** A password-protected PKCS12 client certificate loads with its password. */
	@Test
	public void clientCertificateLoadsWithItsPassword() throws Exception {
		java.io.File p12 = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "client.p12");
		// The running JDK's keytool creates an RSA key pair in a PKCS12 store. Exit code 0 is
		// asserted before the file is read.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "client",
				"-keyalg", "RSA", "-dname", "CN=client", "-storetype", "pkcs12", "-keystore", p12.getPath(), "-storepass", "secret12")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		String cert = java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(p12.toPath()));
		// The store reaches the script Base64-encoded, and the same script removes the certificate
		// again after loading it.
		assertEquals("[done:true]", run("probe.done(voltmx.net.loadClientCertificate({cert: '" + cert + "', pass: 'secret12'}));"
				+ "voltmx.net.removeClientCertificate();"));
	}
}
