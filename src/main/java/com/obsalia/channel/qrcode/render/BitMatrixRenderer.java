/*
 * Turns a ZXing BitMatrix into a Bitmap of the same size, one pixel per matrix cell, using a
 * style's colors; the one-argument form uses black on white.
 */
package com.obsalia.channel.qrcode.render;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

/**
 * 渲染比特矩阵到Bitmap上
 */
public class BitMatrixRenderer {
    private static final QrStyle defaultStyle = new QrStyle();

    public static Bitmap toBitmap(BitMatrix matrix) {
        return toBitmap(matrix, defaultStyle);
    }

    public static Bitmap toBitmap(BitMatrix matrix, QrStyle style) {
        int fgColor = style.getForegroundColor();
        int bgColor = style.getBackgroundColor();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Fills a row-major array at index y * width + x so that a single setPixels call can copy
        // it. For example, cell (2, 1) in a 376-wide matrix lands at index 378.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? fgColor : bgColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, style.getBitmapConfig());
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
