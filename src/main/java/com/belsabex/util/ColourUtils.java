/*
 * Static bitmap helpers: one samples a shirt's centre pixel to tint an overlay, and the other
 * draws a desaturated copy through a colour-matrix paint.
 */
package com.belsabex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ColourUtils {

    /**
     * The colour of the layer laid over a team's shirt: the shirt's centre pixel, half transparent.
     */
    public static int getLayerColour(Bitmap shirt) {
        // Integer division picks the centre, so a 101x51 bitmap is sampled at pixel (50, 25).
        int pixel = shirt.getPixel(shirt.getWidth() / 2, shirt.getHeight() / 2);
        return Color.argb(128, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
    }

    /**
     * A grey copy of the bitmap.
     */
    public static Bitmap grayscale(Bitmap original) {
        Bitmap gray = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // With saturation 0 every pixel maps to its luminance, so the copy keeps the original's
        // size but loses its hue.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(original, 0, 0, paint);
        return gray;
    }
}
