/*
 * Passed to the location service; each fix overwrites the latitude and longitude kept in the
 * shared StateCache.
 */
package com.dallario.wifi;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Writes the network position into the state cache, where the ad requests read it.
 */
public class DkfLocationListener implements LocationListener {
	/**
	 * Optional; if null, fixes are stored without logging.
	 */
	public ILogger logger;
	private final StateCache cache;

	public DkfLocationListener(StateCache cache) {
		this.cache = cache;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix replaces the previous one; no history is kept.
		cache.setLatitude(location.getLatitude());
		cache.setLongitude(location.getLongitude());
		if (logger != null) {
			logger.log("location: " + location.getLatitude() + "," + location.getLongitude());
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
