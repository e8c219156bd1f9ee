/*
 * Renders a deterministic square icon from a hex hash string. draw reads single hex digits and the
 * last seven digits to pick a hue, three palette colors, shape kinds and rotations. Each shape is
 * built as a Path in one cell's coordinates and handed to drawShapePath, which stamps it
 * symmetrically into a 4×4 grid. Colors travel as packed 0xRRGGBB integers, and alpha is added
 * only when painting.
 */
package cz.miletec.dukapka.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Jdenticon algorithm to generate identicon bitmaps
 * that visualize a hash String.
 */

public class Jdenticon {

    /**
     * Parses the one hex digit at pos, giving 0–15; a non-hex character throws
     * NumberFormatException.
     */
    private int hex2int(String s, int pos) {
        return Integer.parseInt(s.substring(pos, pos + 1), 16);
    }
    /**
     * Converts hue, saturation and lightness (each 0–1) to 0xRRGGBB, sampling red a third of the
     * hue circle ahead of green and blue a third behind.
     */
    private int hsl(double h, double sl, double l) {
        double q = l < 0.5 ? (l * (1 + sl)) : (l + sl - l * sl);
        double p = 2 * l - q;

        if (sl == 0 || q <= 0)
            return (((int) (l * 255)) & 0xFF) | ((((int) (l * 255)) & 0xFF) << 4) | ((((int) (l * 255)) & 0xFF) << 2);

        return (((int) (hue2rgb(p, q, h + 0.3333333333333333d) * 255)) & 0xFF) << 0x10 |
               (((int) (hue2rgb(p, q, h) * 255)) & 0xFF) << 8 |
               (((int) (hue2rgb(p, q, h - 0.3333333333333333d) * 255)) & 0xFF);
    }

    /**
     * t is wrapped back into 0–1 by one step. The channel rises from p to q over the first sixth,
     * holds q until one half, falls over the next sixth, then stays at p.
     */
    private double hue2rgb(double p, double q, double t) {
        if (t < 0)
            t += 1;
        else if (t > 1)
            t -= 1;

        if (t * 6 < 1)
            return p + (q - p) * 6 * t;
        else if (t * 2 < 1)
            return q;
        else if (t * 3 < 2)
            return p + (q - p) * 6 * (0.6666666666666666d - t);

        return p;
    }

    private int correctedHsl(double h, double sl, double l) {
        // The corrector specifies the perceived middle lightness for each hue
        final double[] L = new double[] { 0.95, 1.0, 1.0, 1.0, 0.7, 0.8, 0.8 };
        // Perceived lightness of parts
        double t = 1 - (L[(int) (h * 6 + 0.5)] * (1 - l));

        return hsl(h, sl, t);
    }

    /**
     * The hash needs at least eleven hex digits, because digits 1–5 and 8–10 are read besides the
     * last seven. The last seven digits over 0xfffffff give one hue from 0 to 1. The palette is
     * dark gray, mid color, light gray, light color, dark color.
     */
    public Bitmap draw(String hash, int size) {
        // Colors
        int[] colors = new int[]{
                0x4c4c4c,
                correctedHsl(Long.parseLong(hash.substring(hash.length() - 7), 16) / (double) 0xfffffff, .5, .6),
                0xe6e6e6,
                correctedHsl(Long.parseLong(hash.substring(hash.length() - 7),16) / (double) 0xfffffff, .5, .8),
                hsl(Long.parseLong(hash.substring(hash.length() - 7), 16) / (double) 0xfffffff, .5, .4)
        };
        // Picks three palette entries from digits 8–10 mod 5. A second pick from the light pair
        // (2, 3) or the dark pair (0, 4) becomes 1, the mid color. For example, digits a, 7, 3
        // give 0, 2, 3; the 3 clashes with 2, so the result is 0, 2, 1.
        List<Integer> usedColors = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int index = hex2int(hash, 8 + i) % 5;
            if (((index == 2) || (index == 3)) && (usedColors.contains(2) || usedColors.contains(3)))
                index = 1;
            else if (((index == 0) || (index == 4)) && (usedColors.contains(0) || usedColors.contains(4)))
                index = 1;
            usedColors.add(index);
        }

        // Optional indices
        int centerShape = hex2int(hash, 1);
        int outerShape1 = hex2int(hash, 2);
        int outerShape2 = hex2int(hash, 4);

