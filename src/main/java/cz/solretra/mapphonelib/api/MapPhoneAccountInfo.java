/*
 * Describes one account to callers: username, status, parsed identity pack, end of validity,
 * default-selection flag, email and three token strings. A nested enum mirrors the database
 * account status name for name. toString builds a short log line from the username, holder name,
 * status and whether a low-quality photo is present.
 */
package cz.solretra.mapphonelib.api;

import cz.solretra.mapphonelib.db.model.AccountStatus;

import java.util.Date;

public class MapPhoneAccountInfo {

	public String username;
	public Status status;
	public MapPhoneIdentityPack identityPack;
	public Date endOfValidity;
	public boolean isDefaultSelected;
	public String email;
	public String accessToken;
	public String refreshToken;
	public String token;

	/**
	 * Parameter order differs from field order: token comes before accessToken and refreshToken.
	 */
	public MapPhoneAccountInfo(String username, Status status, MapPhoneIdentityPack identityPack, Date endOfValidity,
							   boolean isDefaultSelected, String email, String token, String accessToken, String refreshToken) {
		this.username = username;
		this.status = status;
		this.identityPack = identityPack;
		this.isDefaultSelected = isDefaultSelected;
		this.endOfValidity = endOfValidity;
		this.email = email;
		this.token = token;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append(username);
		out.append(' ');
		// Requires a non-null identityPack; with null, toString throws NullPointerException.
		out.append(identityPack.holderName);
		out.append(' ');
		out.append(this.status);

		if (identityPack.photoLQ == null) {
			out.append(" photo = null");
		} else {
			out.append(" photo OK");
		}

		return out.toString();
	}

	public enum Status {
		ACTIVE_UNBOUND,
		ACTIVE_BOUND, INACTIVE, BLOCKED;

		/**
		 * Maps each database status to the constant of the same name; any value outside the four
		 * cases throws IllegalArgumentException.
		 */
		protected static Status fromAccountStatus(AccountStatus status) {
			switch (status) {
				case ACTIVE_BOUND:
					return ACTIVE_BOUND;
				case ACTIVE_UNBOUND:
					return ACTIVE_UNBOUND;
				case INACTIVE:
					return INACTIVE;
				case BLOCKED:
					return BLOCKED;
				default:
					throw new IllegalArgumentException("unknown value of status");
			}
		}
	}
}
