package com.obsalia.channel.qrcode.render;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * QR code style
 *
 */
public class QrStyle {
    /**
     * Packed ARGB ints, as used by android.graphics.Color.
     */
    private final int foregroundColor;
    private final int backgroundColor;

    /**
     * Black modules on white background.
     */
    public QrStyle() {
        this(Color.BLACK, Color.WHITE);
    }

    /**
     * @param fgColor The color of the set modules
     * @param bgColor The background color
     */
    public QrStyle(int fgColor, int bgColor) {
        this.foregroundColor = fgColor;
        this.backgroundColor = bgColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * ARGB_8888 keeps the alpha of both colors. Package-private, so only the renderer uses it.
     */
    Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }
}
