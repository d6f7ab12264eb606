/*
 * Callback with a single method, called when no ad was detected.
 */
package com.dallario.wifi.ad;

public interface IAdStatusCallback {
	public void noAdDetectedWarning();
}
