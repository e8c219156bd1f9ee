// Stand-in for the 3-D Secure SDK's SchemeConfiguration (com.albedor.threeds.sdk, no artifact anywhere):
// a card scheme with its root and encryption public keys, made through its Builder.
package com.albedor.threeds.sdk.api.configparameters.builder;

public class SchemeConfiguration {
	private final String name;
	private final String rootPublicKey;
	private final String encryptionPublicKey;

	private SchemeConfiguration(String name, String rootPublicKey, String encryptionPublicKey) {
		this.name = name;
		this.rootPublicKey = rootPublicKey;
		this.encryptionPublicKey = encryptionPublicKey;
	}

	public static Builder mastercardSchemeConfiguration() {
		return new Builder("Mastercard");
	}

	public static Builder visaSchemeConfiguration() {
		return new Builder("Visa");
	}

	public static class Builder {
		private final String name;
		private String rootPublicKey;
		private String encryptionPublicKey;

		Builder(String name) {
			this.name = name;
		}

		public Builder rootPublicKey(String rootPublicKey) {
			this.rootPublicKey = rootPublicKey;
			return this;
		}

		public Builder encryptionPublicKey(String encryptionPublicKey) {
			this.encryptionPublicKey = encryptionPublicKey;
			return this;
		}

		public SchemeConfiguration build() {
			return new SchemeConfiguration(name, rootPublicKey, encryptionPublicKey);
		}
	}
}
