/*
 * Starts the Python server script on a free local port and points the service URL system
 * properties at it. start is synchronized and returns at once when a process already exists, so
 * test classes can call it in any order. It sets the properties only after reading the server's
 * first line of output.
 */
package com.calritro.smartsubmissiondatasetviewer.webservices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts stubs/webservices/server.py on a free port of 127.0.0.1 and points the service settings at it.
 */
public class WebStandIn {

	/**
	 * Non-null once started; stays set for the life of the JVM.
	 */
	private static Process process;

	public static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		int port;
		// Port 0 lets the OS pick a free port; the socket is closed so the script can bind that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// stderr is discarded, and stdout stays piped so its first line can be read.
		process = new ProcessBuilder("python3", "stubs/webservices/server.py", "--port", String.valueOf(port))
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The server prints one line once it listens.
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		// Destroys the server process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		String base = "http://127.0.0.1:" + port;
		System.setProperty("cdiscct.service.url", base + "/CDISCCTService2");
		System.setProperty("loinc.service.url", base + "/LOINCService");
		System.setProperty("cdisclibrary.api.url", base + "/api");
		System.setProperty("medlineplus.service.url", base + "/service");
		System.setProperty("ucum.service.url", base + "/ucum-service/v1");
		System.setProperty("xqueryrules.service.url", base + "/XQueryRulesService");
	}
}
