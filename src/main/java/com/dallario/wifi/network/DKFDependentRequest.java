package com.dallario.wifi.network;

import com.dallario.wifi.StateCache;

public abstract class DKFDependentRequest extends HttpPostRequest {

	protected DKFDependentRequest(StateCache cache) {
		super(cache);
	}

	// Without a terminal code the device has to be activated first.
	@Override
	protected HttpRequest getDependentRequest() {
		HttpRequest dependArg = null;
		if (cache != null) {
			String termCode = cache.getTermCode();
			if (termCode == null) {
				dependArg = new DKFActivationRequest(cache);
			}
		}
		return dependArg;
	}

}
