package com.albedor.threeds.sdk.infrastructure;

public class ThreeDS2ServiceInitializationCallback
{
	public int ThreeDS2ServiceInstance_2;
    public int getWarnings;
    public int initialize;
    
    // Reverses the array in place.
    public static void ThreeDS2ServiceInstance(final int[] array) {
        // Odd-length arrays keep their middle element; empty and single-element arrays are
        // unchanged.
        for (int i = 0; i < array.length / 2; i++) {
            final int swapped = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = swapped;
        }
    }
    
    // Round function: combines four S-box lookups, one per byte of the input.
    public static int ThreeDS2Service(final int n) {
        final int[][] sBoxes = ThreeDS2ServiceInstance.get.ThreeDS2Service_2;
        // By Java precedence the first two lookups are added, then XORed with the third, then the
        // fourth is added; int overflow wraps.
        return (sBoxes[0][n >>> 24 & 0xFF] + sBoxes[1][n >>> 16 & 0xFF] ^ sBoxes[2][n >>> 8 & 0xFF]) + sBoxes[3][n & 0xFF];
    }
}