        // Rotations
        int outerRotation1 = hex2int(hash, 3) + 2;
        // Rotations are digit plus 2, taken mod 4 in drawShapePath, so a 0 digit gives a half
        // turn.
        int outerRotation2 = hex2int(hash, 5) + 2;


        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        bmp.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bmp);

        // Integer division drops the remainder: for size 130, cells are 32 px and a 2 px strip
        // stays empty.
        int deltaSize = size / 4;
        // Outer shapes
        drawShapePath(outerShapesPath(outerShape1, (float) deltaSize), 1, outerRotation1, colors[usedColors.get(0)], deltaSize, canvas);
        drawShapePath(outerShapesPath(outerShape2, (float) deltaSize), 0, outerRotation2, colors[usedColors.get(1)], deltaSize, canvas);
        drawShapePath(centerShapesPath(centerShape, (float) deltaSize), 3, 0, colors[usedColors.get(2)], deltaSize, canvas);
        drawShapePath(centerShapesPath(centerShape, (float) deltaSize), 3, 1, colors[usedColors.get(2)], deltaSize, canvas);
        drawShapePath(centerShapesPath(centerShape, (float) deltaSize), 3, 2, colors[usedColors.get(2)], deltaSize, canvas);
        drawShapePath(centerShapesPath(centerShape, (float) deltaSize), 3, 3, colors[usedColors.get(2)], deltaSize, canvas);

        return bmp;
    }

    /**
     * Picks one of four shapes by index mod 4: a diagonal half-triangle, a narrow top triangle, a
     * diamond, or a centered circle of radius size/3.
     */
    private Path outerShapesPath(int index, float size) {
        int shape = index % 4;
        float midSize = size / 2.0f;
        float delta = size / 3.0f;

        Path path = new Path();
        if (shape ==  0) {
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size, size);
            path.lineTo(0f, 0f);
        }
        if (shape == 1) {
            path.moveTo(0f, 0f);
            path.lineTo(size, 0);
            path.lineTo(size, midSize);
            path.lineTo(0f, 0f);
        }
        if (shape == 2) {
            path.moveTo(midSize, 0f);
            path.lineTo(size, midSize);
            path.lineTo(midSize, size);
            path.lineTo(0f, midSize);
            path.lineTo(midSize, 0f);
        }
        if (shape == 3)
            path.addCircle(midSize, midSize, delta, Path.Direction.CCW);

        return path;
    }

    /**
     * Picks one of fourteen shapes by index mod 14, so digits 14 and 15 reuse shapes 0 and 1.
     * Shapes set to INVERSE_EVEN_ODD are drawn as white holes in a filled cell.
     */
    private Path centerShapesPath(int index, float size) {
        int shape = index % 14;
        float midSize = size / 2f;
        float delta = size / 3f;

        Path path = new Path();
        if (shape == 0) {
            float w = size * 0.42f;

            path.moveTo(0f, 0f);
            path.lineTo(size, 0f);
            path.lineTo(size, size - w * 2);
            path.lineTo(size - w, size);
            path.lineTo(0f, size);
            path.lineTo(0f, 0f);
        }
        if (shape == 1) {
            float w = 0.5f * size;

            path.moveTo(w, 0f);
            path.lineTo(size, 0f);
            path.lineTo(size, 0.8f *  size);
            path.lineTo(w, 0f);
        }
        if (shape == 2)
            path.addRect(delta, delta, size, size, Path.Direction.CCW);
        if (shape == 3) {
            float w = 0.25f * size;
            float w9 = size - size * 0.1f;

            path.addRect(w, w, w9, w9, Path.Direction.CCW);
        }
        if (shape == 4) {
            float w = 0.55f * size;
            float w25 = 0.25f * size;

            path.addCircle(w, w, w25, Path.Direction.CCW);
        }
        if (shape == 5) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            float m = size * 0.1f;
            float w4 = 4 * m;
            float w5 = size - m;

            path.moveTo(w4, w4);
            path.lineTo(w5, w4);
            path.lineTo((size - w4 - m) / 2.0f + w4, w5);
            path.lineTo(w4, w4);
        }
        if (shape == 6) {
            float m = 0.4f * size;
            float p = 0.7f * size;

            path.moveTo(0f, 0f);
            path.lineTo(size, 0f);
            path.lineTo(size, p);
            path.lineTo(m, m);
            path.lineTo(p, size);
            path.lineTo(0f, size);
            path.lineTo(0f, 0f);
        }
        if (shape == 7) {
            path.moveTo(size, midSize);
            path.lineTo(size, size);
            path.lineTo(midSize, size);
            path.lineTo(size, midSize);
        }
        if (shape == 8) {
            path.moveTo(0f, 0f);
            path.lineTo(size, 0f);
            path.lineTo(size, midSize);
            path.lineTo(midSize, size);
            path.lineTo(0f, size);
            path.lineTo(0f, 0f);
        }
        if (shape == 9) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            float w = size * 0.35f;
            float w2 = size - 0.14f * size;

            path.addRect(w, w, w2, w2, Path.Direction.CCW);
        }
        if (shape == 10) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            float w = 0.3f * size;
            float w2 = size - 0.12f * size;
            float w3 = (w + w2) / 2.0f;

            path.addCircle(w3, w3, (w2 - w) / 2.0f, Path.Direction.CCW);
        }
        if (shape == 11) {
            path.moveTo(size, midSize);
            path.lineTo(size, size);
            path.lineTo(midSize, size);
            path.lineTo(size, midSize);
        }
        if (shape == 12) {
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

            float m = 0.36f * size;
            float m1 = size - m;
            float m2 = size - m * 2;

            path.moveTo(m1, m2);
            path.lineTo(size, m1);
            path.lineTo(m1, size);
            path.lineTo(m2, m1);
            path.lineTo(m1, m2);
        }
        if (shape == 13) {
            float m = 0.4f * size;
            float m2 = 1.6f * size;
            RectF rc = new RectF(m, m, m2, m2);

            path.moveTo(size, size);
            // The arc runs a quarter turn around the cell's bottom-right corner from its left to
            // its top. The lineTo back to that corner closes a quarter-disc wedge.
            path.addArc(rc, 180.0f, 90.0f);
            path.lineTo(size, size);
        }

        return path;
    }

    /**
     * Grid index mod 4 selects a starting cell (x, y). Cell (0,0) is drawn 4 times, (1,0) and
     * (0,1) 8 times, and (1,1) once. Each copy is rotated in 90-degree steps about the grid center
     * at (2·size, 2·size).
     */
    private void drawShapePath(Path path, int index, int rotation, int color, int size, Canvas c) {
        Paint paint = new Paint();

        // The flag must be read before the reset; an inverse fill type would otherwise paint
        // everything outside the path.
        boolean inverted = path.getFillType() == Path.FillType.INVERSE_EVEN_ODD;
        path.setFillType(Path.FillType.EVEN_ODD);

        index %= 4;
        rotation %= 4;

        int x = index % 2;
        int y = index > 1 ? 1 : 0;
        int transforms = (x ^ y) != 0 ? 8 : (x == 0 ? 4 : 1);

        Matrix mBase = new Matrix();
        Matrix mTranslate = new Matrix();
        mBase.setTranslate(x * size, y * size);
        // Only non-corner starting cells spin the shape about their own cell center.
        if (x == 0 || y == 0)
            mTranslate.setRotate(rotation * 90f, size / 2f, size / 2f);

        for (int i = 0; i < transforms; i++) {
            // After four rotations, the base moves to the cell with x and y swapped for four more,
            // covering all eight edge cells.
            if (i == 4)
                mBase.setTranslate(y * size, x * size);

            // The corner cell is drawn once, rotated by the requested rotation
            if (x != 0 && y != 0)
                i = rotation;

            Matrix mRotation = new Matrix();
            mRotation.setRotate(i * 90f, 2f * size, 2f * size);

            Matrix mtrx = new Matrix();
            mtrx.set(mTranslate);
            mtrx.postConcat(mBase);
            mtrx.postConcat(mRotation);
            c.setMatrix(mtrx);

            // The color is reset each pass because an inverted shape leaves the paint white;
            // OR-ing 0xFF000000 makes it opaque.
            paint.setColor((color | 0xFF000000));

            if (inverted) {
                c.drawRect(0f, 0f, size, size, paint);
                paint.setColor(Color.WHITE);
            }

            c.drawPath(path, paint);
        }
    }

}
