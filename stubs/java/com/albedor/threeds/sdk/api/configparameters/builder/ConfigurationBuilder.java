// Stand-in for the 3-D Secure SDK's ConfigurationBuilder (com.albedor.threeds.sdk, no artifact anywhere).
package com.albedor.threeds.sdk.api.configparameters.builder;

import com.albedor.threeds.sdk.api.configparameters.ConfigParameters;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationBuilder {
	private String apiKey;
	private final List<SchemeConfiguration> schemes = new ArrayList<>();

	public ConfigurationBuilder configureScheme(SchemeConfiguration scheme) {
		schemes.add(scheme);
		return this;
	}

	public ConfigurationBuilder apiKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}

	public ConfigParameters build() {
		return new ConfigParameters(apiKey, new ArrayList<>(schemes));
	}
}
