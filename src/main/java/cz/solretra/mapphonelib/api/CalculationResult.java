/*
 * Holds a price together with a remaining-minutes value, both set in the constructor.
 */
package cz.solretra.mapphonelib.api;

public class CalculationResult {
	public long remainingMinutes;
	public int price;

	public CalculationResult(long remainingMinutes, int price) {
		this.remainingMinutes = remainingMinutes;
		this.price = price;
	}
}
