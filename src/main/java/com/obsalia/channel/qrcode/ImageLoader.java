/*
 * Builds a QR code bitmap for a string in a background task and sets it on an ImageView when the
 * task completes.
 */
package com.obsalia.channel.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.obsalia.channel.qrcode.render.QrCodeBuilder;
import com.seldetec.common.util.WkAsyncTask;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class ImageLoader {
    public static void showQrCode(Context context, final ImageView imageView,String QrCodeUri,@DrawableRes int defaultDrawableRes){
        // doInBackground encodes the string passed to executeParallel as a 376 by 376 QR image. It
        // uses UTF-8 text, error correction level Q and a margin hint of 0, which removes the
        // quiet zone. onPostExecute then sets the resulting bitmap on the view.
        new WkAsyncTask<String,Void,Bitmap>(){

            @Override
            protected Bitmap doInBackground(String... params) {
                return buildBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }
            protected Bitmap buildBitmap(String... args){
                 final QrCodeBuilder builder = QrCodeBuilder.create(args[0]).setSize(376, 376).setCharset("utf-8")
                        .setErrorCorrection(ErrorCorrectionLevel.Q)
                        .setHint(EncodeHintType.MARGIN, 0);
                return    builder.build();
            }
            protected void showBitmap(Bitmap bitmap){
                imageView.setImageBitmap(bitmap);
            }
        }.executeParallel(QrCodeUri);
    }
}
