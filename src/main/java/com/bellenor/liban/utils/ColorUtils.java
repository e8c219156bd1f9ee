/*
 * Formats a color as "#RRGGBB" and drops alpha: 0xFF336699 gives "#336699".
 */
package com.bellenor.liban.utils;

public abstract class ColorUtils {

    public static String getHtmlColor(int color) {
        return "#" + String.format("%06X", color & 0xFFFFFF);
    }

}
