/*
 * Holder types whose integer code is their declaration position, so reordering the constants
 * changes the codes. fromInt throws ArrayIndexOutOfBoundsException outside 0 to 6.
 */
package cz.solretra.mapphonelib.api;

public enum MapPhoneHolderType {
	Empty, Anonymous, Personalized, PersonalTransferable, NonPersNonTransferable, Temporary, Corporate;

	private static final MapPhoneHolderType[] values = values();

	public static MapPhoneHolderType fromInt(int i) {
		return values[i];
	}

	public int toInt() {
		for (int i = 0; i < values.length; i++) {
			if (this == values[i]) {
				return i;
			}
		}

		return -1;
	}
}
