package com.obsalia.channel.qrcode.writer;

import com.obsalia.channel.qrcode.writer.format.ImageFormat;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;

/**
 * 写出QR的抽象基类。<br>
 * <p>子类（如 {@link com.obsalia.channel.qrcode.render.QrCodeBuilder}）负责提供具体的 {@link Writer}。</p>
 *
 */
public abstract class BaseQrWriter {

    /**
     * Shared by every encode on this instance. The builder setters add to it.
     */
    protected final HashMap<EncodeHintType, Object> hints
        = new HashMap<>();
    /**
     * Used when setSize is never called.
     */
    protected int width = 125;
    protected int height = 125;
    protected ImageFormat format = ImageFormat.PNG;
    protected Writer writer;

    /**
     * 为文本建立二维码
     *
     * @param text The text to encode into a QR image
     * @return A {@link BitMatrix} representing the encoded QR image
     * @throws WriterException Wraps any underlying library exception
     */
    protected BitMatrix encode(String text) throws WriterException {
        // Always requests QR_CODE. The subclass must set writer first, or this throws
        // NullPointerException.
        return writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }
}
