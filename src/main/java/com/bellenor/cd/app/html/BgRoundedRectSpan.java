/*
 * Draws a span's text, or an icon in its place, inside a rounded rectangle that is either filled
 * or a 1dp outline, with an optional grey dot at the right edge. getSize reserves the width and
 * enlarges the line's font metrics by the padding and offsets, and draw recomputes the same width
 * and rectangle from the host paint's text size. replaceSpansForRemoteViews swaps every such span
 * in an Editable for standard color spans, replacing icons with bold text. Text size is copied
 * into the span's own TextPaint on every measure and draw, so the span follows the size of the
 * surrounding text.
 */
package com.bellenor.cd.app.html;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class BgRoundedRectSpan extends ReplacementSpan {

    /**
     * Null when the constructor gets iconResId 0; in that case the span's own text is drawn.
     */
    private final Drawable optIcon;
    /**
     * Text that stands in for the icon when the span is converted for RemoteViews.
     */
    private final String optIconReplacement;
    private final boolean bgStrokeOnly;
    private final Paint bgPaint;
    private final TextPaint textPaint;
    private final int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private final int offsetTop, offsetBottom;
    private final float roundedCornerSize;
    private final boolean drawGreyDot;
    private final Paint greyDotPaint;
    private final float greyDotRadius;
    /**
     * Half the stroke width for outline mode and 0 for fill mode; a stroke is centred on the path,
     * so insetting the rectangle by half keeps the whole outline inside the measured width.
     */
    private final float bgRectOffset;

    private final RectF tmpRectF = new RectF();

    public BgRoundedRectSpan(Context context, int textColor, int bgColor, boolean bgStrokeOnly, @DrawableRes int iconResId, String iconReplacement, boolean drawGreyDot) {
        this.bgStrokeOnly = bgStrokeOnly;
        this.optIcon = iconResId == 0 ? null : ResourcesCompat.getDrawable(context.getResources(), iconResId, null);
        this.optIconReplacement = iconReplacement;
        this.drawGreyDot = drawGreyDot;

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        if (bgStrokeOnly) {
            bgPaint.setStyle(Paint.Style.STROKE);
            float width = ViewUtils.getPixelsFromDp(context, 1);
            bgPaint.setStrokeWidth(width);
            bgRectOffset = width / 2;
        } else {
            bgPaint.setStyle(Paint.Style.FILL);
            bgRectOffset = 0;
        }

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        paddingLeft = paddingRight = ViewUtils.getPixelsFromDp(context, 6);
        paddingTop = ViewUtils.getPixelsFromDp(context, 1);
        paddingBottom = ViewUtils.getPixelsFromDp(context, 1.7f);
        offsetTop = ViewUtils.getPixelsFromDp(context, 3);
        offsetBottom = ViewUtils.getPixelsFromDp(context, 2);
        roundedCornerSize = ViewUtils.getPixelsFromDp(context, 3);

        if (drawGreyDot) {
            greyDotPaint = new Paint();
            greyDotPaint.setAntiAlias(true);
            greyDotPaint.setColor(ContextCompat.getColor(context, R.color.text_secondary));
            greyDotPaint.setStyle(Paint.Style.FILL);
        } else {
            greyDotPaint = null;
        }
        greyDotRadius = ViewUtils.getPixelsFromDp(context, 3);
    }

    public static void replaceSpansForRemoteViews(Editable editable) {
        Object[] spans = editable.getSpans(0, editable.length(), BgRoundedRectSpan.class);
        if (spans != null && spans.length > 0) {
            for (Object span : spans) {
                BgRoundedRectSpan bgRoundedRectSpan = (BgRoundedRectSpan) span;
                bgRoundedRectSpan.replaceSpanForRemoteViews(editable);
            }
        }
    }

    /**
     * With an icon and a visible background, the width is the icon width plus the box height minus
     * the icon height. For example, a 40px-high box and a 24px icon give 24 + 16 = 40, leaving 8px
     * on each side. With a fully transparent background the width is just the icon width.
     */
    @Override
    public int getSize(@NonNull Paint paint, @NonNull CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt fontMetricsInt = resolveFontSize(paint, end - start);

        float width = 0;
        if (optIcon == null) {
            String textToDraw = getPrimaryTextToDraw(text, start, end);
            float textWidth = textPaint.measureText(textToDraw);
            width = textWidth + (paddingLeft + paddingRight);
        } else {
            int height = -fontMetricsInt.top + fontMetricsInt.bottom + paddingTop + paddingBottom;
            width = optIcon.getIntrinsicWidth() + (Color.alpha(bgPaint.getColor()) == 0 ? 0 : height - optIcon.getIntrinsicHeight());
        }

        // Raises top and ascent and lowers descent and bottom so the line gets room for the padded
        // box plus the offset gap above and below it.
        if (fm != null) {
            fm.top = fontMetricsInt.top - paddingTop - offsetTop;
            fm.ascent = fontMetricsInt.ascent - paddingTop - offsetTop;
            fm.descent = fontMetricsInt.descent + paddingBottom + offsetBottom;
            fm.bottom = fontMetricsInt.bottom + paddingBottom + offsetBottom;
        }

        return (int)(width + 0.5f);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fontMetricsInt = resolveFontSize(paint, end - start);

        String textToDraw = getPrimaryTextToDraw(text, start, end);

        float width;
        int height = -fontMetricsInt.top + fontMetricsInt.bottom + paddingTop + paddingBottom;
        // The passed top is replaced by one derived from the baseline, so the box runs from the
        // font top minus paddingTop to the font bottom plus paddingBottom, whatever the line
        // spacing is.
        top = fontMetricsInt.top + y - paddingTop;
        if (optIcon == null) {
            width = textPaint.measureText(textToDraw) + (paddingLeft + paddingRight);
        } else {
            width = optIcon.getIntrinsicWidth() + (Color.alpha(bgPaint.getColor()) == 0 ? 0 : height - optIcon.getIntrinsicHeight());
        }

        tmpRectF.set(((int)x) + bgRectOffset, top + bgRectOffset, ((int)x) + width - bgRectOffset, top + height - bgRectOffset);
        canvas.drawRoundRect(tmpRectF, roundedCornerSize, roundedCornerSize, bgPaint);

        if (optIcon != null) {
            // Centres the icon horizontally in the computed width and vertically in the rectangle,
            // rounding the left edge to the nearest pixel.
            int left = ((int)(x + (width - optIcon.getIntrinsicWidth()) / 2.f + 0.5f));
            int iconTop = top + (int)((tmpRectF.height() - optIcon.getIntrinsicHeight()) / 2);
            optIcon.setBounds(left, iconTop, left + optIcon.getIntrinsicWidth(), iconTop + optIcon.getIntrinsicHeight());
            optIcon.draw(canvas);
        } else {
            canvas.drawText(textToDraw, x + paddingLeft, y, textPaint);
        }

        if (drawGreyDot) {
            // The dot is centred half a radius inside the right edge and two thirds of the way
            // down the box.
            canvas.drawCircle(x + width - greyDotRadius / 2, top + height * 2.f / 3, greyDotRadius, greyDotPaint);
        }
    }

    /**
     * Only the text size is copied from the host paint; the typeface and other paint settings stay
     * those of textPaint.
     */
    private Paint.FontMetricsInt resolveFontSize(Paint paint, int length) {
        float textSize = paint.getTextSize();
        textPaint.setTextSize(textSize);
        return textPaint.getFontMetricsInt();
    }

    /**
     * A span covering just one non-breaking space (U+00A0) draws no text, so such a character can
     * hold the place of an icon or an empty box.
     */
    private String getPrimaryTextToDraw(CharSequence text, int start, int end) {
        String s = text.subSequence(start, end).toString();
        if (s.equals(String.valueOf((char)0xA0))) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Start, end and flags are read before removeSpan, because after removal they can no longer be
     * looked up. An icon span with no replacement text is only removed and leaves nothing in its
     * place.
     */
    private void replaceSpanForRemoteViews(Editable editable) {
        int spanStart = editable.getSpanStart(this);
        int spanEnd = editable.getSpanEnd(this);
        int spanFlags = editable.getSpanFlags(this);

        editable.removeSpan(this);

        if (optIcon == null || !TextUtils.isEmpty(optIconReplacement)) {
            if (optIcon != null) {
                editable.replace(spanStart, spanEnd, CustomHtml.fromHtml(CustomHtml.getBoldTag(optIconReplacement)));
                // The new end assumes the inserted bold text is exactly as long as the replacement
                // string.
                spanEnd = spanStart + optIconReplacement.length();
            }

            if (bgStrokeOnly || Color.alpha(bgPaint.getColor()) == 0) {
                editable.setSpan(new ForegroundColorSpan(textPaint.getColor()), spanStart, spanEnd, spanFlags);
            } else {
                // The end is padded first so that inserting at the start does not shift the end
                // index. For example, a span 5..8 gets a space at 8 and then at 5, and spanEnd +=
                // 2 makes it 5..10.
                editable.insert(spanEnd, "\u00A0");
                editable.insert(spanStart, "\u00A0");
                spanEnd += 2;

                 editable.setSpan(new BackgroundColorSpan(bgPaint.getColor()), spanStart, spanEnd, spanFlags);
                 editable.setSpan(new ForegroundColorSpan(textPaint.getColor()), spanStart, spanEnd, spanFlags);
            }
        }
    }
}
