package com.ui.quanmeiapp;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** Starts the replacement HTTP server (in this JVM) and prosody (a child process) once per test JVM. */
public final class Servers {

	private static Process prosody;

	private Servers() {
	}

	public static synchronized void start() throws Exception {
		StubServer.start();
		if (prosody != null) {
			return;
		}
		File dir = Files.createTempDirectory("prosody").toFile();
		String cfg = new String(Files.readAllBytes(new File("stubs/prosody.cfg.lua").toPath()), StandardCharsets.UTF_8);
		File file = new File(dir, "prosody.cfg.lua");
		String addr = System.getProperty("quanmei.loopback", "127.0.0.1");
		Files.write(file.toPath(), cfg.replace("@DATA@", dir.getAbsolutePath()).replace("@ADDR@", addr)
				.getBytes(StandardCharsets.UTF_8));
		prosody = new ProcessBuilder("prosody", "--config", file.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "prosody.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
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
