package com.webank.stubs;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the device's YuvImage JPEG encoder, which Robolectric lacks (its compressToJpeg
 * writes nothing): a Robolectric shadow of android.graphics.YuvImage whose compressToJpeg turns
 * the given rectangle of the NV21 image into RGB and writes it with the JDK's JPEG writer
 * (javax.imageio) at the given quality. Registered for every test and the example in
 * src/test/resources/robolectric.properties.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // This reads the data as NV21 whatever the image's format, so a YUY2 image is misread or
        // runs past its data, unlike Android's YuvImage, which encodes both.
        byte[] data = realImage.getYuvData();
        int[] strides = realImage.getStrides();
        int chromaStart = strides[0] * realImage.getHeight();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = data[y * strides[0] + x] & 0xff;
                int chroma = chromaStart + y / 2 * strides[1] + x / 2 * 2;
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                int red = clamp(luma + 1.402 * v);
                int green = clamp(luma - 0.344136 * u - 0.714136 * v);
                int blue = clamp(luma + 1.772 * u);
                image.setRGB(x - rectangle.left, y - rectangle.top, red << 16 | green << 8 | blue);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream output = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(output);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
