/*
 * Unchecked wrapper for errors raised while building a QR image.
 */
package com.obsalia.channel.qrcode.writer.error;

/**
 * 在创建QR图像时抛出异常
 *
 */
public class QrWriterException extends RuntimeException {
    public QrWriterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
