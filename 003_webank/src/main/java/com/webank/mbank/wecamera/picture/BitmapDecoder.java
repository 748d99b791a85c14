package com.webank.mbank.wecamera.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * A picture processor that turns picture data into a Bitmap.
 */
public class BitmapDecoder implements PictureTaker.PictureProcessor {

    /**
     * Null means BitmapFactory decodes with its defaults.
     */
    private BitmapFactory.Options options;

    public BitmapDecoder(BitmapFactory.Options options) {
        this.options = options;
    }

    /**
     * Decodes with these options, then redraws through the facing and rotation matrix with
     * filtering on, so callers get the transformed bitmap rather than the raw decode; null when
     * the bytes do not decode.
     */
    public Bitmap decode(PictureData data) {

        byte[] bytes = data.getData();
        Bitmap originBmp = BitmapFactory
                .decodeByteArray(bytes, 0, bytes.length, options);
        if (originBmp == null) {
            return null;
        }

        Matrix matrix = PictureData.createMatrix(data.getFacing(), data.getRotation());
        originBmp = Bitmap
                .createBitmap(originBmp, 0, 0, originBmp.getWidth(), originBmp.getHeight(), matrix,
                        true);

        return originBmp;
    }

    @Override
    public Object process(PictureData data) {
        return decode(data);
    }
}
