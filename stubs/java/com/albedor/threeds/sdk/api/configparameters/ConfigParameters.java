// Stand-in for the 3-D Secure SDK's ConfigParameters (com.albedor.threeds.sdk, no artifact anywhere):
// the API key and card schemes set through ConfigurationBuilder.
package com.albedor.threeds.sdk.api.configparameters;

import com.albedor.threeds.sdk.api.configparameters.builder.SchemeConfiguration;

import java.util.Collections;
import java.util.List;

public class ConfigParameters {
	private final String apiKey;
	private final List<SchemeConfiguration> schemes;

	public ConfigParameters(String apiKey, List<SchemeConfiguration> schemes) {
		this.apiKey = apiKey;
		this.schemes = Collections.unmodifiableList(schemes);
	}
}
