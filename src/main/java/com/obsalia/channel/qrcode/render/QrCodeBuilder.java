/*
 * Encodes a string as a QR code through ZXing's QRCodeWriter and renders it as a Bitmap. Callers
 * chain create, setSize and the hint setters, which store values into the inherited width, height
 * and hints, and then call build. build passes those settings to encode, renders the matrix in
 * black on white and draws a logo in the centre when one is present. ZXing encoding errors are
 * rethrown as the unchecked QrWriterException.
 */
package com.obsalia.channel.qrcode.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obsalia.channel.qrcode.writer.BaseQrWriter;
import com.obsalia.channel.qrcode.writer.error.QrWriterException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * 二维码生成
 *
 */
public class QrCodeBuilder extends BaseQrWriter {
    /**
     * 可以在QR中编码的字符串
     */
    protected final String content;

    private Bitmap logo;
    /**
     * @param text The string to encode into a QR image
     */
    protected QrCodeBuilder(String text) {
        content = text;
        // The base class encode method calls this writer with the stored size and hints.
        writer = new QRCodeWriter();
    }

    /**
     * 创建 {@link QrCodeBuilder}.
     *
     * @param text The string to encode into a QR image
     * @return a new instance of the builder
     */
    public static QrCodeBuilder create(String text) {
        return new QrCodeBuilder(text);
    }

    public QrCodeBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QrCodeBuilder setCharset(String charset) {
        return setHint(EncodeHintType.CHARACTER_SET, charset);
    }

    public QrCodeBuilder setErrorCorrection(ErrorCorrectionLevel correctionLevel) {
        return setHint(EncodeHintType.ERROR_CORRECTION, correctionLevel);
    }

    public QrCodeBuilder setHint(EncodeHintType hint, Object value) {
        // A later call for the same hint type replaces the earlier value, since hints is a map
        // keyed by hint type.
        hints.put(hint, value);
        return this;
    }


    /**
     * 构建QR图像
     *
     * @return The new QR (as an {@link Bitmap})
     * @throws com.obsalia.channel.qrcode.writer.error.QrWriterException
     */
    public Bitmap build() {
        try {
            BitMatrix matrix = encode(content);
            Bitmap bitmap = BitMatrixRenderer.toBitmap(matrix);
            try {
                if (logo != null) {
                    Canvas c = new Canvas(bitmap);
                    // Centres the logo. For a 376 by 376 code and an 80 by 80 logo, left and top
                    // are both 188 - 40 = 148.
                    int left = (bitmap.getWidth() / 2) - (logo.getWidth() / 2);
                    int top = (bitmap.getHeight() / 2) - (logo.getHeight() / 2);
                    c.drawBitmap(logo, left, top, null);
                }
            } catch (Exception e) {
            }
            return bitmap;
        } catch (WriterException e) {
            throw new QrWriterException(
                "Failed to create QR image from text due to underlying exception", e);
        }
    }
}
