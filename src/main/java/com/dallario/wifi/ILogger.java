/*
 * Single-method sink for log text, implemented by SDCardLog.
 */
package com.dallario.wifi;

public interface ILogger {
	public void log(String msg);
}
