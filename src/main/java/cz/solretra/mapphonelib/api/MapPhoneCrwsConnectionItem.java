/*
 * One leg of a connection: an integer type and color, the line name, and the departure and arrival
 * times and stations as strings. It implements Serializable because connections holding it in an
 * array are serialized.
 */
package cz.solretra.mapphonelib.api;

import java.io.Serializable;

public class MapPhoneCrwsConnectionItem implements Serializable {

	public int type;

	public int color;

	public String name;

	public String departureTime;

	public String departureStation;

	public String arrivalTime;

	public String arrivalStation;

	public MapPhoneCrwsConnectionItem(int type, int color, String name, String departureTime, String departureStation,
			String arrivalTime, String arrivalStation) {
		this.type = type;
		this.color = color;
		this.name = name;
		this.departureTime = departureTime;
		this.departureStation = departureStation;
		this.arrivalTime = arrivalTime;
		this.arrivalStation = arrivalStation;
	}

}
