/*
 * Starts the in-JVM HTTP test server and, once per JVM, an XMPP server (prosody) as a child
 * process, then blocks until prosody accepts TCP connections. On the first call it makes a temp
 * directory and has openssl write a self-signed key and certificate into it. It puts the
 * certificate into a JKS truststore, publishes the store's path as a system property, fills the
 * config template and launches prosody. StubServer.start() runs on every call, before the check
 * for a running prosody; synchronized keeps two callers from launching two processes.
 */
package com.ui.quanmeiapp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import stubserver.StubServer;

/**
 * Starts the replacement HTTP server (in this JVM) and prosody (a child process) once per test JVM.
 * Prosody gets a new self-signed certificate for the chat domain, which the app trusts through the
 * setting quanmei.xmpp.truststore.
 */
public final class Servers {

	/**
	 * Set as soon as prosody is launched and never cleared, so a later call returns early even if
	 * the readiness wait below timed out.
	 */
	private static Process prosody;

	private Servers() {
	}

	public static synchronized void start() throws Exception {
		StubServer.start();
		if (prosody != null) {
			return;
		}
		File dir = Files.createTempDirectory("prosody").toFile();
		// Read relative to the working directory, so tests must run from the project root for this
		// path to resolve.
		String cfg = new String(Files.readAllBytes(new File("stubs/prosody.cfg.lua").toPath()), StandardCharsets.UTF_8);
		File file = new File(dir, "prosody.cfg.lua");
		// The same address goes into the config as @ADDR@ and is used for the readiness probe, so
		// prosody listens where the probe connects.
		String addr = System.getProperty("quanmei.loopback", "127.0.0.1");
		File crt = new File(dir, "quanmei.crt");
		// -nodes writes the key unencrypted, so prosody can load it without a passphrase; any
		// non-zero exit aborts before prosody is started.
		if (new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj",
				"/CN=quanmei", "-keyout", new File(dir, "quanmei.key").getPath(), "-out", crt.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "openssl.log")).start().waitFor() != 0) {
			throw new IllegalStateException("openssl failed, see " + dir + "/openssl.log");
		}
		KeyStore trust = KeyStore.getInstance("JKS");
		// load(null, null) creates an empty keystore; setCertificateEntry fails on a keystore that
		// was never loaded.
		trust.load(null, null);
		try (InputStream in = new FileInputStream(crt)) {
			trust.setCertificateEntry("quanmei", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		File store = new File(dir, "truststore.jks");
		try (OutputStream out = new FileOutputStream(store)) {
			trust.store(out, "changeit".toCharArray());
		}
		System.setProperty("quanmei.xmpp.truststore", store.getAbsolutePath());
		Files.write(file.toPath(), cfg.replace("@DATA@", dir.getAbsolutePath()).replace("@ADDR@", addr)
				.getBytes(StandardCharsets.UTF_8));
		prosody = new ProcessBuilder("prosody", "--config", file.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "prosody.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
		// Polls the client port up to 100 times, 100 ms apart (about ten seconds plus connect
		// time); the first successful connect is closed at once and ends the wait.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket(addr, 5222)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("prosody did not start, see " + dir + "/prosody.log");
	}
}
