/*
 * Static helpers for sizing the inspection image from the screen height and for parsing HTML text
 * into a Spanned.
 */
package cz.miletec.dukapka.mobile.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;

import cz.miletec.dukapka.mobile.R;

public abstract class Utils {

    /**
     * Returns 33% of the screen height in pixels, truncated, so 1920 px gives 633. Without display
     * metrics it falls back to the active_ticket_visualization_size dimension.
     */
    public static int getInspectionImageSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final double FIT_INSPECTION_TO_SCREEN_HEIGHT_COEF = 0.33;
        return (int) (displayMetrics != null ?  displayMetrics.heightPixels * FIT_INSPECTION_TO_SCREEN_HEIGHT_COEF : context.getResources().getDimensionPixelSize(R.dimen.active_ticket_visualization_size));
    }

    /**
     * Null input returns null. From API 24 the legacy mode flag is passed; earlier releases use
     * the one-argument overload.
     */
    public static Spanned getSpannedFromHtmlFormattedText(String htmlFormattedText) {
        if (htmlFormattedText != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(htmlFormattedText, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(htmlFormattedText);
            }
        } else {
            return null;
        }
    }

}
