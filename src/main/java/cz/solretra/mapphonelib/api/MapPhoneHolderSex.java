/*
 * Holder sex whose Gson names match the constants; fromInt maps the codes 0, 1, 2 and 9 and
 * rejects any other value with IllegalArgumentException.
 */
package cz.solretra.mapphonelib.api;

import com.google.gson.annotations.SerializedName;

public enum MapPhoneHolderSex {
	@SerializedName("Male")
	Male, // Muž
	@SerializedName("Female")
	Female, // Žena
	@SerializedName("Unknown")
	Unknown, // Neurceno
	@SerializedName("NotApplicable")
	NotApplicable; // nelze urcit/nevytisknout

	public static MapPhoneHolderSex fromInt(int sex) {
		switch (sex) {
		case 0:
			return Unknown;
		case 1:
			return Male;
		case 2:
			return Female;
		case 9:
			return NotApplicable;
		default:
			throw new IllegalArgumentException("unknown holder sex for value " + sex);
		}
	}

}
