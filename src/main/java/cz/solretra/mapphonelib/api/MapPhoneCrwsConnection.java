/*
 * One connection: price, length, duration and time to departure as preformatted strings, plus its
 * legs as items. Java serialization of it also serializes the item array, which is why the items
 * are Serializable too.
 */
package cz.solretra.mapphonelib.api;

import java.io.Serializable;

public class MapPhoneCrwsConnection implements Serializable {

	public String price;

	public String length;

	public String duration;

	public String timeToDeparture;

	public MapPhoneCrwsConnectionItem[] items;

	public MapPhoneCrwsConnection(String price, String length, String duration, String timeToDeparture,
								  MapPhoneCrwsConnectionItem[] items) {
		this.price = price;
		this.length = length;
		this.duration = duration;
		this.timeToDeparture = timeToDeparture;
		this.items = items;
	}
}
