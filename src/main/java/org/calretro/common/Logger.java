/*
 * Writes to android.util.Log at info level under a fixed tag, gated by a flag that start and stop
 * toggle. Events logged while stopped are dropped.
 */
package org.calretro.common;

import android.util.Log;

/**
 * Writes the screen's events to Android's log under the given name, between start and stop.
 */
public class Logger {

	private String name;

	private boolean started;

	public Logger(String name, Settings settings) {
		this.name = name;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void log(String event, String data) {
		// Each entry reads "event: data". For example, log("view", "main") writes "view: main".
		if (started) Log.i(name, event + ": " + data);
	}
}
