/*
 * Image formats; the base writer's format defaults to PNG.
 */
package com.obsalia.channel.qrcode.writer.format;

/**
 * 图像格式枚举
 *
 */
public enum ImageFormat {
    JPG, GIF, PNG, BMP
}
