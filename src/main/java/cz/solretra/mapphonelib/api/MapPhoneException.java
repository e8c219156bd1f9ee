/*
 * Checked exception that carries a MapPhoneStatus alongside the message and optional cause.
 * Constructors given no status use UNKNOWN, and those given no message use "Unexpected error.".
 * toString joins the status or STATUS_NULL, a space, and the message, giving for example "UNKNOWN
 * Unexpected error.".
 */
package cz.solretra.mapphonelib.api;

public class MapPhoneException extends Exception {

	private MapPhoneStatus status = null;

	public MapPhoneException() {
		super("Unexpected error.");
		this.status = MapPhoneStatus.UNKNOWN;
	}

	public MapPhoneException(Throwable throwable) {
		super("Unexpected error.");
		initCause(throwable);
		this.status = MapPhoneStatus.UNKNOWN;
	}

	public MapPhoneException(Throwable throwable, MapPhoneStatus status) {
		super("Unexpected error.");
        initCause(throwable);
		this.status = status;
	}

	public MapPhoneException(Throwable throwable, MapPhoneStatus status, String message) {
		super(message);
        initCause(throwable);
		this.status = status;
	}

	/**
	 * Unlike the others, this leaves the message null, so toString ends with "no exception
	 * message"; a null status prints as STATUS_NULL.
	 */
	public MapPhoneException(MapPhoneStatus status) {
		this.status = status;
	}

	public MapPhoneException(MapPhoneStatus status, String message) {
		super(message);
		this.status = status;
	}

	public MapPhoneStatus getStatus() {
		return status;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		if (status != null)
			sb.append(status.toString());
		else
			sb.append("STATUS_NULL");

		sb.append(" ");

		if (this.getMessage() != null)
			sb.append(this.getMessage());
		else
			sb.append("no exception message");

		return sb.toString();
	}
}
