/*
 * Puts a decoded picture result into an ImageView. The result is delivered through
 * PictureTask.ResultCallback on the main thread.
 */
package com.webank.mbank.wecamera.picture;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ImageViewSetter implements PictureTask.ResultCallback {

    final PictureTaker pictureTaker;
    final ImageView imageView;

    ImageViewSetter(PictureTaker pictureTaker, ImageView imageView) {
        this.pictureTaker = pictureTaker;
        this.imageView = imageView;
    }

    @Override
    public void onResult(Object data) {
        // A result that is not a Bitmap throws ClassCastException. A null result passes through
        // and clears the image.
        Bitmap bitmap = (Bitmap) data;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
