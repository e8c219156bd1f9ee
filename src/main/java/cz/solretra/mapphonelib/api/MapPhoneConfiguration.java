/*
 * Holds the settings for the web-service connection: base URL, service user and password, and two
 * flags for whether the username is transmitted and whether PINs are salted. All values are fixed
 * at construction and read only through getters, since the class has no setters.
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneConfiguration {

	private String baseURL;

	private String  wsUser;

	private String wsPassword;

	private boolean transmitUsername;

	private boolean saltedPins;

	public MapPhoneConfiguration(String baseURL, String wsUser, String wsPassword, boolean transmitUsername,
								 boolean saltedPins) {
		this.baseURL = baseURL;
		this.wsUser = wsUser;
		this.wsPassword = wsPassword;
		this.transmitUsername = transmitUsername;
		this.saltedPins = saltedPins;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public boolean isTransmitUsername() {
		return transmitUsername;
	}

	public String getWsUser() {
		return wsUser;
	}

	public String getWsPassword() {
		return wsPassword;
	}

	public boolean isSaltedPins() {
		return saltedPins;
	}
}
